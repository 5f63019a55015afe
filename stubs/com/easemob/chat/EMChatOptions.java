// Stand-in for the EaseMob chat SDK 2.x's EMChatOptions (not served by any registry): no
// notifications here, so it keeps nothing.
package com.easemob.chat;

public class EMChatOptions {
    public void setNotifyText(OnMessageNotifyListener listener) {
    }

    public void setNotificationEnable(boolean enable) {
    }

    public void setNoticeBySound(boolean sound) {
    }

    public void setNoticedByVibrate(boolean vibrate) {
    }
}
