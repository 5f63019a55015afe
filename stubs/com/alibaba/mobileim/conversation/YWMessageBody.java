// Stand-in for the OpenIM (Alibaba mobileim) SDK's YWMessageBody (not served by any registry).
package com.alibaba.mobileim.conversation;

public class YWMessageBody {
    private final String content;

    public YWMessageBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
