/*
 * Hosts a two-tab insurance page: a title bar with a message icon and an eye checkbox, above a
 * ViewPager of two child fragments whose tabs are styled in initData. onCreateView inflates the
 * layout and runs initView, which finds the views and wires the title bar; onActivityCreated then
 * runs initData, which attaches the pager adapter, so the pager must already be found by then. The
 * eye checkbox stores the shared "SP_PRICE_CB" preference, which the list adapter reads when
 * drawing rows. The pager adapter keeps references to both pages, so the checkbox can refresh the
 * first page and activity results can be forwarded to both pages.
 */
package com.lordemex.ui.activity.mall.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.message.MessageAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.view.PagerSlidingTabStrip;

public class InsFragment extends BaseFragment {
	private View baseView;
	private BaseTitle titleView;
	private CheckBox eyeIcon;// 眼睛
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private ImageView redIv;
	
	/**
	 * Both page references are set by the pager adapter when it creates a page or gets one back
	 * from the child manager. They stay null until then, so every caller checks for null first.
	 */
	private BaseFragment ListPage01;// 去赚钱
	private BaseFragment ListPage02;// 车险
	private DisplayMetrics dm;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	baseView = inflater.inflate(R.layout.fragment_ins,null);
    	initView();
        return baseView;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	initData();
    }
    
    protected void initView() {
        titleView = (BaseTitle) baseView.findViewById(R.id.title);
        redIv = (ImageView) baseView.findViewById(R.id.title_right_red_new);
        updateTitleMsg(MainAct.isShowRed);
        
		eyeIcon = (CheckBox) titleView.findViewById(R.id.fragment_eye_icon); // 眼睛
		// Saves the eye state under "SP_PRICE_CB" and sends a broadcast about it. It then rebuilds
		// the first page's adapter so that its rows re-read the preference and show or hide the
		// subsidy and commission text.
		eyeIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						PreferencesUtil.putBoolean("SP_PRICE_CB", isChecked);
						getActivity().sendBroadcast(new Intent().setAction("com.lordemex.ui.re_mall"));
						if (ListPage01 != null) {
							((InsuranceListFragment) ListPage01).initAdapter();
						}
					}
				});
        titleView.findViewById(R.id.fragment_msg_icon).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (App.getsInstance().isLogin()) {
				startActivity(new Intent(getActivity(), MessageAct.class));
			} else {
				App.getsInstance().goLogin();
			}
		}
        });
        
		// The saved state defaults to true. The listener is attached before this call, so if
		// setChecked changes the box's state, the listener runs and re-saves the value and sends
		// the broadcast.
		if (PreferencesUtil.getBoolean("SP_PRICE_CB", true)) {
			eyeIcon.setChecked(true);
		} else {
			eyeIcon.setChecked(false);
		}
        
        pager = (ViewPager) baseView.findViewById(R.id.act_order_list_pager);
		tabs = (PagerSlidingTabStrip) baseView.findViewById(R.id.act_order_page_title_tab);
    }
    
	public void initData() {
		// The tab sizes are converted to pixels with these metrics and then truncated by the int
		// cast. For example, at density 2.0 the 2dp underline becomes 4px, and at scaledDensity
		// 2.0 the 16sp text becomes 32px.
		dm = getResources().getDisplayMetrics();

		// The pages live in this fragment's child manager.
		pager.setAdapter(new FragmPagerAdapter(getChildFragmentManager()));

		tabs.setViewPager(pager);
		tabs.setShouldExpand(true);
		tabs.setDividerPadding(0);
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
		tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
		tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
		tabs.setTextColor(getResources().getColor(R.color.text_color_6));
		tabs.setTabBackground(0);
	}
	
	private class FragmPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = new String[] { "去赚钱", "车险" };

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
		 * FragmentPagerAdapter calls getItem only when the child manager does not already hold the
		 * page. Capturing the result here also records pages that the manager restored, which
		 * getItem would never see.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				ListPage01 = (BaseFragment) item;
			} else if (position == 1) {
				ListPage02 = (BaseFragment) item;
			}
			return item;
		}
		
		@Override
		public Fragment getItem(int position) {
			// getCount returns 2, so only positions 0 and 1 are requested. Any other position
			// would fall through the switch and return null.
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				if (null == ListPage01) {
					ListPage01 = new InsuranceListFragment();
				}
				fragment = ListPage01;
				break;
			case 1:
				if (null == ListPage02) {
					ListPage02 = new CarInsFragment();
				}
				fragment = ListPage02;
				break;
			}
			return fragment;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to each page that has been created, so each page must check the
		// data it receives for itself.
		if (null != ListPage01) {
			ListPage01.onActivityResult(requestCode, resultCode, data);
		}
		if (null != ListPage02) {
			ListPage02.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * INVISIBLE hides the red dot but keeps its layout space. This is called from initView, so
	 * redIv must be found before the call.
	 */
	public void updateTitleMsg(boolean isShow){
		if (isShow) {
			redIv.setVisibility(View.VISIBLE);
		}else {
			redIv.setVisibility(View.INVISIBLE);
		}
		
	}
}
