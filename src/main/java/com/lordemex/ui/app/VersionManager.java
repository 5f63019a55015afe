/*
 * A thin static facade. initVersion and getVersionCode delegate to the VersionManagerV2 singleton,
 * and showDiss zeroes the stored close time. dialog is a plain static field that any page may
 * overwrite or read.
 */
package com.lordemex.ui.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.lordemex.ui.bean.entity.VersionInfo;
import com.lordemex.ui.utils.PreferencesUtil;

/**
 * 版本检查入口，升级弹窗由 VersionManagerV2 完成。
 * <p> dialog：各页面共用的一个弹窗（BaseFragment.setDialog 也放在这里）
 */
public class VersionManager {

    public static Dialog dialog;

    public static void initVersion(Activity activity, VersionInfo info) {
        VersionManagerV2.getManager().initVersion(activity, info);
    }

    public static int getVersionCode(Context context) {
        return VersionManagerV2.getManager().getVersionCode(context);
    }

    /**
     * 清除“以后再说”的延时（VersionManagerV2.CLOSE_DIALOG_TIME），
     * 之后的 initVersion 即使刚关闭过升级弹窗也会再次弹出（用户主动检查更新时用）
     */
    public static void showDiss() {
        PreferencesUtil.putLong(VersionManagerV2.CLOSE_DIALOG_TIME, 0);
    }
}
