// Stand-in for the OpenIM (Alibaba mobileim) SDK's IMChattingPageUI advice base class (not served
// by any registry).
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class IMChattingPageUI {
    public IMChattingPageUI(Pointcut pointcut) {
    }
}
