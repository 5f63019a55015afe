/*
 * Searches teams by a typed keyword and shows the results in a pull-to-refresh list. initData
 * reads the intent extras first. They set isAddSearch, which picks the add-list or the
 * activity-list request, and the type string that request sends. The keyboard action listener then
 * submits the query, and pull-down repeats it from the first page. Both request callbacks share
 * teamList, currPage and isRefresh with the gesture handlers, and initAdapter rebinds the adapter
 * after every non-empty response. Tapping a row opens the team's activity list only for activity
 * searches.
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

/**
 * 队伍搜索的界面
 */
public class TeamSearchAct extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private DefaultView defaultView;
    private ClearEditText searchEt;
    private PullToRefreshListView listView;
    /**
     * Page counter for the pull gestures: pull-down sets it to 1 and pull-up raises it. An empty
     * later page lowers it again, so 2 goes back to 1.
     */
    private int currPage = 1;
    private TeamBreedAdapter adapter;
    private List<Team> teamList = new ArrayList<Team>();
    /**
     * Last submitted query, trimmed; it stays empty until the first search, and both pull gestures
     * refuse to run while it is empty.
     */
    private String search = "";
    /**
     * True makes the next non-empty response replace teamList and false makes it append. It starts
     * false, so the first keyboard search appends to a list that was just cleared.
     */
    private boolean isRefresh;
    private String type;
    /**
     * Defaults to false, so an intent without a recognised search_type runs activity searches.
     */
    private boolean isAddSearch;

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
        // The keyboard opening is queued on the view 100 ms later, so it happens after initView
        // has returned and the layout is set.
        searchEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.openKeypad(TeamSearchAct.this, searchEt);
            }
        }, 100);
    }

    @Override
    protected void initData() {
        super.initData();
        // search_type picks which request runs; only "activity" and "add" change isAddSearch.
        if (getIntent().hasExtra("search_type")) {
            String searchType = getIntent().getStringExtra("search_type");
            if (searchType.equals("activity")) {
                isAddSearch = false;
            } else if (searchType.equals("add")) {
                isAddSearch = true;
            }
        }
        // data_type, when present, is passed unchanged as the type argument of both list requests;
        // otherwise type stays null.
        if (getIntent().hasExtra("data_type")) {
            this.type = getIntent().getStringExtra("data_type");
        }
    }

    private void requestAddList() {
        TeamApi.requestNewsList(search, type, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Ends the pull-to-refresh spinner first, so it stops on every success path,
                // including a null result.
                listView.onRefreshComplete();
                Team data = (Team) obj;
                if (data != null) {
                    if (data.list.size() > 0) {
                        defaultView.setVisibility(View.GONE);
                        // Replacing swaps teamList for the response's own list object, which is
                        // why initAdapter must hand the list to the adapter again.
                        if (isRefresh) {
                            teamList.clear();
                            teamList = data.list;
                        } else {
                            teamList.addAll(data.list);
                        }
                        initAdapter();
                    } else if (currPage == 1) {
                        defaultView.showTeamView("哎呀，暂时没有数据",
                                R.mipmap.pic_order_default);
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // Failure only stops the spinner; teamList and the placeholder stay as they were.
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
     * Same handling as requestAddList, against the activity list request.
     */
    public void requestActList() {
        TeamApi.requestActiveList(search, type, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                Team data = (Team) obj;
                if (data != null) {
                    if (data.list.size() > 0) {
                        defaultView.setVisibility(View.GONE);
                        if (isRefresh) {
                            teamList.clear();
                            teamList = data.list;
                        } else {
                            teamList.addAll(data.list);
                        }
                        initAdapter();
                    } else if (currPage == 1) {
                        defaultView.showTeamView("哎呀，暂时没有数据",
                                R.mipmap.pic_order_default);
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

    /**
     * Treats the keyboard's search, go and done keys as a query submit.
     */
    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_DONE:
                    search = searchEt.getText().toString().trim();
                    // Returning true for an empty query consumes the key, so no request runs and
                    // the keyboard stays open.
                    if (TextUtils.isEmpty(search)) {
                        UIUtils.toastShort("请输入搜索内容");
                        return true;
                    }
                    // Old results are cleared and the adapter notified before the request, so they
                    // vanish while the new search is pending.
                    teamList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (isAddSearch) {
                        requestAddList();
                    } else {
                        requestActList();
                    }
                    UIUtils.hideKeypad(TeamSearchAct.this);
                    break;
            }
            // Returning false for the submit keys and all other actions leaves the default editor
            // handling in place.
            return false;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long l) {
        // List positions count the inner ListView's header views, so the header count is
        // subtracted. With one header, position 1 maps to index 0, and a tap on a header gives a
        // negative p, which is ignored.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (teamList.size() > p && p >= 0) {
            // Only activity searches navigate; rows from an add search do nothing when tapped.
            if (!isAddSearch) {
                startActivity(new Intent(this, TeamActivityListAct.class).putExtra(
                        "activity_person", teamList.get(p)));
            }

        }
    }

    private void initAdapter() {
        // The adapter is built once. Later calls pass it the current teamList again, because a
        // refresh may have replaced that list object, and then redraw the list.
        if (adapter == null) {
            adapter = new TeamBreedAdapter();
            // !isAddSearch is true for activity searches.
            adapter.setData(this, teamList, !isAddSearch ? true : false);
            adapter.setSearch(search);
            adapter.setBlankMoney(true);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(this, teamList, !isAddSearch ? true : false);
            adapter.setSearch(search);
            adapter.setBlankMoney(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Without a submitted query the gesture is cancelled, and completing the refresh collapses
        // the header.
        if (TextUtils.isEmpty(search)) {
            UIUtils.toastShort("请输入搜索内容");
            listView.onRefreshComplete();
        } else {
            // Pull-down restarts at page 1 in replace mode and clears the shown rows before
            // reloading.
            currPage = 1;
            isRefresh = true;
            teamList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (isAddSearch) {
                requestAddList();
            } else {
                requestActList();
            }
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        if (TextUtils.isEmpty(search)) {
            UIUtils.toastShort("请输入搜索内容");
            listView.onRefreshComplete();
        } else {
            // Pull-up moves to the next page in append mode without clearing the rows already
            // shown.
            currPage = currPage + 1;
            isRefresh = false;
            if (isAddSearch) {
                requestAddList();
            } else {
                requestActList();
            }
        }
    }

    /**
     * Intent extra keys matching the literals read in initData.
     */
    public static final String SEARCH_TYPE = "search_type";
    public static final String DATA_TYPE = "data_type";
}
