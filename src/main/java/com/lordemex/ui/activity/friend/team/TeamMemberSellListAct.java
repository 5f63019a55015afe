/*
 * Lists team members' sales for one period. initData reads a long time from the EXTRA_TEAM_USERID
 * extra, or keeps 0 if it is absent, and requestSellList sends it with currPage to
 * FriendApi.teamSellList. Each response sets the header date and total, then replaces or extends
 * teamList depending on isRefresh and the page. SellAdapter renders that shared list with round
 * avatars. The response's now_time is kept in inputTima and passed, together with the tapped
 * member's mid, to TeamOrderListAct.
 */
package com.lordemex.ui.activity.friend.team;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 团队成员销售列表
 */

public class TeamMemberSellListAct extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView sellList;
    private DefaultView defaultView;
    /**
     * A 1-based page number. It is reset to 1 on pull-down, advanced on pull-up and stepped back
     * when a later page comes back empty.
     */
    private int currPage = 1;
    /**
     * When true, a non-empty response replaces teamList. When false, which includes the first
     * load, the response is appended.
     */
    private boolean isRefresh;
    /**
     * Despite the name, this key carries the period time, read here as a long.
     */
    public static final String EXTRA_TEAM_USERID = "EXTRA_TEAM_USERID";
    public static final String EXTRA_TEAM_TIME = "EXTRA_TEAM_TIME";
    private long time;
    private TextView timeTv, moneyTv;
    private List<Team> teamList = new ArrayList<>();
    private SellAdapter adapter;
    /**
     * Formats now_time as a year-month-day header date.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * The period start from the last response, in seconds. It stays 0 unless a positive now_time
     * arrives, and is forwarded as EXTRA_ORDER_LIST.
     */
    private long inputTima;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_member_sell_list);
        sellList = (PullToRefreshListView) findViewById(R.id.act_team_sell_list_detail_lv);
        sellList.setOnItemClickListener(this);
        sellList.setMode(PullToRefreshBase.Mode.DISABLED);
        sellList.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_team_sell_list_detail_dv);
        timeTv = (TextView) findViewById(R.id.act_team_sell_list_time_tv);
        moneyTv = (TextView) findViewById(R.id.act_team_sell_list_money_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("成员销售列表");
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EXTRA_TEAM_USERID)) {
            time = getIntent().getLongExtra(EXTRA_TEAM_USERID, 0);
        }
        requestSellList();
    }

    private void requestSellList() {
        // The time is sent as its decimal string, so an absent extra sends "0".
        FriendApi.teamSellList("", String.valueOf(time), currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Ends any running pull indicator before the response is handled.
                sellList.onRefreshComplete();
                Team sellData = (Team) obj;
                // The empty check stops Long.valueOf from throwing on an empty string. Non-numeric
                // text would still throw NumberFormatException.
                if (!TextUtils.isEmpty(sellData.now_time)) {
                    if (Long.valueOf(sellData.now_time) > 0) {
                        // now_time is in seconds and the formatter takes milliseconds, e.g. "1200"
                        // becomes 1,200,000 ms.
                        timeTv.setText(format.format(Long.valueOf(sellData.now_time) * 1000));
                        inputTima = Long.valueOf(sellData.now_time);
                    }
                }
                moneyTv.setText("总计:￥" + sellData.total_money);
                UIUtils.dismissLoadingDialog();
                if (sellData.list.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    // A refresh clears the old list and then adopts the response's list object, so
                    // later appends go into that object.
                    if (isRefresh) {
                        if (teamList != null) {
                            teamList.clear();
                        }
                        teamList = sellData.list;
                    } else {
                        teamList.addAll(sellData.list);
                    }
                    adapterData();
                } else {
                    // An empty first page shows the default view and swaps in the empty response
                    // list, so the adapter then reports zero rows.
                    if (currPage == 1) {
                        defaultView.setVisibility(View.VISIBLE);
                        if (teamList != null) {
                            teamList.clear();
                        }
                        teamList = sellData.list;
                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Steps the page back, so after page 3 returns empty the counter is 2 and
                        // the next pull-up asks for page 3 again.
                        currPage--;
                    }
                }

            }
        });
    }

    /**
     * Creates and attaches the adapter once, then only notifies. The adapter reads the teamList
     * field on each call, so a reassigned list is still what it shows.
     */
    public void adapterData() {
        if (adapter == null) {
            adapter = new SellAdapter();
            sellList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to a data index by removing the pull-to-refresh header rows.
        int p = position - sellList.getRefreshableView().getHeaderViewsCount();
        if (p < teamList.size()) {
            // Passes the member's mid and the period seconds from the last response to the order
            // list.
            startActivity(new Intent(this, TeamOrderListAct.class)
                    .putExtra(TeamOrderListAct.EXTRA_ORDER_MID, teamList.get(p).mid)
                    .putExtra(TeamOrderListAct.EXTRA_ORDER_LIST, inputTima));
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        // A pull-down always restarts from page 1 and replaces the list.
        currPage = 1;
        requestSellList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // A pull-up asks for the next page and appends. An empty reply undoes this increment.
        currPage++;
        requestSellList();
    }

    public class SellAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return teamList.size();
        }

        @Override
        public Team getItem(int position) {
            return teamList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            SellHolder holder;

            if (view == null) {
                holder = new SellHolder();
                view = LayoutInflater.from(TeamMemberSellListAct.this).inflate(R.layout.item_team_sell_list, null);
                holder.imageView = (ImageView) view.findViewById(R.id.item_team_sell_list_iv);
                holder.nameTv = (TextView) view.findViewById(R.id.item_team_sell_list_name_tv);
                holder.moneyTv = (TextView) view.findViewById(R.id.item_team_sell_list_money_tv);
                view.setTag(holder);
            } else {
                holder = (SellHolder) view.getTag();
            }

            Team team = getItem(position);

            // The avatar is cropped with a 23dp corner radius, and the default avatar is shown
            // while loading and on failure.
            ImageOptions options = new ImageOptions.Builder().setRadius(SizeUtils.dip2px(23))
                    .setCrop(true).setLoadingDrawableId(R.mipmap.ic_default_avatar)
                    .setFailureDrawableId(R.mipmap.ic_default_avatar).setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();

            // xUtils loads the image asynchronously into this row's ImageView. Recycled rows are
            // rebound to the new URL on each getView.
            x.image().bind(holder.imageView, team.img, options);

            holder.nameTv.setText(team.name);
            holder.moneyTv.setText("￥" + team.money);

            return view;
        }
    }

    public class SellHolder {
        TextView nameTv, moneyTv;
        ImageView imageView;
    }
}
