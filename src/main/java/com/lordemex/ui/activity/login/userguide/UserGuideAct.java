/*
 * Hosts the guide pages in a ViewPager and keeps a two-dot indicator in step with scrolling.
 * initView creates the pager, its UserGuideAdapter and the indicator views; onPageScrolled then
 * reads the left page index on each scroll step to colour the dots or hide them. The preference
 * keys declared here are read and written by SplashAct to decide when this screen shows.
 */
package com.lordemex.ui.activity.login.userguide;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragmentActivity;

/**
 * Title:UserGuideAct.java
 *
 * Description:用户引导页面
 */
public class UserGuideAct extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Boolean preference key; absent or true means the guide is still due.
     */
    public static final String IS_FIRST_INSTALL = "is_first_install";
    /**
     * String preference key holding the app version seen at the last launch.
     */
    public static final String IS_COVER_INSTALL = "is_cover_install";

    private ViewPager viewPager;
    private UserGuideAdapter adapter;

    private TextView mIndicatorOneTv;
    private TextView mIndicatorTwoTv;
    private LinearLayout mIndicatorLayout;

    @Override
    protected void initTitle() {
        super.initTitle();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_user_guide);

        viewPager = (ViewPager) findViewById(R.id.act_user_guide_view_pager);
        // The activity itself receives page callbacks; of the three, only onPageScrolled does any
        // work.
        viewPager.setOnPageChangeListener(this);

        adapter = new UserGuideAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        mIndicatorLayout = (LinearLayout) findViewById(R.id.act_user_guide_indicator_layout);
        mIndicatorOneTv = (TextView) findViewById(R.id.act_user_guide_indicator_one_tv);
        mIndicatorTwoTv = (TextView) findViewById(R.id.act_user_guide_indicator_two_tv);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge during a scroll, so while swiping from page 0 to 1
        // it stays 0 until page 1 settles. With SIZE 2, index 0 lights the first dot, index 1 the
        // second, and index 2 hides the indicator.
        if (position == 0) {
            mIndicatorLayout.setVisibility(View.VISIBLE);
            changeIndicator(position);
        } else if (UserGuideFragment.SIZE - 1 == position) {
            mIndicatorLayout.setVisibility(View.VISIBLE);
            changeIndicator(position);
        } else if (UserGuideFragment.SIZE == position) {
            // Any other index leaves the indicator as it was.
            mIndicatorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Blue marks the current dot and grey the other; indexes other than 0 and SIZE - 1 change
     * nothing.
     */
    private void changeIndicator(int position) {
        if (position == 0) {
            mIndicatorOneTv.setBackgroundResource(R.drawable.bg_user_guide_indicator_blue);
            mIndicatorTwoTv.setBackgroundResource(R.drawable.bg_user_guide_indicator_grey);
        } else if (UserGuideFragment.SIZE - 1 == position) {
            mIndicatorOneTv.setBackgroundResource(R.drawable.bg_user_guide_indicator_grey);
            mIndicatorTwoTv.setBackgroundResource(R.drawable.bg_user_guide_indicator_blue);
        }
    }

}
