// Stand-in for the OpenIM (Alibaba mobileim) SDK's contact (not served by any registry): there is
// no profile service, so a contact shows its user id as its name and has no avatar.
package com.alibaba.mobileim.contact;

public class YWContact implements IYWContact {
    private final String userId;
    private final String appKey;

    public YWContact(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getShowName() {
        return userId;
    }

    @Override
    public String getAvatarPath() {
        return "";
    }
}
