// Stand-in for the OpenIM (Alibaba mobileim) SDK's conversation service (not served by any
// registry): one user's conversations and messages, kept in memory for the life of the process.
// Sending and receiving add the message to the conversation and fire the listeners; received
// messages count as unread until the chat is read.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.contact.YWContact;

import java.util.ArrayList;
import java.util.List;

public class YWConversationManager implements IYWConversationService {
    private final String userId;
    private final String appKey;
    private final List<YWConversation> conversations = new ArrayList<>();
    private final List<IYWP2PPushListener> pushListeners = new ArrayList<>();
    private final List<IYWConversationUnreadChangeListener> unreadListeners = new ArrayList<>();
    private final List<IYWConversationListener> conversationListeners = new ArrayList<>();

    public YWConversationManager(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    @Override
    public void addP2PPushListener(IYWP2PPushListener listener) {
        pushListeners.add(listener);
    }

    @Override
    public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
        unreadListeners.add(listener);
    }

    @Override
    public void addConversationListener(IYWConversationListener listener) {
        conversationListeners.add(listener);
    }

    @Override
    public int getAllUnreadCount() {
        int count = 0;
        for (YWConversation c : conversations) count += c.unreadCount;
        return count;
    }

    /** The conversations, the latest-active first. */
    @Override
    public List<YWConversation> getConversationList() {
        return new ArrayList<>(conversations);
    }

    public YWConversation getConversation(String peerUserId) {
        for (YWConversation c : conversations) {
            if (((YWP2PConversationBody) c.getConversationBody()).getContact().getUserId().equals(peerUserId)) return c;
        }
        YWConversation c = new YWConversation(peerUserId, appKey);
        conversations.add(0, c);
        return c;
    }

    /** The user sends a text message to peerUserId. */
    public YWMessage send(String peerUserId, String content) {
        YWMessage message = new YWMessage(userId, content);
        add(getConversation(peerUserId), message);
        return message;
    }

    /** A chat message from fromUserId arrives (unread). */
    public YWMessage receive(String fromUserId, String content) {
        YWConversation c = getConversation(fromUserId);
        YWMessage message = new YWMessage(fromUserId, content);
        c.unreadCount++;
        add(c, message);
        fireUnread();
        return message;
    }

    /** A peer-to-peer custom push from fromUserId arrives; it goes to the push listeners only. */
    public void push(String fromUserId, String content) {
        YWMessage message = new YWMessage(fromUserId, content);
        for (IYWP2PPushListener l : new ArrayList<>(pushListeners)) l.onPushMessage(new YWContact(fromUserId, appKey), message);
    }

    /** The chat with peerUserId was read. */
    public void markRead(String peerUserId) {
        YWConversation c = getConversation(peerUserId);
        if (c.unreadCount == 0) return;
        c.unreadCount = 0;
        fireUpdated();
        fireUnread();
    }

    private void add(YWConversation c, YWMessage message) {
        c.getMessages().add(message);
        conversations.remove(c);
        conversations.add(0, c);
        fireUpdated();
    }

    private void fireUpdated() {
        for (IYWConversationListener l : new ArrayList<>(conversationListeners)) l.onItemUpdated();
    }

    private void fireUnread() {
        for (IYWConversationUnreadChangeListener l : new ArrayList<>(unreadListeners)) l.onUnreadChange();
    }
}
