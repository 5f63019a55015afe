/*
 * Shows a team dashboard for the logged-in user. It fills one of two statistics panels from a
 * team-home request, and for the first panel it also shows a role card whose texts and buttons
 * depend on the returned team_leader and team_status codes. setData is the entry point: it runs
 * after the activity is created, on pull-down refresh, after a login-status broadcast, after a
 * successful activity result and after each application request, and it either shows logged-out
 * placeholders or loads the avatar, prefetches the city list and calls initData. Clicks on the
 * dashboard tiles and on buttons inside the dialogs built here go through onClick, which first
 * sends logged-out users to login; all those dialogs share the authDialog field. Applying for a
 * role runs requestCityList, then applyBtn, then requestGrantLeader or applyLeader, with the
 * chosen city and the show/hide flag kept in fields between those calls.
 */
package com.lordemex.ui.activity.team;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.adapter.ListAdapter;
import com.lordemex.ui.activity.adapter.ViewHolder;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.message.MessageAct;
import com.lordemex.ui.activity.mine.auth.AuthAct;
import com.lordemex.ui.activity.team.b_team.PersonageMonthTotalIncome;
import com.lordemex.ui.activity.team.b_team.PersonageTotalIncomeAct;
import com.lordemex.ui.activity.team.b_team.TeamRecommendPersonAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.VersionManager;
import com.lordemex.ui.bean.entity.Item;
import com.lordemex.ui.bean.entity.Message;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.BaseApi;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Implements OnRefreshListener2 so the pull-to-refresh scroll view calls back here; only the
 * pull-down callback does work, since the scroll view is set to PULL_FROM_START.
 */
public class TeamHomeFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    private View baseView;
    /**
     * Last team-home response; null until the first request succeeds and replaced on every reload.
     * In the first-panel branch of initData its total_number is reduced by one in place, so
     * setProgressBar and the extras sent to TeamApplyStatusAct all see the reduced count.
     */
    private Team team;
    private LinearLayout barLayout;
    private ProgressBar progressBar;
    private RelativeLayout personLayout, personPlanlanLayout;
    private TextView progressBarTv;
    private TextView teamTotalMoneyTv, personTotalMoneyTv, teamManageMoneyTv, teamYcMoneyTv, addNumberTv, activityNumberTv, nameTv;
    private ImageView avatarIv;
    /**
     * Shared by every dialog built in this class; each new dialog overwrites the reference, and
     * the dialog-button cases in onClick dismiss whatever it currently holds.
     */
    private Dialog authDialog;
    //手机号
    private String applyPhone, telPhone;
    private LinearLayout benefitLayout;
    private LinearLayout aLayout;
    private TextView leaderNoLogTv, leaderNessageTv;
    private TextView leaderTv, personTv, personTv01, applyLeaderTv, startNumTv, endNumTv;
    private LinearLayout personTvLayout;
    /**
     * Created once in registerReceivers and reused if the view is created again; registered
     * against the host activity and unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver;
    private TextView redNumTv;
    private BaseTitle baseTitle;

    //端口控制
    private String flag = "show";
    /**
     * City value picked in the apply dialog; read by the list-submit case of onClick and reset to
     * "" right after, so a later dialog starts with no choice. The flag field above starts as
     * "show" and changes only when a city-list response carries a non-null flag.
     */
    private String city = "";

    private LinearLayout bLayout;
    private TextView bPersonTotalTv, bAddUpTotalTv, bPersonInsTv, bPersonTgTv, bTjTv, bJjTv;

    /**
     * Holds the share text appended in initView and read by the left title button when sharing.
     */
    private StringBuffer shareContext = new StringBuffer();

    /**
     * Formats the first day of the current month for the monthly leader-dialog check in initData;
     * the stored DAY_OF_MONTH value is compared as text with this output, so both sides depend on
     * this one pattern.
     */
    private SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Preference key for the month-start date saved when the leader dialog is built;
     * DAY_OF_MONTH_FIRST is the key written beside it.
     */
    private static final String DAY_OF_MONTH = "day_of_month";
    private static final String DAY_OF_MONTH_FIRST = "day_of_month_first";

    /**
     * Created anew each time applyBtn builds the city dialog; it and the item-click handler both
     * work on cityData.
     */
    private Cityadapter adapter;
    /**
     * Replaced by each non-null city-list response; stays null until one arrives.
     */
    private List<Item> cityData;
    private ListView cityList;

    private PullToRefreshScrollView scrollView;

    /**
     * Benefit page address chosen in setBenefit just before it is opened.
     */
    private String url = "";

    /**
     * Inflates without attaching, since the container adds the view, and wires every view in
     * initView before returning, so all view fields are set before onActivityCreated reaches
     * setData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_team_home, container, false);
        initView();
        return baseView;
    }

    /**
     * Receiver registration and the first setData run here, after the view exists and the fragment
     * has an activity, because both use view fields and getActivity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerReceivers();
        setData();
    }

    /**
     * Unregisters before the view goes away so broadcasts stop calling setData or touching views;
     * the receiver object is kept, and registerReceivers registers it again when the view is
     * rebuilt.
     */
    @Override
    public void onDestroyView() {
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    /**
     * Looks up every view and makes this fragment the click listener for the tiles of both panels;
     * which panel is visible, set later in setData and initData, decides which tiles can be
     * tapped.
     */
    private void initView() {

        aLayout = (LinearLayout) baseView.findViewById(R.id.fragment_team_home_team_total_a_layout);

        avatarIv = (ImageView) baseView.findViewById(R.id.fragment_team_home_avatar_iv);
        // The avatar has no case of its own in onClick, so tapping it only triggers the login
        // check for logged-out users.
        avatarIv.setOnClickListener(this);
        nameTv = (TextView) baseView.findViewById(R.id.fragment_team_home_name_tv);

        leaderTv = (TextView) baseView.findViewById(R.id.fragment_team_home_leader_tv);
        leaderNoLogTv = (TextView) baseView.findViewById(R.id.fragment_team_home_leader_nolog_tv);
        benefitLayout = (LinearLayout) baseView.findViewById(R.id.fragment_team_home_benefit_tv);
        benefitLayout.setOnClickListener(this);
        personLayout = (RelativeLayout) baseView.findViewById(R.id.fragment_team_home_person_layout);
        personPlanlanLayout = (RelativeLayout) baseView.findViewById(R.id.fragment_team_home_apply_plan_layout);
        personTv = (TextView) baseView.findViewById(R.id.fragment_team_home_person_tv);
        personTv01 = (TextView) baseView.findViewById(R.id.fragment_team_home_person_tv01);
        leaderNessageTv = (TextView) baseView.findViewById(R.id.fragment_team_home_leader_message_tv);
        personTvLayout = (LinearLayout) baseView.findViewById(R.id.fragment_team_home_person_tv_layout);
        applyLeaderTv = (TextView) baseView.findViewById(R.id.fragment_team_home_apply_leader_tv);
        applyLeaderTv.setOnClickListener(this);
        startNumTv = (TextView) baseView.findViewById(R.id.fragment_team_home_start_num_tv);
        endNumTv = (TextView) baseView.findViewById(R.id.fragment_team_home_end_num_tv);
        barLayout = (LinearLayout) baseView.findViewById(R.id.fragment_team_home_bar_icon_layout);
        progressBar = (ProgressBar) baseView.findViewById(R.id.fragment_team_home_progress_bar);
        baseView.findViewById(R.id.fragment_team_home_team_total_money_layout).setOnClickListener(this);
        teamTotalMoneyTv = (TextView) baseView.findViewById(R.id.fragment_team_home_team_total_money_tv);
        baseView.findViewById(R.id.fragment_team_home_person_total_money_layout).setOnClickListener(this);
        personTotalMoneyTv = (TextView) baseView.findViewById(R.id.fragment_team_home_person_total_money_tv);
        baseView.findViewById(R.id.fragment_team_home_team_manage_total_money_layout).setOnClickListener(this);
        teamManageMoneyTv = (TextView) baseView.findViewById(R.id.fragment_team_home_team_manage_total_money_tv);
        baseView.findViewById(R.id.fragment_team_home_team_yucheng_total_money_layout).setOnClickListener(this);
        teamYcMoneyTv = (TextView) baseView.findViewById(R.id.fragment_team_home_team_yucheng_total_money_tv);
        baseView.findViewById(R.id.fragment_team_home_month_total_add_layout).setOnClickListener(this);
        addNumberTv = (TextView) baseView.findViewById(R.id.fragment_team_home_month_add_number_tv);
        baseView.findViewById(R.id.fragment_team_home_month_activity_num_layout).setOnClickListener(this);
        activityNumberTv = (TextView) baseView.findViewById(R.id.fragment_team_home_month_activity_num_tv);

        baseTitle = (BaseTitle) baseView.findViewById(R.id.title);
        redNumTv = (TextView) baseView.findViewById(R.id.item_im_list_red_tv);
        baseTitle.setTitleContent("团队");

        // Title text is white over a transparent bar; the right icon opens messages and the left
        // icon shares an invitation.
        baseTitle.getTitleText().setTextColor(Color.parseColor("#ffffff"));
        baseTitle.setTitleBgResource(R.color.transparent);
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_nav_message);
        baseTitle.getLeftImage().setImageResource(R.mipmap.icon_team_nav_add);

        // This listener bypasses onClick, so it does its own login check before opening the
        // message screen.
        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getsInstance().isLogin()) {
                    startActivity(new Intent(getActivity(), MessageAct.class));
                } else {
                    App.getsInstance().goLogin();
                }
            }
        });

        //准客多，产品全，增员易，交易妥！武曲星-服务自由经纪人的移动互联网保险平台！
        shareContext.append("准客多，产品全，增员易，交易妥！武曲星-服务自由经纪人的移动互联网保险平台！");


        // Shares an invitation whose title uses the user's nick name and whose link is the user's
        // team_url, both read at click time so they match the current user; logged-out users are
        // sent to login instead.
        baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (App.getsInstance().isLogin()) {
                            new ShareUtils.Builder()
                                    .setTitle(App.getsInstance().getUser_2().nick_name + "邀请您注册武曲星！")
                                    .setShareText(shareContext.toString())
                                    .setUrl(App.getsInstance().getUser_2().team_url)
                                    .build()
                                    .shareExam(getActivity(), "goBackConfirm");
                        } else {
                            App.getsInstance().goLogin();
                        }
                    }
                });
            }
        });

        bLayout = (LinearLayout) baseView.findViewById(R.id.fragment_team_home_team_total_b_layout);

        bPersonTotalTv = (TextView) baseView.findViewById(R.id.fragment_team_home_b_person_total_money_tv);
        baseView.findViewById(R.id.fragment_team_home_b_person_total_money_layout).setOnClickListener(this);
        bAddUpTotalTv = (TextView) baseView.findViewById(R.id.fragment_team_home_b_addup_money_tv);
        baseView.findViewById(R.id.fragment_team_home_b_addup_money_layout).setOnClickListener(this);
        bPersonInsTv = (TextView) baseView.findViewById(R.id.fragment_team_home_b_person_ins_money_tv);
        baseView.findViewById(R.id.fragment_team_home_b_person_ins_money_layout).setOnClickListener(this);
        bPersonTgTv = (TextView) baseView.findViewById(R.id.fragment_team_home_b_person_tg_money_tv);
        baseView.findViewById(R.id.fragment_team_home_b_person_tg_money_layout).setOnClickListener(this);
        bTjTv = (TextView) baseView.findViewById(R.id.fragment_team_home_b_tj_total_tv);
        baseView.findViewById(R.id.fragment_team_home_b_tj_total_layout).setOnClickListener(this);
        bJjTv = (TextView) baseView.findViewById(R.id.fragment_team_home_b_jj_total_tv);
        baseView.findViewById(R.id.fragment_team_home_b_jj_total_layout).setOnClickListener(this);


        // With only pull-from-start enabled, onPullUpToRefresh is not expected to fire and is left
        // empty.
        scrollView = (PullToRefreshScrollView) baseView.findViewById(R.id.fragment_customer_sv);
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(this);
    }

    /**
     * Picks the panel by member_type: any value other than 4 shows the a panel and requests team
     * home with "a", while 4 shows the b panel and requests with "b". The refresh spinner is ended
     * before the request goes out, so it does not wait for the reply. Fields change only on
     * success with a non-null Team; otherwise they keep their previous text.
     */
    public void initData() {
        if (App.getsInstance().getUser_2().member_type != 4) {
            aLayout.setVisibility(View.VISIBLE);
            bLayout.setVisibility(View.GONE);
            leaderTv.setVisibility(View.VISIBLE);
            scrollView.onRefreshComplete();

            TeamApi.requestTeamHome(App.getsInstance().getUser_2().mid, "a", new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    team = (Team) obj;
                    if (null != team) {
                        teamTotalMoneyTv.setText(team.team_month_premium);
                        personTotalMoneyTv.setText(team.self_month_spread);
                        teamManageMoneyTv.setText(team.total_manage_allowance);
                        teamYcMoneyTv.setText(team.total_raise_allowance);
                        addNumberTv.setText(team.new_member_count);
                        activityNumberTv.setText(team.active_member_count);
                        // Lowers total_number by one in place when it is positive, e.g. "12"
                        // becomes "11" while "0" stays "0". total_number must hold a decimal
                        // integer string for Integer.valueOf.
                        if (Integer.valueOf(team.total_number) > 0) {
                            team.total_number = String.valueOf(Integer.valueOf(team.total_number) - 1);
                        }
                        // team_leader 1 shows the head count line and the apply button, whose text
                        // follows team_status: 1 and 2 pick the status and benefit texts, and 0
                        // and 3 pick the apply text; any other status leaves the previous text in
                        // place.
                        if (team.team_leader == 1) {
                            personLayout.setVisibility(View.VISIBLE);
                            personPlanlanLayout.setVisibility(View.GONE);
                            personTvLayout.setVisibility(View.GONE);
                            personTv01.setVisibility(View.VISIBLE);
                            // Html.fromHtml renders the count inside a blue font tag;
                            // setProgressBar builds the same line for team_leader 2.
                            personTv01.setText(Html.fromHtml("当前人力：" + "<font color='#3598FE'>" + team.total_number + "</font>"));
                            leaderTv.setText("普通用户");
                            applyLeaderTv.setVisibility(View.VISIBLE);

                            if (team.team_status == 1) {
                                applyLeaderTv.setText("查看申请状态");
                            } else if (team.team_status == 2) {
                                applyLeaderTv.setText("查看利益体系");
                            } else if (team.team_status == 3 || team.team_status == 0) {
                                applyLeaderTv.setText("申请成为准团队长");
                            }

                        } else if (team.team_leader == 2) {
                            // team_leader 2 shows the progress card toward 30 members plus a
                            // status message. With status 0 the message depends on the reduced
                            // total_number: 30 or more gives the ready-to-apply text, and 29 gives
                            // the reach-30 text.
                            personTvLayout.setVisibility(View.VISIBLE);
                            personTv01.setVisibility(View.GONE);
                            personLayout.setVisibility(View.VISIBLE);
                            personPlanlanLayout.setVisibility(View.VISIBLE);
                            setProgressBar();
                            leaderTv.setText("准团队长");
                            applyLeaderTv.setVisibility(View.VISIBLE);
                            if (team.team_status == 0) {
                                if (Integer.valueOf(team.total_number) >= 30) {
                                    leaderNessageTv.setText("人力已达标 赶紧去申请成为团队长吧");
                                } else {
                                    leaderNessageTv.setText("达到30人即可申请成为团队长");
                                }
                                applyLeaderTv.setText("申请成为团队长");
                            } else if (team.team_status == 1) {
                                leaderNessageTv.setText("团队长申请中，等待申请结果");
                                applyLeaderTv.setText("查看申请状态");
                            } else if (team.team_status == 2) {
                                leaderNessageTv.setText("恭喜成为团队长，次月1日正式生效");
                                applyLeaderTv.setText("查看利益体系");
                            } else if (team.team_status == 3) {
                                leaderNessageTv.setText("达到30人即可申请成为团队长");
                                applyLeaderTv.setText("申请成为团队长");
                            }
                        } else if (team.team_leader == 3) {
                            // team_leader 3 hides the person card and the apply button; with
                            // status 4 a congratulation dialog may be built at most once per
                            // month.
                            personLayout.setVisibility(View.GONE);
                            leaderTv.setText("团队长");
                            applyLeaderTv.setVisibility(View.GONE);

                            if (team.team_status == 4) {
                                //记录到内存文件中的日期
                                String storedDate = PreferencesUtil.getString(DAY_OF_MONTH);

                                boolean teamFirst = PreferencesUtil.getBoolean(App.getsInstance().getUser_2().mid, false);
                                //本月第一天的日期
                                Calendar cal = Calendar.getInstance();
                                // Setting DATE to 1 keeps the year and month, so every day of a
                                // month formats to the same month-start text, which turns the
                                // stored comparison into a once-per-month test.
                                cal.set(Calendar.DATE, 1);
                                String monthFirstDate = dateFormater.format(cal.getTime());

                                // Passes only when the stored month start differs from this
                                // month's first day and the boolean stored under the user's mid is
                                // false; on passing it saves this month's first day, so the
                                // comparison fails again until the month changes.
                                if (!storedDate.equals(monthFirstDate) && !teamFirst) {
                                    PreferencesUtil.putString(DAY_OF_MONTH, monthFirstDate);

                                    PreferencesUtil.putBoolean(DAY_OF_MONTH_FIRST, true);

                                    // The shared dialog layout has several sections; only the
                                    // leader-success section is made visible here, filled with the
                                    // user's name and round avatar, and its look button routes to
                                    // the onClick case that opens the benefit page.
                                    authDialog = setDialog(R.layout.dialog_auth_fragment_team_home, getActivity());
                                    authDialog.findViewById(R.id.dialog_team_leader_success_layout).setVisibility(View.VISIBLE);

                                    ImageView leaderAvaterIv = (ImageView) authDialog.findViewById(R.id.dialog_team_leader_avatar_iv);
                                    TextView leaderNameTv = (TextView) authDialog.findViewById(R.id.dialog_team_leader_name_tv);
                                    leaderNameTv.setText(App.getsInstance().getUser_2().nick_name);

                                    // A 29 dp radius converted to pixels, with cropping, gives a
                                    // round avatar; the default avatar shows while loading and on
                                    // failure. setData and the profile-change broadcast build the
                                    // same options.
                                    ImageOptions imageOptions = new ImageOptions.Builder()
                                            .setRadius(SizeUtils.dip2px(29))
                                            .setCrop(true)
                                            .setLoadingDrawableId(R.mipmap.ic_default_avatars)
                                            .setFailureDrawableId(R.mipmap.ic_default_avatars)
                                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                            .build();
                                    x.image().bind(leaderAvaterIv, App.getsInstance().getUser_2().avatar, imageOptions);
                                    authDialog.findViewById(R.id.dialog_team_leader_look_tv).setOnClickListener(TeamHomeFragment.this);
                                    VersionManager.dialog.show();
                                }
                            }

                        }
                    }
                }
            });
        } else {
            // The b panel hides the a panel, the person card and the role label, then fills six
            // tiles from a non-null Team returned for "b".
            aLayout.setVisibility(View.GONE);
            personLayout.setVisibility(View.GONE);
            leaderTv.setVisibility(View.GONE);
            bLayout.setVisibility(View.VISIBLE);
            scrollView.onRefreshComplete();
            TeamApi.requestTeamHome(App.getsInstance().getUser_2().mid, "b", new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    team = (Team) obj;
                    if (null != team) {
                        bPersonTotalTv.setText(team.monthTotalIncome);
                        bAddUpTotalTv.setText(team.totalIncome);
                        bPersonInsTv.setText(team.self_month_premium);
                        bPersonTgTv.setText(team.self_month_spread);
                        bTjTv.setText(team.new_member_count);
                        bJjTv.setText(team.self_month_bonus);
                    }
                }
            });
        }

    }

    /**
     * Derives the bar value from total_number, capped at 30, and hides the end label once the
     * count passes 28. For example, 10 gives bar 10 with the end label shown, 29 gives bar 29 with
     * it hidden, and 35 gives bar 30. It reads team, so it is only called from initData's success
     * path.
     */
    public void setProgressBar() {
        if (Integer.valueOf(team.total_number) > 28) {
            endNumTv.setVisibility(View.GONE);
            if (Integer.valueOf(team.total_number) >= 30) {
                setProgressBar(30);
            } else {
                setProgressBar(Integer.valueOf(team.total_number));
            }
        } else {
            endNumTv.setVisibility(View.VISIBLE);
            setProgressBar(Integer.valueOf(team.total_number));
        }
        personTv.setText(Html.fromHtml("当前人力：" + "<font color='#3598FE'>" + team.total_number + "</font>"));
    }


    /**
     * Fetches the city list and the dialog flag: flag changes only when the response has a
     * non-null flag, and cityData changes only on a non-null Item. With isFirstRequest true, as
     * from setData, it only prefetches. With false, as from the apply button, it continues into
     * applyBtn even when the response was null, using whatever flag and cityData are stored.
     */
    public void requestCityList(final boolean isFirstRequest) {
        TeamApi.requestCityList(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Item item = (Item) obj;
                if (null != item) {
                    flag = item.flag != null ? item.flag : flag;
                    cityData = item.list;
                }
                if (!isFirstRequest) {
                    applyBtn();
                }
            }
        });
    }

    /**
     * Sets the progress at once but moves the marker after 300 ms, giving the views time to be
     * laid out so getWidth returns drawn sizes. The marker's left margin is bar/30 of a track
     * equal to the bar width minus a third of the marker width (integer division), and 30 is drawn
     * as 29. For example, a bar width of 900 and a marker width of 90 give a track of 870, so bar
     * 15 gives 435 and bar 30 gives 29/30 × 870 = 841.
     */
    public void setProgressBar(final int bar) {
        progressBar.setProgress(bar);
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) barLayout.getLayoutParams();
                float f = progressBar.getWidth() - barLayout.getWidth() / 3;
                layoutParams.leftMargin = (int) (((bar == 30 ? 29 : bar) / (float) 30) * f);
                barLayout.setLayoutParams(layoutParams);
                // The label is looked up on each run rather than in initView, and it shows the
                // value passed in, so 30 reads as 30 even though the marker sits at 29.
                progressBarTv = (TextView) baseView.findViewById(R.id.fragment_team_home_progress_bar_text);
                progressBarTv.setText(String.valueOf(bar));
            }
        }, 300);
    }

    /**
     * Logged out: shows the a panel with "0.00" placeholders and hides the role and benefit views.
     * Logged in: shows the current user's name and avatar, prefetches the city list so flag and
     * cityData are ready for the apply flow, then calls initData, which ends the refresh spinner.
     */
    public void setData() {
        if (!App.getsInstance().isLogin()) {
            aLayout.setVisibility(View.VISIBLE);
            bLayout.setVisibility(View.GONE);
            nameTv.setText("立即登录");
            leaderTv.setVisibility(View.GONE);
            benefitLayout.setVisibility(View.GONE);
            personLayout.setVisibility(View.GONE);
            leaderNoLogTv.setVisibility(View.VISIBLE);
            avatarIv.setImageResource(R.mipmap.ic_default_avatars);
            teamTotalMoneyTv.setText("0.00");
            personTotalMoneyTv.setText("0.00");
            teamManageMoneyTv.setText("0.00");
            teamYcMoneyTv.setText("0.00");
            addNumberTv.setText("0.00");
            activityNumberTv.setText("0.00");
            // The name text uses this fragment as its listener; because the user is logged out,
            // onClick goes straight to login. The logged-in branch removes this listener again.
            nameTv.setOnClickListener(this);
        } else {
            leaderNoLogTv.setVisibility(View.GONE);
            benefitLayout.setVisibility(View.VISIBLE);
            nameTv.setText(App.getsInstance().getUser_2().nick_name);
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setRadius(SizeUtils.dip2px(29))
                    .setCrop(true)
                    .setLoadingDrawableId(R.mipmap.ic_default_avatars)
                    .setFailureDrawableId(R.mipmap.ic_default_avatars)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            x.image().bind(avatarIv, App.getsInstance().getUser_2().avatar, imageOptions);
            requestCityList(true);
            initData();
            nameTv.setOnClickListener(null);
        }
    }

    /**
     * A logged-in pull reloads through setData, whose initData ends the spinner; a logged-out pull
     * ends it at once, since nothing is loaded.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (App.getsInstance().isLogin()) {
            setData();
        } else {
            scrollView.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * Routes the dashboard tiles, the apply button and the buttons inside authDialog by view id.
     * The dialog-button cases dismiss authDialog, so they rely on the dialog that wired the button
     * still being the one held in that field.
     */
    @Override
    public void onClick(View v) {
        if (!App.getsInstance().isLogin()) {
            App.getsInstance().goLogin();
            return;
        }
        // The switch runs only when the login check above passed.
        switch (v.getId()) {
            // Opens identity verification and closes the prompt that the apply-button case shows
            // when auth_status is not 1.
            case R.id.dialog_fragment_team_home_auth_tv://实名认证
                startActivity(new Intent(getActivity(), AuthAct.class));
                authDialog.dismiss();
                break;
            case R.id.dialog_fragment_team_home_del_tv:
                authDialog.dismiss();
                break;
            // Confirm on the submitted-application dialog. For team_leader 1 it opens the status
            // screen. For team_leader 2 it opens that screen for a result with code 1 and the head
            // count, and onActivityResult reloads the page on RESULT_OK.
            case R.id.dialog_fragment_team_home_submit_tv:
                if (team.team_leader == 1) {
                    startActivity(new Intent(getActivity(), TeamApplyStatusAct.class).putExtra("team_type", "准团队长"));
                } else if (team.team_leader == 2) {
                    startActivityForResult(new Intent(getActivity(), TeamApplyStatusAct.class)
                            .putExtra("team_type", "团队长")
                            .putExtra("team_num", team.total_number), 1);
                }
                authDialog.dismiss();
                break;
            case R.id.dialog_fragment_team_home_submit_pass_tv://知道了
            case R.id.dialog_apply_leader_list_del_iv:
                authDialog.dismiss();
                break;
            // Submit on the city dialog sends the chosen city through requestGrantLeader for
            // team_leader 1 (which rejects an empty city unless the flag is "hide") or through
            // applyLeader for team_leader 2. city is cleared and the dialog dismissed at once,
            // without waiting for the asynchronous reply.
            case R.id.dialog_apply_leader_list_submit:
                if (team.team_leader == 1) {
                    requestGrantLeader(city);
                } else if (team.team_leader == 2) {
                    applyLeader(city);
                }
                city = "";
                authDialog.dismiss();
                break;
            // Opens the benefit page from the leader-success dialog and closes it; the tile case
            // below opens the same page without a dialog.
            case R.id.dialog_team_leader_look_tv://查看利益详情
                setBenefit();
                authDialog.dismiss();
                break;
            case R.id.fragment_team_home_benefit_tv://查看利益体系
                setBenefit();
                break;
            // For team_leader 1 or 2 with status 0 or 3, users whose auth_status is not 1 get a
            // verification prompt with outside taps disabled. Verified team_leader 1 users fetch
            // the city list and then see the city dialog, while team_leader 2 users apply directly
            // with an empty city. Status 1 opens the status screen and status 2 the benefit page.
            // For team_leader 3 initData hides this button.
            case R.id.fragment_team_home_apply_leader_tv://申请成为准团队长
                if (team.team_leader == 1) {
                    if (team.team_status == 0 || team.team_status == 3) {

                        if (App.getsInstance().getUser_2().auth_status != 1) {
                            authDialog = setDialog(R.layout.dialog_auth_fragment_team_home, getActivity());
                            authDialog.setCanceledOnTouchOutside(false);
                            authDialog.findViewById(R.id.dialog_auth_layout).setVisibility(View.VISIBLE);
                            authDialog.findViewById(R.id.dialog_fragment_team_home_auth_tv).setOnClickListener(this);
                            authDialog.findViewById(R.id.dialog_fragment_team_home_del_tv).setOnClickListener(this);
                            authDialog.show();
                        } else {
                            requestCityList(false);
                        }
                    } else if (team.team_status == 1) {
                        startActivity(new Intent(getActivity(), TeamApplyStatusAct.class).putExtra("team_type", "准团队长"));
                    } else if (team.team_status == 2) {
                        setBenefit();
                    }
                } else if (team.team_leader == 2) {
                    if (team.team_status == 0 || team.team_status == 3) {

                        if (App.getsInstance().getUser_2().auth_status != 1) {
                            authDialog = setDialog(R.layout.dialog_auth_fragment_team_home, getActivity());
                            authDialog.setCanceledOnTouchOutside(false);
                            authDialog.findViewById(R.id.dialog_auth_layout).setVisibility(View.VISIBLE);
                            // For team_leader 2 the prompt's text is replaced with a message about
                            // this higher application; its verify and cancel buttons are wired to
                            // onClick as in the branch above.
                            TextView dialogNameTv = (TextView) authDialog.findViewById(R.id.dialog_fragment_team_name_tv);
                            dialogNameTv.setText("实名验证之后才可申请成为团队长");
                            authDialog.findViewById(R.id.dialog_fragment_team_home_auth_tv).setOnClickListener(this);
                            authDialog.findViewById(R.id.dialog_fragment_team_home_del_tv).setOnClickListener(this);
                            authDialog.show();
                        } else {
                            applyLeader("");
                        }
                    } else if (team.team_status == 1) {
                        startActivity(new Intent(getActivity(), TeamApplyStatusAct.class)
                                .putExtra("team_num", team.total_number)
                                .putExtra("team_type", "团队长"));
                    } else if (team.team_status == 2) {
                        setBenefit();
                    }
                }
                break;
            case R.id.fragment_team_home_team_total_money_layout://团队总保费
                startActivity(new Intent(getActivity(), TeamTotalPremiumAct.class));
                break;
            case R.id.fragment_team_home_person_total_money_layout://个人总保费
                startActivity(new Intent(getActivity(), PersonTotalPremiumAct.class));
                break;
            // Only this case and the next check team for null before passing team_leader, so the
            // target screen gets the role code.
            case R.id.fragment_team_home_team_manage_total_money_layout://团队管理津贴
                if (team != null)
                    startActivity(new Intent(getActivity(), TeamManageTotalPremiumAct.class).putExtra("team_leader", team.team_leader));

                break;
            case R.id.fragment_team_home_team_yucheng_total_money_layout://团队育成津贴
                if (team != null)
                    startActivity(new Intent(getActivity(), TeamBreedPremiumAct.class).putExtra("team_leader", team.team_leader));

                break;
            case R.id.fragment_team_home_month_total_add_layout://本月新增
                startActivity(new Intent(getActivity(), TeamAddPersonAct.class));
                break;
            case R.id.fragment_team_home_month_activity_num_layout://本月活动人力达标数
                startActivity(new Intent(getActivity(), TeamActivityPersonAct.class));
                break;
            // The two income tiles open the same screen and differ only in whether the empty
            // personage_total_income extra is present; the last two b-panel tiles follow the same
            // pattern with recommend_person.
            case R.id.fragment_team_home_b_person_total_money_layout://本月个人收入
                startActivity(new Intent(getActivity(), PersonageTotalIncomeAct.class).putExtra("personage_total_income", ""));
                break;
            case R.id.fragment_team_home_b_addup_money_layout://累计个人收入
                startActivity(new Intent(getActivity(), PersonageTotalIncomeAct.class));
                break;
            case R.id.fragment_team_home_b_person_ins_money_layout://本月个人出单
                startActivity(new Intent(getActivity(), PersonageMonthTotalIncome.class));
                break;
            case R.id.fragment_team_home_b_person_tg_money_layout://本月个人推广
                startActivity(new Intent(getActivity(), PersonTotalPremiumAct.class));
                break;
            case R.id.fragment_team_home_b_tj_total_layout:
                startActivity(new Intent(getActivity(), TeamRecommendPersonAct.class).putExtra("recommend_person", ""));

                break;
            case R.id.fragment_team_home_b_jj_total_layout:
                startActivity(new Intent(getActivity(), TeamRecommendPersonAct.class));

                break;
        }
    }

    /**
     * With flag "show" it builds the city dialog: the title is set, the list is bound to a new
     * adapter over cityData, and the submit and close buttons are routed to onClick with outside
     * taps disabled. With "hide" it skips the dialog and requests with the stored city. Any other
     * flag value does nothing.
     */
    private void applyBtn() {
        if (flag.equals("show")) {
            authDialog = setDialog(R.layout.dialog_auth_fragment_team_home, getActivity());
            authDialog.setCanceledOnTouchOutside(false);
            authDialog.findViewById(R.id.dialog_apply_leader_list_layout).setVisibility(View.VISIBLE);
            TextView conTv = (TextView) authDialog.findViewById(R.id.dialog_apply_team_tv);
            conTv.setText("申请成为准团队长");

            cityList = (ListView) authDialog.findViewById(R.id.dialog_apply_leader_list_view);
            cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Single selection: clears isSelect on every item, marks the tapped one,
                    // stores its value in city, then refreshes the adapter so the check icons
                    // redraw. cityData must be non-null here.
                    for (Item item : cityData)
                        item.isSelect = false;
                    cityData.get(position).isSelect = true;
                    city = cityData.get(position).value;
                    if (adapter != null)
                        adapter.refresh(cityData);
                }
            });
            adapter = new Cityadapter(getActivity(), cityData, R.layout.item_team_home_fragment);
            cityList.setAdapter(adapter);

            authDialog.findViewById(R.id.dialog_apply_leader_list_submit).setOnClickListener(this);
            authDialog.findViewById(R.id.dialog_apply_leader_list_del_iv).setOnClickListener(this);
            authDialog.show();

        } else if (flag.equals("hide")) {
            //不显示对话框
            requestGrantLeader(city);
        }
    }

    /**
     * 申请成为准团队长
     */
    public void requestGrantLeader(String city) {
        //显示对话框却没有选择城市
        if (!flag.equals("hide") && TextUtils.isEmpty(city)) {
            // For example, flag "show" with city "" shows the no-city toast and sends nothing,
            // while flag "hide" sends an empty city as is.
            UIUtils.toastShort(getResources().getString(R.string.team_home_fragment_dialog_no_select_city));
            return;
        }

        // The parameter city hides the field of the same name. On success the submitted dialog is
        // built only when the reply has a telPhone, but setData runs on every success, so the role
        // card reloads with the new status.
        TeamApi.applyGrantLeader(city, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Item item = (Item) obj;
                if (null != item && null != item.telPhone) {
                    applyPhone = item.telPhone;
                    authDialog = setDialog(R.layout.dialog_auth_fragment_team_home, getActivity());
                    authDialog.findViewById(R.id.dialog_submit_layout).setVisibility(View.VISIBLE);
                    TextView conTv = (TextView) authDialog.findViewById(R.id.dialog_fragment_team_home_context_tv);
                    conTv.setText("您发起的［申请成为准团队长］已经进入到审核阶段，请您耐心等待...如有疑问，请致电" + applyPhone);
                    authDialog.findViewById(R.id.dialog_fragment_team_home_submit_tv).setOnClickListener(TeamHomeFragment.this);
                    VersionManager.dialog.show();
                }
                setData();
            }
        });
    }

    /**
     * Unlike requestGrantLeader, this builds the submitted dialog on every success. If the reply
     * lacks telPhone, the field keeps its previous value, and setData then reloads the page.
     */
    private void applyLeader(String city) {
        TeamApi.applyLeader(city, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Item item = (Item) obj;
                if (null != item && null != item.telPhone) {
                    telPhone = item.telPhone;
                }
                authDialog = setDialog(R.layout.dialog_auth_fragment_team_home, getActivity());
                authDialog.findViewById(R.id.dialog_submit_layout).setVisibility(View.VISIBLE);
                TextView conTv = (TextView) authDialog.findViewById(R.id.dialog_fragment_team_home_context_tv);
                conTv.setText("您发起的［申请成为团队长］已经进入到审核阶段，请您耐心等待...如有疑问，请致电" + telPhone);
                authDialog.findViewById(R.id.dialog_fragment_team_home_submit_tv).setOnClickListener(TeamHomeFragment.this);
                VersionManager.dialog.show();
                setData();
            }
        });
    }

    /**
     * 查看利益体系
     */
    public void setBenefit() {
        // Picks benefit-a or benefit-b under the web base path by the same member_type test as
        // initData, so the page matches the panel on screen, and opens it in H5Act.
        if (App.getsInstance().getUser_2().member_type != 4) {
            url = BaseApi.WEB_HOME_PATH + "team/benefit-a";
        } else {
            url = BaseApi.WEB_HOME_PATH + "team/benefit-b";
        }
        startActivity(new Intent(getActivity(), H5Act.class).putExtra("url", url));
    }

    /**
     * Builds the receiver only once, but creates a new filter and registers on every call; each
     * registration is paired with the unregister in onDestroyView.
     */
    private void registerReceivers() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Message msg = null;
                    // The message extra is optional; without it the unread-count actions hide the
                    // number and show the plain dot instead.
                    if (intent.hasExtra("message")) {
                        msg = (Message) intent.getExtras().get("message");
                    }

                    switch (intent.getAction()) {
                        case "com.lordemex.ui.sns_unread_count_action":
                        case "com.lordemex.ui.sns_unread_count_message":
                            if (msg != null) {
                                // content is parsed as an integer and must be numeric when
                                // non-null. Above 0 it shows the number and hides the dot, and
                                // above 99 it is capped: "150" shows "99+" and "7" shows "7". "0"
                                // or null content hides the number and leaves the dot as it was.
                                if (msg.content != null && Integer.valueOf(msg.content) > 0) {
                                    redNumTv.setVisibility(View.VISIBLE);
                                    baseTitle.getRightRedImg().setVisibility(View.INVISIBLE);
                                    if (Integer.valueOf(msg.content) > 99) {
                                        redNumTv.setText("99+");
                                    } else {
                                        redNumTv.setText(msg.content);
                                    }
                                } else {
                                    redNumTv.setVisibility(View.GONE);
                                }
                            } else {
                                redNumTv.setVisibility(View.GONE);
                                baseTitle.getRightRedImg().setVisibility(View.VISIBLE);
                            }
                            break;
                        // Hides only the dot and leaves the number badge unchanged.
                        case "com.lordemex.ui.sns_unread_count_no_message":
                            baseTitle.getRightRedImg().setVisibility(View.INVISIBLE);
                            break;
                        // A login change reloads everything through setData, while a profile
                        // change refreshes only the name and avatar.
                        case "com.lordemex.ui.user_login_status":
                            setData();
                            break;
                        case "com.lordemex.ui.user_info_alter":
                            nameTv.setText(App.getsInstance().getUser_2().nick_name);
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    .setRadius(SizeUtils.dip2px(29))
                                    .setCrop(true)
                                    .setLoadingDrawableId(R.mipmap.ic_default_avatars)
                                    .setFailureDrawableId(R.mipmap.ic_default_avatars)
                                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                    .build();
                            x.image().bind(avatarIv, App.getsInstance().getUser_2().avatar, imageOptions);
                            break;
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lordemex.ui.sns_unread_count_action");
        filter.addAction("com.lordemex.ui.sns_unread_count_message");
        filter.addAction("com.lordemex.ui.sns_unread_count_no_message");
        filter.addAction("com.lordemex.ui.user_login_status");
        filter.addAction("com.lordemex.ui.user_info_alter");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Reloads on any RESULT_OK whatever the request code; the only start-for-result here is the
     * code 1 request from the application confirm.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            setData();
        }
    }

    /**
     * Binds each city row: the selected item gets the checked icon and a grey background, and the
     * others get the unchecked icon and a white background. Both branches set icon and background,
     * so a reused row never keeps the previous row's look.
     */
    private class Cityadapter extends ListAdapter<Item> {
        public Cityadapter(Context context, List<Item> list, int resource) {
            super(context, list, resource);
        }

        @Override
        public void setViewData(ViewHolder holder, Item item) {
            holder.setText(R.id.item_team_home_fragment_name_tv, item.name);
            ImageView selectIv = (ImageView) holder.getView(R.id.item_team_home_fragment_select_tv);
            RelativeLayout selectLayout = (RelativeLayout) holder.getView(R.id.item_team_home_fragment_select_layout);
            if (item.isSelect) {
                selectIv.setImageResource(R.mipmap.icon_team_pop_check_p);
                selectLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));
            } else {
                selectIv.setImageResource(R.mipmap.icon_team_pop_check_n);
                selectLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }
}
