/*
 * Shows the discovery tab: a pull-to-refresh list of AutoItem rows loaded through MarketApi.find.
 * The first load runs from onActivityCreated; later loads come from a pull-down, or from onResume
 * once the last successful load is older than R_TIME. Each success replaces autoItems, stores its
 * time in preferences and rebinds the adapter. A failure only stops the refresh indicator.
 */
package com.lordemex.ui.activity.find;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Preferences key holding the time, in milliseconds, of the last successful load.
     */
    private static final String SP_REQUEST_FIND_TIME_NAME = "SP_REQUEST_FIND_TIME_NAME";
    /**
     * Staleness window: 60 * 1000 * 2 = 120000 ms, two minutes.
     */
    private final long R_TIME = 60 * 1000 * 2;
    private View baseView;
    private PullToRefreshListView listView;
    private List<AutoItem> autoItems = new ArrayList<>();
    private AutoAdapter autoAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_find, null);
        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initData();
    }

    protected void initTitle() {
        BaseTitle title = (BaseTitle) baseView.findViewById(R.id.title);
        title.setTitleContent("发现");
    }

    protected void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_find_lv);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
    }

    protected void initData() {
        requestItem();
    }

    /**
     * The first call creates and attaches the adapter; later calls hand it the new list and
     * redraw.
     */
    public void adapterMallList() {
        if (autoAdapter == null) {
            autoAdapter = new AutoAdapter(getActivity());
            autoAdapter.setAutoItems(autoItems);
            listView.setAdapter(autoAdapter);
        } else {
            autoAdapter.setAutoItems(autoItems);
            autoAdapter.notifyDataSetChanged();
        }
    }

    public void requestItem() {
        MarketApi.find(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                autoItems = (List<AutoItem>) obj;
                // Only a success updates the stamp, so after a failure the older stamp still lets
                // the next onResume retry.
                PreferencesUtil.putLong(SP_REQUEST_FIND_TIME_NAME, System.currentTimeMillis());
                adapterMallList();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only if at least one success has stored a stamp (0 means none) and more than
        // R_TIME has passed. For example, a stamp of 1000000 and a resume at 1150000 gives 150000
        // > 120000, so the list reloads.
        if (PreferencesUtil.getLong(SP_REQUEST_FIND_TIME_NAME, 0) > 0 &&
                System.currentTimeMillis() - PreferencesUtil.getLong(SP_REQUEST_FIND_TIME_NAME) > R_TIME) {
            requestItem();
        }

        MobclickAgent.onPageStart("FindScreen"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("FindScreen"); //统计页面
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestItem();
    }

    /**
     * Mode is PULL_FROM_START, so this end is not triggered and is left empty.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
