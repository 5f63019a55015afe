/*
 * Loads the team members for the type this fragment was built with and shows them in a
 * pull-to-refresh list. onCreateView inflates the layout and wires the list, then
 * onActivityCreated fires the first request. Pulls reset or advance currPage and set isRefresh
 * before calling requestTotamMoney, whose callback merges the response into teamList and pushes it
 * to the adapter through initAdapter. Tapping a row opens TeamActivityListAct with that row's
 * Team.
 */
package com.lordemex.ui.activity.team;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.team.adapter.TeamBreedAdapter;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class TeamAddPersonFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private TeamBreedAdapter adapter;
    private BaseTitle baseTitle;
    private DefaultView defaultView;
    private TextView directTv;
    private TextView inDirectTv;

    private View baseView;
    /**
     * Chooses in the success callback whether the response replaces teamList or is appended to it.
     */
    private boolean isRefresh = false;
    /**
     * One-based page counter. A pull up raises it, and an empty later page lowers it back.
     */
    private int currPage = 1;
    private List<Team> teamList = new ArrayList<>();
    private String type;

    @SuppressLint({"NewApi", "ValidFragment"})
    public TeamAddPersonFragment() {
    }


    @SuppressLint({"NewApi", "ValidFragment"})
    public TeamAddPersonFragment(String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After the system recreates the fragment through the no-argument constructor, type is
        // null, so it is read back from the key written in onSaveInstanceState.
        if (type == null && savedInstanceState != null)
            type = savedInstanceState.getString("type");
        baseView = inflater.inflate(R.layout.fragment_team_recommend_money, null);
        initView();
        return baseView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
    }


    private void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.act_preson_total_premium_list);
        // Only pull from the start is enabled, so the usual gesture lands in onPullDownToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) baseView.findViewById(R.id.act_preson_total_premium_default_view);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestTotamMoney();
    }


    public void requestTotamMoney() {
        // Both outcomes call onRefreshComplete so the pull indicator stops spinning whether the
        // request succeeds or fails.
        TeamApi.requestNewsList("", type, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                Team team = (Team) obj;
                if (team.list.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    if (isRefresh) {
                        teamList.clear();
                        // The response's own list becomes teamList, and initAdapter then hands
                        // that list to the adapter.
                        teamList = team.list;
                    } else {
                        teamList.addAll(team.list);
                    }
                    initAdapter();
                } else {
                    // An empty first page shows the placeholder view. An empty later page undoes
                    // the increment from onPullUpToRefresh, so the next pull asks for the same
                    // page again.
                    if (currPage == 1) {
                        defaultView.showTeamView("目前没有新增人力", R.mipmap.pic_order_default);
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }


    private void initAdapter() {
        // The adapter is created and attached once. Later responses only reset its data and notify
        // it, which keeps the list's adapter instance the same.
        if (adapter == null) {
            adapter = new TeamBreedAdapter();
            adapter.setData(getActivity(), teamList, true);
            adapter.setBlankMoney(true);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(getActivity(), teamList, true);
            adapter.setBlankMoney(true);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include list header views, so they are subtracted first. With one header,
        // position 1 maps to teamList index 0, and a tap on the header gives -1, which the range
        // check rejects.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (teamList.size() > p && p >= 0) {
            startActivity(new Intent(getActivity(), TeamActivityListAct.class).putExtra("activity_person", teamList.get(p)));
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestTotamMoney();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        requestTotamMoney();
    }
}
