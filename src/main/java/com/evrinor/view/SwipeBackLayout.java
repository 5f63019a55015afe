package com.evrinor.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 右滑返回：wraps the activity's window content; a drag to the right that starts near the left
 * edge moves the page along, and letting go past half the width finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

	private Activity mActivity;
	private View mContentView;
	private final int mTouchSlop;
	/** Width of the strip along the left edge where a swipe may start, in px. */
	private final int mEdgeSize;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdgeSize = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Moves the decor view's child into this layout and puts this layout in its place. Call it
	 * before setContentView.
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContentView = decor.getChildAt(0);
		decor.removeView(mContentView);
		addView(mContentView);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Only a mostly horizontal drag to the right from the left edge is taken.
			if (mDownX < mEdgeSize && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mContentView == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mDownX < mEdgeSize;
		case MotionEvent.ACTION_MOVE:
			mContentView.setTranslationX(Math.max(0, event.getX() - mDownX));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (mContentView.getTranslationX() > getWidth() / 2) {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			} else {
				mContentView.animate().translationX(0).setDuration(200).start();
			}
			return true;
		default:
			return true;
		}
	}
}
