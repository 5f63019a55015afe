/*
 * Shows the signed-in user's own income, grouped by month. requestIncome fetches a TeamProfit
 * through FriendApi.teamOnlyIncomeList. The callback writes its commission to the header TextView
 * and then either shows an expandable list or an empty-state view. The callback, the adapter and
 * the child-click handler all read the shared teamProfit field, which stays null until the first
 * successful response. The adapter is only installed after that response, and every group is
 * expanded and cannot be collapsed. Tapping an entry opens TeamOrderListAct with that entry's
 * datetime and the current user's mid.
 */
package com.lordemex.ui.activity.friend.team;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.TeamProfit;
import com.lordemex.ui.bean.entity.TeamSum;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

/**
 * 个人收益明细的Activity
 *
 */
public class TeamPersonageDetailAct extends BaseActivity implements ExpandableListView.OnChildClickListener{

    /** 用户列表*/
    private PullToRefreshExpandableListView listView;
    /** 个人总收入的Tv*/
    private TextView perTotalMoneyTv;
    /** 团队收益的Adapter*/
    private TeamProfitAdapter teamProfitAdapter;
    /** 团队收益的Entity*/
    private TeamProfit teamProfit;
    /** 默认页面*/
    private DefaultView defaultView;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_personage_detail);

        listView = (PullToRefreshExpandableListView) findViewById(R.id.act_personage_detail_user_lv);
        // Pulling is disabled, so the list has no refresh gesture and its data is loaded only
        // once, from initData.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Without the indicator arrow, nothing suggests that groups collapse, which matches the
        // group-click listener set in initAdapter.
        listView.getRefreshableView().setGroupIndicator(null);
        // The listener goes on the inner ExpandableListView that the pull-to-refresh wrapper
        // holds.
        listView.getRefreshableView().setOnChildClickListener(this);

        defaultView = (DefaultView) findViewById(R.id.act_personage_detail_list_def_view);

        perTotalMoneyTv = (TextView) findViewById(R.id.act_team_personage_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("个人收益明细");
    }

    @Override
    protected void initData() {
        super.initData();
        requestIncome();
    }

    /**
     * 获取个人收入的集合
     */
    private void requestIncome(){
        FriendApi.teamOnlyIncomeList(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The callback must deliver a TeamProfit; any other object type would make this
                // cast throw ClassCastException.
                teamProfit = (TeamProfit) obj;
                // String.valueOf turns the commission into text whatever its type, so setText
                // never gets a bare number that TextView would read as a resource id.
                perTotalMoneyTv.setText(String.valueOf(teamProfit.commission));
                // An empty list shows the "暂无收益" placeholder, and no adapter is ever created in
                // that case.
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
        // The adapter reads teamProfit directly on every call and holds no copy of the data.
        teamProfitAdapter = new TeamProfitAdapter();
        listView.setAdapter(teamProfitAdapter);
        // Groups are expanded in index order after setAdapter, since the groups only exist once
        // the adapter is set; with three months, groups 0, 1 and 2 open.
        for (int i = 0; i < teamProfit.list.size(); i++) {
            listView.expandGroup(i);
        }
        listView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so a group never collapses and its entries stay
                // visible.
                return true;
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, int childPosition, long id) {
        // Header rows are subtracted to get an index into teamProfit.list: with one header, group
        // position 1 maps to index 0. The range check then drops results like -1.
        int p = groupPosition - listView.getRefreshableView().getHeaderViewsCount();
        if( teamProfit.list.size() > p && p >= 0){
            // EXTRA_ORDER_LIST carries the tapped entry's datetime, and EXTRA_ORDER_MID carries
            // the signed-in user's mid, read from App.
            startActivity(new Intent(this, TeamOrderListAct.class).putExtra("EXTRA_ORDER_LIST", teamProfit.list.get(p).value.get(childPosition).datetime).putExtra("EXTRA_ORDER_MID", App.getsInstance().getUser_2().mid));
        }
        // Returning false reports the click as not handled.
        return false;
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
            // In this screen the children of a month come from MonthProfit.value; TeamProfitAct
            // reads the same type's list field instead.
            return teamProfit.list.get(groupPosition).value.size();
        }

        @Override
        public TeamProfit.MonthProfit getGroup(int groupPosition) {
            return teamProfit.list.get(groupPosition);
        }

        @Override
        public TeamSum.TeamUser getChild(int groupPosition, int childPosition) {
            return teamProfit.list.get(groupPosition).value.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are a plain sum, so they are not unique: group 1 child 2 and group 2 child
            // 1 both give 3. hasStableIds returns false.
            return groupPosition + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupView groupView;
            // A new row is inflated only when there is no view to recycle. Its TextViews are
            // cached in the tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(TeamPersonageDetailAct.this).inflate(R.layout.item_team_profit_group_view, null);
                groupView = new GroupView();
                groupView.nameTv = (TextView) convertView.findViewById(R.id.item_team_profit_group_name_tv);
                groupView.totalMoneyTv = (TextView) convertView.findViewById(R.id.item_team_profit_group_totalmoney_tv);
                convertView.setTag(groupView);
            }else{
                groupView = (GroupView) convertView.getTag();
            }
            groupView.nameTv.setText(getGroup(groupPosition).month);
            // The label is "总收益:" followed by total_money, joined with string concatenation.
            groupView.totalMoneyTv.setText("总收益:" + getGroup(groupPosition).total_money);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildView viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TeamPersonageDetailAct.this).inflate(R.layout.item_team_personage_view, null);
                viewHolder = new ChildView();
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_team_user_name_tv);
                viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.item_team_user_money_tv);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ChildView) convertView.getTag();
            }
            final TeamSum.TeamUser teamUser = getChild(groupPosition, childPosition);
            // A child row shows the entry's date in nameTv and its commission in moneyTv.
            viewHolder.nameTv.setText(teamUser.date);
            viewHolder.moneyTv.setText(teamUser.commission);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Observer registration is ignored, so the list never hears of data changes; the data here
         * is set only once.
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
         * Both combined ids are always 0.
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
            // isEmpty always reports false; the adapter is only installed when the list has at
            // least one month.
            return false;
        }

        /**
         * Holder for a group row. getGroupView fills only nameTv and totalMoneyTv.
         */
        class GroupView{
            public TextView nameTv;
            public TextView totalMoneyTv;
            public TextView activiTv;
            public TextView terraceTv;
            public TextView gengraTv;
        }

        /**
         * Holder for an entry row, filled once per inflated view in getChildView.
         */
        class ChildView{
            public TextView nameTv;
            public TextView moneyTv;
        }
    }

}
