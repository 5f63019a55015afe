/*
 * Hosts the four-tab home screen by keeping one fragment per tab in a single container, creating
 * each on first use and then hiding and showing them instead of replacing them. Tab clicks, the
 * launch intent's extra and tab-switch broadcasts all go through showFragment, which records
 * currPage and hands the fragment to switchContent; switchContent tracks currFragment and restyles
 * the tab bar through handleTabClick. One broadcast receiver, built on the first resume, routes
 * account, wallet, order and navigation events to whichever tab fragments exist. At startup the
 * screen also follows a VIEW deep link and requests a promotional popup.
 */
package com.lordemex.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.base.BaseFragmentActivity;
import com.lordemex.ui.activity.debug.DebugAct;
import com.lordemex.ui.activity.friend.FriendFragment;
import com.lordemex.ui.activity.friend.myfriend.FriendListAct;
import com.lordemex.ui.activity.friend.newfriend.NewFriendAct;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.activity.mall.MallFragment;
import com.lordemex.ui.activity.mine.MineFragment;
import com.lordemex.ui.activity.money.MakeMoneyFragment;
import com.lordemex.ui.activity.team.TeamHomeFragment;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.Compatible;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.bean.entity.BaseMsg;
import com.lordemex.ui.bean.entity.Message;
import com.lordemex.ui.bean.entity.WPop;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.http.api.MessageApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.service.LocationService;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.utils.AppMobclickAgent;
import com.lordemex.ui.utils.MD5;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.utils.pinying.AssortPinyinList;
import com.lordemex.ui.view.BackEventListener;
import com.lordemex.util.AsyncCallback;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.BaseParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MainAct extends BaseFragmentActivity implements View.OnClickListener, SensorEventListener {

    private final String TAG = "[MainAct]";
    /**
     * Page ids 0 to 3, used as currPage values, as the byte extra under INIT_ITEM_TYPE and as
     * switch keys in showFragment and handleTabClick.
     */
    public static final byte PAGE_MAIN_01 = 0;
    public static final byte PAGE_MAIN_02 = 1;
    public static final byte PAGE_MAIN_03 = 2;
    public static final byte PAGE_MAIN_04 = 3;
    public static final String INIT_ITEM_TYPE = "type";
    /**
     * Prefix of the per-popup "seen" preference; the full key appends "_" and the popup id, so
     * popup id 7 uses "SP_POP_SHOW_KEY_7".
     */
    public static final String SP_POP_SHOW_KEY = "SP_POP_SHOW_KEY";

    /**
     * Static, so it holds the last page passed to showFragment across instances; the receiver
     * compares it with 1 (PAGE_MAIN_02) to decide whether the tab 2 red dot is worth showing.
     */
    public static byte currPage = PAGE_MAIN_01;

    /**
     * Each tab fragment stays null until its page is first shown, and after that the same instance
     * is reused, so the receiver null-checks before calling into one.
     */
    private BaseFragment mainTabFragment01;
    private BaseFragment mainTabFragment02;
    private BaseFragment mainTabFragment03;
    private BaseFragment mainTabFragment04;

    private FragmentManager fragmentManager;
    /**
     * Null until the first switchContent call, which is what makes that call add the fragment
     * without hiding anything.
     */
    private Fragment currFragment;

    private TextView mainTabTv01, mainTabTv02, mainTabTv03, mainTabTv04;
    private ImageView mainTabIcon01, mainTabIcon02, mainTabIcon03, mainTabIcon04;
    private ImageView centerImg;
    private ImageView mainTabRedPoint02;
    private ImageView mainTabRedPoint04;

    private AssortPinyinList assort = new AssortPinyinList();

    private Dialog publishDialog;
    private RelativeLayout relativeLayout;

    public static boolean isShowRed = false;

    private BroadcastReceiver receiver;

    private static final long DOUBLE_BACK_TIME = 2000;
    /**
     * Starts at 0, so the first back press always counts as a first press: the current time minus
     * 0 is far above DOUBLE_BACK_TIME.
     */
    private long exitTime = 0;

    /**
     * Stays null until initSensor assigns it; onResume and onPause touch the accelerometer
     * listener only when it is non-null.
     */
    private SensorManager sensorManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main);

        mainTabTv01 = (TextView) findViewById(R.id.tab_tv_01);
        mainTabTv02 = (TextView) findViewById(R.id.tab_tv_02);
        mainTabTv03 = (TextView) findViewById(R.id.tab_tv_03);
        mainTabTv04 = (TextView) findViewById(R.id.tab_tv_04);

        mainTabIcon01 = (ImageView) findViewById(R.id.tab_iv_01);
        mainTabIcon02 = (ImageView) findViewById(R.id.tab_iv_02);
        mainTabIcon03 = (ImageView) findViewById(R.id.tab_iv_03);
        mainTabIcon04 = (ImageView) findViewById(R.id.tab_iv_04);
        mainTabRedPoint02 = (ImageView) findViewById(R.id.tab_red_point_02);
        mainTabRedPoint04 = (ImageView) findViewById(R.id.tab_red_point_04);

        findViewById(R.id.tab_ll_01).setOnClickListener(this);
        findViewById(R.id.tab_ll_02).setOnClickListener(this);
        findViewById(R.id.tab_ll_03).setOnClickListener(this);
        findViewById(R.id.tab_ll_04).setOnClickListener(this);

        // Must be set before setDefaultFragment, because switchContent begins a transaction on it.
        fragmentManager = getSupportFragmentManager();
        setDefaultFragment();

        DBManager.getInstance().initData();

        // Only for a stored user that has an id but no password; the broadcast goes to this
        // screen's own receiver, which redoes the IM login for that id.
        if (App.getsInstance().getUser_2() != null && App.getsInstance().getUser_2().pwd == null && App.getsInstance().getUser_2().mid != null) {
            //如果有用户信息且被清除了密码,重新拉取用户信息
            sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_auto_action"));
        }


        // Runs after the default tab is attached, so a deep-link target opens on top of the home
        // screen.
        htmlOpen();//html5跳转打开
        // The popup request starts on every creation; whether it shows is decided in its callback.
        requestPop();
    }

    /**
     * 1.1 setup default fragment
     */
    private void setDefaultFragment() {
        // On the first switch currFragment is null, so switchContent adds the fragment without
        // calling handleTabClick; the highlight for the page named in the extra has to be applied
        // here. A missing or unknown byte falls back to PAGE_MAIN_01 through the default argument.
        if (getIntent().hasExtra(INIT_ITEM_TYPE)) {
            showFragment(getIntent().getByteExtra(INIT_ITEM_TYPE, PAGE_MAIN_01));
            handleTabClick(getIntent().getByteExtra(INIT_ITEM_TYPE, PAGE_MAIN_01));
        } else {
            showFragment(PAGE_MAIN_01);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_ll_01:
                showFragment(PAGE_MAIN_01);
                AppMobclickAgent.onEvent(this, "tabHome");
                break;
            case R.id.tab_ll_02:
                showFragment(PAGE_MAIN_02);
                // Opening tab 2 clears its red dot; the dot is set again by the receiver only
                // while currPage is not tab 2.
                if (mainTabRedPoint02.isShown()) {
                    mainTabRedPoint02.setVisibility(View.INVISIBLE);
                }
                AppMobclickAgent.onEvent(this, "tabNews");
                break;
            case R.id.tab_ll_03:
                showFragment(PAGE_MAIN_03);
                AppMobclickAgent.onEvent(this, "tabClient");
                break;
            case R.id.tab_ll_04:
                showFragment(PAGE_MAIN_04);
                AppMobclickAgent.onEvent(this, "tabMine");
                break;

            // Only the four tab containers register this listener, so other ids just log.
            default:
                XLog.e("not have page");
                break;
        }
    }

    /**
     * 1.2 show fragment.
     * <p/>
     * Tips:<br/>
     * switchContent be called.
     *
     * @param type
     */
    public void showFragment(byte type) {
        // Set before switching, so it changes even when switchContent returns early for the
        // already-visible fragment; an unknown type still updates currPage but switches nothing.
        currPage = type;
        switch (type) {
            case PAGE_MAIN_01:
                if (mainTabFragment01 == null) {
                    mainTabFragment01 = new MallFragment();
                }
                switchContent(mainTabFragment01, type);
                break;
            case PAGE_MAIN_02:
                if (mainTabFragment02 == null) {
                    mainTabFragment02 = new MakeMoneyFragment();
                }
                switchContent(mainTabFragment02, type);
                break;
            case PAGE_MAIN_03:
                if (mainTabFragment03 == null) {
                    mainTabFragment03 = new TeamHomeFragment();
                }
                switchContent(mainTabFragment03, type);
                break;
            case PAGE_MAIN_04:
                if (mainTabFragment04 == null) {
                    mainTabFragment04 = new MineFragment();
                }
                switchContent(mainTabFragment04, type);
                ((MineFragment) mainTabFragment04).onResume();

                break;
        }
    }

    /**
     * 1.3 switch page.
     *
     * @param to
     * @param pageType
     */
    public void switchContent(Fragment to, byte pageType) {
        // A transaction is begun on every call, but when the target is already current it is
        // dropped without being committed.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currFragment == null) {
            // The very first fragment is added with no hide step and no tab restyle;
            // setDefaultFragment handles the highlight for that case.
            transaction.add(R.id.main_context, to).commitAllowingStateLoss();
        } else if (currFragment == to) {
            return;
        } else {
            handleTabClick(pageType);

            // A fragment created earlier is already in the manager, so adding it again would fail;
            // such fragments are only shown, which keeps their views and state.
            if (!to.isAdded()) {
                // commitAllowingStateLoss does not throw if the activity state was already saved,
                // at the price that this change may be lost if the activity is recreated.
                transaction.hide(currFragment)
                        .add(R.id.main_context, to)
                        .commitAllowingStateLoss();
            } else {
                transaction.hide(currFragment).show(to)
                        .commitAllowingStateLoss();
            }
        }

        currFragment = to;
    }

    /**
     * 1.4 handle tab click.
     *
     * @param position
     */
    private void handleTabClick(byte position) {
        // All four tabs are first reset to the normal colour and icon, then only the selected one
        // is highlighted; an unknown position leaves every tab unselected.
        mainTabTv01.setTextColor(getResources().getColor(R.color.text_color_tab));
        mainTabTv02.setTextColor(getResources().getColor(R.color.text_color_tab));
        mainTabTv03.setTextColor(getResources().getColor(R.color.text_color_tab));
        mainTabTv04.setTextColor(getResources().getColor(R.color.text_color_tab));

        mainTabIcon01.setImageResource(R.mipmap.ic_home_n);
        mainTabIcon02.setImageResource(R.mipmap.ic_money_n);
        mainTabIcon03.setImageResource(R.mipmap.ic_team_n);
        mainTabIcon04.setImageResource(R.mipmap.ic_me_n);

        switch (position) {
            case PAGE_MAIN_01:
                mainTabTv01.setTextColor(getResources().getColor(R.color.text_color_tab_blue));
                mainTabIcon01.setImageResource(R.mipmap.ic_home_p);
                break;
            case PAGE_MAIN_02:
                mainTabTv02.setTextColor(getResources().getColor(R.color.text_color_tab_blue));
                mainTabIcon02.setImageResource(R.mipmap.ic_money_p);
                break;
            case PAGE_MAIN_03:
                mainTabTv03.setTextColor(getResources().getColor(R.color.text_color_tab_blue));
                mainTabIcon03.setImageResource(R.mipmap.ic_team_p);
                break;
            case PAGE_MAIN_04:
                mainTabTv04.setTextColor(getResources().getColor(R.color.text_color_tab_blue));
                mainTabIcon04.setImageResource(R.mipmap.ic_me_p);
                break;
        }
    }

    /**
     * enter anim
     */
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
    }

    @Override
    public void onBackPressed() {
        // Fragments are asked in manager order; the first BackEventListener that returns true
        // consumes the press and the rest are not asked.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BackEventListener) {
                BackEventListener backEventListener = (BackEventListener) fragment;
                boolean isEventHandled = backEventListener.handleBackEvent();
                if (isEventHandled) {
                    return;
                }
            }
        }
        //实现Home键效果
        startActivity(new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addCategory(Intent.CATEGORY_HOME));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XLog.d(TAG, "requestCode:" + requestCode);

        // Request code 1 goes to both tab 1 and tab 2, code 2 goes to tab 1, and code 10 reaches
        // tab 1 only with RESULT_OK; any other code is only logged.
        if (requestCode == 1) {
            if (mainTabFragment01 != null) {
                mainTabFragment01.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (requestCode == 1) {
            if (mainTabFragment02 != null) {
                mainTabFragment02.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (requestCode == 2) {
            mainTabFragment01.onActivityResult(requestCode, resultCode, data);
        }
        // Example: a result with code 10 and RESULT_CANCELED is logged but not forwarded to any
        // fragment.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            if (mainTabFragment01 != null) {
                mainTabFragment01.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so readings stop while the screen is not in the
        // foreground.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //清除挂角标
        Compatible.getCompatible().setBadgeNum(0, this);

        // Normal delay is enough for the shake check in onSensorChanged, which compares single
        // readings against a fixed bound.
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Unread-message state is requested only for a logged-in user, once on each resume.
        if (App.getsInstance().isLogin()) {
            initMsgRed();
        }
        // Called on every resume, but the guard inside means the receiver is built and registered
        // only once.
        registerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before its first resume, when no receiver
        // was ever registered.
        if (receiver != null) unregisterReceiver(receiver);
    }

    /**
     * 请求消息红点
     */
    private void initMsgRed() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs from every logged-in resume and from each msg_update broadcast; on success
                // the reply is cast to BaseMsg and a broadcast is sent.
                MessageApi.msg(new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        BaseMsg msg = (BaseMsg) obj;
                        Intent i = new Intent();
                        sendBroadcast(i);
                    }
                });
            }
        }, 3000);
    }

    private void registerReceiver() {
        // Registered on the first resume and kept until onDestroy, so broadcasts still arrive while
        // another screen, such as login, is in front.
        if (receiver != null) return;
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The message extra is optional, so msg stays null for actions sent without
                    // one.
                    Message msg = null;
                    if (intent.hasExtra("message")) {
                        msg = (Message) (intent.getExtras().get("message"));
                    }

                    XLog.d(TAG, intent.getAction());

                    switch (intent.getAction()) {
                        // After login every tab fragment that already exists reloads its data;
                        // tabs not yet created are skipped and build their own data when first
                        // shown.
                        case "com.lordemex.ui.user_login_action":
                            if (mainTabFragment01 != null) {
                                ((MallFragment) mainTabFragment01).requestItem();
                            }
                            if (mainTabFragment03 != null) {
                                ((TeamHomeFragment) mainTabFragment03).initData();
                            }
                            if (mainTabFragment04 != null) {
                                ((MineFragment) mainTabFragment04).initData();
                            }
                            break;
                        // Logout returns to tab 1 first, then resets the Mine tab and hides its
                        // order dot, and finally removes the stored WeChat authorization; the
                        // listener ignores every outcome.
                        case "com.lordemex.ui.user_logout_action":
                            showFragment(PAGE_MAIN_01);

                            if (mainTabFragment04 != null) {
                                ((MineFragment) mainTabFragment04).initData();
                                ((MineFragment) mainTabFragment04).hideMarketRed();
                            }

                            UMShareAPI mShareAPI = UMShareAPI.get(MainAct.this);
                            mShareAPI.deleteOauth(MainAct.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                }

                                @Override
                                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media, int i) {

                                }
                            });
                            break;
                        // The old IM session is logged out before logging in again with the stored
                        // user's mid, and any exception is only printed, so a failed IM login does
                        // not stop the receiver.
                        case "com.lordemex.ui.user_login_auto_action":
                            try {
                                IMControl.getInstance().logoutIM();
                                IMControl.getInstance().loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("888888"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "com.lordemex.uiuser_del_friend_action":
                            if (mainTabFragment02 != null) {
                                ((FriendFragment) mainTabFragment02).initData();
                            }
                            break;
                        case "com.lordemex.ui.user_update_action":
                            if (mainTabFragment04 != null) {
                                ((MineFragment) mainTabFragment04).initData();
                            }
                            break;
                        case "com.lordemex.ui.sns_unread_count_action":
                            if (currPage != 1 && msg.content != null && Integer.valueOf(msg.content) > 0) {
                                mainTabRedPoint02.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "com.lordemex.ui.sns_reqfriend":
                            //好友请求,加入到新朋友列表
                            if (msg != null && msg.uid != null) {
                                requestUserInfo(msg.uid, "com.lordemex.ui.sns_reqfriend");
                                if (currPage != 1) {
                                    mainTabRedPoint02.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case "com.lordemex.ui.sns_acfriend":
                            //添加好友成功,更新好友列表
                            if (msg != null && msg.uid != null) {
                                requestUserInfo(msg.uid, "com.lordemex.ui.sns_acfriend");
                            }
                            break;
                        // Wallet and order events only refresh the Mine tab, and only once it
                        // exists.
                        case "com.lordemex.ui.wallet_changed":
                            if (mainTabFragment04 != null) {
                                ((MineFragment) mainTabFragment04).updateWallet();
                            }
                            break;
                        case "com.lordemex.ui.order_changed":
                            if (mainTabFragment04 != null) {
                                ((MineFragment) mainTabFragment04).showMarketRed();
                            }
                            break;
                        // Registered in the filter but deliberately does nothing when it arrives.
                        case "com.lordemex.ui.hide_main_red":
                            break;
                        case "com.lordemex.ui.msg_update":
                            initMsgRed();
                            break;
                        // Tab-switch broadcasts go through showFragment just like a tap, but no
                        // click analytics event is logged.
                        case "com.lordemex.ui.main_tab_02":
                            showFragment(PAGE_MAIN_02);
                            break;
                        case "com.lordemex.ui.main_tab_01":
                            showFragment(PAGE_MAIN_01);
                            break;
                        case "com.lordemex.ui.re_mall":
                            if (mainTabFragment01 != null) {
                                ((MallFragment) mainTabFragment01).requestItem();
                            }
                            break;
                        // A change of environment signs the user out and sends them to the login
                        // screen.
                        case "debugtool.environment.on":
                            //切换环境重新登录
                            App.getsInstance().userLogout();
                            App.getsInstance().goLogin();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        // Only the actions added to this filter are delivered to the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lordemex.ui.user_login_action");
        filter.addAction("com.lordemex.ui.user_logout_action");
        filter.addAction("com.lordemex.ui.user_login_auto_action");
        filter.addAction("com.lordemex.ui.user_update_action");
        filter.addAction("com.lordemex.ui.wallet_changed");
        filter.addAction("com.lordemex.ui.order_changed");
        filter.addAction("com.lordemex.ui.hide_main_red");
        filter.addAction("com.lordemex.ui.msg_update");
        filter.addAction("com.lordemex.ui.main_tab_02");//显示tab2
        filter.addAction("com.lordemex.ui.main_tab_01");//显示tab1
        filter.addAction("com.lordemex.ui.re_mall");//请求首页
        filter.addAction("debugtool.environment.on");
        // Not exported, so only the app's own broadcasts reach it (honoured from Android 13).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * The action string picks the target table: a friend request stores the fetched account among
     * new friends with its friend_status and 0, an accepted request updates the friend list, and
     * any other action is ignored.
     */
    private void requestUserInfo(String userId, final String action) {
        UserApi.getUserInfo(userId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Account friend = (Account) obj;
                if (action.equals("com.lordemex.ui.sns_reqfriend")) {
                    NewFriendAct.updateNewFriendDB(friend, friend.friend_status, 0);
                } else if (action.equals("com.lordemex.ui.sns_acfriend")) {
                    FriendListAct.updateFriendDB(friend);
                }
            }
        });
    }

    /**
     * Fetches the sensor service only once; later calls keep the existing manager.
     */
    private void initSensor() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        float x = values[0]; // x轴方向的重力加速度，向右为正
        float y = values[1]; // y轴方向的重力加速度，向前为正
        float z = values[2]; // z轴方向的重力加速度，向上为正
        // 摇晃手机时打开调试页面
        int medumValue = 19;
        if (Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue) {
            startActivity(new Intent(this, DebugAct.class));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * html open
     */
    private void htmlOpen() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only a VIEW launch is treated as a link; an ordinary launch or a VIEW without data skips
        // this.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                AutoItem.Action itemAction = new AutoItem.Action();
                // Each field is copied from the query string, and a parameter that is absent comes
                // back null; for example "?type=a&id=5" fills type and id and leaves the other six
                // fields null.
                itemAction.type = uri.getQueryParameter("type");
                itemAction.id = uri.getQueryParameter("id");
                itemAction.img = uri.getQueryParameter("img");
                itemAction.key = uri.getQueryParameter("key");
                itemAction.showarg = uri.getQueryParameter("showarg");
                itemAction.subtitle = uri.getQueryParameter("subtitle");
                itemAction.title = uri.getQueryParameter("title");
                itemAction.url = uri.getQueryParameter("url");
                AutoAdapter.toAction(this, itemAction);
            }
        }
    }

    private void requestPop() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                MarketApi.indexPop(new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        final WPop pop = (WPop) obj;
                        // The popup appears only when the server marks it not hidden (hidden == 0)
                        // and its per-id "seen" preference is not set.
                        if (pop.hidden == 0 && !PreferencesUtil.getBoolean(SP_POP_SHOW_KEY + "_" + pop.id)) {
                            showAct(pop);
                        }
                    }
                });
            }
        }, 2000);
    }

    private void showAct(final WPop pop) {
        // The dialog is built here but show is called only from the image load's onSuccess, so a
        // popup whose image fails to load never appears.
        final Dialog dialog = new Dialog(this, R.style.DialogFullScreenZoomAnim);
        dialog.setContentView(R.layout.dialog_act);
        // Touching outside does not dismiss it; only the close and action buttons do.
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        // Zero padding and wrap-content size let the dialog take the size of the loaded image.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);

        ImageView dialogBg = (ImageView) dialog.findViewById(R.id.dialog_act_img);
        ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .build();
        x.image().bind(dialogBg, pop.image, imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                dialog.show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onRequestSuccess(BaseParams br, Drawable result) {

            }
        });

        dialog.findViewById(R.id.dialog_act_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing does not record the popup as seen, so it can be offered again on the
                // next start.
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.dialog_act_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainAct.this, H5Act.class).putExtra("url", pop.url));
                // Only opening the link marks this popup id as seen, which stops requestPop from
                // showing it again.
                PreferencesUtil.putBoolean(SP_POP_SHOW_KEY + "_" + pop.id, true);
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to LocationService first, then to the superclass, which passes
        // them on to fragments.
        LocationService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag;
        // Both the down and the up event of BACK are consumed, and only the down event counts
        // toward the double press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Example: with exitTime 10000, a press at 11500 is 1500 ms later and moves the
                // task back; a press at 12500 is 2500 ms later, so the tip shows again and
                // exitTime becomes 12500.
                if (System.currentTimeMillis() - exitTime > DOUBLE_BACK_TIME) {
                    UIUtils.toastShort(getResources().getString(R.string.exit_app_tip));
                    exitTime = System.currentTimeMillis();
                } else {
                    moveTaskToBack(true);
                }
            }
            return true;
        } else {
            // Every other key is handled as usual.
            flag = super.dispatchKeyEvent(event);
        }
        return flag;

    }
}
