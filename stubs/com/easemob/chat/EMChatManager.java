// Stand-in for the EaseMob chat SDK 2.x's EMChatManager (not served by any registry). No chat
// server: login succeeds for any non-empty user name (answered on the main looper); conversations
// live in memory for the life of the process, one per peer. receiveMessage is the hook a test
// (standing in for the server) calls to deliver an incoming text message: it joins its conversation
// and goes to the event listeners.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new HashMap<>();
    private EMChatOptions chatOptions = new EMChatOptions();
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void setChatOptions(EMChatOptions options) {
        this.chatOptions = options;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    String getCurrentUser() {
        return currentUser;
    }

    public void login(final String userName, String password, final EMCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userName == null || userName.isEmpty()) {
                    if (callBack != null) callBack.onError(-1, "user name is empty");
                } else {
                    currentUser = userName;
                    if (callBack != null) callBack.onSuccess();
                }
            }
        });
    }

    public void logout() {
        currentUser = null;
    }

    public void loadAllConversations() {
    }

    public boolean updateCurrentUserNick(String nick) {
        return true;
    }

    public synchronized EMConversation getConversation(String userName) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    public EMConversation getConversationByType(String userName, EMConversation.EMConversationType type) {
        return getConversation(userName);
    }

    /** Saves the message into its conversation (the peer: the receipt of a sent message, else the sender). */
    public void importMessage(EMMessage message, boolean unread) {
        getConversation(message.direct == EMMessage.Direct.SEND ? message.getTo() : message.getFrom()).addMessage(message);
    }

    public synchronized void registerEventListener(EMEventListener listener) {
        listeners.put(listener, null);
    }

    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        listeners.put(listener, Arrays.asList(events));
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
    }

    /** Hook: the server delivers a text message from fromUser to the logged-in user. */
    public EMMessage receiveMessage(String fromUser, String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT, fromUser, currentUser);
        message.addBody(new TextMessageBody(text));
        getConversation(fromUser).addMessage(message);
        EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
        List<EMEventListener> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet()) {
                if (e.getValue() == null || e.getValue().contains(event.getEvent())) targets.add(e.getKey());
            }
        }
        for (EMEventListener l : targets) l.onEvent(event);
        return message;
    }
}
