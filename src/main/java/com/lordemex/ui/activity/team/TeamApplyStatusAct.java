/*
 * Shows the status of a pending team application and offers two actions: asking for faster review
 * and calling customer service. initData reads the intent extras and requests the service phone.
 * When that reply arrives, the message text is chosen from the team type and, for the other type,
 * from the invited-member count in num. The speed action reports its result in a bottom panel that
 * slides in and hides itself. The phone action opens a dial prompt that can lead to the app's
 * settings screen.
 */
package com.lordemex.ui.activity.team;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.customer.CallService;
import com.lordemex.ui.bean.entity.Item;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

public class TeamApplyStatusAct extends BaseActivity {

    @BindView(R.id.act_team_apply_message01_tv)
    TextView applyMessage01Tv;
    @BindView(R.id.act_team_apply_message02_tv)
    TextView applyMessage02Tv;
    @BindView(R.id.act_team_apply_context_layout)
    LinearLayout applyContextLayout;

    /**
     * Intent extra keys. TEAM_NUM carries the member count as a string, not an int.
     */
    public static final String TEAM_TYPE = "team_type";
    public static final String TEAM_NUM = "team_num";
    public static final String TEL_PHONE = "tel_phone";
    /**
     * Stays 0 when no TEAM_NUM extra is given, which sends setContent into the below-30 branch.
     */
    private int num;
    @BindView(R.id.act_team_apply_dialog_title_tv)
    TextView titleTv;
    @BindView(R.id.act_team_apply_dialog_context_tv)
    TextView contextTv;
    private BaseTitle title;
    private Animation bottomInAnim;
    private Animation bottomOutAnim;
    private LinearLayout dialogLayout;
    private String telPhone;
    private String teamType;
    /**
     * Kept as one final instance so that downDialog can cancel the pending auto-hide posted by
     * showDialog through removeCallbacks.
     */
    private final Runnable hideDialogRunnable = new Runnable() {
        @Override
        public void run() {
            downDialog();
        }
    };

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_apply_status);
        ButterKnife.bind(this);
        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_bottom_enter);
        bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_bottom_exit);
        dialogLayout = (LinearLayout) findViewById(R.id.act_team_apply_dialog_layout);
        // The result is set up front, so the caller receives RESULT_OK whenever this screen
        // finishes.
        setResult(RESULT_OK);
    }


    @Override
    protected void initTitle() {
        super.initTitle();
        title = (BaseTitle) findViewById(R.id.title);
        title.setTitleBgResource(R.color.color_transparent);
        registerTitleBack();
        title.getLeftImage().setImageResource(R.mipmap.ic_title_back);
        title.setTitleContent("团队申请状态");
        title.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
        title.getRightText().setText("推广规则");
        title.getRightText().setTextColor(Color.parseColor("#FFFFFF"));
        title.getRightText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(TeamApplyStatusAct.this, H5Act.class).putExtra("url", "http://m.app.example/team/fee"));
            }
        });
    }


    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(TEAM_TYPE)) {
            teamType = getIntent().getStringExtra(TEAM_TYPE);
            requestServicePhone(teamType);
        }

        if (getIntent().hasExtra(TEAM_NUM)) {
            // Integer.valueOf throws NumberFormatException if the extra is not a decimal integer
            // string.
            num = Integer.valueOf(getIntent().getStringExtra(TEAM_NUM));
        }

    }

    /**
     * The message text is only filled in from this callback because every message variant embeds
     * telPhone. Without a TEAM_TYPE extra, no request is made and the texts stay as the layout
     * defines them.
     */
    private void requestServicePhone(final String type) {
        TeamApi.CustomerService(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Item i = (Item) obj;
                if (null != i) {
                    telPhone = i.tell_phone;
                    // For the type matching this literal, the detail layout and second message are
                    // hidden and only the first message is shown. Every other type goes through
                    // setContent.
                    if (type.equals("准团队长")) {
                        applyContextLayout.setVisibility(View.GONE);
                        applyMessage02Tv.setVisibility(View.GONE);
                        applyMessage01Tv.setText("您发起的［申请成为准团队长］已经进入到\n审核阶段，请您耐心等待...\n如有疑问，请致电" + telPhone);
                    } else {
                        applyContextLayout.setVisibility(View.VISIBLE);
                        setContent();
                    }
                }
            }
        });


    }

    @Override
    @OnClick({R.id.act_team_apply_add_speed_tv, R.id.act_team_apply_phone_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_team_apply_add_speed_tv:
                requestSpeed();
                break;
            case R.id.act_team_apply_phone_tv:
                downDialog();
                // telPhone is only set once the service-phone response arrives. A tap before that
                // shows no call prompt.
                if (telPhone != null) {
                    call(telPhone);
                }
                break;

        }
    }


    /**
     * The threshold is 30 invited members. With num 12, both messages are shown and the second
     * carries the phone number. With num 30 or more, the first message is rewritten and the second
     * is hidden.
     */
    private void setContent() {
        if (num < 30) {
            applyMessage01Tv.setVisibility(View.VISIBLE);
            applyMessage02Tv.setVisibility(View.VISIBLE);
            applyMessage02Tv.setText("\t鉴于您目前的邀请人力不足30人，可能会影响审核的进度和结果，您还得多多努力早日达成人力指标，如有疑问,请致电" + telPhone);
        } else {
            applyMessage01Tv.setText("您发起的［申请成为团队长］已经进入到\n审核阶段，请您耐心等待...\n如有疑问，请致电" + telPhone);
            applyMessage02Tv.setVisibility(View.GONE);
        }

    }


    /**
     * Each tap sends a request, and the server's times value decides the panel text. For example,
     * times "3" gives the success text and "4" gives the limit text. The panel is shown in both
     * cases.
     */
    public void requestSpeed() {

        TeamApi.speed(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Team team = (Team) obj;
                // times is a string, so a non-numeric value makes Integer.valueOf throw here.
                if (Integer.valueOf(team.times) <= 3) {
                    titleTv.setText("加速成功");
                    contextTv.setText("后台工作人员已经快马加鞭在处理\n了哦 请您耐心等待~");
                } else {
                    titleTv.setText("加速上限啦");
                    contextTv.setText("后台工作人员每天也很累的QAQ\n每天加速提醒最多3次\n谢谢您的理解");
                }

                showDialog();
            }
        });
    }

    private void call(final String number) {
        // Cancel only closes the alert. Dial closes it first, then hands the number to
        // CallService, whose failure codes pick the follow-up.
        UIUtils.alert(TeamApplyStatusAct.this, null,
                number, "取消", "拨打电话", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                        CallService.getInstance().initCall(TeamApplyStatusAct.this, number, new CallService.PhoneCallback() {
                            @Override
                            public void onCallSuccess() {
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                // Code -1 leads to a second alert whose confirm button opens this
                                // app's detail page in system settings. Code -2 only shows a
                                // toast.
                                if (code == -1) {
                                    UIUtils.alert(TeamApplyStatusAct.this, null, "你未允许武曲星获取拨号权限，您可以在系统设置中打开电话权限",
                                            "取消", "去开启",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    UIUtils.dismissAlertDialog();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent localIntent = new Intent();
                                                    // Needed because the settings screen is started as a
                                                    // separate task.
                                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // Both branches together cover all API levels. Newer
                                                    // systems take the app-details action with a package
                                                    // URI, and older ones start the settings component
                                                    // directly with the package name as an extra.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                        localIntent.setData(Uri.fromParts("package", TeamApplyStatusAct.this.getPackageName(), null));
                                                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                                        localIntent.setAction("android.intent.action.VIEW");
                                                        localIntent.setClassName(
                                                                "com.android.settings",
                                                                "com.android.settings.InstalledAppDetails");
                                                        localIntent.putExtra("com.android.settings.ApplicationPkgName", TeamApplyStatusAct.this.getPackageName());
                                                    }
                                                    TeamApplyStatusAct.this.startActivity(localIntent);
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

    @Override
    public void onBackPressed() {
        // With the panel open, back closes the panel instead of leaving the screen.
        if (dialogLayout.isShown()) {
            downDialog();
        } else
            super.onBackPressed();
    }

    public void showDialog() {
        // The isShown guard stops a second request from restarting the slide-in or queuing another
        // hide runnable while the panel is visible.
        if (!dialogLayout.isShown()) {
            dialogLayout.setVisibility(View.VISIBLE);
            dialogLayout.startAnimation(bottomInAnim);
            // Auto-hides the panel after 3000 ms unless downDialog runs first and cancels this.
            dialogLayout.postDelayed(hideDialogRunnable, 3000);
        }
    }

    public void downDialog() {
        if (dialogLayout.isShown()) {
            // Cancels the auto-hide so that a manual close is not followed by a second close.
            dialogLayout.removeCallbacks(hideDialogRunnable);
            dialogLayout.startAnimation(bottomOutAnim);
            // Visibility goes to GONE only after 400 ms, so the exit animation can play on a
            // still-visible view.
            dialogLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogLayout.setVisibility(View.GONE);
                }
            }, 400);
        }
    }

}
