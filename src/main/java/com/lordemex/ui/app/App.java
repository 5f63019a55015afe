/*
 * Application class that runs startup setup and keeps the signed-in user. onCreate stores the
 * singleton first, then initialises sharing, push, the database, OCR, IM and the X5 web engine,
 * looks up the saved city, and installs a push handler that turns each message into its own
 * notification. The user lives as JSON under K_CURRENT_USER in preferences: userLogin writes it
 * along with curUser and userid, userLogout removes it with cookies and session flags, and isLogin
 * and getUser_2 read it. Both login and logout regenerate request headers and send broadcasts so
 * other screens can react.
 */
package com.lordemex.ui.app;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.green.dao.Areas;
import com.green.dao.AreasDao;
import com.qiniu.android.storage.UploadManager;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.lordemex.app.BaseApplication;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.login.LoginAct;
import com.lordemex.ui.activity.message.MessageListAct;
import com.lordemex.ui.activity.mine.wallet.SettlementAct;
import com.lordemex.ui.activity.mine.wallet.WithdrawListAct;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.BaseInfo;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.thirdparty.ocr.OCRManager;
import com.lordemex.ui.thirdparty.push.PushManager;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.AppMobclickAgent;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.util.AsyncCallback;

import de.greenrobot.dao.query.QueryBuilder;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.xutils.http.cookie.DbCookieStore;

/**
 * <p> 程序的入口
 * <p> 使用getsInstance获取App对象入口
 * <p> 通过getUser_2获取用户信息
 */
@SuppressWarnings("deprecation")
public class App extends BaseApplication {

    /**
     * Preference key whose presence alone decides isLogin; its value is the Account as JSON.
     */
    public static final String K_CURRENT_USER = "k_current_user";
    public static final String SP_CITY_NAME = "cityName";
    public static final String FU_YOU_URL = "fu_you_Url";//商城的链接

    private String TAG = App.class.getSimpleName();
    /**
     * Assigned at the start of onCreate; getsInstance returns null before that.
     */
    private static App sInstance;

    /**
     * In-memory copy set by userLogin and cleared by userLogout; getUser_2 reads preferences
     * instead of this field.
     */
    public static Account curUser = null;
    public static boolean IS_DEBUG = false;
    public static boolean IS_LOG = false;

    public static boolean IS_VER = false; //check the version

    public UploadManager uploadManager = new UploadManager();

    private int screenWidth = 0; // 本机屏幕宽度
    private int screenHeight = 0; // 本机屏幕高度

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Parses the stored JSON anew on every call and returns null when the key is absent, so the
     * empty default is never parsed.
     */
    public Account getUser_2() {
        return getPreferences().contains(K_CURRENT_USER) ? BaseInfo.fromJson(getPreferences().getString(K_CURRENT_USER, ""), Account.class) : null;
    }

    /**
     * The stored string must be something BaseInfo.fromJson in getUser_2 can turn back into an
     * Account.
     */
    public void setUser(Account c) {
        App.getsInstance().setPrefString(K_CURRENT_USER, c.toString());
    }

    /**
     * auth_status 1 picks member_name and any other value picks nick_name. Each getUser_2 call
     * re-reads preferences, and with no stored user the dereference throws.
     */
    public static String getUserName() {
        return (getsInstance().getUser_2().auth_status == 1) ? getsInstance().getUser_2().member_name : getsInstance().getUser_2().nick_name;
    }

    public String getPhone() {
        return PreferencesUtil.getString("sp_phone", "");
    }

    public void setPhone(String p) {
        PreferencesUtil.putString("sp_phone", p);
    }

    public int getLoginType() {
        // Falls back to 2 when nothing was saved.
        return PreferencesUtil.getInt("sp_login_type", 2);//2:本系统登录
    }

    public void setLoginType(int loginType) {
        PreferencesUtil.putInt("sp_login_type", loginType);
    }

    public boolean isLogin() {
        return getPreferences().contains(K_CURRENT_USER);
    }

    /**
     * 跳转到登录页面
     */
    public void goLogin() {
        UIUtils.dismissLoadingDialog();
        Intent i = new Intent(this, LoginAct.class);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TOP closes
        // activities above an existing LoginAct in that task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("reLogin", true);
        startActivity(i);
    }

    private Gson gson;

    /**
     * Lazy creation under the instance lock, so concurrent callers share one Gson.
     */
    public synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 按保存的城市名查找对应的城市
     */
    public Areas initCity() {
        Areas areas = null;
        QueryBuilder<Areas> qb = DBManager.getInstance().getDaoSession().getAreasDao().queryBuilder();
        qb.where(AreasDao.Properties.Level.eq("2"), AreasDao.Properties.Name.like(PreferencesUtil.getString(SP_CITY_NAME)));
        XLog.d(TAG, "PreferencesUtil.getString(SP_CITY_NAME)---" + PreferencesUtil.getString(SP_CITY_NAME));
        XLog.d(TAG, "qb.list().size()---" + qb.list().size());
        if (qb.list().size() > 0) {
            XLog.d(TAG, qb.list().get(0).getId() + "--" + qb.list().get(0).getName());
            cityId = qb.list().get(0).getId();

            areas = qb.list().get(0);

        } else {
            AppMobclickAgent.onEvent(getAppContext(), "homeCity");

        }
        return areas;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of onCreate so any setup code that calls getsInstance gets this
        // object.
        sInstance = this;

        // init widow size
        UIUtils.initWidowSize();

        // init share key
        ShareUtils.initShareKey();

        // init push
        PushManager.getPushManager().initPush();

        // init db
        DBManager.getInstance().initDB();

        // init ocr
        OCRManager.getOCRManager().initOCR();

        //初始化旺信IM
        IMControl.getInstance().iniOpenIM(this);

        deviceSet();

        //x5内核初始化
        QbSdk.initX5Environment(this, null);

        // Runs after initDB because it queries the areas table.
        initCity();

        /**
         * 自定义消息的展示样式
         */
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                Intent resultIntent = null;
                String type = "";
                String url = "";
                try {
                    // A missing extra object makes the chained call throw; the catch below handles
                    // it, and type stays empty.
                    JSONObject content = uMessage.getRaw().optJSONObject("extra").optJSONObject("content");
                    if (content != null) {
                        type = content.optString("type");
                        url = content.optString("url");
                    }
                    // An empty or unknown type matches no case and leaves resultIntent null, so
                    // the notification is shown without a tap action.
                    switch (type) {
                        case "sys_msg":
                            resultIntent = new Intent(context, MessageListAct.class);
                            resultIntent.putExtra("message_type", "系统消息");
                            break;
                        case "trad_msg":
                            resultIntent = new Intent(context, MessageListAct.class);
                            resultIntent.putExtra("message_type", "交易消息");
                            break;
                        case "policy_msg":
                            resultIntent = new Intent(context, MessageListAct.class);
                            resultIntent.putExtra("message_type", "保单消息");
                            break;
                        case "web":
                            resultIntent = new Intent(context, H5Act.class);
                            resultIntent.putExtra("url", url);
                            break;
                        case "payment_details":
                            resultIntent = new Intent(context, WithdrawListAct.class);
                            break;
                        case "final_list":
                            resultIntent = new Intent(context, SettlementAct.class);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentTitle(uMessage.title);
                builder.setContentText(uMessage.text);
                builder.setSmallIcon(R.mipmap.ic_logo);
                builder.setAutoCancel(true);
                if (resultIntent != null) {
                    // Request code 0 with FLAG_UPDATE_CURRENT means pending intents for the same
                    // target component share one entry, whose extras are replaced by the latest.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(resultPendingIntent);
                }
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // 发送该通知
                mNotificationManager.notify(0, builder.build());
                return new Notification();
            }
        };
        PushAgent.getInstance(getsInstance()).setMessageHandler(messageHandler);
    }

    /**
     * Logs in again with the saved phone and the password kept in the stored Account. It skips
     * when there is no stored user or no password, ignores the result, and swallows parse errors.
     */
    public void autoLogin() {
        String js = getPrefString(K_CURRENT_USER, null);
        if (js != null) {
            try {
                Account a = BaseInfo.fromJson(js, Account.class);
                if (a != null && a.pwd != null && a.pwd.length() > 0 && getsInstance().getPhone() != null)
                    userLogin(getsInstance().getPhone(), a.pwd, null, new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                        }
                    });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 分析用户手机型号
     */
    public void deviceSet() {
        // Only device names starting with "hw" enter this branch; a missing launcher package
        // throws and is caught here.
        if (Build.DEVICE.substring(0, 2).equals("hw")) {
            //判断华为
            XLog.d(TAG, "hw");
            try {
                PackageInfo info = getPackageManager().getPackageInfo("com.huawei.android.launcher", 0);
                int versionCode = info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 登陆操作  只处理用户信息的获取 ，页面的UI操作，进入公共一个方法里面进行
     *
     * @param phone    输入的手机号
     * @param password 输入的登入密码
     * @param token    {@code null} 手机验证码登入
     * @param callback 回调
     */
    public void userLogin(final String phone, final String password, String token, final AsyncCallback callback) {
        UserApi.login(phone, password, token, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                final Account a = (Account) obj;
                if (a == null) {
                    if (callback != null) {
                        callback.onFail(-1, "数据错误");
                    }
                    return;
                }

                // 能登录成功则保留密码
                if (null != password && password.length() > 0) {
                    a.pwd = password;
                }
                userid = a.mid;
                curUser = a;
                App.getsInstance().setPrefString(K_CURRENT_USER, App.curUser.toString());// 存储一份用户信息

                //重新配置header
                UserApi.genRequestHeader();

                //初始化别名
                PushManager.getPushManager().initAlias(userid);
                App.getsInstance().setPhone(phone);

                sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_auto_action"));

                if (callback != null) {
                    callback.onSuccess(curUser);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 退出操作，清空保存用户信息
     */
    public void userLogout() {
        // IM logout is attempted only when an IM kit exists.
        if (IMControl.getInstance().getIMKit() != null) {
            IMControl.getInstance().logoutIM();
        }

        // Clearing both the fields and the preference key makes isLogin false from here on.
        userid = "";
        curUser = null;
        getsInstance().removePrefValue(K_CURRENT_USER);

        //重新配置header
        UserApi.genRequestHeader();
        //cookie清除
        DbCookieStore.INSTANCE.removeAll();

        //清除h5页面的cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Resets two timing values kept in preferences, to 0 and -1.
        PreferencesUtil.putLong("CLOSE_DIALOG_TIME", 0);
        PreferencesUtil.putLong("save_time_ten_minute", -1);

        // 适配5.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        // Sends both the logout action and the general login-status action, so listeners of either
        // one hear of it.
        sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_out"));
        sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_status"));
        //是否出现红点
        PreferencesUtil.putBoolean("is_open_red_dot", false);
    }


    public static synchronized App getsInstance() {
        return sInstance;
    }

    /**
     * The saved link is URL-decoded; when none is saved, or it is empty, the fixed default link is
     * returned.
     */
    public String getFuyouUrl() {
        String fuyouUrl = PreferencesUtil.getString(FU_YOU_URL);
        return TextUtils.isEmpty(fuyouUrl) ? "http://www.partner-shop.example/Vshop/default" : URLDecoder.decode(fuyouUrl);
    }
}
