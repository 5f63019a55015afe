/*
 * Supplies a fixed list of BaseFragment pages to a ViewPager through FragmentStatePagerAdapter. A
 * null list gives zero pages, and a position past the end returns null instead of throwing.
 */
package com.evrinor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evrinor.fragment.BaseFragment;

import java.util.ArrayList;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {

	ArrayList<BaseFragment> mFlist = new ArrayList<BaseFragment>();

	public MainViewPagerAdapter(FragmentManager fm,
			ArrayList<BaseFragment> aFlist) {
		super(fm);
		mFlist = aFlist;
	}

	@Override
	public Fragment getItem(int position) {
		if(mFlist!=null&&position<mFlist.size()){
			return mFlist.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		return mFlist!=null?mFlist.size():0;
	}

}
