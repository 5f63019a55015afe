// Stand-in for the EaseMob demo helper library's HXSDKHelper (never published as an artifact): the
// one helper instance (the subclass created first), the chat id and password, login state.
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

public class HXSDKHelper {
    private static HXSDKHelper me;
    private final HXSDKModel model = new HXSDKModel();
    private String hxId;
    private String password;

    public HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    public HXSDKModel getModel() {
        return model;
    }

    public synchronized boolean onInit(Context context) {
        EMChat.getInstance().init(context);
        return true;
    }

    public String getHXId() {
        return hxId;
    }

    public String getPassword() {
        return password;
    }

    public void setHXId(String hxId) {
        this.hxId = hxId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        password = null;
        EMChatManager.getInstance().logout();
        if (callback != null) callback.onSuccess();
    }

    public boolean isLogined() {
        return EMChatManager.getInstance().isConnected();
    }
}
