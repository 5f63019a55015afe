/*
 * Team screen that loads the signed-in user's team summary, fills in the totals and the
 * active-member list, and sends taps to the team detail screens. initView binds the views and
 * click handlers. initData requests the summary and marks the screen as opened in preferences. The
 * summary callback stores teamSum, which onClick and initList read later, so the member list and
 * the member-count link only work once that request has succeeded. Sharing builds invitation text
 * from the user's nickname and team link, then reports the share action to the server.
 */
package com.lordemex.ui.activity.friend.team;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.TeamSum;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.ActionApi;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.AppMobclickAgent;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 团队界面
 */
public class TeamAct extends BaseActivity implements AdapterView.OnItemClickListener {
    private final String TAG = "[" + TeamAct.class.getSimpleName() + "]";
    /**
     * Preference key written as true each time this screen loads its data, recording that the team
     * screen has been opened.
     */
    public static final String SP_OPENED_TEAM = "SP_OPENED_TEAM";
    /**
     * Intent extra whose mere presence logs the "homeCreateteam" analytics event when the view is
     * set up.
     */
    public static final String MALL_INIT = "MALL_INIT";
    private final int REQUEST_FRIEND_CODE = 1;
    private TextView totalAmountTv;
    private TextView countTv;
    private TextView countActiveTv;
    private TextView totalMouthAmountTv;
    private TextView mouthCountTv;
    private TextView countOnlyTv;
    private TextView queryTv;
    private PullToRefreshListView teamLv;
    private LinearLayout defaultView;
    private LinearLayout liftLayout;
    private LinearLayout rightLayout;

    private TeamAdapter teamAdapter;
    /**
     * Buffer reused across shares; initShareInfo empties it first so texts never pile up.
     */
    private StringBuffer shareContext = new StringBuffer();
    private TeamSum teamSum;
    private List<TeamSum.TeamUser> teamUsers = new ArrayList<>();
    PopupWindow window;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("团队");
        registerTitleBack();
        // The question-mark icon opens the team fee explanation page in H5Act through its "url"
        // extra.
        registerTitleRightImg(R.mipmap.ic_team_wenhao_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TeamAct.this, H5Act.class).putExtra("url", "http://m.app.example/team/fee"));
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_management);
        totalAmountTv = (TextView)findViewById(R.id.act_team_input_tv);
        totalAmountTv.setOnClickListener(this);
        totalMouthAmountTv = (TextView)findViewById(R.id.act_team_mouth_amount_tv);
        mouthCountTv = (TextView)findViewById(R.id.act_team_mouth_count_tv);
        countTv = (TextView)findViewById(R.id.act_team_count_tv);
        countTv.setOnClickListener(this);
        countActiveTv = (TextView)findViewById(R.id.act_team_active_count_tv);
        countOnlyTv = (TextView)findViewById(R.id.act_team_mouth_amount_only_tv);
        findViewById(R.id.fragment_mine_delivery_only_item).setOnClickListener(this);
        defaultView = (LinearLayout)findViewById(R.id.act_team_def_view);
        teamLv = (PullToRefreshListView)findViewById(R.id.act_team_user_lv);
        teamLv.setOnItemClickListener(this);
        // Pull-to-refresh is switched off, so the list behaves as a plain list.
        teamLv.setMode(PullToRefreshBase.Mode.DISABLED);

        liftLayout = (LinearLayout)findViewById(R.id.fragment_mine_delivery_item);
        liftLayout.setOnClickListener(this);
        findViewById(R.id.fragment_mine_market_receive_item).setOnClickListener(this);
        findViewById(R.id.act_team_share).setOnClickListener(this);
        queryTv = (TextView)findViewById(R.id.act_team_input_title);
        queryTv.setOnClickListener(this);
        if (getIntent().hasExtra(MALL_INIT)) {
            AppMobclickAgent.onEvent(this, "homeCreateteam");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        requestSum();
        //更新本地标识符
        PreferencesUtil.putBoolean(SP_OPENED_TEAM, true);
    }

    private void requestSum() {
        // The request is keyed by the current user's mid; a null result leaves every field as it
        // was.
        FriendApi.teamSum(App.getsInstance().getUser_2().mid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                teamSum = (TeamSum)obj;
                if (teamSum != null) {
                    totalAmountTv.setText(teamSum.total_amount);
                    totalMouthAmountTv.setText(teamSum.total_manage_amount);
                    countOnlyTv.setText(teamSum.month_total_amount);
                    mouthCountTv.setText(teamSum.new_teamers_count);
                    //判断是否显示活动人力
                    if (teamSum.activeCount == 0) {
                        countActiveTv.setVisibility(View.GONE);
                    } else {
                        countActiveTv.setVisibility(View.VISIBLE);
                        countActiveTv.setText("活动人力(" + teamSum.activeCount + ")");
                    }
                    countTv.setText("团队人员(" + teamSum.total_number + ")");
                    // initList runs only from here, after teamSum is set, because it reads
                    // teamSum.activeList.
                    initList();
                }
            }
        });
    }

    private void initList() {
        // An empty activeList shows the placeholder view; otherwise its members are appended to
        // teamUsers, the same list the adapter holds.
        if (teamSum.activeList.size() == 0) {
            defaultView.setVisibility(View.VISIBLE);
        } else {
            teamUsers.addAll(teamSum.activeList);
            defaultView.setVisibility(View.GONE);
        }

        // The adapter is created on the first call; after that it gets the same list and summary
        // again and is told to redraw. setList(false) makes rows show the childs and money fields.
        if (teamAdapter == null) {
            teamAdapter = new TeamAdapter(this);
            teamAdapter.setTeamUsers(teamUsers);
            teamAdapter.setList(false);
            teamAdapter.setTeamData(teamSum);
            teamLv.setAdapter(teamAdapter);
        } else {
            teamAdapter.setTeamUsers(teamUsers);
            teamAdapter.setList(false);
            teamAdapter.setTeamData(teamSum);
            teamAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The member count opens the full team list only once the summary has loaded, passing it
        // as TEAM_DATA.
        if (v == countTv) {
            if (teamSum != null) {
                startActivity(new Intent(this, TeamListAct.class).putExtra("TEAM_DATA", teamSum));
            }
        } else if (v == totalAmountTv) {//团队总收入
        } else if (v == liftLayout) {//团队管理费
            startActivity(new Intent(this, TeamManageCostAct.class));
        } else if (v.getId() == R.id.fragment_mine_market_receive_item) {//最新加入
            startActivity(new Intent(this, TeamListAct.class).putExtra("EXTRA_IS_NEW", true));
        } else if (v.getId() == R.id.act_team_share) {//分享
            initShareInfo();
        } else if (v == queryTv) {
            showPop();
        } else if (v.getId() == R.id.fragment_mine_delivery_only_item) {//个人
            startActivity(new Intent(this, TeamPersonageDetailAct.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the list's header views, so the header count is subtracted; with one
        // header, position 1 maps to teamUsers index 0. Both checks below skip taps on headers and
        // on positions past the list.
        int p = position - teamLv.getRefreshableView().getHeaderViewsCount();
        if (teamUsers.size() > p) {
            if (p >= 0) {
                startActivity(new Intent(this, TeamOrderListAct.class).putExtra("EXTRA_ORDER_MID", teamUsers.get(p).mid));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is closed before the activity goes away so its window is not left attached to
        // a dead activity.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        super.onDestroy();
    }

    private void showPop() {
        // The popup is built once, as a 650 by 140 px image. It takes no focus and closes on an
        // outside touch.
        if (window == null) {
            ImageView view = new ImageView(this);
            view.setImageResource(R.mipmap.ic_team_pop);
            window = new PopupWindow(view, 650, 140);
            window.setFocusable(false);
            window.setOutsideTouchable(true);
            window.update();
        }
        // It drops down under queryTv at a fixed offset, and a task posted through x.task() closes
        // it after 1500 ms if it is still showing.
        window.showAsDropDown(queryTv, -230, -25);
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        }, 1500);
    }

    private void initShareInfo() {
        shareContext.setLength(0);
        shareContext.append("准客多，产品全，增员易，交易妥！示例平台-服务自由经纪人的移动互联网保险平台！");
        String name = "";
        // The nickname falls back to an empty string when the user or nick_name is missing, so the
        // title then starts with the invitation text itself.
        if (App.getsInstance().getUser_2() != null && App.getsInstance().getUser_2().nick_name != null) {
            name = App.getsInstance().getUser_2().nick_name;
        }

        new ShareUtils.Builder().setTitle(name + "邀请您注册示例平台！").setShareText(shareContext.toString()).setUrl(App.getsInstance().getUser_2().team_url).setImageUrl(App.getsInstance().getUser_2().avatar).build().share(this, new int[]{1, 2});

        // Reports the share action to the server; the response is not used.
        ActionApi.action(0, 5, 3, 0L, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {

            }
        });
    }

}
