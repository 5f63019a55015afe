/*
 * Shows the team's accumulated earnings, grouped by month. requestProfit calls
 * FriendApi.teamProfitList, writes the total money into the header and either installs an
 * expandable list or shows an empty-state view. The teamProfit field is shared by the callback,
 * the adapter and the child-click handler, and it is null until the first successful response. All
 * groups are expanded and group taps are swallowed so they stay open. Tapping a member opens
 * TeamUserDetailAct and passes that TeamUser object as an extra.
 */
package com.lordemex.ui.activity.friend.team;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.TeamProfit;
import com.lordemex.ui.bean.entity.TeamSum;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

/**
 * 团队累计收益的Activity
 *
 */
public class TeamProfitAct extends BaseActivity implements ExpandableListView.OnChildClickListener{
    /**
     * 累计收益的Tv
     */
    private TextView profitSumTv;
    /**
     * 团队列表
     */
    private PullToRefreshExpandableListView listView;
    /**
     * 团队收益的Adapter
     */
    private TeamProfitAdapter teamProfitAdapter;
    /**
     * 团队收益的Entity
     */
    private TeamProfit teamProfit;
    /**
     * 默认页面
     */
    private DefaultView defaultView;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_profit);

        // This is the header TextView that receives TeamProfit.money.
        profitSumTv = (TextView) findViewById(R.id.act_team_profit_input_tv);
        defaultView = (DefaultView) findViewById(R.id.act_team_profit_def_view);

        listView = (PullToRefreshExpandableListView) findViewById(R.id.act_team_profit_list_lv);
        // The list has no pull gesture; its data loads only once, from initData.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The default expand arrow is removed because groups are kept permanently expanded.
        listView.getRefreshableView().setGroupIndicator(null);
        // The child-click listener is set on the inner ExpandableListView that the wrapper holds.
        listView.getRefreshableView().setOnChildClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("累计收益明细");
    }

    @Override
    protected void initData() {
        super.initData();
        requestProfit();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, int childPosition, long id) {
        // Header rows are subtracted from the group position to index teamProfit.list: with one
        // header, position 2 maps to index 1. Negative or too-large results are skipped.
        int p = groupPosition - listView.getRefreshableView().getHeaderViewsCount();
        if( teamProfit.list.size() > p && p >= 0){
            // The whole TeamUser goes in as EXTRA_TEAM_USER, so its class has to be Serializable
            // or Parcelable for this putExtra overload to apply.
            startActivity(new Intent(this, TeamUserDetailAct.class).putExtra("EXTRA_TEAM_USER", teamProfit.list.get(p).list.get(childPosition)));
        }
        // Returning false leaves the click reported as unhandled.
        return false;
    }

    /**
     * 获取累计收入的集合
     */
    private void requestProfit(){
        FriendApi.teamProfitList(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The response must be a TeamProfit, or the cast throws ClassCastException.
                teamProfit = (TeamProfit) obj;
                // money is passed to setText as it stands, unlike the personal screen, which wraps
                // its commission in String.valueOf.
                profitSumTv.setText(teamProfit.money);
                // With no months, the "暂无收益" placeholder is shown and no adapter is created.
                if (teamProfit.list.size() > 0) {
                    initAdapter();
                    defaultView.hideView();
                }else{
                    defaultView.showView("暂无收益",R.mipmap.img_information_none);
                }
            }
        });
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter(){
        // The adapter holds no copy of the data; every count and item is read from teamProfit when
        // the list asks for it.
        teamProfitAdapter = new TeamProfitAdapter();
        listView.setAdapter(teamProfitAdapter);
        // Each group is expanded after setAdapter, because expanding needs the adapter's groups to
        // exist.
        for (int i = 0; i < teamProfit.list.size(); i++) {
            listView.expandGroup(i);
        }
        listView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group tap, so groups cannot be collapsed.
                return true;
            }
        });
    }

    /**
     * 团队Adapter
     */
    class TeamProfitAdapter implements ExpandableListAdapter{

        @Override
        public int getGroupCount() {
            return teamProfit.list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Here a month's members come from MonthProfit.list, not from the value field used by
            // TeamPersonageDetailAct.
            return teamProfit.list.get(groupPosition).list.size();
        }

        @Override
        public TeamProfit.MonthProfit getGroup(int groupPosition) {
            return teamProfit.list.get(groupPosition);
        }

        @Override
        public TeamSum.TeamUser getChild(int groupPosition, int childPosition) {
            return teamProfit.list.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are group plus child position, so they repeat: (0,3) and (3,0) both give
            // 3. hasStableIds returns false.
            return groupPosition + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupView holder;
            // The row is inflated only when nothing is recycled, and its holder is stored in the
            // tag for later reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(TeamProfitAct.this).inflate(R.layout.item_team_profit_group_view, null);
                holder = new GroupView();
                holder.nameTv = (TextView) convertView.findViewById(R.id.item_team_profit_group_name_tv);
                holder.totalMoneyTv = (TextView) convertView.findViewById(R.id.item_team_profit_group_totalmoney_tv);
                convertView.setTag(holder);
            } else {
                holder = (GroupView) convertView.getTag();
            }
            holder.nameTv.setText(getGroup(groupPosition).month);
            // The group label joins "总收益:" with the month's total_money.
            holder.totalMoneyTv.setText("总收益:" + getGroup(groupPosition).total_money);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildView holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TeamProfitAct.this).inflate(R.layout.item_team_user_view, null);
                holder = new ChildView();
                holder.nameTv = (TextView) convertView.findViewById(R.id.item_team_user_name_tv);
                holder.moneyTv = (TextView) convertView.findViewById(R.id.item_team_user_money_tv);
                convertView.setTag(holder);
            } else {
                holder = (ChildView) convertView.getTag();
            }
            // A member row shows the member's name and money. getChild is called once per field.
            holder.nameTv.setText(getChild(groupPosition, childPosition).name);
            holder.moneyTv.setText(getChild(groupPosition, childPosition).money);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Observer registration does nothing, so data changes are never pushed to the list; the
         * data here is loaded once.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void onGroupExpanded(int groupPosition) {

        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

        }

        /**
         * The combined child and group ids are always 0.
         */
        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            // isEmpty always returns false; the adapter is only set when at least one month
            // exists.
            return false;
        }

        /**
         * Holder for a month row; both fields are filled in getGroupView.
         */
        class GroupView{
            public TextView nameTv;
            public TextView totalMoneyTv;
        }

        /**
         * Holder for a member row. getChildView assigns nameTv and moneyTv.
         */
        class ChildView{
            public TextView nameTv;
            public TextView countTv;
            public ImageView avatarIv;
            public TextView moneyTv;
            public TextView labelTv;
        }
    }

}
