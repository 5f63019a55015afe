// Stand-in for the OpenIM (Alibaba mobileim) SDK's YWMessage (not served by any registry): a text
// message.
package com.alibaba.mobileim.conversation;

public class YWMessage {
    private final String authorUserId;
    private final long time;
    private final YWMessageBody body;

    public YWMessage(String authorUserId, String content) {
        this.authorUserId = authorUserId;
        this.time = System.currentTimeMillis();
        this.body = new YWMessageBody(content);
    }

    public String getAuthorUserId() {
        return authorUserId;
    }

    public long getTimeInMillisecond() {
        return time;
    }

    public YWMessageBody getMessageBody() {
        return body;
    }
}
