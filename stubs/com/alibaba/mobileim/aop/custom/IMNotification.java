// Stand-in for the OpenIM (Alibaba mobileim) SDK's IMNotification advice base class (not served by
// any registry).
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class IMNotification {
    public IMNotification(Pointcut pointcut) {
    }

    public String getAppName() {
        return null;
    }
}
