// Stand-in for the OpenIM (Alibaba mobileim) SDK's aop Pointcut (not served by any registry): a
// type only.
package com.alibaba.mobileim.aop;

public class Pointcut {
}
