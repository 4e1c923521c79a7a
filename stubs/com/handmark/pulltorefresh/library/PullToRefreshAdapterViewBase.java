// Stand-in for the PullToRefresh library (not served): the list/grid side of PullToRefreshBase (adapter and item clicks
// go to the hosted AbsListView).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		mInner.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mInner.setOnItemClickListener(listener);
	}

	@Override
	protected boolean isAtTop() {
		T v = mInner;
		if (v.getCount() == 0 || v.getChildCount() == 0)
			return true;
		View first = v.getChildAt(0);
		return v.getFirstVisiblePosition() == 0 && first.getTop() >= v.getPaddingTop();
	}
}
