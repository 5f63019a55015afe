// Stand-in for the Umeng push SDK's PushAgent (not served in a usable form): no push channel.
// register answers a fixed device token (on the main looper); tags and aliases succeed. A test
// delivers a push message with deliver(UMessage), which hands it to the registered message handler
// as the SDK would.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

public class PushAgent {
    public static final String DEVICE_TOKEN = "stub-device-token";
    private static PushAgent instance;
    private final Context context;
    private final TagManager tagManager = new TagManager();
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    /** Answers the device token on the main looper, as the SDK does once registered. */
    public void register(final IUmengRegisterCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(DEVICE_TOKEN);
            }
        });
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        if (callBack != null) callBack.onMessage(alias != null && alias.length() > 0, "");
    }

    /** Test hook: a push message arrives (as the push server would send it). */
    public void deliver(UMessage message) {
        if (messageHandler != null) messageHandler.getNotification(context, message);
    }
}
