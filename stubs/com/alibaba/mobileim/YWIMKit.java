// Stand-in for the OpenIM (Alibaba mobileim) SDK's YWIMKit (not served by any registry): one user's
// IM kit; the chat screens it opens are the stand-in's own (in com.alibaba.mobileim).
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.YWContact;
import com.alibaba.mobileim.conversation.IYWConversationService;

/**
 * Keeps one user's IM core and an in-memory contact service. getChattingActivityIntent ignores its
 * appKey argument in this stub, unlike OpenIM, where the app key picks the contact's app.
 */
public class YWIMKit {
    private final String userId;
    private final String appKey;
    private final YWIMCore imCore;
    IYWContactHeadClickCallback headClickCallback;

    private final IYWContactService contactService = new IYWContactService() {
        @Override
        public void setContactHeadClickCallback(IYWContactHeadClickCallback callback) {
            headClickCallback = callback;
        }

        @Override
        public IYWContact getContactProfileInfo(String userId, String appKey) {
            return new YWContact(userId, appKey);
        }
    };

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
        this.imCore = new YWIMCore(userId, appKey);
    }

    public YWIMCore getIMCore() {
        return imCore;
    }

    public IYWLoginService getLoginService() {
        return imCore.loginService;
    }

    public IYWContactService getContactService() {
        return contactService;
    }

    public IYWConversationService getConversationService() {
        return imCore.getConversationService();
    }

    public Intent getConversationActivityIntent() {
        return new Intent(YWAPI.application, ConversationListActivity.class)
                .putExtra(ChattingActivity.EXTRA_OWNER, userId);
    }

    public Intent getChattingActivityIntent(String peerUserId, String appKey) {
        return new Intent(YWAPI.application, ChattingActivity.class)
                .putExtra(ChattingActivity.EXTRA_OWNER, userId)
                .putExtra(ChattingActivity.EXTRA_PEER, peerUserId);
    }
}
