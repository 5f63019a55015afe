/*
 * Shows one team member's list of orders with their contribution. initData reads a
 * TeamSum.TeamUser from the launching intent, shows its money, and asks
 * FriendApi.teamSumContribute for page currPage using that user's time and mid. Each response is
 * merged into teamInsOrders, which the inner adapter reads directly; the list is then refreshed,
 * pull-up loading is switched on once 20 or more rows are held, and the empty view is shown or
 * hidden. Pulling up moves to the next page, and an empty or failed later page moves currPage
 * back. Tapping a row opens TeamInsOrderDetailAct with that order and the member's mid.
 */
package com.lordemex.ui.activity.friend.team;

import android.content.Intent;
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
import com.lordemex.ui.bean.entity.TeamIns;
import com.lordemex.ui.bean.entity.TeamSum;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.utils.TimeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

/**
 * 好友团队-团队成员订单明细
 */
public class TeamUserDetailAct extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2{

    private PullToRefreshListView teamInsLv;
    private TeamInsOrderAdapter teamInsOrderAdapter;
    private ImageView avatarIv;
    private TextView nameTv;
    private TextView countTv;
    private TextView labelTv;
    private TextView moneyTv;
    private DefaultView defaultView;

    private TeamSum.TeamUser teamUser;
    /**
     * Holds every row loaded so far; the adapter and onItemClick both read its list, so replacing
     * this object in onSuccess is what the adapter shows after notifyDataSetChanged.
     */
    private TeamIns teamInsOrders = new TeamIns();
    private TextView tagView;
    /**
     * Page number sent to the API, starting at 1; raised before each pull-up request and lowered
     * again when that page comes back empty or fails.
     */
    private int currPage = 1;
    private long mouthTime;
    private String time = "";

    public static final String EXTRA_TEAM_USER = "EXTRA_TEAM_USER";
    public static final String EXTRA_TEAM_MOUTH = "EXTRA_TEAM_MOUTH";

    @Override
    protected void initView(){
        super.initView();
        setContentView(R.layout.act_team_user_detail);

        moneyTv = (TextView) findViewById(R.id.item_team_user_money_tv);
        teamInsLv = (PullToRefreshListView) findViewById(R.id.act_team_user_detail_lv);
        teamInsLv.setOnItemClickListener(this);
        // Pull gestures start off; onSuccess only turns on PULL_FROM_END once at least 20 rows are
        // held, so a short list never offers to load more.
        teamInsLv.setMode(PullToRefreshBase.Mode.DISABLED);
        teamInsLv.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_team_user_detail_dv);
    }

    @Override
    protected void initTitle(){
        super.initTitle();
        registerTitleBack();
        this.setTitleContent("订单明细");
    }

    @Override
    protected void initData(){
        super.initData();

        // Without this extra, teamUser stays null, no request is sent and the list is never
        // filled.
        if(getIntent().hasExtra(EXTRA_TEAM_USER)){
            this.teamUser = (TeamSum.TeamUser) getIntent().getExtras().get(EXTRA_TEAM_USER);
            moneyTv.setText(teamUser.money);
            this.time = teamUser.time;
            requestContribute();

        }
    }

    /**
     * 处理成员贡献列表请求
     */
    private void requestContribute(){
        // onSuccess merges the page and updates the views; onFail only ends the refresh indicator
        // and rolls the page back.
        FriendApi.teamSumContribute(time, teamUser.mid, currPage,new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                teamInsLv.onRefreshComplete();

                TeamIns teamIns = (TeamIns) obj;
                if (teamIns.list.size() > 0) {
                    // The first non-empty page replaces the holder object, and later pages are
                    // appended to it; for example, pages of 20 and then 5 rows give 25 rows, and
                    // pull-up stays enabled.
                    if (TeamUserDetailAct.this.teamInsOrders.list.size() > 0) {
                        TeamUserDetailAct.this.teamInsOrders.list.addAll(teamIns.list);
                    } else {
                        TeamUserDetailAct.this.teamInsOrders = teamIns;
                    }
                }else{ // 无更多数据
                    // An empty first page changes nothing, while an empty later page shows a toast
                    // and steps back; after an empty page 3, currPage returns to 2, so the next
                    // pull asks for page 3 again.
                    if(TeamUserDetailAct.this.currPage > 1){
                        UIUtils.toastShort("无更多数据");
                        TeamUserDetailAct.this.currPage--;
                    }
                }

                // Runs even when nothing new arrived, so the adapter is attached on the first
                // response, including an empty one.
                initAdapter();

                // 列表数量达到20条时，开启上拉加载更多
                if (TeamUserDetailAct.this.teamInsOrders.list.size() >= 20) {
                    teamInsLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }

                // 显示无贡献
                if (TeamUserDetailAct.this.teamInsOrders.list.size() == 0) {
                    defaultView.showView("暂无贡献", R.mipmap.img_information_none);
                } else
                    defaultView.hideView();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                teamInsLv.onRefreshComplete();
                // Same rollback as for an empty page, so a failed pull-up can be retried for the
                // same page.
                if(TeamUserDetailAct.this.currPage > 1){
                    TeamUserDetailAct.this.currPage--;
                }
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initAdapter(){
        if(teamInsOrderAdapter == null){
            teamInsOrderAdapter = new TeamInsOrderAdapter();
            teamInsLv.setAdapter(teamInsOrderAdapter);
        }else{
            teamInsOrderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Header rows shift the click position; subtracting them gives the index into
        // teamInsOrders.list, and the bounds check ignores clicks that fall outside the loaded
        // rows.
        position -= teamInsLv.getRefreshableView().getHeaderViewsCount();
        if (teamInsOrders.list.size() > position && position >= 0) {
            startActivity(new Intent(this, TeamInsOrderDetailAct.class)
                    .putExtra("EXTRA_INS_ORDER", teamInsOrders.list.get(position))
                    .putExtra("EXTRA_MID",this.teamUser.mid)
            );
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        currPage++;
        requestContribute();
    }

    /**
     * Reads teamInsOrders.list on every call rather than keeping its own copy, so each row shows
     * the order title, its create_time as a date and its money.
     */
    class TeamInsOrderAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return teamInsOrders.list.size();
        }

        @Override
        public TeamIns.TeamInsOrder getItem(int position) {
            return teamInsOrders.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TeamUserDetailAct.this)
                        .inflate(R.layout.item_team_user_view, null);
                viewHolder = new ViewHolder();
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_team_user_name_tv);
                viewHolder.countTv = (TextView) convertView.findViewById(R.id.item_team_user_count_tv);
                viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.item_team_user_money_tv);
                viewHolder.avatarIv = (ImageView) convertView.findViewById(R.id.item_team_user_avatar_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            TeamIns.TeamInsOrder teamInsOrder = getItem(position);
            viewHolder.nameTv.setText(teamInsOrder.title);
            // create_time is parsed with Long.valueOf, so it must hold a plain number of the unit
            // TimeUtils.getDateToString expects.
            viewHolder.countTv.setText(TimeUtils.getDateToString(Long.valueOf(teamInsOrder.create_time),"yyyy-MM-dd HH:mm:ss"));
            viewHolder.moneyTv.setText(teamInsOrder.money);
            // The row layout has an avatar slot that order rows don't use; it is hidden on every
            // bind, so recycled rows stay hidden too.
            viewHolder.avatarIv.setVisibility(View.GONE);

            return convertView;
        }

        class ViewHolder {
            public ImageView avatarIv;
            public TextView nameTv;
            public TextView countTv;
            public TextView moneyTv;
        }
    }
}
