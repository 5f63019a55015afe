/*
 * Searches team members by keyword and shows the results page by page. Pressing done or search on
 * the keyboard stores the trimmed keyword in search and calls requestTeam, which sends search and
 * page to FriendApi.teamList. The isRefresh flag decides whether a non-empty result replaces
 * teamUsers or is appended to it, and initAdapter then passes the list to a single TeamAdapter.
 * The fields teamUsers, page, isRefresh and search are shared by the editor listener, the refresh
 * callbacks and the row-click handler. Tapping a row opens TeamOrderListAct with that member's
 * mid.
 */
package com.lordemex.ui.activity.friend.team;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.TeamSum;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 *
 */
public class TeamSearchAct extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2{
    /** 用户集合*/
    private List<TeamSum.TeamUser> teamUsers = new ArrayList<>();
    /** 是否刷新*/
    private boolean isRefresh;
    /**
     * 页码
     */
    private int page = 1;
    /**
     * 适配器
     */
    private TeamAdapter teamAdapter;
    /** 编辑框 */
    private EditText keyWordEt;
    /** 删除*/
    private ImageView deleteIv;
    /** 关键字*/
    private String search = "";
    /** 列表*/
    private PullToRefreshListView listView;
    /** 默认页面*/
    private DefaultView defaultView;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_search);

        listView = (PullToRefreshListView) findViewById(R.id.act_team_search_view);
        listView.setOnItemClickListener(this);
        // Only pulling from the start is enabled, which runs onPullDownToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_team_search_default_view);

        findViewById(R.id.act_team_search_cancle_tv).setOnClickListener(this);

        keyWordEt = (EditText) findViewById(R.id.act_team_search_et);
        // The soft keyboard is hidden when the screen opens.
        UIUtils.hideKeypad(this, keyWordEt);
        keyWordEt.setOnEditorActionListener(actionListener);
        deleteIv = (ImageView) findViewById(R.id.act_team_search_delete);
        deleteIv.setOnClickListener(this);

        keyWordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is shown only while the field has text; clearing the text hides
                // it again.
                if (s.length() > 0) {
                    deleteIv.setVisibility(View.VISIBLE);
                }else{
                    deleteIv.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    protected void initTitle() {
        super.initTitle();

    }

    @Override
    protected void initData() {
        super.initData();

    }

    /**
     * 搜索监听
     */
    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the done and search IME actions start a search; other editor actions fall
            // through.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                UIUtils.hideKeypad(TeamSearchAct.this, keyWordEt);
                // The old results are cleared before the keyword is checked, so an empty keyword
                // still empties the list object.
                teamUsers.clear();
                search = keyWordEt.getText().toString().trim();
                // The keyword was trimmed, so input made only of spaces counts as empty and shows
                // a toast instead of calling the server.
                if (TextUtils.isEmpty(search)) {
                    UIUtils.toastShort("请输入客户信息");
                }else{
                    requestTeam();
                }
            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        }
    };

    /**
     * 请求数据
     */
    private void requestTeam(){
        FriendApi.teamList(search, false, page, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The pull indicator is stopped first, on both the success path and the failure
                // path.
                listView.onRefreshComplete();
                List<TeamSum.TeamUser> list = (List<TeamSum.TeamUser>) obj;
                if (list.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    if(isRefresh){
                        // The old list object, which the adapter may still hold, is emptied. The
                        // field then points at the returned list, and initAdapter hands that list
                        // to the adapter.
                        teamUsers.clear();
                        teamUsers = list;
                    }else{
                        teamUsers.addAll(list);
                    }
                    initAdapter();
                }else{
                    // An empty first page shows the no-results view. An empty later page shows a
                    // toast and decrements page to undo the pull-up increment: page 3 returning
                    // nothing goes back to 2.
                    if (page == 1) {
                        defaultView.showView("未找到搜索结果", null, R.mipmap.bg_default_search);
                    }else {
                        UIUtils.toastShort("无更多");
                        page--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // The base failure handling still runs, and the indicator is then stopped.
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter(){
        // The adapter is created and attached only once. Later results swap its list and call
        // notifyDataSetChanged.
        if(teamAdapter == null){
            teamAdapter = new TeamAdapter(this);
            teamAdapter.setTeamUsers(teamUsers);
            teamAdapter.setList(true);
            listView.setAdapter(teamAdapter);
        }else{
            teamAdapter.setTeamUsers(teamUsers);
            teamAdapter.setList(true);
            teamAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel closes the screen.
            case R.id.act_team_search_cancle_tv:
                finish();
                break;
            case R.id.act_team_search_delete:
                // Clearing the text also hides the delete icon through the TextWatcher.
                keyWordEt.setText("");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // PullToRefreshListView positions include header rows: with one header, position 1 is
        // teamUsers index 0. Out-of-range results are ignored.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if( teamUsers.size() > p && p >= 0){
            // The tapped member's time field is cleared in memory before the order list opens for
            // its mid.
            teamUsers.get(p).time = "";
            startActivity(new Intent(TeamSearchAct.this, TeamOrderListAct.class).putExtra("EXTRA_ORDER_MID", teamUsers.get(p).mid));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        // A pull-down sets page back to 1 and turns on replace mode, so the results overwrite the
        // list instead of being appended.
        page = 1;
        requestTeam();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Append mode is set and the next page is requested; an empty answer rolls page back in
        // requestTeam.
        isRefresh = false;
        page++;
        requestTeam();
    }
}
