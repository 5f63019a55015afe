/*
 * Hosts the user's favourites as three swipeable tabs (products, news, courses), each backed by
 * its own list fragment. It reuses the order-list layout for a ViewPager and a
 * PagerSlidingTabStrip. The strip is bound to the pager and styled in initData. The starting tab
 * comes from EXTRA_CURR_ITEM. initData relies on pager and tabs already having been found by
 * initView.
 */
package com.lordemex.ui.activity.mine.collect;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.base.BaseFragmentActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.view.PagerSlidingTabStrip;

/**
 * app收藏
 */
public class CollectAct extends BaseFragmentActivity {
    private String TAG = "[CollectAct]";

    /**
     * Fragment caches filled lazily by the pager adapter; only ListPage01, ListPage03 and
     * ListPage04 are assigned by the code shown.
     */
    private BaseFragment ListPage00;
    private BaseFragment ListPage01; //产品
    private BaseFragment ListPage02;
    private BaseFragment ListPage03; //资讯
    private BaseFragment ListPage04; //课程

    private ViewPager pager;
    private DisplayMetrics dm;
    private PagerSlidingTabStrip tabs;

    private BaseTitle baseTitle;
    /**
     * Intent extra holding the tab index to open: 0 products, 1 news, 2 courses.
     */
    public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";

    @Override
    protected void initView() {
        super.initView();
        // The order-list layout supplies the pager and tab strip ids used below.
        setContentView(R.layout.act_order_list); //复用View
        pager = (ViewPager) findViewById(R.id.act_order_list_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.act_order_page_title_tab);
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
        baseTitle.setTitleContent("我的收藏");
    }

    @Override
    protected void initData() {
        super.initData();
        dm = getResources().getDisplayMetrics();

        pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));
        pager.setOffscreenPageLimit(6);
        // The strip reads its tab titles from the adapter's getPageTitle, so the adapter must be
        // set first.
        tabs.setViewPager(pager);

        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // Converts 2 dp to pixels with the screen density; at density 3.0 this gives 6 px.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // The size is converted from sp, so it scales with the user's font setting as well as
        // density.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);

        initTabCurrent();
    }

    private void initTabCurrent() {
        if (getIntent().hasExtra(EXTRA_CURR_ITEM)) {
            // An index outside 0 to 2 is clamped by ViewPager to the nearest valid page.
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
        } else {
            pager.setCurrentItem(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only when that fragment field has been set.
        if (ListPage02 != null) {
            ListPage02.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class FragmPagerAdapter extends FragmentPagerAdapter {
        /**
         * The title order fixes both the tab order and the switch cases in getItem.
         */
        private final String[] titles = {"产品", "资讯", "课程"};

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

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet;
            // the fields keep the instance for reuse.
            BaseFragment fragment = null;
            switch (position) {
                case 0: {
                    if (ListPage01 == null) {
                        ListPage01 = new CollectInsListFragment();
                    }
                    fragment = ListPage01;
                }
                break; //产品

                case 1: {
                    if (ListPage03 == null) {
                        ListPage03 = new CollectNewsListFragment();
                    }
                    fragment = ListPage03;
                }

                break; //资讯
                case 2: {
                    if (ListPage04 == null) {
                        ListPage04 = new CollectCourseFragment();
                    }
                    fragment = ListPage04;
                }
                break; //课程

            }
            return fragment;
        }
    }
}
