/*
 * Shows four poster categories as swipeable tabs: a ViewPager fed by an inner
 * FragmentPagerAdapter, with a PagerSlidingTabStrip bound to it for the titles and the selection
 * indicator. The base class drives initTitle, initView and initData, and initTab in initData
 * relies on the pager and tab strip that initView looked up. Each page is a PosterListFragment
 * held in one of four fields, and activity results are passed on to the fourth page.
 */
package com.lordemex.ui.activity.poster;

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

/**
 * 海报
 */
public class PosterAct extends BaseFragmentActivity {
	private String TAG = "[NewsAct]";

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private DisplayMetrics dm;
	private BaseTitle baseTitle;
	public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";

	@Override
	protected void initTitle() {
		super.initTitle();
		baseTitle = (BaseTitle) findViewById(R.id.title);
		baseTitle.registerLeftBack(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		baseTitle.setTitleContent("海报");
	}

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_new);
		pager = (ViewPager) findViewById(R.id.act_new_list_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.act_new_page_title_tab);
	}

	@Override
	protected void initData() {
		super.initData();
		initTab();
	}

	private void initTab() {
		dm = getResources().getDisplayMetrics();

		pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));

		// With only four pages, a limit of 6 keeps every page that has been created alive instead
		// of destroying pages two or more steps away from the current one.
		pager.setOffscreenPageLimit(6);

		tabs.setViewPager(pager);
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab分割线的上下边距为0
		tabs.setDividerPadding(0);

		// Converts 2 dp to pixels for the current screen and truncates, so a density of 3.0 gives
		// 6 px; the 14 sp text size also applies the font scale, so a scaled density of 3.0 gives
		// 42 px.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
		tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
		tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
		tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
		tabs.setTextColor(getResources().getColor(R.color.text_color_6));
		tabs.setTabBackground(0);
		initTabCurrent();
	}

	private void initTabCurrent() {
		// A caller can open a given tab by putting its index in EXTRA_CURR_ITEM; without the extra
		// the first tab is shown, and ViewPager clamps an out-of-range index to the first or last
		// page.
		if (getIntent().hasExtra(EXTRA_CURR_ITEM)) {
			pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
		} else {
			pager.setCurrentItem(0);
		}
	}

	private PosterListFragment fragment01;
	private PosterListFragment fragment02;
	private PosterListFragment fragment03;
	private PosterListFragment fragment04;

	/**
	 * function : 切换Fragment内容的适配器
	 */
	private class FragmPagerAdapter extends FragmentPagerAdapter {

		String[] titles = { "节日", "理念", "产品", "DIY" };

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
			// FragmentPagerAdapter calls this only when it has no fragment stored for the
			// position, so the fields mainly keep references that onActivityResult can reach; each
			// page gets the string one above its index.
			XLog.d(TAG, position);
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (fragment01 == null) {
					fragment01 = new PosterListFragment("1");
				}
				fragment = fragment01;
				break;
			case 1:
				if (fragment02 == null) {
					fragment02 = new PosterListFragment("2");
				}
				fragment = fragment02;
				break;
			case 2:
				if (fragment03 == null) {
					fragment03 = new PosterListFragment("3");
				}
				fragment = fragment03;
				break;
			case 3:
				if (fragment04 == null) {
					fragment04 = new PosterListFragment("4");
				}
				fragment = fragment04;
				break;
			}
			return fragment;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the activity is recreated these fields are null while the fragment manager has
		// restored the pages, so the fourth page is looked up under the tag FragmentPagerAdapter
		// gives it, built from the pager id and position 3. Every result goes to that page
		// whatever its request code.
		if (fragment04 == null) {
			fragment04 = (PosterListFragment) getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.act_new_list_pager + ":" + 3);
		}
		if (fragment04 != null) {
			fragment04.onActivityResult(requestCode, resultCode, data);
		}
	}
}
