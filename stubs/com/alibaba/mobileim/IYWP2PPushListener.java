// Stand-in for the OpenIM (Alibaba mobileim) SDK's IYWP2PPushListener (not served by any registry).
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

public interface IYWP2PPushListener {
    void onPushMessage(IYWContact contact, YWMessage message);
}
