// Stand-in for the PullToRefresh library (not served): PullToRefreshListView; the indicator is the list's header row,
// so item positions start at 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView makeInnerView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(View.generateViewId());
		return lv;
	}

	@Override
	protected void addHeader(View header) {
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		mInner.addHeaderView(header, null, false);
	}
}
