/*
 * Keeps process-wide setup and the chat session alive. onCreate stores the application context in
 * a static field, then starts logging, crash handling, preferences, image caching, receivers, the
 * chat SDK, push, the ringer mode and chat event listeners, and requests an access token. A
 * main-thread handler runs a 30-second heartbeat that logs into the chat server with stored
 * credentials, or fetches them by member id when they are absent. Static fields (context,
 * resources, the SDK helper and the message service proxy) are the shared state other code reads.
 */
package com.lordemex.ui;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chatui.WqxHXSDKHelper;
import com.easemob.util.EMLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.business.AccountManager;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.api.ChatApi;
import com.evrinor.network.bean.Auth;
import com.evrinor.network.bean.HXResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.receiver.ConnectionReciver;
import com.evrinor.receiver.MessageReceiver;
import com.evrinor.service.IMessageService;
import com.evrinor.util.SharedPreferencesManager;
import com.evrinor.util.ToastHelper;
import com.evrinor.util.WLog;
import com.evrinor.util.WQXCrashHandler;
import com.lordemex.app.BaseApplication;

import java.util.Set;

public class WQXApplication extends Application {

    /**
     * 是否首次登录
     */
    public static boolean Firstlogin = true;

    private static final int LOGIN_HX = 1;
    private static final int GET_HX_ID = 2;
    /**
     * Heartbeat period in milliseconds for the login check, which is 30 seconds.
     */
    private static final int CHECK_HX_IS_LOGIN_HEARTBEAT = 30 * 1000;

    public static String currentUserNick = "";
    public static WqxHXSDKHelper hxSDKHelper = new WqxHXSDKHelper();

    /**
     * Handles both message types on the main looper. LOGIN_HX re-posts itself after every run, so
     * the login check repeats for the life of the process once initEMChat sends the first one.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_HX:
                    initLogin();
                    mHandler.sendEmptyMessageDelayed(LOGIN_HX, CHECK_HX_IS_LOGIN_HEARTBEAT);
                    break;
                case GET_HX_ID:
                    getHxId();
                    break;
            }
        }
    };


    private static WQXApplication instance;
    public static final String TAG = "WQXApplication";

    public static Context context;
    public final String PREF_USERNAME = "username";


    private static Resources mResources;

    public WQXApplication() {
    }

    /**
     * Lazily creates a single instance under the class lock, so concurrent callers get the same
     * object.
     */
    public static synchronized WQXApplication getInstance() {
        if (instance == null) {
            instance = new WQXApplication();
        }
        return instance;
    }

    /**
     * App is the manifest's Application, so onCreate does not run by itself: the first old screen
     * calls this, which runs onCreate once on the shared instance, attached to the app's context.
     */
    public static synchronized void init(Context appContext) {
        // The context check makes this one-shot, because onCreate sets context. A null appContext
        // leaves everything uninitialized.
        if (context == null && appContext != null) {
            WQXApplication app = getInstance();
            // Attaching a base context comes before onCreate because the Context calls made there
            // (getApplicationContext, getResources, registerReceiver) delegate to it.
            app.attachBaseContext(appContext.getApplicationContext());
            app.onCreate();
        }
    }

    /**
     * context is assigned first because every init step below reads the static field. initUtils
     * runs before the steps that use the preference store, and the first login attempt is only
     * queued here, so it runs after onCreate returns.
     */
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        MobclickAgent.openActivityDurationTrack(false);
        initUtils();
        initEMChat();
        initJPush();
        initVoiceSetting();
        initEventListener();
        mResources = getResources();
        getAccessTokenRequest();
        hxSDKHelper.onInit(context);
    }


    /**
     * 获取当前登陆用户的环信Id
     */
    public String getUserName() {
        return hxSDKHelper.getHXId();
    }

    /**
     * 获取当前登陆用户的环信密码
     */
    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    /**
     * 设置当前用户的环信id
     *
     * @param username
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    /**
     * 设置当前用户的环信密码
     *
     * @param pwd
     */
    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * 退出登录
     *
     * @param isGCM 是否开启gcm模式，true时使用Google Cloud Message
     * @param emCallBack   callback
     */
    public void logout(boolean isGCM, final EMCallBack emCallBack) {
        hxSDKHelper.logout(isGCM, emCallBack);
    }

    /**
     * Turns on the SDK's auto-login, initializes it with the stored context, queues the first
     * heartbeat, enables debug logging and installs the notification texts.
     */
    private void initEMChat() {
        //注册后自动登录
        EMChat.getInstance().setAutoLogin(true);

        //初始化环信SDK
        EMChat.getInstance().init(context);
        // Queued rather than called directly, so initLogin runs only after the SDK init and the
        // rest of onCreate have finished.
        mHandler.sendEmptyMessage(LOGIN_HX);
        // debugMode == true 时sdk 会在log里输出调试信息，在做代码混淆的时候需要设置成false
        EMChat.getInstance().setDebugMode(true);

        //设置通知消息
        setMyNotification();
    }

    /**
     * 环信初始化登陆
     */
    public void initLogin() {
        // Acts only when the chat connection is down and a member id is stored. Otherwise the
        // heartbeat passes without doing anything.
        if (!EMChatManager.getInstance().isConnected() && SharedPreferencesManager.getInstance().getString("member_id") != null) {
            // Both hxid and hxpwd must be non-null and non-empty to log in. If either is missing,
            // credentials are fetched instead, and the next heartbeat, up to 30 s later, retries
            // the login with them.
            if (SharedPreferencesManager.getInstance().getString("hxid") != null &&
                    !"".equals(SharedPreferencesManager.getInstance().getString("hxid")) &&
                    !"".equals(SharedPreferencesManager.getInstance().getString("hxpwd")) &&
                    SharedPreferencesManager.getInstance().getString("hxpwd") != null) {
                // Success and failure are only logged. A failed login is retried by the next
                // heartbeat because isConnected stays false.
                EMChatManager.getInstance().login(SharedPreferencesManager.getInstance().getString("hxid"), SharedPreferencesManager.getInstance().getString("hxpwd"), new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        WLog.e(TAG, "连接环信服务器成功!");
                    }

                    @Override
                    public void onProgress(int pProgress, String pStatus) {
                    }

                    @Override
                    public void onError(int pCode, String pMessage) {
                        WLog.e(TAG, "连接环信服务器失败! " + pMessage);
                    }
                });
            } else {
                mHandler.sendEmptyMessage(GET_HX_ID);
            }
        }
    }

    /**
     * 获取环信id
     */
    private void getHxId() {
        // Looks up the chat account for the stored member id. Nothing is retried here on failure;
        // the heartbeat calls this again when credentials are still missing.
        ChatApi.getIntance().getHXIDByMobile(SharedPreferencesManager.getInstance().getString("member_id"), new ResponseCallBack<HXResult>() {
            @Override
            public void onResponseSuccess(HXResult pEntity) {
                // Only a result_code of "1" stores the account as hxid, together with a fixed
                // hxpwd value, so that initLogin's credential check passes next time.
                if ("1".equals(pEntity.result_code)) {
                    SharedPreferencesManager.getInstance().setString("hxid", pEntity.result_data.hx_account);
                    SharedPreferencesManager.getInstance().setString("hxpwd", "HX_PASSWORD_PLACEHOLDER");
                }
            }

            @Override
            public void onResponseFail(VolleyError pError) {
            }
        });
    }

    /**
     * 以下代码可以设置当有消息到达时所有消息的提醒样式，及文字。
     * <p/>
     * 如果不需要自定义这几个文字，直接注释即可。
     */
    private void setMyNotification() {
        // Replaces the SDK's notification wording. For one message the text is the sender id plus
        // a fixed suffix; for a summary it includes counts, for example 3 senders and 7 messages
        // give "3个好友，发来了7条消息".
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setNotifyText(new OnMessageNotifyListener() {
            @Override
            public String onNewMessageNotify(EMMessage message) {
                return message.getFrom() + "发来了一条消息";

            }

            @Override
            public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
                return fromUsersNum + "个好友，发来了" + messageNum + "条消息";
            }

            @Override
            public String onSetNotificationTitle(EMMessage arg0) {
                return null;
            }

            @Override
            public int onSetSmallIcon(EMMessage arg0) {
                return 0;
            }
        });
    }

    /**
     * 设置铃声开关
     */
    public void initVoiceSetting() {
        AudioManager audio;
        // Sets the device-wide ringer mode: normal when the is_message_voice preference reads
        // true, silent when it reads false.
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (SharedPreferencesManager.getInstance().getBoolean("is_message_voice")) {
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    /**
     * Order matters for the calls that follow. The preference store is started here before
     * initVoiceSetting, initLogin and the token request use it.
     */
    private void initUtils() {
        WLog.init();

        //TODO 如果发布到生产环境，可以关闭崩溃
        WQXCrashHandler crashHandler = WQXCrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.appStart(context);


        SharedPreferencesManager.appStart(context);

        //缓存图片
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        //注册网络状况广播
        ConnectionReciver connectionReciver = new ConnectionReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on the application context, so the receiver gets connectivity-change
        // broadcasts for as long as the process lives.
        registerReceiver(connectionReciver, filter);

        //注册消息监听
        MessageReceiver messageReceiver = new MessageReceiver();
        IntentFilter msgIntentFilter = new IntentFilter();
        msgIntentFilter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // Registered through LocalBroadcastManager, so only in-process local broadcasts with the
        // message-received action reach this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, msgIntentFilter);
    }

    /**
     * 全局事件监听
     */
    protected void initEventListener() {
        // Reacts to SDK events. A command message is turned into a toast through a broadcast, and
        // read and delivery acks set the matching flag on the message.
        eventListener = new EMEventListener() {
            private BroadcastReceiver broadCastReceiver = null;

            @Override
            public void onEvent(EMNotifierEvent event) {
                EMMessage message = null;
                if (event.getData() instanceof EMMessage) {
                    message = (EMMessage) event.getData();
                    EMLog.d(TAG, "receive the event : " + event.getEvent() + ",id : " + message.getMsgId());
                }

                // Only the three listed event types are handled. Any other event falls to default
                // and is ignored after logging.
                switch (event.getEvent()) {
                    case EventNewCMDMessage: {
                        EMLog.d(TAG, "收到透传消息");
                        //获取消息body
                        CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
                        final String action = cmdMsgBody.action;//获取自定义action

                        EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action, message.toString()));
                        final String str = "透传消息" + action;

                        //通过一个boradcastReceiver来实现toast 功能
                        IntentFilter cmdFilter = new IntentFilter("easemob.demo.cmd.toast");
                        // The toast receiver is registered lazily on the first command message and
                        // kept in the listener's field, so later messages reuse the same receiver
                        // instead of registering duplicates.
                        if (broadCastReceiver == null) {
                            broadCastReceiver = new BroadcastReceiver() {

                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    ToastHelper.showToast(context, intent.getStringExtra("cmd_value"));
                                }
                            };

                            //注册广播接收者
                            context.registerReceiver(broadCastReceiver, cmdFilter);
                        }
                        Intent broadcastIntent = new Intent("easemob.demo.cmd.toast");
                        broadcastIntent.putExtra("cmd_value", str);
                        // The receiver registered above catches this broadcast and shows
                        // cmd_value, which is the prefixed action text built above.
                        context.sendBroadcast(broadcastIntent, null);
                        break;
                    }
                    case EventReadAck:
                        message.setAcked(true);
                        //TODO 这里需要去刷新UI

                        break;
                    case EventDeliveryAck:
                        message.setDelivered(true);
                        //TODO 这里需要去刷新UI

                        break;
                    default:
                        break;
                }

            }
        };

        EMChatManager.getInstance().registerEventListener(eventListener);

        // Shows a toast for chat room changes the same way. The registered flag makes showToast
        // register its receiver only on the first event, and every event then sends its text in
        // the value extra.
        EMChatManager.getInstance().addChatRoomChangeListener(new EMChatRoomChangeListener() {

            private static final String ROOM_CHANGE_BROADCAST = "easemob.demo.chatroom.changeevent.toast";
            private final IntentFilter filter = new IntentFilter(ROOM_CHANGE_BROADCAST);
            private boolean registered = false;

            private void showToast(String value) {
                if (!registered) {
                    context.registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String value = intent.getStringExtra("value");
                            ToastHelper.showToast(context, value);
                        }
                    }, filter);
                    registered = true;
                }
                Intent broadcastIntent = new Intent(ROOM_CHANGE_BROADCAST);
                broadcastIntent.putExtra("value", value);
                context.sendBroadcast(broadcastIntent, null);
            }

            @Override
            public void onChatRoomDestroyed(String roomId, String roomName) {
                // 群组解散或被T出
                showToast(" room : " + roomId + " with room name : " + roomName + " was destroyed");
                WLog.i("info", "onChatRoomDestroyed=" + roomName);
            }

            @Override
            public void onMemberJoined(String roomId, String participant) {
                showToast("member : " + participant + " join the room : " + roomId);
                WLog.i("info", "onmemberjoined=" + participant);
            }

            @Override
            public void onMemberExited(String roomId, String roomName, String participant) {
                showToast("member : " + participant + " leave the room : " + roomId + " room name : " + roomName);
                WLog.i("info", "onMemberExited=" + participant);
            }

            @Override
            public void onMemberKicked(String roomId, String roomName, String participant) {
                showToast("member : " + participant + " was kicked from the room : " + roomId + " room name : " + roomName);
                WLog.i("info", "onMemberKicked=" + participant);
            }

        });
    }

    /**
     * JPush 设置别名的回调
     */
    private TagAliasCallback callBack = new TagAliasCallback() {

        @Override
        public void gotResult(int arg0, String arg1, Set<String> arg2) {
        }
    };

    /**
     * Sets the push alias to the current member id, then initializes push. The alias callback
     * ignores its result.
     */
    private void initJPush() {
        JPushInterface.setAlias(getApplicationContext(), AccountManager.getInstance().getMemberId(), callBack);
        JPushInterface.init(this);
    }

    @Override
    public void onTerminate() {
        WLog.d(TAG, "onTerminate");
        super.onTerminate();
        // Unbinds conn after the superclass terminates.
        unbindService(conn);
    }

    /**
     * Falls back to a lazy init from the base app context when the static context is still null.
     * It returns null if that context is null too.
     */
    public static Context getContext() {
        if (context == null) {
            init(BaseApplication.getAppContext());
        }
        return context;
    }

    /**
     * Null until onCreate has run.
     */
    public static Resources getRes() {
        return mResources;
    }

    /**
     * 全局事件监听器
     */
    protected EMEventListener eventListener = null;

    /**
     * MessageService
     */
    public static IMessageService iMessageService;

    /**
     * Holds the remote message service proxy in the static iMessageService while bound and clears
     * it on disconnect. sendMessage checks the field before every call.
     */
    public ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iMessageService = IMessageService.Stub.asInterface(service);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iMessageService = null;

        }
    };

    /**
     * Returns true only when the message is non-empty, the service is connected and the remote
     * call reports success. A RemoteException is printed and yields false.
     */
    public boolean sendMessage(String message) {
        boolean isSend = false;
        try {
            if (message != null && !message.equals("") && iMessageService != null) {
                isSend = iMessageService.sendMessage(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSend;
    }

    /**
     * 请求access_token网络请求
     */
    private void getAccessTokenRequest() {
        // Fetches an access token once per onCreate and stores it when result_code equals "1". A
        // failure is only logged and not retried.
        AccountApi.getIntance().auth(new ResponseCallBack<Auth>() {
            @Override
            public void onResponseSuccess(Auth pEntity) {
                if (pEntity.result_code.equals("1")) {
                    SharedPreferencesManager.getInstance().setString("access_token", pEntity.result_data.access_token);
                }
            }

            @Override
            public void onResponseFail(VolleyError pError) {
                WLog.e(TAG, pError.toString());
            }
        });
    }
}
