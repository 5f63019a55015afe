/*
 * Pager adapter that builds a new guide fragment for each page index, passing the index as an
 * argument, with the page count taken from UserGuideFragment.SIZE.
 */
package com.lordemex.ui.activity.login.userguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 引导页：UserGuideFragment.SIZE 页，每页带 POSITION 参数
 */
public class UserGuideAdapter extends FragmentPagerAdapter {

    public UserGuideAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        UserGuideFragment fragment = new UserGuideFragment();
        Bundle bundle = new Bundle();
        // Passed through arguments rather than a constructor so the value survives fragment
        // re-creation.
        bundle.putInt(UserGuideFragment.POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return UserGuideFragment.SIZE;
    }
}
