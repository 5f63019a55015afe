/*
 * Shows the team management allowance. It fetches a TeamProfit from FriendApi.teamManageList,
 * writes its allowance into the header text and lists its monthly groups in an expandable list,
 * each group with per-entry children. The response callback writes into views found in initView. A
 * non-empty list gets a new TeamProfitAdapter that reads the shared teamProfit field directly, and
 * every group is expanded with group clicks consumed so none can close. An empty list instead
 * shows a no-earnings message in the default view. Tapping a child opens TeamMemberSellListAct
 * with that child's datetime.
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
import com.lordemex.ui.bean.entity.TeamProfit;
import com.lordemex.ui.bean.entity.TeamSum;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

/**
 * 管理津贴
 */

public class TeamManageCostAct extends BaseActivity implements ExpandableListView.OnChildClickListener {

    /**
     * Pull-to-refresh wrapper. The group indicator and both click listeners are set on its inner
     * ExpandableListView from getRefreshableView.
     */
    private PullToRefreshExpandableListView listView;
    private DefaultView defaultView;
    private TeamProfitAdapter teamProfitAdapter;
    /**
     * Assigned only in the success callback. The adapter and onChildClick read it, and both can
     * only run after initAdapter, which follows that assignment.
     */
    private TeamProfit teamProfit;
    private TextView manageCostTv;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_manage_cost);
        listView = (PullToRefreshExpandableListView) findViewById(R.id.act_team_manage_user_lv);
        // Pulling is turned off, so the page shows the single response loaded in initData.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // A null indicator removes the expand arrow, which matches groups being held open in
        // initAdapter.
        listView.getRefreshableView().setGroupIndicator(null);
        // The activity itself handles child taps through onChildClick.
        listView.getRefreshableView().setOnChildClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_team_manage_list_def_view);
        manageCostTv = (TextView) findViewById(R.id.act_team_manage_cost_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("团队管理津贴");

        // The question-mark icon opens H5Act with the explanation page passed in the "url" extra.
        registerTitleRightImg(R.mipmap.ic_team_wenhao_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TeamManageCostAct.this, H5Act.class)
                        .putExtra("url", "http://m.portal.example/team/fee"));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        requestManageCost();
    }

    private void requestManageCost() {
        // Only onSuccess is overridden, so this screen adds no handling of its own for a failed
        // request.
        FriendApi.teamManageList(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                teamProfit = (TeamProfit) obj;
                manageCostTv.setText(String.valueOf(teamProfit.allowance));
                // Assumes list is non-null. Zero entries leave the list without an adapter and
                // show the default view instead.
                if (teamProfit.list.size() > 0) {
                    initAdapter();
                    defaultView.hideView();
                } else {
                    defaultView.showView("暂无收益", R.mipmap.img_information_none);
                }
            }
        });
    }

    private void initAdapter() {
        teamProfitAdapter = new TeamProfitAdapter();
        listView.setAdapter(teamProfitAdapter);
        // Expands every group index, e.g. three months expand groups 0, 1 and 2. This must follow
        // setAdapter so the groups exist.
        for (int i = 0; i < teamProfit.list.size(); i++) {
            listView.expandGroup(i);
        }

        // Groups stay expanded: swallow group clicks
        listView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Returning true consumes the click, so the list's default expand/collapse toggle
                // never runs.
                return true;
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // Subtracts header views from the group position. The next check keeps p inside
        // teamProfit.list before it is indexed.
        int p = groupPosition - listView.getRefreshableView().getHeaderViewsCount();
        if (teamProfit.list.size() > p && p >= 0) {
            // Sends the child's datetime under the EXTRA_TEAM_USERID key, which
            // TeamMemberSellListAct reads with getLongExtra into its time field.
            startActivity(new Intent(this, TeamMemberSellListAct.class)
                    .putExtra(TeamMemberSellListAct.EXTRA_TEAM_USERID, teamProfit.list.get(p).value.get(childPosition).datetime));
        }
        // Returns false, so the click is not reported as handled after the new screen starts.
        return false;
    }

    /**
     * Adapter over teamProfit.list. Each MonthProfit is a group and its value list supplies the
     * TeamSum.TeamUser children. Observers are not stored, and initAdapter builds a fresh adapter
     * on each successful load.
     */
    class TeamProfitAdapter implements ExpandableListAdapter {

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public int getGroupCount() {
            return teamProfit.list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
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
            // Sums the two positions, so group 1 child 2 and group 2 child 1 both give 3.
            // hasStableIds returning false tells the list not to rely on these ids.
            return (groupPosition + childPosition);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            GroupView holder;
            // View-holder reuse: the holder is stored in the tag at inflation, so recycled rows
            // skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(TeamManageCostAct.this).inflate(R.layout.item_team_profit_group_view, null);
                holder = new GroupView();
                holder.nameTv = (TextView) view.findViewById(R.id.item_team_profit_group_name_tv);
                holder.totalMoneyTv = (TextView) view.findViewById(R.id.item_team_profit_group_totalmoney_tv);
                view.setTag(holder);
            } else {
                holder = (GroupView) view.getTag();
            }
            holder.nameTv.setText(getGroup(groupPosition).month);
            // The group row shows the month name and its total_money after the label.
            holder.totalMoneyTv.setText("总收益:" + getGroup(groupPosition).total_money);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            ChildView holder;
            if (view == null) {
                view = LayoutInflater.from(TeamManageCostAct.this).inflate(R.layout.item_team_personage_view, null);
                holder = new ChildView();
                holder.nameTv = (TextView) view.findViewById(R.id.item_team_user_name_tv);
                holder.moneyTv = (TextView) view.findViewById(R.id.item_team_user_money_tv);
                view.setTag(holder);
            } else {
                holder = (ChildView) view.getTag();
            }
            TeamSum.TeamUser user = getChild(groupPosition, childPosition);
            // The child row puts the entry's date in the name field and its commission in the
            // money field.
            holder.nameTv.setText(user.date);
            holder.moneyTv.setText(user.commission);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {

        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }

        class GroupView {
            public TextView nameTv, totalMoneyTv;
        }

        class ChildView {
            public TextView nameTv, moneyTv;
        }
    }
}
