// Stand-in for the OpenIM (Alibaba mobileim) SDK's YWConversationBody (not served by any registry).
package com.alibaba.mobileim.conversation;

public class YWConversationBody {
}
