/*
 * Lists a team's premium orders page by page and opens the detail screen for a tapped row.
 * initData reads the filter extras from the Intent and calls requestList. Pull-down and pull-up
 * first set isRefresh and currPage and then run initData again, so every page load uses the same
 * Intent filters. The callback merges each page into teamList, and adapterData passes that list to
 * the single adapter.
 */
package com.lordemex.ui.activity.team;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.team.adapter.TeamTotalMoneyAdapter;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 总保费规模-->交易记录列表
 */

public class TeamTotalPremiumListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {


    /**
     * Intent extra keys for the request filters; ORDET_ID uses the same string as the detail
     * screen's key.
     */
    public static final String ORDET_TIME = "order_time";
    public static final String ORDET_URL = "order_url";
    public static final String ORDET_A_TYPE = "order_a_type";
    public static final String ORDET_ID = "order_id";
    public static final String ORDET_TYPE = "order_type";


    private PullToRefreshListView listView;
    /**
     * True for a pull-down reload, which replaces the list; false for a pull-up, which appends to
     * it.
     */
    private boolean isRefresh = false;
    private TeamTotalMoneyAdapter adapter;
    /**
     * Page number sent with each request, starting at 1; it is raised on pull-up and lowered again
     * when that page comes back empty or fails.
     */
    private int currPage = 1;
    private List<Team> teamList = new ArrayList<>();
    private String type;
    private DefaultView defaultView;
    private boolean isAB = false;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_premium_list);
        listView = (PullToRefreshListView) findViewById(R.id.act_team_premium_list_view);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // BOTH turns on pull-down refresh and pull-up load-more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        defaultView=(DefaultView)findViewById(R.id.act_team_premium_list_default);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("订单列表");
    }

    @Override
    protected void initData() {
        super.initData();
        // && binds tighter than ||, so a request is sent when time and url are both present, or
        // when the type or id extra is present; with none of these, no request is made and the
        // list stays empty.
        if (getIntent().hasExtra(ORDET_TIME) && getIntent().hasExtra(ORDET_URL) || getIntent().hasExtra(ORDET_A_TYPE) || getIntent().hasExtra(ORDET_ID)) {
            String time = getIntent().getStringExtra(ORDET_TIME);
            String url = getIntent().getStringExtra(ORDET_URL);
            String orderId = getIntent().getStringExtra(ORDET_ID);
            type = getIntent().getStringExtra(ORDET_A_TYPE);
            requestList(time, url, orderId);
        }
        if (getIntent().hasExtra(ORDET_TYPE)) {
            isAB = true;
        }
    }

    private void requestList(String time, String url, String orderId) {
        TeamApi.requestOrderList(currPage, time, url, type, orderId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<Team> teams = (List<Team>) obj;
                UIUtils.dismissLoadingDialog();
                if (teams.size() > 0) {//有数据的情况
                    defaultView.setVisibility(View.GONE);
                    // On refresh the old rows are cleared and teamList is replaced by the new
                    // page; on load-more the page is appended.
                    if (isRefresh) {//刷新数据
                        if (teamList != null) {
                            teamList.clear();
                        }
                        teamList = teams;
                    } else {//加载更多
                        teamList.addAll(teams);
                    }
                    adapterData();
                } else {//无数据的情况
                    // An empty first page shows the empty view and clears the rows. An empty later
                    // page only shows a toast and undoes the increment: if page 3 comes back
                    // empty, currPage returns to 2, so the next pull-up asks for page 3 again.
                    if (currPage==1){
                        defaultView.showView(2);
                        if (teamList!=null){
                            teamList.clear();
                        }
                        teamList = teams;
                        adapterData();
                    }else{
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // A failed load-more undoes its page increment; a failed refresh stays on page 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
    }


    /**
     * 适配数据
     */
    private void adapterData() {
        if (adapter == null) {
            adapter = new TeamTotalMoneyAdapter();
            // The adapter receives teamList itself, so setData must run again after a refresh
            // replaces the reference, which both branches do.
            adapter.setData(this, teamList, false);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(this, teamList, false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击进入订单详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions include the list's header views: with one header, position 1 maps to index
        // 0. A negative or out-of-range p, such as from a header tap, is ignored.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (teamList.size() > p && p >= 0) {
            startActivity(new Intent(this, TeamTotalPremiumDetailAct.class).putExtra(TeamTotalPremiumDetailAct.ORDER_ID, teamList.get(p).id));
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        initData();
    }

    /**
     * 上拉加载数据
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        initData();
    }
}
