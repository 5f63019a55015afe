/*
 * Hosts the gift insurance order screen: a title bar whose back button finishes the activity,
 * above a ViewPager of three InsuranceGiftFragment tabs driven by a styled PagerSlidingTabStrip.
 * initData relies on initView having already assigned pager and tabs. It builds the adapter, binds
 * the strip and then selects the starting tab from EXTRA_CURR_ITEM.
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

public class InsuranceGiftListAct extends BaseFragmentActivity {
	private ViewPager pager;
	/**
	 * The pager adapter caches one fragment per tab in these fields and reuses it on later
	 * requests.
	 */
	private InsuranceGiftFragment ListPage00;
	private InsuranceGiftFragment ListPage01;
	private InsuranceGiftFragment ListPage02;
	
	private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private BaseTitle baseTitle;
    /**
     * Intent extra holding the index of the tab to open first.
     */
    public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_insurance_gift_list);
		pager = (ViewPager) findViewById(R.id.act_insurance_list_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.act_insurance_title_tab);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		baseTitle = (BaseTitle)findViewById(R.id.title);
		baseTitle.registerLeftBack();
		baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InsuranceGiftListAct.this.finish();
			}
		});
		baseTitle.setTitleContent("赠险订单");
	}

	@Override
	protected void initData() {
		super.initData();
        dm = getResources().getDisplayMetrics();
        
        pager.setAdapter(new InsurancePagerAdapter(getSupportFragmentManager()));
        // Six exceeds the two neighbours that three pages need, so every created fragment stays
        // alive and keeps its loaded list when the user switches tabs.
        pager.setOffscreenPageLimit(6);
        
        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // Converts 2 dp to pixels for this screen, e.g. 4 px at density 2; the int cast drops any
        // fraction.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));//设置下划线高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));//设置滑块高度
        // 16 sp is scaled by the user's font scale as well as the density.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));//设置字体大小
        tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));//滑块颜色
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));//下划线颜色
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));//选中的字体颜色
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));//字体颜色
        tabs.setTabBackground(0);
        
        initTabCurrent();
	}

	private void initTabCurrent() {
		// Without the extra the pager opens on tab 0; ViewPager clamps an out-of-range index to
		// the first or last page.
		if(getIntent().hasExtra(EXTRA_CURR_ITEM)){
			pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
		} else {
			pager.setCurrentItem(0);
		}
	}

	private class InsurancePagerAdapter extends FragmentPagerAdapter {

		/**
		 * The order must match the cases in getItem; getCount comes from this array, so a new
		 * title with no matching case makes getItem return null.
		 */
		private final String[] titles = { 
				"全部", 
				"处理中",
				"已完成", 
		};

		public InsurancePagerAdapter(FragmentManager fm) {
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
		 * Creates each fragment on first request and passes the status code for its tab: 1, 3 and
		 * 4 for positions 0, 1 and 2.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fg = null;
			switch (position) {
			case 0:
				if (ListPage00 == null)
					ListPage00 = new InsuranceGiftFragment(1);
				fg = ListPage00;
				break;
			case 1:
				if (ListPage01 == null)
					ListPage01 = new InsuranceGiftFragment(3);
				fg = ListPage01;
				break;
			case 2:
				if (ListPage02 == null)
					ListPage02 = new InsuranceGiftFragment(4);
				fg = ListPage02;
				break;
			}
			return fg;
		}
	}
}
