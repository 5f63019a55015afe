// Stand-in for the EaseMob demo helper library's HXSDKModel (never published as an artifact): no
// notifications are shown here, so the settings are not kept.
package com.easemob.applib.model;

public class HXSDKModel {
    public void setSettingMsgNotification(boolean enable) {
    }

    public void setSettingMsgSound(boolean enable) {
    }

    public void setSettingMsgVibrate(boolean enable) {
    }
}
