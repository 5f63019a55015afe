/*
 * A pull-to-refresh list that watches touches before its children see them. It records the
 * vertical press point and the latest move point to classify the gesture as downward or upward. On
 * any intercepted event, it calls the listener when the gesture counts as downward and the first
 * visible position is 0 or 1. It always defers the actual intercept decision to the parent class.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PullToRefreshPageListView extends PullToRefreshListView {

	private static final int UPGLIDE = 0;
	private static final int DOWNGLIDE = 1;
	private int downY = 0;
	private int moveY = 0;
	/**
	 * Starts as 0, which equals UPGLIDE, and is not reset between gestures, so the last move
	 * direction carries over until the next move.
	 */
	private int glideState;
	private OnScrollMoveTopListener onScrollMoveTopListener;

	public PullToRefreshPageListView(Context context) {
		super(context);
	}

	public PullToRefreshPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshPageListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshPageListView(Context context, Mode mode,
                                     AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveY = (int) ev.getY();
			// The difference also counts as downward when it is zero; for example, pressing at 100
			// and moving to 130 gives 30, so the state becomes DOWNGLIDE.
			if (moveY - downY >= 0) {
				glideState = DOWNGLIDE;
			} else {
				glideState = UPGLIDE;
			}
			break;
		default:
			break;
		}
		// This check runs for every intercepted event type, including down and up, so one gesture
		// can call the listener many times.
		if (getFirstVisiblePosition() <= 1 && glideState == DOWNGLIDE && onScrollMoveTopListener != null) {
			onScrollMoveTopListener.onScrollTop();
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setOnScrollMoveTopListener(OnScrollMoveTopListener onScrollMoveTopListener) {
		this.onScrollMoveTopListener = onScrollMoveTopListener;
	}

	public interface OnScrollMoveTopListener{
		void onScrollTop();
	}

}
