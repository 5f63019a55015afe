/*
 * Runs a keyword search over team records and lists the results in a pull-to-refresh list.
 * initView wires up the list, the close button and the search field, then opens the keypad shortly
 * afterwards. initData reads the endpoint the caller passed under SEARCH_URL. Submitting from the
 * keyboard or pulling down stores the trimmed text in search and calls requestTotamMoney. Its
 * callback either replaces or appends to teamList, depending on isRefresh, and then hands the list
 * to the adapter through initAdapter. Tapping a row opens TeamActivityListAct with the chosen
 * Team.
 */
package com.lordemex.ui.activity.team;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.team.adapter.TeamBreedAdapter;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.ClearEditText;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class TeamBSearchAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {
    /**
     * Intent extra key under which the caller passes the endpoint that ends up in url.
     */
    public static final String SEARCH_URL = "search_type";
    private PullToRefreshListView listView;
    private DefaultView defaultView;
    /**
     * Page counter. When a page after the first comes back empty it is stepped back, so the next
     * pull asks for the same page again.
     */
    private int currPage = 1;
    private List<Team> teamList = new ArrayList<>();
    private TeamBreedAdapter adapter;
    /**
     * When true, a response replaces teamList; when false, it is appended to it.
     */
    private boolean isRefresh;
    /**
     * Last submitted trimmed keyword. It stays empty until a search is made, and both pull
     * handlers refuse to send a request while it is empty.
     */
    private String search = "";
    private ClearEditText searchEt;
    private String url;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_add_search);
        listView = (PullToRefreshListView) findViewById(R.id.act_team_search_list_view);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_team_search_def_view);
        findViewById(R.id.act_team_close_tv).setOnClickListener(this);
        searchEt = (ClearEditText) findViewById(R.id.act_team_search_et);
        searchEt.setOnEditorActionListener(actionListener);
        // Posted on the field with a 100 ms delay, so the keypad request runs after initView has
        // returned rather than during setup.
        searchEt.postDelayed(new Runnable() {
            public void run() {
                UIUtils.openKeypad(TeamBSearchAct.this, searchEt);
            }
        }, 100);
    }

    @Override
    protected void initData() {
        super.initData();
        // When the extra is absent, url stays null and is passed to requestRecommendNum as null.
        if (getIntent().hasExtra(SEARCH_URL)){
            url=getIntent().getStringExtra(SEARCH_URL);
        }
    }

    /**
     * Sends url and search. The callback always stops the refresh indicator first. An empty result
     * on page 1 shows the empty-state view. On a later page it shows a toast and undoes the
     * increment, so an empty page 3 leaves currPage at 2.
     */
    public void requestTotamMoney() {
        TeamApi.requestRecommendNum(url, search, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                Team team = (Team) obj;
                if (team.list.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    if (isRefresh) {
                        teamList.clear();
                        // This swaps in the response's list object instead of copying it. The
                        // adapter still holds the old list until initAdapter passes it the new
                        // one, which is why initAdapter follows.
                        teamList = team.list;
                    } else {
                        teamList.addAll(team.list);
                    }
                    initAdapter();
                } else {
                    if (currPage == 1) {
                        defaultView.showTeamView("哎呀，暂时没有数据", R.mipmap.pic_order_default);
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // A failure only stops the spinner; teamList and currPage are left as they were.
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_team_close_tv:
                onBackPressed();
                break;
        }
    }

    /**
     * Only the Done, Go and Search actions are handled. An empty keyword is consumed with a toast
     * and the keyboard stays open. Otherwise the old rows are cleared and the adapter notified
     * before the request, so stale results vanish while it loads. Then the keypad is hidden and
     * false is returned.
     */
    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_SEARCH) {
                search = searchEt.getText().toString().trim();
                if (TextUtils.isEmpty(search)) {
                    UIUtils.toastShort("请输入搜索内容");
                    return true;
                }
                teamList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                requestTotamMoney();
                UIUtils.hideKeypad(TeamBSearchAct.this);
            }
            return false;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views such as the pull-to-refresh header. With one header,
        // position 1 maps to teamList index 0, and the bounds check ignores taps on headers or
        // past the data.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (teamList.size() > p && p >= 0) {
            startActivity(new Intent(this, TeamActivityListAct.class).putExtra("activity_person_b", teamList.get(p)));
        }
    }

    /**
     * The adapter is created on the first result. Later calls hand it teamList again, because a
     * refresh may have replaced that list object, and they also pass the current keyword.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new TeamBreedAdapter();
            adapter.setData(this, teamList, true);
            adapter.setSearch(search);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(this, teamList, true);
            adapter.setSearch(search);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // With no keyword the refresh is ended at once, so the spinner does not stay visible.
        if (TextUtils.isEmpty(search)) {
            UIUtils.toastShort("请输入搜索内容");
            listView.onRefreshComplete();
        } else {
            // A pull-down starts over at page 1 in replace mode and empties the visible list
            // before the request goes out.
            currPage = 1;
            isRefresh = true;
            teamList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            requestTotamMoney();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (TextUtils.isEmpty(search)) {
            UIUtils.toastShort("请输入搜索内容");
            listView.onRefreshComplete();
        } else {
            // Moves to the next page in append mode; the callback steps currPage back if that page
            // is empty.
            currPage++;
            isRefresh = false;
            requestTotamMoney();
        }
    }
}
