/*
 * Lists team members, or only this month's new members when EXTRA_IS_NEW is true, under a header
 * built from a TeamSum passed in the Intent. initData fills the header (member and active counts,
 * an activity ring, the leader's avatar and name, and a leader or candidate badge) and then calls
 * requestTeam. requestTeam loads pages through FriendApi.teamList into teamUsers, which
 * TeamAdapter displays; pulling up from the end advances currPage and appends the next page.
 * Tapping a member opens that member's order list, and act_team_btn shares an invitation. The
 * apply link leads through two dialogs to a phone call made by CallService, and points to the
 * app's settings page when the call permission is refused.
 */
package com.lordemex.ui.activity.friend.team;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.customer.CallService;
import com.lordemex.ui.activity.mine.HomePageV2Act;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.TeamSum;
import com.lordemex.ui.http.api.ActionApi;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.RoundProgressBar;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TeamListAct extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    //团队成员
    public static final String TEAM_DATA = "TEAM_DATA";
    //是否是本月新增人力
    public static final String EXTRA_IS_NEW = "EXTRA_IS_NEW";

    private final String teamByCount = "teamers";//按照人数获取团队成员信息
    private final String teamByMoney = "contribute";//按照贡献值获取团队成员信息


    private TextView memberTv, activeTv, nameTv, phoneTv;
    private TextView captainCallTv, captainTv;
    private RoundProgressBar progressBar;
    private ImageView portraitIv, rightIv;
    /**
     * Set from EXTRA_IS_NEW; it is passed to teamList, switches the title and hides both search
     * entry points.
     */
    private boolean isNew = false;

    private PullToRefreshListView teamLv;
    private LinearLayout btnLayout, teamSearchLayout;
    /**
     * Holds every loaded page: the first non-empty page replaces it with the returned list, and
     * later pages are appended to it.
     */
    private List<TeamSum.TeamUser> teamUsers = new ArrayList<>();
    private TeamAdapter teamAdapter;
    /**
     * Page index starting at 1; it is advanced before each load-more and stepped back when that
     * page comes back empty.
     */
    private int currPage = 1;
    private TeamSum teamSum;
    private DefaultView defaultView;

    /**
     * Share text buffer, reused and cleared on each share so the text never accumulates.
     */
    private StringBuffer shareContext = new StringBuffer();
    private BaseTitle title;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_list);
        teamLv = (PullToRefreshListView) findViewById(R.id.act_team_list_lv);
        teamLv.setOnItemClickListener(this);
        // Paging starts disabled and is turned on in requestTeam once at least 20 members are
        // held.
        teamLv.setMode(PullToRefreshBase.Mode.DISABLED);
        teamLv.setOnRefreshListener(this);
        memberTv = (TextView) findViewById(R.id.act_team_member_tv);
        activeTv = (TextView) findViewById(R.id.act_team_active_tv);
        nameTv = (TextView) findViewById(R.id.act_team_captain_name_tv);
        phoneTv = (TextView) findViewById(R.id.act_team_phone_tv);
        progressBar = (RoundProgressBar) findViewById(R.id.act_team_head_portrait_ivcc);
        portraitIv = (ImageView) findViewById(R.id.act_team_head_portrait_iv);
        portraitIv.setOnClickListener(this);
        captainCallTv = (TextView) findViewById(R.id.act_team_captain_call_tv);
        captainTv = (TextView) findViewById(R.id.act_team_captain_apply_tv);
        captainTv.setOnClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_team_list_def_view);
        btnLayout = (LinearLayout) findViewById(R.id.act_team_list_bottom_layout);
        teamSearchLayout = (LinearLayout) findViewById(R.id.act_team_is_new_layout);
        findViewById(R.id.act_team_btn).setOnClickListener(this);
        title = (BaseTitle) findViewById(R.id.title);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();

        rightIv = title.getRightImage();
        rightIv.setImageResource(R.mipmap.ic_search_s);
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TeamListAct.this, TeamSearchAct.class));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EXTRA_IS_NEW)) {
            isNew = getIntent().getBooleanExtra(EXTRA_IS_NEW, false);
        }
        if (getIntent().hasExtra(TEAM_DATA)) {
            teamSum = (TeamSum) getIntent().getSerializableExtra(TEAM_DATA);
            if (teamSum != null) {
                activeTv.setText(String.valueOf(teamSum.activeCount));
                memberTv.setText(teamSum.total_number);
                //当活跃团员数量不为0时，才计算出百分比并且进行赋值
                if (teamSum.activeCount > 0 && Integer.valueOf(teamSum.total_number) > 0) {
                    //int活动量/int全部人数*100 活动占比
                    double percent = (float) teamSum.activeCount / Integer.valueOf(teamSum.total_number) * 100;
                    // The percentage is truncated, not rounded, by cutting its string form at the
                    // decimal point: 7 active of 30 gives about 23.33, so the ring shows 23, while
                    // 3 of 3 gives 100.0 and shows 100. When either count is 0, the ring is left
                    // unset.
                    String percentStr = String.valueOf(percent);
                    String wholePercent = percentStr.substring(0, percentStr.indexOf("."));

                    progressBar.setProgress(Integer.valueOf(wholePercent));
                }

                // The avatar loads only when a leader image URL exists, and the default avatar
                // covers both loading and failure.
                if (teamSum.leader != null && teamSum.leader.img != null) {
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setRadius(SizeUtils.dip2px(40))
                            .setCrop(true)
                            .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                            .setFailureDrawableId(R.mipmap.ic_default_avatar)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                    x.image().bind(portraitIv, teamSum.leader.img, imageOptions);
                }

                if (teamSum.leader != null) {
                    nameTv.setText(teamSum.leader.name);
                    phoneTv.setText(App.getsInstance().getUser_2().mobile);
                }
                // A team_leader value of 1 marks the signed-in user as a leader, which hides the
                // apply link and gives the badge a blue background. Otherwise the apply link shows
                // only for teams of 30 or more members, the same threshold quoted in the apply
                // dialog.
                if (App.getsInstance().getUser_2().team_leader == 1) {
                    captainTv.setVisibility(View.GONE);
                    captainCallTv.setText("团队长");
                    captainCallTv.setBackgroundResource(R.drawable.bg_corner_blue_2);
                } else {
                    if (Integer.valueOf(teamSum.total_number) >= 30) {
                        captainTv.setVisibility(View.VISIBLE);
                    } else {
                        captainTv.setVisibility(View.GONE);
                    }
                    captainCallTv.setText("准团队长");
                    captainCallTv.setBackgroundResource(R.drawable.bg_shape_gray_5);
                }
            }
        }

        // New-member mode hides the search layout and the search icon, so these screens are
        // reachable only from the full member list.
        if (isNew) {
            teamSearchLayout.setVisibility(View.GONE);
            setTitleContent("本月新增人力");
            rightIv.setVisibility(View.GONE);
        } else {
            setTitleContent("团队成员");
            rightIv.setVisibility(View.VISIBLE);
            teamSearchLayout.setVisibility(View.VISIBLE);
        }
        requestTeam();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_team_head_portrait_iv:
                // Opens a profile for the mid of the first activeList entry and passes the whole
                // TeamSum along; the tap does nothing when teamSum is null or activeList is null
                // or empty.
                if (teamSum != null && teamSum.activeList != null && teamSum.activeList.size() > 0) {
                    String mid=teamSum.activeList.get(0).mid;
                    startActivity(new Intent(TeamListAct.this,HomePageV2Act.class)
                            .putExtra("EXTRA_USER_ID",mid)
                    .putExtra("EXTRA_TEAM_DATA",teamSum));
                }
                break;
            case R.id.act_team_captain_apply_tv:
                apply();
                break;
            case R.id.act_team_btn:
                initShareInfo();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so the header count is subtracted to index
        // teamUsers; a tap on a header or past the data yields an out-of-range index and is
        // ignored.
        int p = position - teamLv.getRefreshableView().getHeaderViewsCount();
        if (teamUsers.size() > p && p >= 0) {
            //清空该成员的 time
            teamUsers.get(p).time = "";
            // The member's orders are looked up by mid in TeamOrderListAct.
            startActivity(new Intent(this, TeamOrderListAct.class)
                    .putExtra("EXTRA_ORDER_MID", teamUsers.get(p).mid));
        }
    }

    private void requestTeam() {
        FriendApi.teamList("", isNew, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The pull indicator is released first so it stops whichever branch follows.
                teamLv.onRefreshComplete();
                List<TeamSum.TeamUser> list = (List<TeamSum.TeamUser>) obj;

                // An empty page after the first undoes the increment from onPullUpToRefresh, so
                // the next pull asks for the same page again. For example, an empty page 3 sets
                // currPage back to 2 and the next pull requests 3. An empty first page leaves
                // currPage at 1 and shows no toast.
                if (list.size() > 0) {
                    if (teamUsers.size() > 0) {
                        teamUsers.addAll(list);
                    } else {
                        teamUsers = list;
                    }
                } else {
                    if (currPage > 1) {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
                initAdapter();
                // Pull-up paging turns on at 20 or more held members and is not turned back off
                // here.
                if (teamUsers.size() >= 20) {
                    teamLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                if (teamUsers.size() > 0) {
                    defaultView.hideView();
                    btnLayout.setVisibility(View.GONE);
                } else {
                    // With no members, the new-member screen shows its own empty message and
                    // image, while the full list also reveals the bottom invite layout.
                    if (isNew) {
                        btnLayout.setVisibility(View.GONE);
                        defaultView.showView("您的团队本月没有新增人力", "赶紧邀请好友一起来赚钱吧", R.mipmap.img_friend);
                    } else {
                        btnLayout.setVisibility(View.VISIBLE);
                        defaultView.showView("您的团队还没有人呢", "赶紧邀请好友一起来赚钱吧");
                    }

                }
            }
        });
    }

    /**
     * The adapter is created on the first response; later responses give it the current list again
     * before notifying, because teamUsers may have been swapped for a new list object.
     */
    private void initAdapter() {
        if (teamAdapter == null) {
            teamAdapter = new TeamAdapter(this);
            teamAdapter.setTeamUsers(teamUsers);
            teamAdapter.setList(true);
            teamLv.setAdapter(teamAdapter);
        } else {
            teamAdapter.setTeamUsers(teamUsers);
            teamAdapter.setList(true);
            teamAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the invitation from the signed-in user's nickname, team_url and avatar, and passes
     * the share codes {1, 2} unchanged. It also sends a behaviour-statistics event and ignores
     * that call's result.
     */
    private void initShareInfo() {

        shareContext.setLength(0);
        shareContext.append("准客多，产品全，增员易，交易妥！武曲星-服务自由经纪人的移动互联网保险平台！");

        new ShareUtils.Builder()
                .setTitle(App.getsInstance().getUser_2().nick_name + "邀请您注册武曲星！")
                .setShareText(shareContext.toString())
                .setUrl(App.getsInstance().getUser_2().team_url)
                .setImageUrl(App.getsInstance().getUser_2().avatar)
                .build().share(this, new int[]{1, 2});
        //行为统计
        ActionApi.action(0, 5, 3, 0L, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {

            }
        });
    }

    /**
     * Pull-down never fires, because the list mode is only ever DISABLED or PULL_FROM_END.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Advances the page before requesting; requestTeam steps it back if that page is empty.
        currPage++;
        requestTeam();
    }


    //申请为团队长
    private void apply() {
        // Explains the 30-member threshold; the contact button closes this dialog before opening
        // the dial confirmation, so only one alert is shown at a time.
        UIUtils.alert(this, "申请成为团队长", "您当前的团队人数已经达到30人，可以拨打以下联系方式申请成为团队长啦！" + "\n 获取更多帮助，请您致电团队长申请专线：400-000-0000" + "\n升级成为团队长之后，可以享受专属的管理津贴哦！", "联系客服", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
                call("400 000 0000");

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
            }
        });
    }

    private void call(final String num) {
        // Confirmation dialog showing the number; cancel is the first button and calling is the
        // second.
        UIUtils.alert(this, null, num, "取消", "呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
                CallService.getInstance().initCall(TeamListAct.this, num, new CallService.PhoneCallback() {
                    @Override
                    public void onCallSuccess() {
                    }

                    @Override
                    public void onFailed(int code, String msg) {

                        // A code of -1 means the call permission was refused, so the user is
                        // offered the app's settings page; -2 reports a bad number, and other
                        // failure codes are ignored.
                        if (code == -1) {

                            UIUtils.alert(TeamListAct.this, null, "你未允许武曲星获取拨号权限，您可以在系统设置中打开电话权限"
                                    , "取消", "去开启", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UIUtils.dismissAlertDialog();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent localIntent = new Intent();
                                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // From Gingerbread on, the app-details settings action
                                            // is used with a package URI; the Froyo-and-older
                                            // branch targets the InstalledAppDetails component
                                            // with its package-name extra instead.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                                localIntent.setAction(Intent.ACTION_VIEW);
                                                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                                localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                                            }
                                            startActivity(localIntent);

                                            UIUtils.dismissAlertDialog();
                                        }
                                    });
                        } else if (code == -2) {
                            UIUtils.toastShort("号码有误");
                        }
                    }
                });
            }
        });
    }
}
