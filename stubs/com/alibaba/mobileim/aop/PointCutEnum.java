// Stand-in for the OpenIM (Alibaba mobileim) SDK's PointCutEnum (not served by any registry).
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    CONVERSATION_FRAGMENT_UI_POINTCUT, CHATTING_FRAGMENT_UI_POINTCUT, NOTIFICATION_POINTCUT,
    CONTACTS_UI_POINTCUT, CHATTING_FRAGMENT_OPERATION_POINTCUT
}
