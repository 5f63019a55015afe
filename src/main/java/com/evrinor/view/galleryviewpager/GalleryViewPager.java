package com.evrinor.view.galleryviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 图片浏览的 ViewPager：a tap (down and up without moving past the touch slop) is reported to
 * the OnItemClickListener with the current page.
 */
public class GalleryViewPager extends ViewPager {

	private OnItemClickListener mOnItemClickListener;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;

	public GalleryViewPager(Context context) {
		this(context, null);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (mOnItemClickListener != null && Math.abs(ev.getX() - mDownX) < mTouchSlop
					&& Math.abs(ev.getY() - mDownY) < mTouchSlop) {
				mOnItemClickListener.onItemClicked(this, getCurrentItem());
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OnItemClickListener {
		void onItemClicked(View view, int position);
	}
}
