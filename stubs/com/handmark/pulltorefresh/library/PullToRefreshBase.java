// Stand-in for the PullToRefresh library (not served): PullToRefreshBase, a vertical layout hosting the refreshable
// view; dragging down while that view is at its top shows a progress indicator and, past a threshold, calls
// OnRefreshListener2.onPullDownToRefresh until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float DRAG_DIVISOR = 2f;

	protected final T mInner;
	/** Holds the indicator; its height follows the pull, then stays open while refreshing. */
	protected final FrameLayout mHeader;
	private final ProgressBar mIndicator;
	private final int mTouchSlop;
	private final int mThreshold;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private boolean mDragging;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (64 * context.getResources().getDisplayMetrics().density);
		mHeader = new FrameLayout(context);
		mIndicator = new ProgressBar(context);
		mIndicator.setIndeterminate(true);
		mHeader.addView(mIndicator, new FrameLayout.LayoutParams(mThreshold / 2, mThreshold / 2, Gravity.CENTER));
		mHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mInner = makeInnerView(context, attrs);
		addHeader(mHeader);
		addView(mInner, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T makeInnerView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first row at the top, so a drag down means a pull. */
	protected abstract boolean isAtTop();

	/** Places the indicator; by default above the refreshable view. */
	protected void addHeader(View header) {
		addView(header);
	}

	public final T getRefreshableView() {
		return mInner;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the indicator and calls onPullDownToRefresh, as a pull past the threshold does. */
	public final void setRefreshing() {
		if (mRefreshing)
			return;
		mRefreshing = true;
		setHeaderHeight(mThreshold);
		if (mListener != null)
			mListener.onPullDownToRefresh(this);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mDragging = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		android.view.ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			mHeader.setLayoutParams(lp);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && ev.getY() - mDownY > mTouchSlop && isAtTop())
				mDragging = true;
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch (e.g. an empty list): keep the gesture if a pull can start.
			mDownY = ev.getY();
			mDragging = false;
			return isAtTop();
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && ev.getY() - mDownY > mTouchSlop && isAtTop())
				mDragging = true;
			if (mDragging)
				setHeaderHeight((int) Math.max(0, (ev.getY() - mDownY) / DRAG_DIVISOR));
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging && (ev.getY() - mDownY) / DRAG_DIVISOR >= mThreshold)
				setRefreshing();
			else
				setHeaderHeight(0);
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			setHeaderHeight(0);
			return true;
		default:
			return true;
		}
	}
}
