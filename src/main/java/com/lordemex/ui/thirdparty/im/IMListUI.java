package com.lordemex.ui.thirdparty.im;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;

/**
 * Conversation-list UI advice bound to CONVERSATION_FRAGMENT_UI_POINTCUT in IMControl.iniOpenIM;
 * the list keeps the IM kit's own look.
 */
public class IMListUI extends IMConversationListUI {

    public IMListUI(Pointcut pointcut) {
        super(pointcut);
    }
}
