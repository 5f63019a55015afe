// Stand-in for the OpenIM (Alibaba mobileim) SDK's IYWConversationUnreadChangeListener (not served
// by any registry).
package com.alibaba.mobileim.conversation;

public interface IYWConversationUnreadChangeListener {
    void onUnreadChange();
}
