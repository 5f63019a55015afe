package com.lordemex.ui.thirdparty.im;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.tcms.env.YWEnvType;
import com.alibaba.wxlib.util.SysUtil;
import com.lordemex.ui.activity.mine.HomePageV2Act;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Message;
import com.lordemex.ui.bean.entity.NMsg;
import com.lordemex.ui.utils.MD5;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide holder of the IM kit, its listeners and the login flow; reach it through
 * getInstance().
 */
public class IMControl {
    private static IMControl instance = new IMControl();
    private final String TAG = "[IMControl]";

    private YWIMCore imCore;
    /** Cores that already have this class's listeners. */
    private final Set<YWIMCore> listenedCores = new HashSet<>();

    /**
     * Set true only by login onSuccess; set false on login error or disconnect.
     */
    public boolean isLoginIm;

    public interface ReLoginListener {
        void onReConnected();
    }

    public static IMControl getInstance() {
        return instance;
    }

    // 默认使用online(正式)环境
    public static YWEnvType sEnvType = YWEnvType.ONLINE;
    public static String IM_APP_KEY = "YOUR_IM_APP_KEY";

    private Application mApp;

    public IMControl() {

    }

    /**
     * Nothing runs in the TCMS service process. YWAPI.init runs only in the main process, but the
     * advice classes are bound in every other process as well.
     */
    public void iniOpenIM(Application application) {
        mApp = application;
        XLog.d(TAG, "iniOpenIM");
        // SysUtil needs the application before the process checks below can answer.
        SysUtil.setApplication(App.getsInstance());

        if (!SysUtil.isTCMSServiceProcess(App.getsInstance())) {
            if (SysUtil.isMainProcess()) {
                YWAPI.init(mApp, IM_APP_KEY);
            } else {
                XLog.e(TAG, "init IMKit fail");
            }
            AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, IMListUI.class);
            AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, IMDetailsUI.class);
            AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, IMNotificationUI.class);
            AdviceBinder.bindAdvice(PointCutEnum.CONTACTS_UI_POINTCUT, IMFriendUI.class);
            AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, IMChattingPage.class);
            XLog.d(TAG, "init IMKit success");
        }
    }


    /**
     * Called from loginIM on every login. Each call replaces imCore; a core gets its listeners
     * once, so logging in again does not deliver each message twice.
     */
    public void initListener() {
        if (getIMKit() == null) {
            XLog.d(TAG, "getIMKit() is null");
            return;
        }

        imCore = getIMKit().getIMCore();
        if (!listenedCores.add(imCore)) {
            return;
        }

        // 监听p2p消息
        imCore.getConversationService().addP2PPushListener(new IYWP2PPushListener() {
            @Override
            public void onPushMessage(IYWContact iywContact, YWMessage ywMessage) {
                // A null content skips both parsers below.
                String content = ywMessage.getMessageBody().getContent();
                if (content != null) {
                    XLog.d(TAG, "YWMessage:" + App.getsInstance().getGson().toJson(ywMessage));
                    Intent intent = new Intent();
                    // The same content is tried as Message and as NMsg. Each parse has its own
                    // catch, so a failure in one does not stop the other.
                    try {
                        XLog.d(TAG, "content:" + content);
                        Message messager = Message.fromJson(content, Message.class);
                        XLog.d(TAG, "send   :    " + messager.mod + "_" + messager.ac);
                        if (messager.mod != null && messager.ac != null) {
                            // The action is "<package>.<mod>_<ac>", e.g. package
                            // "com.lordemex.ui", mod "sns", ac "chat" gives
                            // "com.lordemex.ui.sns_chat". It is sent only when both mod and ac are
                            // non-null.
                            intent.setAction(App.getsInstance().getPackageName() + "." + messager.mod + "_" + messager.ac);
                            intent.putExtra("message", messager);
                            App.getsInstance().sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        XLog.d(TAG, "content:" + content);
                        NMsg messager = NMsg.fromJson(content, NMsg.class);
                        WQXNotification.getInstance().showDef(messager);
                    } catch (Exception e) {
                    }
                }
            }
        });

        imCore.getConversationService().addTotalUnreadChangeListener(new IYWConversationUnreadChangeListener() {
            @Override
            public void onUnreadChange() {
                int totalUnreadCount = imCore.getConversationService().getAllUnreadCount();
                XLog.d(TAG, "totalUnreadCount:" + totalUnreadCount);
                Intent intent = new Intent();
                // This is a fixed action, not built from the package name like push broadcasts.
                // Receivers read the count as a string from message.content.
                intent.setAction("com.lordemex.ui.sns_unread_count_action");
                Message message = new Message();
                message.mod = "sns";
                message.ac = "unreadCount";
                message.content = String.valueOf(totalUnreadCount);
                intent.putExtra("message", message);
                App.getsInstance().sendBroadcast(intent);
            }
        });

        //重写重连和掉线接口
        imCore.addConnectionListener(new IYWConnectionListener() {
            @Override
            public void onDisconnect(int arg0, String arg1) {
                XLog.d(TAG, "掉线");
                // Reconnecting does not set isLoginIm back to true or call reLoginListener; only
                // login onSuccess does.
                isLoginIm = false;
            }

            @Override
            public void onReConnecting() {
                XLog.d(TAG, "正在重登");
            }

            @Override
            public void onReConnected() {
                XLog.d(TAG, "重登成功");
            }
        });
        XLog.d(TAG, "init imCore success");
    }

    // 统一显示消息列表
    public void openMsgList(Context context) {
        if (getIMKit() != null) {
            Intent intent = getIMKit().getConversationActivityIntent();
            context.startActivity(intent);
        }
    }

    /**
     * Behaviour depends on state. With no kit it starts a login and opens no chat. On success it
     * opens the chat. On disconnect or idle it logs in and opens the chat from a one-shot
     * listener. While logging in it only shows a toast.
     */
    public void gotoChat(final Context context, final String uid) {
        XLog.d(TAG, "gotoChat : " + uid);
        if (getInstance().getIMKit() == null) {
            getInstance().loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("YOUR_IM_PASSWORD"));
            XLog.e(TAG, "IMControl.getInstance().getIMKit() == null");
        } else if (getInstance().getIMKit().getIMCore() == null) {
            XLog.e(TAG, "IMControl.getInstance().getIMKit().getIMCore() == null");
        } else {
            XLog.d(TAG, getInstance().getIMKit().getIMCore().getLoginState());
            if (getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.success) {
                Intent intent = getIMKit().getChattingActivityIntent(uid, IM_APP_KEY);
                context.startActivity(intent);
            } else if (getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.disconnect
                    || getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.idle) {
                getInstance().loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("YOUR_IM_PASSWORD"));
                getInstance().setReLoginListener(new IMControl.ReLoginListener() {
                    @Override
                    public void onReConnected() {
                        // context is cast to Activity, so callers of gotoChat must pass an
                        // Activity.
                        if (!((Activity) context).isFinishing()) {
                            Intent intent = null;
                            intent = getIMKit().getChattingActivityIntent(uid, IMControl.IM_APP_KEY);
                            context.startActivity(intent);
                        }
                        // Clearing the listener makes it fire for one login only.
                        IMControl.getInstance().setReLoginListener(null);
                    }
                });
            } else if (getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.logining) {
                UIUtils.toastShort("通信短线，正在为你连线");
            }
        }
    }

    // 统一聊天详情页
    public void gotoChatCustomService(Context context) {
        if (getIMKit() != null) {
            // Opens the chat with the fixed "support_account" id.
            Intent intent = getIMKit().getChattingActivityIntent("support_account", IM_APP_KEY);
            context.startActivity(intent);
        }
    }


    /**
     * Does nothing when no kit was created; the logout result is only logged.
     */
    public void logoutIM() {
        if (mIMKit != null) {
            IYWLoginService loginService = mIMKit.getLoginService();
            loginService.logout(new IWxCallback() {

                @Override
                public void onSuccess(Object... arg0) {
                    XLog.d(TAG, "logoutIM");
                }

                @Override
                public void onProgress(int arg0) {
                }

                @Override
                public void onError(int errCode, String description) {
                    //errCode为错误码,description是错误的具体描述信息
                    XLog.e(errCode + "--" + description);
                }
            });
        }
    }


    // 登陆IM
    public void loginIM(String userId, String password) {
        XLog.d(TAG, "userId:" + userId);
        // The kit is keyed by App userid, not by the userId argument used in the login param
        // below.
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(App.getsInstance().userid, IM_APP_KEY);
        YWAPI.enableSDKLogOutput(false);
        // This must follow kit creation, because initListener reads the core from getIMKit().
        initListener();
        IYWLoginService loginService = mIMKit.getLoginService();
        YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
        loginService.login(loginParam, new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                isLoginIm = true;
                XLog.d(TAG, "isLoginIm === " + isLoginIm);
                // A pending gotoChat continuation runs before the contact callback is set.
                if (reLoginListener != null) {
                    reLoginListener.onReConnected();
                }
                //获取联系人服务
                IYWContactService contactService = getIMKit().getContactService();
                //设置联系人点击接口回调
                contactService.setContactHeadClickCallback(new IYWContactHeadClickCallback() {

                    @Override
                    public Intent onShowProfileActivity(String userId, String appKey) {
                        XLog.d(TAG, "IYWContactHeadClickCallback:" + userId);
                        // Tapping a contact head opens HomePageV2Act with the id in
                        // "EXTRA_USER_ID".
                        Intent intent = new Intent(mApp, HomePageV2Act.class);
                        intent.putExtra("EXTRA_USER_ID", userId);
                        return intent;
                    }

                    @Override
                    public Intent onDisposeProfileHeadClick(Context arg0, String arg1, String arg2) {
                        return null;
                    }
                });
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int errCode, String description) {
                isLoginIm = false;
                //如果登录失败，errCode为错误码,description是错误的具体描述信息
                XLog.e(TAG, errCode + "--" + description);
            }
        });
    }

    private ReLoginListener reLoginListener;

    public void setReLoginListener(ReLoginListener reLoginListener) {
        this.reLoginListener = reLoginListener;
    }

    /**
     * Static, so every IMControl shares one kit; loginIM overwrites it on each login.
     */
    private static YWIMKit mIMKit = null;

    /**
     * Returns the cached kit, or asks YWAPI for one. Only a non-null result is cached; null is
     * returned when YWAPI has none.
     */
    public YWIMKit getIMKit() {
        if (IMControl.mIMKit != null) {
            return IMControl.mIMKit;
        }
        IMControl.mIMKit = (YWIMKit) YWAPI.getIMKitInstance(App.getsInstance().userid, IM_APP_KEY);
        if (IMControl.mIMKit != null) {
            return IMControl.mIMKit;
        }
        return null;
    }

}
