/*
 * Hosts the personal insurance order screen: a title bar whose back button finishes the activity,
 * above a ViewPager of three InsuranceFragment tabs with a styled PagerSlidingTabStrip. initView
 * sets the layout and finds the pager and strip. initData needs both of them to attach the
 * adapter, style the tabs and pick the starting page from EXTRA_CURR_ITEM.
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

public class MineInsuranceListAct extends BaseFragmentActivity {
	private ViewPager pager;
	/**
	 * The adapter caches the fragments here, one per tab, each created the first time its position
	 * is requested.
	 */
	private InsuranceFragment ListPage00;
	private InsuranceFragment ListPage01;
	private InsuranceFragment ListPage02;
	private PagerSlidingTabStrip tabs;
	
    private DisplayMetrics dm;
    private BaseTitle baseTitle;
    /**
     * Intent extra carrying the index of the tab shown first.
     */
    public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";
    private String TAG = "[MineInsuranceListAct]";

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
		baseTitle = (BaseTitle)findViewById(R.id.title);
		baseTitle.registerLeftBack();
		baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MineInsuranceListAct.this.finish();
			}
		});
		baseTitle.setTitleContent("个险订单");
	}

	@Override
	protected void initData() {
		super.initData();
        dm = getResources().getDisplayMetrics();
        pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));
        // A limit of six covers all three pages, so no tab's fragment is torn down when the user
        // switches tabs.
        pager.setOffscreenPageLimit(6);
        
        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // Converts 2 dp to pixels for this display, truncated by the cast; density 3 gives 6 px.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));//设置下划线高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));//设置滑块高度
        // 14 sp converted to pixels, following both the density and the user's font scale.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));//设置字体大小
        tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));//滑块颜色
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));//下划线颜色
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_money_input));//选中的字体颜色
        tabs.setTextColor(getResources().getColor(R.color.text_color_9));//字体颜色
        tabs.setTabBackground(0);
        
        initTabCurrent();
	}

	private void initTabCurrent() {
		// A missing extra means tab 0; ViewPager clamps values outside 0 to 2 into that range.
		if(getIntent().hasExtra(EXTRA_CURR_ITEM)){
			pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
		} else {
			/** 设置当前Tab显示的Fragment */
			pager.setCurrentItem(0);
		}
	}

	private class FragmPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The titles line up with the positions handled in getItem and also set the tab count
		 * through getCount.
		 */
		private final String[] titles = { 
				"全部", 
				"待支付",
				"已出单", 
		};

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
		 * Each position maps to its own status code for InsuranceFragment: 2, 0 and 1 for
		 * positions 0, 1 and 2; a position without a case yields null.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fg = null;
			switch (position) {
			case 0:
				if (ListPage00 == null)
					ListPage00 = new InsuranceFragment(2);
				fg = ListPage00;
				break;
			case 1:
				if (ListPage01 == null)
					ListPage01 = new InsuranceFragment(0);
				fg = ListPage01;
				break;
			case 2:
				if (ListPage02 == null)
					ListPage02 = new InsuranceFragment(1);
				fg = ListPage02;
				break;
			}
			return fg;
		}
	}
}
