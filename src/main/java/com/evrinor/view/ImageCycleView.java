/*
 * setImageResources rebuilds the dots and a new adapter from the ad list, and the self-reposting
 * mCycleTask moves the pager on; attach and detach start and stop that task on the view's handler.
 * The listener both loads each page's image and receives its taps.
 */
package com.evrinor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrinor.network.bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：a pager of ad images with a row of dots, turning to the next image every
 * CYCLE_DELAY ms while it is attached to a window.
 */
public class ImageCycleView extends FrameLayout {

	private static final int CYCLE_DELAY = 3000;

	private final ViewPager mViewPager;
	private final LinearLayout mDotLayout;
	private final List<ImageView> mDots = new ArrayList<ImageView>();
	private List<ADInfo> mInfos = new ArrayList<ADInfo>();
	private ImageCycleViewListener mListener;
	private final Handler mHandler = new Handler();
	private final Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			// The page index wraps: with three ads, page 2 goes to page 0. With one ad or none
			// there is no turn, but the task still reposts.
			if (mInfos.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mInfos.size());
			}
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDotLayout = new LinearLayout(context);
		mDotLayout.setGravity(Gravity.CENTER);
		// The dot row is added after the pager so it draws on top, along the bottom edge and 8 dp
		// up.
		LayoutParams dotParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		dotParams.bottomMargin = dp(8);
		addView(mDotLayout, dotParams);
		// Keeps the lit dot in step with swipes as well as with automatic turns.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/**
	 * Shows the ads in list order; taps and image loading go to the listener.
	 */
	public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener listener) {
		mInfos = infoList;
		mListener = listener;
		mDotLayout.removeAllViews();
		mDots.clear();
		// One 6 dp dot, with 3 dp on each side, per ad.
		for (int i = 0; i < infoList.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
			params.leftMargin = dp(3);
			params.rightMargin = dp(3);
			mDotLayout.addView(dot, params);
			mDots.add(dot);
		}
		// A fresh adapter starts the pager from the first page, so the first dot is lit to match.
		mViewPager.setAdapter(new CyclePagerAdapter());
		selectDot(0);
		// Any pending turn is removed before posting, so only one cycle runs; before attachment,
		// onAttachedToWindow starts it instead.
		mHandler.removeCallbacks(mCycleTask);
		if (getWindowToken() != null) {
			mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(i == position ? Color.WHITE : 0x80ffffff);
			mDots.get(i).setImageDrawable(circle);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mInfos.size() > 0) {
			mHandler.removeCallbacks(mCycleTask);
			mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping here keeps the handler's queue from holding the view after it leaves the
		// window.
		mHandler.removeCallbacks(mCycleTask);
	}

	private int dp(int value) {
		// Density-scaled pixels, truncated: at density 1.5, dp(3) is 4.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private class CyclePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the page's own index, captured when the page was made.
					mListener.onImageClick(mInfos.get(position), position, v);
				}
			});
			container.addView(imageView);
			// Image loading is left to the listener, which setImageResources sets before the
			// adapter exists.
			mListener.displayImage(mInfos.get(position).getUrl(), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are dropped from the container when the pager lets them go; instantiateItem
			// makes a new one if the page comes back.
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播图点击与加载
	 */
	public interface ImageCycleViewListener {

		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(ADInfo info, int position, View imageView);
	}
}
