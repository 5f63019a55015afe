// Stand-in for the OpenIM (Alibaba mobileim) SDK's YWEnvType (not served by any registry).
package com.alibaba.tcms.env;

public enum YWEnvType {
    ONLINE, TEST
}
