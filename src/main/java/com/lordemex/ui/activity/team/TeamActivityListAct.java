/*
 * Shows one team member's header (name, member count, rounded avatar) and a paged list of that
 * member's activity orders. The member arrives as a serialized Team under one of two intent keys.
 * The key that is used sets isPersonB, which decides whether every load goes through
 * TeamApi.requestActPerson or requestActPersonB. Pull-down resets to page 1 and replaces the rows,
 * pull-up advances currPage and appends, and empty or failed later pages step the counter back.
 * Tapping a row opens TeamTotalPremiumDetailAct for that order, and the header's more link opens a
 * profile screen chosen by comparing the member with the logged-in user.
 */
package com.lordemex.ui.activity.team;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.mine.HomePageV2Act;
import com.lordemex.ui.activity.mine.HomePageV2Act2;
import com.lordemex.ui.activity.team.adapter.TeamTotalMoneyAdapter;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 活动订单列表
 */
public class TeamActivityListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private TeamTotalMoneyAdapter adapter;
    private boolean isRefresh = false;
    private int currPage = 1;
    private List<Team> teamList = new ArrayList<>();
    private DefaultView defaultView;
    /**
     * The member passed in by intent; it stays null if neither key is present, and in that case no
     * list request is made.
     */
    private Team team;
    private String mid;
    private ImageView avatarIv;
    private TextView nameTv;
    private TextView numTv;
    /**
     * Intent key for a member whose orders are loaded through requestActPerson.
     */
    public static final String ACTIVITY_PERSON = "activity_person";
    /**
     * Intent key for a member whose orders are loaded through requestActPersonB.
     */
    public static final String ACTIVITY_PERSON_B = "activity_person_b";
    private boolean isPersonB;
    private BaseTitle baseTitle;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_activity_list);
        listView = (PullToRefreshListView) findViewById(R.id.act_team_search_list_view);
        // Both gestures are enabled: pull-down reloads page 1, and pull-up loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_team_search_def_view);
        defaultView.showView(2);
        avatarIv = (ImageView) findViewById(R.id.item_team_user_avatar_iv);
        nameTv = (TextView) findViewById(R.id.item_team_user_name_tv);
        numTv = (TextView) findViewById(R.id.item_team_user_count_tv);
        // Clicks on the more link are routed to this activity's onClick.
        findViewById(R.id.item_team_user_more_tv).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("订单列表");
    }

    @Override
    protected void initData() {
        super.initData();
        // ACTIVITY_PERSON is checked first, so it wins if a caller sets both keys.
        if (getIntent().hasExtra(ACTIVITY_PERSON)) {
            isPersonB = false;
            team = (Team) getIntent().getSerializableExtra(ACTIVITY_PERSON);
        } else if (getIntent().hasExtra(ACTIVITY_PERSON_B)) {
            isPersonB = true;
            team = (Team) getIntent().getSerializableExtra(ACTIVITY_PERSON_B);
        }
        if (team != null) {
            nameTv.setText(team.name);
            numTv.setText("组员:" + team.member_num + "人");
            // The avatar is cropped with a 20dp corner radius and shows the default avatar while
            // loading or when loading fails.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setRadius(SizeUtils.dip2px(20.0f))
                    .setCrop(true)
                    .setLoadingDrawableId(R.mipmap.ic_default_avatars)
                    .setFailureDrawableId(R.mipmap.ic_default_avatars)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            x.image().bind(avatarIv, team.img, imageOptions);
            // mid is the request parameter for every page and is also the value compared with the
            // current user in onClick.
            mid = team.mid;
            if (isPersonB) {
                requestOrderListB();
            } else {
                requestOrderListA();
            }
        }
    }


    /**
     * Loads page currPage for mid; the first call from initData runs with isRefresh false, so it
     * appends to the still-empty list.
     */
    private void requestOrderListA() {
        TeamApi.requestActPerson(currPage, mid, new AsyncCallback() {
            @Override
            public void onSuccess(final Object obj) {

                listView.onRefreshComplete();

                List<Team> teamLi = (List<Team>) obj;
                if (teamLi.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    if (isRefresh) {
                        teamList.clear();
                        // On refresh the list reference is replaced, and initAdapter passes the
                        // new object to the adapter.
                        teamList = teamLi;
                    } else {
                        teamList.addAll(teamLi);
                    }
                    initAdapter();
                } else {
                    // An empty page 1 shows the empty-state view. An empty later page means the
                    // end was passed, so currPage steps back: page 4 returning nothing leaves
                    // currPage at 3, and the next pull-up asks for page 4 again.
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
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Only a failed load-more rolls the page back, so a retry asks for the same page;
                // a failed refresh keeps currPage at 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }

        });
    }

    /**
     * Same flow as requestOrderListA but through requestActPersonB, so changes to paging or list
     * handling have to be made in both methods.
     */
    private void requestOrderListB() {
        TeamApi.requestActPersonB(currPage, mid, new AsyncCallback() {
            @Override
            public void onSuccess(final Object obj) {
                listView.onRefreshComplete();
                List<Team> teamLi = (List<Team>) obj;
                if (teamLi.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    if (isRefresh) {
                        teamList.clear();
                        teamList = teamLi;
                    } else {
                        teamList.addAll(teamLi);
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
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_team_user_more_tv:
                // The logged-in user's own mid opens HomePageV2Act, and any other member opens
                // HomePageV2Act2; both receive the member's mid.
                if (mid.equals(App.getsInstance().getUser_2().mid)) {
                    startActivity(new Intent(this, HomePageV2Act.class)
                            .putExtra("EXTRA_USER_ID", team.mid));
                } else {
                    startActivity(new Intent(this, HomePageV2Act2.class)
                            .putExtra("EXTRA_USER_ID", team.mid));
                }
                break;
        }
    }

    /**
     * Creates and attaches the adapter on first use. Each later call passes teamList again, since
     * a refresh may have replaced it, and reapplies setBlankMoney(true).
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new TeamTotalMoneyAdapter();
            adapter.setData(this,teamList,false);
            adapter.setBlankMoney(true);
            listView.setAdapter(adapter);
        }else {
            adapter.setData(this, teamList, false);
            adapter.setBlankMoney(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views count toward position, so the header count is subtracted, and the bounds
        // check drops taps outside the data rows.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (teamList.size() > p && (p) >= 0)
            startActivity(new Intent(this, TeamTotalPremiumDetailAct.class)
                    .putExtra("order_id", teamList.get(p).id));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Refresh restarts at page 1, and the response replaces the current rows.
        isRefresh = true;
        currPage = 1;
        if (isPersonB) {
            requestOrderListB();
        } else {
            requestOrderListA();
        }
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Load-more appends; currPage is advanced before the request and rolled back by the
        // callbacks if the page comes back empty or fails.
        isRefresh = false;
        currPage++;
        if (isPersonB) {
            requestOrderListB();
        } else {
            requestOrderListA();
        }
    }

}
