// Stand-in for the OpenIM (Alibaba mobileim) SDK's IYWConversationListener (not served by any
// registry).
package com.alibaba.mobileim.conversation;

public interface IYWConversationListener {
    void onItemUpdated();
}
