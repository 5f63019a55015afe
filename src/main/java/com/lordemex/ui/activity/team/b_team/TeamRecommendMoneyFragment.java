/*
 * Shows a pull-to-refresh list of Team rows fetched from one of four endpoints, chosen by the
 * position po and the isPerson flag given at construction. Both values survive recreation:
 * onSaveInstanceState stores them and onCreateView reads them back. onActivityCreated then maps
 * them to url and makes the first request. requestTotamMoney serves the first load, pull-down and
 * pull-up alike, filling teamList and passing it to initAdapter.
 */
package com.lordemex.ui.activity.team.b_team;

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
import com.lordemex.ui.activity.team.TeamActivityListAct;
import com.lordemex.ui.activity.team.adapter.TeamBreedAdapter;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * List of Team rows whose endpoint depends on po and isPerson, as mapped in onActivityCreated.
 * Tapping a row opens its activity list.
 */
public class TeamRecommendMoneyFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private View baseView;
    private PullToRefreshListView listView;
    /**
     * Set by pull-down so the next reply replaces teamList. It starts false, so the first load
     * appends to the empty list.
     */
    private boolean isRefresh = false;
    /**
     * Never sent to the server; it only decides whether an empty reply shows the empty-state view
     * (page 1) or a toast.
     */
    private int currPage = 1;
    private List<Team> teamList = new ArrayList<>();
    private TeamBreedAdapter adapter;
    private DefaultView defaultView;
    private BaseTitle baseTitle;
    private boolean isPerson;
    private int po;
    private String url;
    private TextView directTv;
    private TextView inDirectTv;

    /**
     * When the system recreates the fragment through this constructor, po and isPerson start as 0
     * and false until onCreateView reads the saved values.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public TeamRecommendMoneyFragment() {
    }

    /**
     * po and isPerson are kept in fields and in the saved state, so a fragment the system
     * recreates through the no-arg constructor gets them back.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public TeamRecommendMoneyFragment(int po, boolean isPerson) {
        this.po = po;
        this.isPerson = isPerson;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores po and isPerson before they are used; onActivityCreated runs afterwards and
        // builds url from them.
        if (savedInstanceState != null) {
            po = savedInstanceState.getInt("po");
            isPerson = savedInstanceState.getBoolean("isPerson");
        }
        // Inflated with no parent, so layout params on the layout's root are not taken from a
        // container.
        baseView = inflater.inflate(R.layout.fragment_team_recommend_money, null);
        initView();
        return baseView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("po", po);
        outState.putBoolean("isPerson", isPerson);
    }

    private void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.act_preson_total_premium_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) baseView.findViewById(R.id.act_preson_total_premium_default_view);
        defaultView.showView(2);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With isPerson true, po 0 picks spread-number and po 1 picks month-spread-number. With
        // isPerson false the monthly endpoint comes first. Any other po leaves url null.
        if (po == 0 && isPerson) {
            url = "v6/team/spread-number";
        } else if (po == 1 && isPerson) {
            url = "v6/team/month-spread-number";
        } else if (po == 0 && !isPerson) {
            url = "v6/team/month-spread-profit";
        } else if (po == 1 && !isPerson) {
            url = "v6/team/spread-profit";
        }
        requestTotamMoney();
    }

    public void requestTotamMoney() {
        // Sends url with an empty second argument and no page number, so every call uses the same
        // parameters.
        TeamApi.requestRecommendNum(url, "", new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                Team team = (Team) obj;
                // A non-empty reply hides the empty-state view and either replaces teamList (after
                // a pull-down) or appends to it.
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
                    // An empty first page shows the empty-state view. An empty later page toasts
                    // and moves currPage back by one.
                    if (currPage == 1) {
                        defaultView.showTeamView("\u54ce\u5440\uff0c\u6682\u65f6\u6ca1\u6709\u6570\u636e", R.mipmap.pic_order_default);
                    } else {
                        UIUtils.toastShort("\u65e0\u66f4\u591a\u6570\u636e");
                        --currPage;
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
     * Builds and attaches the adapter on first use. Later calls pass teamList again, since a
     * refresh may have swapped the list object, then notify the adapter.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new TeamBreedAdapter();
            adapter.setData(getActivity(), teamList, true);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(getActivity(), teamList, true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header rows, so the header count is subtracted. The bounds check
        // ignores any tap whose index falls outside teamList, such as a header row giving p of -1.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (teamList.size() > p && p >= 0) {
            startActivity(new Intent(getActivity(), TeamActivityListAct.class).putExtra("activity_person_b", teamList.get(p)));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Starts again from page 1 and marks the reply to replace the current rows.
        isRefresh = true;
        currPage = 1;
        requestTotamMoney();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Clears the replace flag so the reply appends, advances the page counter and requests
        // again.
        isRefresh = false;
        ++currPage;
        requestTotamMoney();
    }
}
