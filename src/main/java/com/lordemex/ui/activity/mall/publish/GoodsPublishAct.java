/*
 * Hosts the market publish screen: a ViewPager under a PagerSlidingTabStrip with two
 * PublishFragment pages, buy at index 0 (publish type 2) and sell at index 1 (publish type 1).
 * initView binds the pager and tab strip. initData then sets the adapter, styles the tabs and
 * picks the starting page from the goods_type extra, so initView has to run first. The adapter
 * keeps references to both fragments, and onActivityResult uses them to pass results on to the
 * fragment of the current page.
 */
package com.lordemex.ui.activity.mall.publish;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragmentActivity;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.PagerSlidingTabStrip;

/**
 * 发布 买/卖 集市
 */
public class GoodsPublishAct extends BaseFragmentActivity {
    private DisplayMetrics dm;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;

    /**
     * Index of the selected page, set by the page-change listener and read again from the pager
     * before a result is handed on. It starts at 0, the buy page, and decides which fragment
     * receives onActivityResult.
     */
    private int currentIndex = 0;

    /** 类型 2:求购  1:卖*/
    public static final String EXTRA_GOODS_TYPE = "goods_type";
    /**
     * Key under which PublishFragment puts the newly published Goods in this activity's result
     * intent.
     */
    public static final String EXTRA_GOODS = "goods";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_goods_publish);
        pager = (ViewPager) findViewById(R.id.act_mall_publish_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.act_mall_publish_title_tab);
        // Page changes are observed through the tab strip, and the listener only records the
        // selected index.
        tabs.setOnPageChangeListener(onPageChangeListener);

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        findViewById(R.id.act_mall_publish_title_back_iv).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        super.initData();
        dm = getResources().getDisplayMetrics();
        pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));
        // There are only two pages, so a limit of 2 keeps both fragments alive and neither loses
        // typed input when the user switches tabs.
        pager.setOffscreenPageLimit(2);
        tabs.setViewPager(pager);

        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // applyDimension turns 2 dp into pixels for the screen density. At a density of 3.0 this
        // gives 6, and the cast truncates any fraction.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, dm));

        tabs.setIndicatorColor(getResources().getColor(R.color.color_white));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.color_white));
        tabs.setTextColor(getResources().getColor(R.color.color_white));
        tabs.setTabBackground(0);

        // Type 2 (buy) opens page 0 and type 1 (sell) opens page 1. A missing extra or any other
        // value leaves the pager on page 0.
        if (getIntent().hasExtra(EXTRA_GOODS_TYPE)){
            int type = getIntent().getIntExtra(EXTRA_GOODS_TYPE, 0);
            if (type == 2){
                pager.setCurrentItem(0);
            }else if (type == 1){
                pager.setCurrentItem(1);
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.act_mall_publish_title_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    private class FragmPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = { "买", "卖" };

        public FragmPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page's fragment is created once and gets its publish type right away, before
            // the fragment's initData reads it. A position other than 0 or 1 returns null.
            Fragment f = null;
            switch (position){
                case 0:
                    if (publishBuy == null) {
                        publishBuy = new PublishFragment();
                        publishBuy.setCurrPublishType(2);
                    }
                    f = publishBuy;
                    break;
                case 1:
                    if (publishSell == null){
                        publishSell = new PublishFragment();
                        publishSell.setCurrPublishType(1);
                    }
                    f = publishSell;
                    break;
                default:
                    break;
            }
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment already held by the FragmentManager
            // without calling getItem, for example after the activity is recreated. Storing the
            // returned page keeps publishBuy and publishSell pointing at the fragments actually
            // shown.
            Object page = super.instantiateItem(container, position);
            if (position == 0) {
                publishBuy = (PublishFragment) page;
            } else if (position == 1) {
                publishSell = (PublishFragment) page;
            }
            return page;
        }

    }

    /**
     * Forces the page at position to exist outside a layout pass. startUpdate, instantiateItem and
     * finishUpdate form the adapter's update cycle, and finishUpdate commits the pending fragment
     * transaction. The instantiateItem override fills the matching field.
     */
    private void loadPage(int position) {
        PagerAdapter adapter = pager.getAdapter();
        adapter.startUpdate(pager);
        adapter.instantiateItem(pager, position);
        adapter.finishUpdate(pager);
    }

    private PublishFragment publishBuy;
    private PublishFragment publishSell;

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            GoodsPublishAct.this.currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        currentIndex = pager.getCurrentItem();
        XLog.d("currentIndex : " + currentIndex);
        // Only the fragment of the current page gets the result. If that fragment is not held yet,
        // it is first obtained through the pager adapter.
        if ((currentIndex == 0 ? publishBuy : publishSell) == null) {
            loadPage(currentIndex);
        }
        // Index 0 goes to the buy fragment and any other index to the sell fragment. The null
        // checks cover a page that loadPage still could not supply.
        if (currentIndex == 0){
            if (publishBuy != null){
                publishBuy.onActivityResult(requestCode, resultCode, data);
            }
        }else{
            if (publishSell != null){
                publishSell.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
