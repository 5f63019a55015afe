// Stand-in for the EaseMob chat SDK 2.x's EMMessage (not served by any registry).
package com.easemob.chat;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Message ids come from one shared counter seeded with the clock at class load. getChatType always
 * gives Chat in this stub, unlike EaseMob, which returns the type set on the message.
 */
public class EMMessage {
    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }

    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    public Direct direct;
    private final Type type;
    private final String msgId = String.valueOf(ids.incrementAndGet());
    private final long msgTime = System.currentTimeMillis();
    private String from;
    private String to;
    private MessageBody body;
    private boolean acked;
    private boolean delivered;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    static EMMessage createReceiveMessage(Type type, String from, String to) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.from = from;
        message.to = to;
        return message;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public ChatType getChatType() {
        return ChatType.Chat;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }
}
