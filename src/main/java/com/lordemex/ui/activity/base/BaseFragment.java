/*
 * Base fragment that gives subclasses an empty click handler and a helper that builds a
 * full-screen animated dialog from a layout and stores it in the shared VersionManager.dialog
 * field.
 */
package com.lordemex.ui.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lordemex.ui.R;
import com.lordemex.ui.app.VersionManager;

/**
 * Fragment 基类。子类自己 inflate 布局（onCreateView），在 onActivityCreated 里加载数据。
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

    /**
     * 以 layoutId 为内容新建共用弹窗 VersionManager.dialog 并返回（未 show）
     */
    public Dialog setDialog(int layoutId, Context context) {
        // Overwrites the shared static field, so a dialog built earlier is no longer referenced
        // there.
        VersionManager.dialog = new Dialog(context, R.style.DialogFullScreenZoomAnim);
        VersionManager.dialog.setContentView(layoutId);
        return VersionManager.dialog;
    }
}
