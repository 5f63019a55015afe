/*
 * Hosts four car insurance order tabs in a ViewPager linked to a PagerSlidingTabStrip. initView
 * sets up the pager and tabs, and initData uses them, so initView must run first. The pager
 * adapter creates each CarOrderListFragment lazily and keeps it in a field. onActivityResult uses
 * currentIndex, which the page listener updates, to forward results to the visible tab and refresh
 * the "all" tab.
 */
package com.lordemex.ui.activity.mine.carorder;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragmentActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.PagerSlidingTabStrip;

public class CarOrderListAct extends BaseFragmentActivity {
    /**
     * Prefix for the log lines in onActivityResult.
     */
    private String TAG = "[OrderListAct]";

    /**
     * Intent extra holding the tab index to open, from 0 to 3.
     */
    public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";

    /**
     * Kept in fields so that onActivityResult can reach the fragments after the adapter has
     * created them.
     */
    private CarOrderListFragment ListPage00, ListPage01, ListPage02, ListPage03;

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private BaseTitle baseTitle;
    private DisplayMetrics dm;
    /**
     * Holds the last selected page; it stays 0 until the user changes page.
     */
    private int currentIndex = 0;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_order_list);
        pager = (ViewPager) findViewById(R.id.act_order_list_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.act_order_page_title_tab);
        // The page listener is set on the tab strip, and its only job is to keep currentIndex up
        // to date.
        tabs.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.registerLeftBack();
        baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseTitle.setTitleContent("车险订单");

    }


    @Override
    protected void initData() {
        super.initData();
        dm = getResources().getDisplayMetrics();
        pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));
        // With four pages, an offscreen limit of 3 keeps every page alive, whichever one is shown.
        pager.setOffscreenPageLimit(3);
        tabs.setViewPager(pager);

        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // Converts 2dp to pixels; at a density of 3.0 this gives 6.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, dm));
        // Converts 14sp to pixels using the current scaled density, truncated to int.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_3));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);
        // Must follow setAdapter, since setCurrentItem needs the adapter's page count.
        initTabCurrent();
    }

    /**
     * ViewPager clamps an out-of-range index to the nearest valid page.
     */
    private void initTabCurrent() {
        if (getIntent().hasExtra(EXTRA_CURR_ITEM)) {
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
        } else {
            pager.setCurrentItem(0);
        }
    }

    private class FragmPagerAdapter extends FragmentPagerAdapter {
        /**
         * Its length fixes the page count at 4, and the order must match the cases in getItem.
         */
        private final String[] titles = {"全部", "报价", "付款", "已出单"};

        public FragmPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Returns the cached fragment when one exists. The arguments 1, 4 and 10 are the
         * car_status codes for quoting, payment requested and issued that CarOrderAdapter maps.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0://全部
                    if (null == ListPage00) {
                        ListPage00 = new CarOrderListFragment(0);
                    }
                    fragment = ListPage00;
                    break;
                case 1://报价
                    if (null == ListPage01) {
                        ListPage01 = new CarOrderListFragment(1);
                    }
                    fragment = ListPage01;
                    break;
                case 2://付款
                    if (null == ListPage02) {
                        ListPage02 = new CarOrderListFragment(4);
                    }
                    fragment = ListPage02;
                    break;
                case 3://已出单
                    if (null == ListPage03) {
                        ListPage03 = new CarOrderListFragment(10);
                    }
                    fragment = ListPage03;
                    break;

            }
            return fragment;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XLog.d(TAG, "onActivityResult-" + resultCode);
        XLog.d(TAG, "currentIndex-" + currentIndex);
        // Forwards the result only to the tab shown now; for tabs 1 to 3 it also refreshes the
        // "all" tab, which lists those same orders.
        switch (currentIndex) {
            case 0://全部
                if (null != ListPage00) {
                    ListPage00.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 1://报价
                if (null != ListPage01) {
                    ListPage01.onActivityResult(requestCode, resultCode, data);
                }
                if (null != ListPage00) {//全部刷新
                    ListPage00.onRefresh();
                }
                break;
            case 2://付款
                if (null != ListPage02) {
                    ListPage02.onActivityResult(requestCode, resultCode, data);
                }
                if (null != ListPage00) {//全部刷新
                    ListPage00.onRefresh();
                }
                break;
            case 3://已出单
                if (null != ListPage03) {
                    ListPage03.onActivityResult(requestCode, resultCode, data);
                }
                if (null != ListPage00) {//全部刷新
                    ListPage00.onRefresh();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Also finishes when the click comes from this back icon id.
        if (v.getId() == R.id.act_mall_publish_title_back_iv) {
            finish();
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The only state this listener changes; onActivityResult reads it.
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
