/*
 * Fetches the news categories from NewsApi and, once they arrive, builds a ViewPager with one
 * NewsListFragment per category under a styled tab strip. onCreateView inflates the layout and
 * looks up the views, and onActivityCreated starts the request. The callback stores the reply in
 * titles and calls initTab, which attaches the adapter and picks the starting page from the host
 * activity's intent. The adapter reads titles for its count and labels and keeps each built page
 * in cMap.
 */
package com.lordemex.ui.activity.news;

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

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.bean.entity.NewsTab;
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.PagerSlidingTabStrip;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯列表
 */
public class NewsFragment extends BaseFragment {

    private String TAG = "[NewsFragment]";
    /**
     * This is read from the host activity's intent, not from the fragment's arguments.
     */
    public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";
    private View baseView;

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    /**
     * Starts empty and is replaced by the list from the reply. The adapter reads the field on
     * every call, so it sees whichever list onSuccess stored last.
     */
    private List<NewsTab> titles = new ArrayList<>();

    /**
     * Holds the built page for each position, so asking for the same position again returns the
     * same NewsListFragment.
     */
    private Map<Integer, NewsListFragment> cMap = new HashMap<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(
                R.layout.fragment_new, null);
        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts only once the host activity exists. The callback's isAdded check
        // covers replies that come later.
        initData();
    }

    protected void initView() {
        pager = (ViewPager) baseView.findViewById(R.id.act_new_list_pager);
        tabs = (PagerSlidingTabStrip) baseView.findViewById(R.id.act_new_page_title_tab);
    }

    protected void initData() {
        requestTab();
    }

    private void requestTab() {
        NewsApi.newsTab(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                titles = (List<NewsTab>) obj;
                // On a null result no adapter is set, and the pager and tab strip stay empty. A reply
                // that lands after the fragment has left its activity is dropped.
                if (titles != null && isAdded()) {
                    initTab();
                }
            }
        });
    }

    private void initTab() {
        dm = getResources().getDisplayMetrics();
        pager.setAdapter(new FragmPagerAdapter(getChildFragmentManager()));
        // Keeps up to two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);
        tabs.setViewPager(pager);

        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(this.getResources().getColor(R.color.text_color_blue));
        tabs.setUnderlineColor(this.getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(this.getResources().getColor(R.color.text_color_blue));
        tabs.setTextColor(this.getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);
        initTabCurrent();

    }


    private void initTabCurrent() {
        // getActivity is not null here, because initTab only runs after the isAdded check.
        if (getActivity().getIntent().hasExtra(EXTRA_CURR_ITEM)) {
            pager.setCurrentItem(getActivity().getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
        } else {
            pager.setCurrentItem(0);
        }
    }


    private class FragmPagerAdapter extends FragmentPagerAdapter {

        public FragmPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab label is the category's name field at the same index.
            return titles.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;


            // Logs each position the pager asks to build.
            XLog.d(TAG, position);
            if (cMap.containsKey(position)) {
                fragment = cMap.get(position);
            } else {
                // The page is built from the category id at this index. The second argument is
                // passed as null.
                fragment = new NewsListFragment(titles.get(position).id, null);

                // The cast holds, because the fragment was built on the line above.
                cMap.put(position, (NewsListFragment) fragment);
            }
            return fragment;
        }
    }

}
