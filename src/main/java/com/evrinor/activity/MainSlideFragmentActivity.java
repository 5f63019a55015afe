/*
 * Hosts the main screen: a ViewPager with a market page and a me page, and one bottom tab for each
 * page. A swipe reaches selectTab through the page listener. A tab tap goes through
 * onTabBarChange, which moves the pager and recolors the tabs, blue for the selected one and dark
 * grey for the others. The tab array and the fragment list are indexed by the same position, so
 * their orders must match.
 */
package com.evrinor.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evrinor.adapter.MainViewPagerAdapter;
import com.evrinor.fragment.BaseFragment;
import com.evrinor.fragment.MarketFragment;
import com.evrinor.fragment.MeFragment;
import com.evrinor.view.ITabBarChangeListener;
import com.lordemex.ui.R;

import java.util.ArrayList;

/**
 * 主界面：两个可左右滑动的页，集市和我的，底部各有一个标签。
 */
public class MainSlideFragmentActivity extends BaseFragmentActivity implements ITabBarChangeListener,
		View.OnClickListener {

	private ViewPager mViewPager;
	private TextView[] mTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_slide_fragment_activity);

		mTabs = new TextView[] { (TextView) findViewById(R.id.tab_market), (TextView) findViewById(R.id.tab_me) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}

		ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
		fragments.add(new MarketFragment());
		fragments.add(new MeFragment());
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MainViewPagerAdapter(mFragmentManager, fragments));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The page listener fires only when the page changes, so the tabs are colored here for the
		// starting page, position 0.
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_market:
			onTabBarChange(0);
			break;
		case R.id.tab_me:
			onTabBarChange(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTabBarChange(int index) {
		mViewPager.setCurrentItem(index);
		selectTab(index);
	}

	private void selectTab(int index) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.common_blue : R.color.darkgrey));
		}
	}
}
