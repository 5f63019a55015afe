/*
 * Supplies a fixed application name for chat notifications through the overridden getAppName.
 */
package com.lordemex.ui.thirdparty.im;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;

public class IMNotificationUI extends IMNotification {



    public IMNotificationUI(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public String getAppName() {
        return "示例应用";
    }
}
