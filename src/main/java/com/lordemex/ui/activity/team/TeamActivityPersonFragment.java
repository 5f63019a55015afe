/*
 * Shows a pull-to-refresh list of Team entries for one type ("active" or "all"), requested from
 * TeamApi.requestActiveList. The list loads once in onActivityCreated and reloads on pull-down,
 * and tapping a row opens TeamActivityListAct with that entry. type comes from the constructor and
 * survives recreation through the saved-state bundle. isRefresh and currPage carry the load mode
 * into the shared success callback.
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

public class TeamActivityPersonFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener{
    private String type;

    private View baseView;
    private BaseTitle baseTitle;    //标题

    private PullToRefreshListView listView;  //列表
    private DefaultView defaultView;
    private TeamBreedAdapter adapter;
    private TextView directTv, inDirectTv;
    /**
     * Chooses whether results replace teamList (true) or are appended to it (false).
     */
    private boolean isRefresh = false;
    /**
     * Page 1 is the first page. It is stepped back when a later page comes back empty.
     */
    private int currPage = 1;

    private List<Team> teamList = new ArrayList<>();

    /**
     * Leaves type null until onCreateView reads it back from saved state.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public TeamActivityPersonFragment() {
    }

    /**
     * type is kept in this field and in the saved state, and selects which list requestTotamMoney
     * asks for.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public TeamActivityPersonFragment(String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the system recreates this fragment it uses the no-argument constructor, so type
        // must come from the bundle written in onSaveInstanceState.
        if (savedInstanceState != null)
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
        // Only pulling from the top is enabled.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) baseView.findViewById(R.id.act_preson_total_premium_default_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView and defaultView are bound before the callback uses
        // them.
        requestTotamMoney();
    }

    public void requestTotamMoney() {
        TeamApi.requestActiveList("", type, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Stops the refresh spinner on every success, before any result checks.
                listView.onRefreshComplete();

                Team team = (Team) obj;
                if (team != null) {
                    // A non-empty result hides the placeholder, replaces or extends teamList
                    // depending on isRefresh, and rebinds the adapter. An empty result on page 1
                    // shows the placeholder; on a later page it shows a toast and rolls currPage
                    // back so the next pull asks for the same page.
                    if (team.list.size() > 0) {
                        defaultView.setVisibility(View.GONE);
                        if (isRefresh) {
                            teamList.clear();
                            teamList = team.list;
                        } else {
                            teamList.addAll(team.list);
                        }
                        initAdapter();
                    } else {
                        if (currPage == 1) {
                            defaultView.showTeamView("目前没有活动人力", R.mipmap.pic_order_default);
                        } else {
                            UIUtils.toastShort("无更多数据");
                            currPage--;
                        }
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

    /**
     * Creates the adapter once. Later calls hand it teamList again, because a refresh may have
     * replaced the list object, and then notify the view.
     */
    private void initAdapter() {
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
        // List positions count the header rows of the refreshable list, so those are subtracted.
        // The bounds check ignores taps on headers or past the data.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (teamList.size() > p && p >= 0) {
            startActivity(new Intent(getActivity(), TeamActivityListAct.class).putExtra("activity_person", teamList.get(p)));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down restarts from page 1 and replaces the list.
        isRefresh = true;
        currPage = 1;
        requestTotamMoney();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Appends the next page to the current list.
        isRefresh = false;
        currPage++;
        requestTotamMoney();
    }
}
