/*
 * Builds the home list: onCreateView inflates the layout and finds views, onActivityCreated fills
 * the title and starts the first load, and every load goes through requestItem, whose success
 * replaces the item list, records the load time and refreshes AutoAdapter. Loads are triggered by
 * the first setup, a pull from the top, and onResume once the recorded time is older than R_TIME.
 * The city label in the title is re-read from App when the city picker returns OK.
 */
package com.lordemex.ui.activity.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.green.dao.Areas;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.mall.city.CityListAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.VersionManager;
import com.lordemex.ui.bean.entity.VersionInfo;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.http.api.BaseApi;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页（MainAct 第一个tab）：v5/index/index 返回的 AutoItem 列表，由 AutoAdapter 绘制。
 * 下拉刷新；回到页面时距上次成功加载超过 R_TIME 也会刷新。
 * 标题左边是当前城市，点击进入 CityListAct；选择结果经 MainAct.onActivityResult（requestCode 10）转回本页。
 * 启动页查到新版本（App.IS_VER）时，取版本信息交给 VersionManager 弹出升级框。
 */
public class MallFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Preference key for the time of the last successful load, read by onResume.
     */
    private static final String SP_REQUEST_MALL_TIME_NAME = "SP_REQUEST_MALL_TIME_NAME";
    /**
     * 2分钟
     */
    private final long R_TIME = 60 * 1000 * 2;
    /**
     * Used by the activity-level startActivityForResult below and checked again in
     * onActivityResult.
     */
    private static final int REQUEST_CITY = 10;
    private View baseView;
    private PullToRefreshListView listView;
    private DefaultView defaultView;
    private List<AutoItem> autoItems = new ArrayList<>();
    private AutoAdapter autoAdapter;
    private TextView cityTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        baseView = inflater.inflate(R.layout.fragment_mall, container, false);
        // initView runs here so the list and default view exist before onActivityCreated calls
        // initData and a response can arrive.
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
        title.setTitleContent("首页");
        cityTv = title.getLeftText();
        showCity();
        title.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, not the fragment, so the result reaches the activity
                // first; this fragment sees it only when forwarded.
                getActivity().startActivityForResult(new Intent(getActivity(), CityListAct.class), REQUEST_CITY);
            }
        });
    }

    private void showCity() {
        Areas city = App.getsInstance().initCity();
        // Shows a placeholder label until App returns a city.
        cityTv.setText(city != null ? city.getName() : "选择城市");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CITY && resultCode == Activity.RESULT_OK) {
            showCity();
        }
    }

    protected void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_mall_lv);
        // 只有下拉刷新
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) baseView.findViewById(R.id.fragment_mall_default_view);
    }

    protected void initData() {
        requestItem();
        // The version check runs only when App.IS_VER is set; the response goes straight to
        // VersionManager with this fragment's activity.
        if (App.IS_VER) {
            BaseApi.getVersion(new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    VersionManager.initVersion(getActivity(), (VersionInfo) obj);
                }
            });
        }
    }

    /**
     * 首次得到数据时创建适配器，之后只替换数据并刷新
     */
    public void adapterMallList() {
        // The adapter is created on the first successful response, so before that the list has no
        // adapter.
        if (autoAdapter == null) {
            autoAdapter = new AutoAdapter(getActivity());
            // Set again in the else branch because each response replaces autoItems with a new
            // list object.
            autoAdapter.setAutoItems(autoItems);
            listView.setAdapter(autoAdapter);
        } else {
            autoAdapter.setAutoItems(autoItems);
            autoAdapter.notifyDataSetChanged();
        }
    }

    public void requestItem() {
        MarketApi.index(new AsyncCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                // Ends the pull indicator whether the load came from a pull, onResume or initData.
                listView.onRefreshComplete();
                defaultView.hideView();
                autoItems = (List<AutoItem>) obj;
                // The timestamp is saved only on success, so after failed loads onResume keeps
                // trying again.
                PreferencesUtil.putLong(SP_REQUEST_MALL_TIME_NAME, System.currentTimeMillis());
                adapterMallList();
                // An empty response still gets an adapter, then the empty-data view is shown over
                // it.
                if (autoItems.size() == 0) {
                    defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // Clears the pull indicator on failure too; content already loaded stays on screen
                // for any error.
                listView.onRefreshComplete();
                // 没有网络且还没有内容时显示无网络页
                if (-11 == ret && autoItems.size() == 0) {
                    defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only after at least one success (stored time above 0); e.g. with the last
        // success at t, resuming at t+130000 ms is past 120000 and reloads, resuming at t+60000
        // does not.
        if (PreferencesUtil.getLong(SP_REQUEST_MALL_TIME_NAME, 0) > 0 &&
                System.currentTimeMillis() - PreferencesUtil.getLong(SP_REQUEST_MALL_TIME_NAME) > R_TIME) {
            requestItem();
        }
        // Page tracking start is paired with the end call in onPause.
        MobclickAgent.onPageStart("MallScreen"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MallScreen"); //统计页面
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestItem();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
