// Stand-in for the OpenIM (Alibaba mobileim) SDK's YWConversation (not served by any registry): a
// peer-to-peer conversation kept in memory.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.YWContact;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {
    private final YWP2PConversationBody body;
    private final List<YWMessage> messages = new ArrayList<>();
    int unreadCount;

    YWConversation(String peerUserId, String appKey) {
        body = new YWP2PConversationBody(new YWContact(peerUserId, appKey));
    }

    public YWConversationBody getConversationBody() {
        return body;
    }

    public List<YWMessage> getMessages() {
        return messages;
    }

    public String getLatestContent() {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessageBody().getContent();
    }

    public long getLatestTimeInMillisecond() {
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getTimeInMillisecond();
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
