/*
 * Shows a four-page swipeable guide of images and keeps a row of four page-indicator images in
 * step with the pager. It leaves for the main screen when the skip button is tapped or when the
 * user over-swipes past the last page. onCreate first reads a type parameter passed to the
 * activity, then builds the pager. Each page selection posts the index to mPageIndicator, which
 * swaps the indicator drawables. GuideOnPageChangeListener records touch x positions and scroll
 * states to detect the over-swipe, then posts to mGoHandler. Both exit paths call gotoMainActivity
 * and then finish(), so the guide activity is closed either way.
 */
package com.easemob.chatui.widget.photoview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.evrinor.activity.MainSlideFragmentActivity;
import com.evrinor.fragment.ImageFragment;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 引导界面
 * */
public class UserGuideActivity extends FragmentActivity {
    private ImageView mPage0;
    private ImageView mPage1;
    private ImageView mPage2;
    private ImageView mPage3;
    private ViewPager mPager;
    private PagerAdapter		mPagerAdapter;
    private Button				mSkipBtn;
    private Button				mShareBtn;
    private String type;

    /**
     * Receives the selected page index, boxed as an Integer in msg.obj. Positions 0 to 3 highlight
     * the matching indicator and dim the other three; any other index hits default and leaves the
     * indicators unchanged.
     */
    private Handler mPageIndicator = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The unboxing cast relies on onPageSelected always putting an Integer into obj.
            int position = (Integer) msg.obj;
            switch (position) {
            case 0:
                mPage0.setImageResource(R.drawable.guide_indicator);
                mPage1.setImageResource(R.drawable.guide_indicator_disable);
                mPage2.setImageResource(R.drawable.guide_indicator_disable);
                mPage3.setImageResource(R.drawable.guide_indicator_disable);
                // 显示跳过按钮
                mSkipBtn.setVisibility(View.VISIBLE);
                mShareBtn.setVisibility(View.GONE);
                break;
            case 1:
                mPage0.setImageResource(R.drawable.guide_indicator_disable);
                mPage1.setImageResource(R.drawable.guide_indicator);
                mPage2.setImageResource(R.drawable.guide_indicator_disable);
                mPage3.setImageResource(R.drawable.guide_indicator_disable);
                // 显示跳过按钮
                mSkipBtn.setVisibility(View.VISIBLE);
                mShareBtn.setVisibility(View.GONE);
                break;
            case 2:
                mPage0.setImageResource(R.drawable.guide_indicator_disable);
                mPage1.setImageResource(R.drawable.guide_indicator_disable);
                mPage2.setImageResource(R.drawable.guide_indicator);
                mPage3.setImageResource(R.drawable.guide_indicator_disable);
                // 显示跳过按钮
                mSkipBtn.setVisibility(View.VISIBLE);
                mShareBtn.setVisibility(View.GONE);
                break;
            case 3:
                mPage0.setImageResource(R.drawable.guide_indicator_disable);
                mPage1.setImageResource(R.drawable.guide_indicator_disable);
                mPage2.setImageResource(R.drawable.guide_indicator_disable);
                mPage3.setImageResource(R.drawable.guide_indicator);
                // 显示跳过按钮
                mSkipBtn.setVisibility(View.VISIBLE);
                mShareBtn.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    };
    /**
     * Shared by all four indicator images and both buttons. Tapping an indicator moves the pager,
     * which fires onPageSelected and so updates the indicators. Only btn_skip leaves the guide,
     * and a view id that matches no branch does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.page0) {
                mPager.setCurrentItem(0);
            } else if (v.getId() == R.id.page1) {
                mPager.setCurrentItem(1);
            } else if (v.getId() == R.id.page2) {
                mPager.setCurrentItem(2);
            } else if (v.getId() == R.id.page3) {
                mPager.setCurrentItem(3);
            }
            if (v.getId() == R.id.btn_skip) {
                gotoMainActivity();
                finish();
            }
        }
    };

    /**
     * Posted by the over-swipe check in GuideOnPageChangeListener; the message content is ignored.
     */
    private Handler mGoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            gotoMainActivity();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; calling it later
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_guide_activity);
        // type must be read before any exit path can run, because gotoMainActivity decides on it.
        getType();
        initFlipViewPager();
    }
    
    private void getType(){
    	// A parameter that is not a String would throw ClassCastException here.
    	type=(String) WQXUtil.getActivityParams(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void initFlipViewPager() {
        mPage0 = (ImageView) findViewById(R.id.page0);
        mPage1 = (ImageView) findViewById(R.id.page1);
        mPage2 = (ImageView) findViewById(R.id.page2);
        mPage3 = (ImageView) findViewById(R.id.page3);
        mSkipBtn = (Button) findViewById(R.id.btn_skip);
        mShareBtn = (Button) findViewById(R.id.btn_share);
        mSkipBtn.setOnClickListener(mOnClickListener);
        mShareBtn.setOnClickListener(mOnClickListener);
        mPage0.setOnClickListener(mOnClickListener);
        mPage1.setOnClickListener(mOnClickListener);
        mPage2.setOnClickListener(mOnClickListener);
        mPage3.setOnClickListener(mOnClickListener);

        // The number of images sets the page count and, through the listener, mLastPos: four
        // images give mLastPos 3.
        List<Integer> guideRes = selectGuideImages();
        List<Integer> guideBg = selectGuideBackground();
        GuideOnPageChangeListener listener = new GuideOnPageChangeListener(guideRes.size());

        mPager = (ViewPager) findViewById(R.id.viewpager_welcome);
        mPager.setOnPageChangeListener(listener);
        // One object serves as both the page listener and the touch listener, so the x values it
        // records from touches are visible to its scroll-state check.
        mPager.setOnTouchListener(listener);

        // selectGuideBackground returns four entries, so the constructor that takes backgrounds is
        // the one used.
        if(guideBg.isEmpty()) {
            mPagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), guideRes);
        } else {
            mPagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), guideRes, guideBg);
        }
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
    }

    private List<Integer> selectGuideImages() {
        List<Integer> imgList = new LinkedList<Integer>();
        imgList.add(R.drawable.userguide_1);
        imgList.add(R.drawable.userguide_2);
        imgList.add(R.drawable.userguide_3);
        imgList.add(R.drawable.userguide_4);

        return imgList;
    }

    private List<Integer> selectGuideBackground() {
        List<Integer> imgList = new LinkedList<Integer>();
        // One colour per page, aligned by index with the images in selectGuideImages.
        imgList.add(R.color.new_guide_background_color);
        imgList.add(R.color.new_guide_background_color);
        imgList.add(R.color.new_guide_background_color);
        imgList.add(R.color.new_guide_background_color);

        return imgList;
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final List<Integer> mImgIDs;
        private final List<Integer> mBgIDs;

        public ImagePagerAdapter(FragmentManager fm, List<Integer> resIDs) {
            super(fm);
            mImgIDs = resIDs;
            // An empty background list makes getItem always take the image-only branch.
            mBgIDs = new ArrayList<Integer>(0);
        }

        public ImagePagerAdapter(FragmentManager fm, List<Integer> resIDs, List<Integer> bgIDs) {
            super(fm);
            mImgIDs = resIDs;
            mBgIDs = bgIDs;
        }

        @Override
        public int getCount() {
            return mImgIDs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A page with no background entry gets an image-only fragment. With four backgrounds,
            // position 2 gives 2 > 3, which is false, so image and background are used. With an
            // empty list, size - 1 is -1, so position 0 gives 0 > -1, which is true, and the page
            // is image only.
            return (position > mBgIDs.size() - 1) ? ImageFragment.newInstance(mImgIDs.get(position)) : ImageFragment.newInstance(mImgIDs.get(position), mBgIDs.get(position));
        }
    }

    /**
     * Tracks the current page, the previous scroll state and the horizontal start and end of each
     * touch, which together detect a leftward drag on the last page.
     */
    private class GuideOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener implements
            View.OnTouchListener {

        private float mEndX;
        private float mStartX;
        /**
         * 0 equals ViewPager.SCROLL_STATE_IDLE.
         */
        private int   mPreState    = 0;
        private int   mCurrentPos  = 0;
        private final int	  mLastPos;

        public GuideOnPageChangeListener(int total) {
            mLastPos = total - 1;
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPos = position;
            Message message = mPageIndicator.obtainMessage();
            message.obj = position;
            mPageIndicator.sendMessage(message);
        }

        /**
         * Fires the exit only when all of these hold: the pager is on the last page, the state
         * goes straight from DRAGGING to IDLE with no settling phase, as when the last page cannot
         * scroll further, and the finger moved left by more than 10 px. For example, start 500 and
         * end 300 give 500 > 310, so the guide exits.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            /* 在当前activity touch move到一定距离后，跳转到MainActivity */
            if (mCurrentPos == mLastPos && mPreState == ViewPager.SCROLL_STATE_DRAGGING
                    && state == ViewPager.SCROLL_STATE_IDLE && mStartX > mEndX + 10) {
                mGoHandler.sendEmptyMessage(0);
            }
            // Saved so the next state change can see what came before it.
            mPreState = state;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking removes the pointer-index bits from the action code before it is compared.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each MOVE overwrites mEndX, so it holds the x of the last move; ACTION_UP is not
                // recorded.
                mEndX = event.getX();
                break;
            }
            // Returning false leaves the event for the ViewPager, so swiping still works.
            return false;
        }

    }

    /**
     * Starts MainSlideFragmentActivity only when type is "0". For any other value, including null,
     * nothing is started here, and the caller's finish() just closes the guide.
     */
    private void gotoMainActivity() {
		if (!"".equals(type) && "0".equals(type)) {
			Intent intent = new Intent(this,
					MainSlideFragmentActivity.class);
			startActivity(intent);
		} else {
			if (!"".equals(type) && "".equals(type)) {
				finish();
			}
		}
	}
}
