// Stand-in for the OpenIM (Alibaba mobileim) SDK's IYWContact (not served by any registry).
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();

    String getAppKey();

    String getShowName();

    String getAvatarPath();
}
