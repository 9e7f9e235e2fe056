// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no package registry serves: vertical container detecting a pull down from the top of its refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Downward travel (px) from ACTION_DOWN that counts as a pull. */
	static final int PULL_THRESHOLD = 100;

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private boolean pulledInGesture;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		if (refreshableView.getId() == getId()) {
			refreshableView.setId(View.NO_ID);
		}
		// Only the refreshable view is added; the library also adds header and footer loading
		// layouts that show the pull.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		refreshing = false;
	}

	/**
	 * Watches every event of a gesture before the children get it (so a child calling
	 * requestDisallowInterceptTouchEvent cannot hide the pull), then dispatches normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulledInGesture = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Only a pull from the start, past a fixed 100 px, triggers here, whereas the library
			// also refreshes on a pull from the end in PULL_FROM_END or BOTH.
			if (!refreshing && !pulledInGesture && event.getY() - downY > PULL_THRESHOLD
					&& (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && onRefreshListener != null && isAtStart()) {
				refreshing = true;
				pulledInGesture = true;
				onRefreshListener.onRefresh(this);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/** Keeps the gesture when no child takes the ACTION_DOWN. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return event.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
	}

	private boolean isAtStart() {
		if (refreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) refreshableView;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return !refreshableView.canScrollVertically(-1);
	}
}
