// Stand-in for the OpenIM (Alibaba mobileim) SDK's YWIMCore (not served by any registry): the login
// state and the user's conversation service. There is no server: login succeeds for any non-empty
// user id, reported on the main looper as the SDK does; logout goes back to idle.
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.List;

public class YWIMCore {
    private final YWConversationManager conversationService;
    private final List<IYWConnectionListener> connectionListeners = new ArrayList<>();
    private YWLoginState loginState = YWLoginState.idle;

    final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(final YWLoginParam param, final IWxCallback callback) {
            loginState = YWLoginState.logining;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String userId = param == null ? null : param.getUserId();
                    if (userId == null || userId.isEmpty()) {
                        loginState = YWLoginState.fail;
                        if (callback != null) callback.onError(1, "empty user id");
                    } else {
                        loginState = YWLoginState.success;
                        if (callback != null) callback.onSuccess();
                    }
                }
            });
        }

        @Override
        public void logout(IWxCallback callback) {
            loginState = YWLoginState.idle;
            if (callback != null) callback.onSuccess();
        }
    };

    YWIMCore(String userId, String appKey) {
        conversationService = new YWConversationManager(userId, appKey);
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public YWLoginState getLoginState() {
        return loginState;
    }
}
