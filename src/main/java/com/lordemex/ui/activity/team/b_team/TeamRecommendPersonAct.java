/*
 * Shows a two-tab screen that works in one of two modes, chosen by whether the launching intent
 * carries the RECOMMEND_PERSON extra: recommended-person counts or recommended-bonus amounts.
 * initView wires the two header cards and a ViewPager of two fragments, and initTitle sets up the
 * title bar. initData uses the views and title those two set up: it picks the mode, sets the
 * labels, requests the header totals and selects tab 0. Taps on a header card and page selections
 * in the pager both go through switchPage, which keeps tab, url and the highlight colours in step,
 * while scrolling moves the indicator image.
 */
package com.lordemex.ui.activity.team.b_team;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragmentActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.team.TeamBSearchAct;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.util.AsyncCallback;

public class TeamRecommendPersonAct extends BaseFragmentActivity{
	
	private ViewPager viewPager;
	private View view01;
	private View view02;
	private ImageView tabIndicator;
	private BaseTitle baseTitle;
	private boolean isPerson ;
	private TextView addUpTv,addUpTitleTv,recommenTitleTv,recommenTv;
	
	/**
	 * Pixel distance the indicator moves per page. It stays 0 until the posted runnable reads
	 * view01's width, so before layout updateIndicator leaves the indicator at its start offset.
	 */
	private int transDiss = 0;
	public static final String RECOMMEND_PERSON = "recommend_person";
	/**
	 * Endpoint string handed to the search screen; switchPage sets it from the mode and the
	 * selected tab.
	 */
	private String url;
	/**
	 * Starts at -1 so the first switchPage(0) is not treated as a repeat and does its work.
	 */
	private int tab = -1;
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_team_recommend_money);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		
		view01 = findViewById(R.id.act_team_recommend_money_Layout);
		view01.setOnClickListener(this);
		view02 = findViewById(R.id.act_team_addup_money_Layout);
		view02.setOnClickListener(this);
		tabIndicator = (ImageView) findViewById(R.id.tab_indictor);
		recommenTitleTv = (TextView) findViewById(R.id.act_team_recommend_money_title_tv);
		recommenTv = (TextView) findViewById(R.id.act_team_recommend_money_tv);
		addUpTitleTv = (TextView) findViewById(R.id.act_team_addup_money_title_tv);
		addUpTv = (TextView) findViewById(R.id.act_team_addup_money_tv);
		
		MsgPagerAdapter adapter = new MsgPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		
		// Selection syncs tab state through switchPage, while scrolling moves the indicator
		// continuously as the finger drags.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switchPage(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				updateIndicator(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Posting defers the work until view01 has been laid out; before that getWidth returns 0.
		view01.post(new Runnable() {
			@Override
			public void run() {
				ViewHelper.setX(tabIndicator, SizeUtils.dip2px(15));
				transDiss = view01.getWidth();
			}
		});
	}


	@Override
	protected void initTitle() {
		super.initTitle();
		baseTitle = (BaseTitle) findViewById(R.id.title);
		baseTitle.setTitleBgResource(R.color.color_transparent);
		baseTitle.getLeftImage().setImageResource(R.mipmap.ic_title_back);
		baseTitle.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
		baseTitle.getTitleText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		baseTitle.getRightImage().setImageResource(R.mipmap.ic_search_white);
		baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes whatever url the current tab set, so the search follows the selected tab.
				startActivity(new Intent(TeamRecommendPersonAct.this, TeamBSearchAct.class).putExtra("search_type", url));
			}
		});
		baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		// Only the presence of the extra counts; its value is never read.
		if (getIntent().hasExtra(RECOMMEND_PERSON)) {
			isPerson = true;
		} else {
			isPerson = false;
		}
		
		if (isPerson) {
			baseTitle.setTitleContent("推荐人力");
			recommenTitleTv.setText("总推荐人力(人)");

			addUpTitleTv.setText("本月推荐人力(人)");
			// The header totals use one endpoint per mode, independent of the selected tab: person
			// mode uses spread-number and money mode uses spread-profit.
			requestRecommendNum("v6/team/spread-number");
		} else {
			baseTitle.setTitleContent("推荐现金");
			recommenTitleTv.setText("本月推荐奖金(元)");
			addUpTitleTv.setText("累计推荐奖金(元)");
			requestRecommendNum("v6/team/spread-profit");
		}
		switchPage(0);
	}
	
	private void requestRecommendNum(String url){
		// Fills both header numbers in one callback; a null result leaves the texts unchanged, and
		// no failure handler is given here.
		TeamApi.requestRecommendNum(url, "", new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				Team team = (Team) obj;
				if (team != null) {
					if (isPerson) {
						recommenTv.setText(team.self_number);
						addUpTv.setText(team.self_month_number);
					} else {
						recommenTv.setText(team.self_month_bonus);
						addUpTv.setText(team.self_count_bonus);
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.act_team_recommend_money_Layout:
				switchPage(0);
				break;
			case R.id.act_team_addup_money_Layout:
				switchPage(1);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Offsets the indicator from its 15dp start by the fractional page position times one card
	 * width. Example: page 0, per 0.5 and transDiss 300 give transX 150, so x is dip2px(15) + 150;
	 * the int cast drops any fraction.
	 */
	private void updateIndicator(int page, float per) {
		int transX = (int)((page + per) * transDiss);
		ViewHelper.setX(tabIndicator, SizeUtils.dip2px(15) + transX);
	}
	public void switchPage(int pos) {
		// tab is updated before setCurrentItem, so an onPageSelected callback triggered by it
		// re-enters with the same position and stops here.
		if (tab != pos) {
			tab = pos;
			// false jumps to the page without a smooth scroll.
			viewPager.setCurrentItem(tab, false);
			if (pos == 0) {
				// url per tab and mode: tab 0 gives spread-number or month-spread-profit, and tab
				// 1 gives month-spread-number or spread-profit.
				if (isPerson) {
					url = "v6/team/spread-number";
				} else {
					url = "v6/team/month-spread-profit";
				}
				// The selected card is drawn white and the other in the paler blue.
				recommenTitleTv.setTextColor(Color.parseColor("#ffffff"));
				recommenTv.setTextColor(Color.parseColor("#ffffff"));
				addUpTv.setTextColor(Color.parseColor("#B6C6FF"));
				addUpTitleTv.setTextColor(Color.parseColor("#B6C6FF"));
			} else if (pos == 1) {
				if (isPerson) {
					url = "v6/team/month-spread-number";
				} else {
					url = "v6/team/spread-profit";
				}
				recommenTitleTv.setTextColor(Color.parseColor("#B6C6FF"));
				recommenTv.setTextColor(Color.parseColor("#B6C6FF"));
				addUpTv.setTextColor(Color.parseColor("#ffffff"));
				addUpTitleTv.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	}
	
	/**
	 * Cached so getItem hands back the same fragment for a position instead of building a new one;
	 * each fragment captures isPerson as it is when first created.
	 */
	TeamRecommendMoneyFragment fragment01,fragment02;
	/**
	 * Always two pages; positions 0 and 1 match the two header cards that switchPage handles.
	 */
	private class MsgPagerAdapter extends FragmentStatePagerAdapter {
		public MsgPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return 2;
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
				case 0:
					if (fragment01 == null) {
						fragment01 = new TeamRecommendMoneyFragment(0, isPerson);
					}
					fragment = fragment01;
					break;
				case 1:
					if (fragment02 == null) {
						fragment02 = new TeamRecommendMoneyFragment(1, isPerson);
					}
					fragment = fragment02;
					break;
				default:
			}
			return fragment;
		}
	}
}
