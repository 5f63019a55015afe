/*
 * Lists orders for one member and period. initData takes time from EXTRA_ORDER_LIST, left empty
 * when the extra is missing or 0, and mid from EXTRA_ORDER_MID. requestTeamOrder then pages
 * through FriendApi.teamOrderList with these values. Each success shows the total, replaces or
 * extends the shared orderList that TeamOrderAdapter renders, and toggles the column header and
 * default view by whether rows came back. Both success and failure end the pull indicator. Tapping
 * an order opens TeamInsOrderDetailAct with its order_id and the same mid.
 */
package com.lordemex.ui.activity.friend.team;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.TeamOrderItem;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */

public class TeamOrderListAct extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listView;
    private DefaultView defaultView;
    private TextView moneyTv;
    /**
     * Column header row, hidden only when the first page comes back empty.
     */
    private RelativeLayout titleLayout;
    private TeamOrderAdapter teamAdapter;

    /**
     * A 1-based page number, stepped back when a later page is empty.
     */
    private int page = 1;
    private boolean isRefresh = false;
    public static final String EXTRA_ORDER_LIST = "EXTRA_ORDER_LIST";
    public static final String EXTRA_ORDER_MID = "EXTRA_ORDER_MID";
    private List<TeamOrderItem> orderList = new ArrayList<>();
    /**
     * Defaults to an empty string and is sent as-is when no non-zero time was passed in.
     */
    private String time = "";
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String mid;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_order_list);
        listView = (PullToRefreshListView) findViewById(R.id.act_team_order_list_view);
        listView.setOnItemClickListener(this);
        // Only the pull-down gesture is enabled, and it resets to page 1.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_team_order_list_default_view);
        moneyTv = (TextView) findViewById(R.id.act_team_order_money_tv);
        titleLayout = (RelativeLayout) findViewById(R.id.act_team_order_list_layout);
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
        if (getIntent().hasExtra(EXTRA_ORDER_LIST)) {
            long data = getIntent().getLongExtra(EXTRA_ORDER_LIST, 0);
            // A zero time, which is also the getLongExtra default, is treated as unset and leaves
            // time as "".
            if (data != 0) {
                time = String.valueOf(data);
            }
        }

        if (getIntent().hasExtra(EXTRA_ORDER_MID)) {
            mid = getIntent().getStringExtra(EXTRA_ORDER_MID);
        }

        requestTeamOrder();
    }

    private void requestTeamOrder() {

        FriendApi.teamOrderList(time, mid, page, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                TeamOrderItem orderItem = (TeamOrderItem) obj;
                // The total is shown even when the list is empty.
                moneyTv.setText("总计:￥" + orderItem.total_money);
                if (orderItem.list.size() > 0) {
                    titleLayout.setVisibility(View.VISIBLE);
                    defaultView.setVisibility(View.GONE);
                    // isRefresh starts false, so the first load appends to the empty orderList. A
                    // pull-down sets isRefresh and swaps in the response list.
                    if (isRefresh) {
                        orderList.clear();
                        orderList = orderItem.list;
                    } else {
                        orderList.addAll(orderItem.list);
                    }
                    initAdapter();
                } else {
                    // An empty first page hides the header and shows the default view. orderList
                    // is left as it was.
                    if (page == 1) {
                        titleLayout.setVisibility(View.GONE);
                        defaultView.showView("暂无贡献", null, R.mipmap.bg_default_card_coupon);
                    } else {
                        UIUtils.toastShort("无更多");
                        // Undoes the page increment, so the next load requests the same page
                        // number again.
                        page--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // Runs the base failure handling first, then stops the indicator so the list does
                // not stay in its refreshing state.
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });

    }

    /**
     * Attaches the adapter on the first non-empty load and only notifies after that. The adapter
     * reads the orderList field, so a swapped-in list is picked up.
     */
    private void initAdapter() {
        if (teamAdapter == null) {
            teamAdapter = new TeamOrderAdapter();
            listView.setAdapter(teamAdapter);
        } else {
            teamAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the pull-to-refresh header rows, and the next line checks both bounds before
        // indexing.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (orderList.size() > p && p >= 0) {
            startActivity(new Intent(this, TeamInsOrderDetailAct.class)
                    .putExtra("EXTRA_INS_ORDER", orderList.get(p).order_id)
                    .putExtra("EXTRA_MID", mid));
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        // A pull-down restarts at page 1 and replaces the list with the response.
        page = 1;
        requestTeamOrder();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // Advances to the next page, and its results are appended.
        page++;
        requestTeamOrder();
    }

    public class TeamOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public TeamOrderItem getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            TeHolder holder;
            if (view == null) {
                holder = new TeHolder();
                view = LayoutInflater.from(TeamOrderListAct.this).inflate(R.layout.item_team_search, null);
                holder.titleTv = (TextView) view.findViewById(R.id.item_team_title_tv);
                holder.timeTv = (TextView) view.findViewById(R.id.item_team_time_tv);
                holder.moneyTv = (TextView) view.findViewById(R.id.item_team_user_money_tv);

                view.setTag(holder);
            } else {
                holder = (TeHolder) view.getTag();
            }

            TeamOrderItem orderItem = getItem(position);
            holder.titleTv.setText(orderItem.title);
            // create_time is in seconds and is multiplied to milliseconds for the formatter, e.g.
            // "60" becomes 60,000 ms. Non-numeric text throws NumberFormatException.
            holder.timeTv.setText(format.format(Long.valueOf(orderItem.create_time) * 1000));
            holder.moneyTv.setText("￥" + orderItem.money);

            return view;
        }
    }

    /**
     * Row view holder stored in each row's tag by getView.
     */
    public class TeHolder {
        TextView titleTv, timeTv, moneyTv;
    }
}
