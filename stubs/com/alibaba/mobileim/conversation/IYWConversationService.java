// Stand-in for the OpenIM (Alibaba mobileim) SDK's IYWConversationService (not served by any
// registry).
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWP2PPushListener;

import java.util.List;

public interface IYWConversationService {
    void addP2PPushListener(IYWP2PPushListener listener);

    void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    void addConversationListener(IYWConversationListener listener);

    int getAllUnreadCount();

    List<YWConversation> getConversationList();
}
