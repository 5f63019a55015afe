/*
 * Shows a full-screen pager of images from the URL array in the "params" extra, opened at the
 * "position" extra (default 0). A single tap closes the screen after 300 ms with a fade-out, and a
 * second tap within 300 ms cancels that pending close. Without the extra, no pager or tap handling
 * is set up.
 */
package com.evrinor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.evrinor.view.galleryviewpager.GalleryViewPager;
import com.evrinor.view.galleryviewpager.UrlPagerAdapter;
import com.lordemex.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoScanActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private GalleryViewPager mViewPager;
	private PopupWindow popWindow;
	/**
	 * Never reassigned, so the tap and scroll branches below always run.
	 */
	private String type = "2";
	private int isVisible = 0;
	private boolean mIsDoubleClick = false;
	private boolean mScreenIsClicked = false;
	private long mLastClickTime = 0; 
	/**
	 * Created on the main thread during construction, so runnable runs on that thread.
	 */
	private Handler handler = new Handler();
	// 单击延迟后关闭，双击时取消
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// mIsDoubleClick is read again when the delay ends, so the close is skipped if a
			// double tap was registered in the meantime.
			if (!mIsDoubleClick) {
				finish();
                overridePendingTransition(0, R.anim.fade_out);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity);
		initActivityWidget();
	}
	
	private void initActivityWidget(){
		initViewPager();
	}

	private void initViewPager() {
	    
		List<String> items = new ArrayList<String>();
		int currentPos = getIntent().getIntExtra("position", 0);
		String[] images = getIntent().getStringArrayExtra("params");
        if (images != null) {
            Collections.addAll(items, images);
        	mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        	UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
        	// Keeps three pages on each side of the current one alive, so nearby images are not
        	// rebuilt when swiping back.
        	mViewPager.setOffscreenPageLimit(3);
        	mViewPager.setAdapter(pagerAdapter);
        	mViewPager.setCurrentItem(currentPos);
        	setViewPagerListener();
        }
	
	}
	
	/**
	 * 监听相关事件
	 */
	private void setViewPagerListener() {
		if (mViewPager != null) {
			mViewPager.setOnItemClickListener(new GalleryViewPager.OnItemClickListener() {
				
				@Override
				public void onItemClicked(View view, int position) {
				    
					if("2".equals(type)){
						if(isVisible==0){
							isVisible = 1;
						}else{
						    isVisible = 0;
						}
						// Trace: a tap at t=0 schedules the close for t=300. A tap at t=200 sees
						// the flag set and a 200 ms gap, so it cancels the close and resets the
						// flag. A third tap at t=450 then schedules a fresh close.
						if (mScreenIsClicked && (System.currentTimeMillis() - mLastClickTime) < 300) {
							mIsDoubleClick = true;
							mScreenIsClicked = false;
							handler.removeCallbacks(runnable);
						}
						else {
							mScreenIsClicked = true;
							mIsDoubleClick = false;
							handler.postDelayed(runnable, 300);
						}
						mLastClickTime = System.currentTimeMillis();
					}
				}
			});

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					if("2".equals(type)){
					    isVisible = 1;
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popWindow.dismiss();
	}
}
