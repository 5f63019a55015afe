// Stand-in for the EaseMob chat SDK 2.x's EMConversation (not served by any registry): a chat's
// messages, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation() {
    }

    /** Adds the message unless it is there already (same id). */
    public synchronized void addMessage(EMMessage message) {
        for (EMMessage m : messages) {
            if (m.getMsgId().equals(message.getMsgId())) return;
        }
        messages.add(message);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getMessage(int position) {
        return messages.get(position);
    }
}
