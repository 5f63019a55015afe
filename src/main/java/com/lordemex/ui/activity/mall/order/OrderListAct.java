/*
 * Hosts five order lists on a ViewPager with a sliding tab strip, one OrderListFragment per tab,
 * with "全部订单" (all orders) as the last tab. The pager adapter and getCurrFragment both create the
 * fragments lazily and store them in the shared ListPage fields, so each tab keeps a single
 * instance. currentIndex follows the selected page and decides where onActivityResult sends a
 * result. The current tab's fragment gets the result. If that tab is one of the first four, the
 * all-orders tab is refreshed; if it is the all-orders tab, the other four are refreshed instead.
 * The tab strip is styled in initData and then the starting page is picked from EXTRA_CURR_ITEM.
 */
package com.lordemex.ui.activity.mall.order;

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

public class OrderListAct extends BaseFragmentActivity {

    private String TAG = "[OrderListAct]";
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;

    private BaseTitle baseTitle;

    private DisplayMetrics dm;

    /**
     * Tab index to open first; when the extra is absent, the first tab opens.
     */
    public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";

    public static final int RESULT_RE = 1;
    public static final int REQUEST_PAY = 2;
    public static final int REQUEST_DETAIL = 3;
    public static final int REQUEST_CHANGE = 4;

    /** 当前选中的页面-fragment*/
    private int currentIndex = 0;
    /**
     * Uses the same index-to-argument mapping as the adapter's getItem, creating the fragment if
     * that tab has not been built yet. Any index outside 0 to 4 returns null.
     */
    public OrderListFragment getCurrFragment(){
        OrderListFragment f = null;
        switch (currentIndex){
            case 0:
                if(ListPage00 == null){
                    ListPage00 = new OrderListFragment(1);
                }
                f = ListPage00;
                break;
            case 1:
                if(ListPage01 == null){
                    ListPage01 = new OrderListFragment(2);
                }
                f = ListPage01;
                break;
            case 2:
                if(ListPage02 == null){
                    ListPage02 = new OrderListFragment(3);
                }
                f = ListPage02;
                break;
            case 3:
                if(ListPage03 == null){
                    ListPage03 = new OrderListFragment(4);
                }
                f = ListPage03;
                break;
            case 4:
                if(ListPage04 == null){
                    ListPage04 = new OrderListFragment(0);
                }
                f = ListPage04;
            default:
                break;
        }
        return f;
    }

    /**
     * The adapter and getCurrFragment share these fields, so whichever creates a fragment first,
     * the other reuses that instance.
     */
    private OrderListFragment ListPage00;
    private OrderListFragment ListPage01;
    private OrderListFragment ListPage02;
    private OrderListFragment ListPage03;
    private OrderListFragment ListPage04;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_order_list);
        pager = (ViewPager) findViewById(R.id.act_order_list_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.act_order_page_title_tab);
        // The page listener is registered on the tab strip rather than directly on the pager.
        tabs.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle)findViewById(R.id.title);
        baseTitle.registerLeftBack();
        baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseTitle.setTitleContent("我的订单");
    }

    @Override
    protected void initData() {
        super.initData();
        // The display metrics convert the dp and sp sizes below into pixels.
        dm = getResources().getDisplayMetrics();

        pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));
        // A limit of 6 is above the 4 neighbours any of the five pages can have, so every tab's
        // fragment stays alive. This keeps the ListPage fields pointing at live fragments for the
        // refresh calls in onActivityResult.
        pager.setOffscreenPageLimit(6);

        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // 2 dp converted to pixels; on a density-3 screen this gives 6 px.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // The text size is passed as pixels converted from 14 sp; at density 2 with font scale 1
        // this gives 28.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_3));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);

        // Runs after tabs.setViewPager so that the tab strip follows the starting page.
        initTabCurrent();
    }

    private void initTabCurrent() {
        if (getIntent().hasExtra(EXTRA_CURR_ITEM)) {
            // The index is not range-checked here; the value goes straight to the ViewPager.
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
        } else {
            pager.setCurrentItem(0);
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A second way to close the screen, alongside the title's left layout set up in
            // initTitle.
            case R.id.act_mall_publish_title_back_iv:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is routed by the tab selected now, not by the request code, so the tab that
        // started the request should still be selected when the result returns.
        super.onActivityResult(requestCode, resultCode, data);
        XLog.d(TAG,"onActivityResult-" + resultCode);
        XLog.d(TAG,"currentIndex-" + currentIndex);
        switch (currentIndex){
            // For tabs 0 to 3, the result goes to that tab and the all-orders tab (index 4) is
            // refreshed, since it also lists the same orders.
            case 0:
                if(ListPage00 != null){
                    ListPage00.onActivityResult(requestCode, resultCode, data);
                }
                if(ListPage04 != null){
                    ListPage04.onRefresh();
                }
                break;
            case 1:
                if(ListPage01 != null){
                    ListPage01.onActivityResult(requestCode, resultCode, data);
                }
                if(ListPage04 != null){
                    ListPage04.onRefresh();
                }
                break;
            case 2:
                if(ListPage02 != null){
                    ListPage02.onActivityResult(requestCode, resultCode, data);
                }
                if(ListPage04 != null){
                    ListPage04.onRefresh();
                }
                break;
            case 3:
                if(ListPage03 != null){
                    ListPage03.onActivityResult(requestCode, resultCode, data);
                }
                if(ListPage04 != null){
                    ListPage04.onRefresh();
                }
                break;
            // From the all-orders tab, every other tab that has been created is refreshed. The
            // null checks skip tabs that have not been built yet.
            case 4:
                if(ListPage04 != null){
                    ListPage04.onActivityResult(requestCode, resultCode, data);
                }
                if(ListPage00 != null){
                    ListPage00.onRefresh();
                }
                if(ListPage01 != null){
                    ListPage01.onRefresh();
                }
                if(ListPage02 != null){
                    ListPage02.onRefresh();
                }
                if(ListPage03 != null){
                    ListPage03.onRefresh();
                }
                break;
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private class FragmPagerAdapter extends FragmentPagerAdapter {

        /**
         * The array length sets the page count. Titles are indexed by position, so they must stay
         * in the same order as the cases in getItem.
         */
        private final String[] titles = { "待付款", "待发货", "待确认", "已完成", "全部订单" };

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
            // Positions 0 to 3 create fragments with arguments 1 to 4, and position 4 creates one
            // with argument 0. Any other position returns null.
            Fragment fragment = null;
            switch (position){
                case 0:
                    if(ListPage00 == null){
                        ListPage00 = new OrderListFragment(1);
                    }
                    fragment = ListPage00;
                    break;
                case 1:
                    if(ListPage01 == null){
                        ListPage01 = new OrderListFragment(2);
                    }
                    fragment = ListPage01;
                    break;
                case 2:
                    if(ListPage02 == null){
                        ListPage02 = new OrderListFragment(3);
                    }
                    fragment = ListPage02;
                    break;
                case 3:
                    if(ListPage03 == null){
                        ListPage03 = new OrderListFragment(4);
                    }
                    fragment = ListPage03;
                    break;
                case 4:
                    if(ListPage04 == null){
                        ListPage04 = new OrderListFragment(0);
                    }
                    fragment = ListPage04;
                    break;
            }
            return fragment;
        }
    }
}
