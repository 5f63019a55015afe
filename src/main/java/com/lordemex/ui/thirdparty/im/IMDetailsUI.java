package com.lordemex.ui.thirdparty.im;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;

/**
 * Chatting-page UI advice bound to CHATTING_FRAGMENT_UI_POINTCUT in IMControl.iniOpenIM; the page
 * keeps the IM kit's own look.
 */
public class IMDetailsUI extends IMChattingPageUI {

    public IMDetailsUI(Pointcut pointcut) {
        super(pointcut);
    }
}
