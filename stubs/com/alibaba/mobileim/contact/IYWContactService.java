// Stand-in for the OpenIM (Alibaba mobileim) SDK's IYWContactService (not served by any registry).
package com.alibaba.mobileim.contact;

public interface IYWContactService {
    void setContactHeadClickCallback(IYWContactHeadClickCallback callback);

    IYWContact getContactProfileInfo(String userId, String appKey);
}
