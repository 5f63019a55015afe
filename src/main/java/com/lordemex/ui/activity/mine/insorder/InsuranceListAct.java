/*
 * Shows the insurance orders in a three-page ViewPager under a sliding tab strip and opens on the
 * page named by an intent extra. initView looks up the pager and tab strip and initTitle wires the
 * back button. initData then attaches the adapter, styles the strip and selects the starting page,
 * so it relies on initView having run first. The adapter builds one InsuranceFragment per page and
 * keeps it in a field.
 */
package com.lordemex.ui.activity.mine.insorder;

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
import com.lordemex.ui.view.PagerSlidingTabStrip;

/**
 * 保险订单列表
 */
public class InsuranceListAct extends BaseFragmentActivity {

    private String TAG = "[InsuranceListAct]";
    /**
     * Key of an int intent extra giving the page index to open, counted in the order of the
     * adapter's titles array.
     */
    public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";


    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private BaseTitle baseTitle;
    private DisplayMetrics dm;


    /**
     * These cache one fragment per page. The constructor value differs from the page position:
     * page 0 gets 2, page 1 gets 0, page 2 gets 1.
     */
    private InsuranceFragment ListPage00, ListPage01, ListPage02;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_order_list);

        pager = (ViewPager) findViewById(R.id.act_order_list_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.act_order_page_title_tab);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.registerLeftBack();
        baseTitle.getLeftLayout().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        finish();
                    }
                });
        baseTitle.setTitleContent("保险订单");
    }

    @Override
    protected void initData() {
        super.initData();

        dm = getResources().getDisplayMetrics();
        pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));
        // A limit of 6 is above the three pages, so once built none of the fragments is torn down
        // while the user swipes.
        pager.setOffscreenPageLimit(6);
        tabs.setViewPager(pager);

        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // Converts dp to whole pixels, for example 2 dp at density 3.0 gives 6 px. The cast drops
        // any fraction.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // The sp conversion follows the user's font scale as well as the screen density.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(this.getResources().getColor(R.color.text_color_blue));
        tabs.setUnderlineColor(this.getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(this.getResources().getColor(R.color.text_color_blue));
        tabs.setTextColor(this.getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);
        // This runs after setAdapter, because ViewPager ignores a page request while it has no
        // pages.
        initTabCurrent();
    }

    private void initTabCurrent() {
        if (getIntent().hasExtra(EXTRA_CURR_ITEM)) {
            // ViewPager clamps the index to the page range, so an extra of 5 opens page 2 and a
            // negative one opens page 0.
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
        } else {
            pager.setCurrentItem(0);
        }
    }


    private class FragmPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"全部", "待支付", "已出单"};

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
            Fragment fragment = null;
            // getCount limits positions to 0..2, so the null start value is never returned.
            switch (position) {
                case 0:
                    if (ListPage00 == null) {
                        ListPage00 = new InsuranceFragment(2);
                    }
                    fragment = ListPage00;
                    break;
                case 1:
                    if (ListPage01 == null) {
                        ListPage01 = new InsuranceFragment(0);
                    }
                    fragment = ListPage01;
                    break;
                case 2:
                    if (ListPage02 == null) {
                        ListPage02 = new InsuranceFragment(1);
                    }
                    fragment = ListPage02;
                    break;

            }
            return fragment;
        }
    }

}
