/*
 * Builds the loading and alert views in code and shows them in bare Dialogs made by newDialog.
 * newDialog removes the title, makes the window transparent so the rounded background shows, and
 * clears the matching static field on any dismiss. Each show call first dismisses the dialog it
 * replaces, so at most one loading dialog and one alert are referenced at a time. Alert buttons
 * either run the caller's listener or close the alert themselves.
 */
package com.lordemex.ui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordemex.ui.app.App;

/**
 * 界面公共方法：toast、加载框、提示框、软键盘。
 * 加载框和提示框各只保留一个（静态字段），dismiss* 关闭的就是当前这一个。
 */
public final class UIUtils {

    /**
     * A held Dialog keeps its Activity context reachable, which is why these fields are cleared
     * both by dismiss* and by newDialog's dismiss listener.
     */
    private static Dialog loadingDialog;
    private static Dialog alertDialog;

    private UIUtils() {
    }

    /**
     * 空消息不提示（服务器 msg 为 "" 时保持安静）
     */
    public static void toastShort(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(App.getsInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 记录屏幕宽高到 App
     */
    public static void initWidowSize() {
        // Stores raw pixel sizes; alert reads the width back for its minimum width, so the alert's
        // width depends on this having run first.
        DisplayMetrics dm = App.getsInstance().getResources().getDisplayMetrics();
        App.getsInstance().setScreenWidth(dm.widthPixels);
        App.getsInstance().setScreenHeight(dm.heightPixels);
    }

    //**************加载框****************
    public static void showLoadingDialog(Context context) {
        // Showing a dialog on a finishing Activity's window can throw, so nothing is shown;
        // non-Activity contexts skip this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Dismissing first means the old dialog is never orphaned while still showing.
        dismissLoadingDialog();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int p = SizeUtils.dip2px(20);
        layout.setPadding(p, p, p, p);
        // #99000000 is black at 0x99/0xFF, about 60% opacity.
        layout.setBackground(roundBg(Color.parseColor("#99000000")));
        layout.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText("加载中...");
        tv.setTextColor(Color.WHITE);
        tv.setPadding(0, SizeUtils.dip2px(8), 0, 0);
        layout.addView(tv);

        loadingDialog = newDialog(context, layout);
        // Touching outside doesn't close it, but the back key still can, and newDialog's listener
        // then clears loadingDialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    //**************提示框****************

    /**
     * 左边按钮为“取消”（点击关闭），右边按钮为 right
     */
    public static void alert(Context context, String title, String msg, String right, View.OnClickListener rightListener) {
        alert(context, title, msg, "取消", right, null, rightListener);
    }

    /**
     * title、msg、按钮文字为 null 时不显示该项；按钮监听为 null 时点击只关闭提示框，
     * 有监听时由监听自己调用 dismissAlertDialog()。
     */
    public static void alert(Context context, String title, String msg, String left, String right,
                             View.OnClickListener leftListener, View.OnClickListener rightListener) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismissAlertDialog();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackground(roundBg(Color.WHITE));
        // At least three quarters of the stored screen width, e.g. 1080 px gives 810 px.
        layout.setMinimumWidth(App.getsInstance().getScreenWidth() * 3 / 4);
        int p = SizeUtils.dip2px(20);

        if (title != null) {
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTextSize(17);
            titleTv.setTypeface(Typeface.DEFAULT_BOLD);
            titleTv.setTextColor(Color.parseColor("#333333"));
            titleTv.setGravity(Gravity.CENTER);
            // When a message follows, the title drops its bottom padding and the message gets a
            // 10dp top gap; without a title the message gets the full 20dp.
            titleTv.setPadding(p, p, p, msg != null ? 0 : p);
            layout.addView(titleTv);
        }
        if (msg != null) {
            TextView msgTv = new TextView(context);
            msgTv.setText(msg);
            msgTv.setTextSize(15);
            msgTv.setTextColor(Color.parseColor("#666666"));
            msgTv.setGravity(Gravity.CENTER);
            msgTv.setPadding(p, SizeUtils.dip2px(title != null ? 10 : 20), p, p);
            layout.addView(msgTv);
        }

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(btnLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dip2px(45)));
        if (left != null) {
            btnLayout.addView(alertButton(context, left, "#666666", leftListener), btnParams());
        }
        // The vertical divider appears only between two buttons; a single button spans the whole
        // row.
        if (left != null && right != null) {
            View vLine = new View(context);
            vLine.setBackgroundColor(Color.parseColor("#E5E5E5"));
            btnLayout.addView(vLine, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (right != null) {
            btnLayout.addView(alertButton(context, right, "#4990E2", rightListener), btnParams());
        }

        alertDialog = newDialog(context, layout);
        alertDialog.show();
    }

    public static void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    /**
     * Wrapping the listener means a null listener still gives a working button, one that closes
     * the current alert.
     */
    private static TextView alertButton(Context context, String text, String color, final View.OnClickListener listener) {
        TextView btn = new TextView(context);
        btn.setText(text);
        btn.setTextSize(16);
        btn.setTextColor(Color.parseColor(color));
        btn.setGravity(Gravity.CENTER);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismissAlertDialog();
                }
            }
        });
        return btn;
    }

    private static LinearLayout.LayoutParams btnParams() {
        // Zero width with weight 1 splits the row equally between whichever buttons are present.
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    private static GradientDrawable roundBg(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(SizeUtils.dip2px(8));
        return bg;
    }

    private static Dialog newDialog(Context context, View content) {
        Dialog dialog = new Dialog(context);
        // The identity checks stop a dismiss of a replaced dialog from clearing a field that
        // already holds its successor.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // 返回键关掉时也放开静态引用，不再留住页面
                if (loadingDialog == d) {
                    loadingDialog = null;
                }
                if (alertDialog == d) {
                    alertDialog = null;
                }
            }
        });
        // requestWindowFeature has to be called before setContentView, which would otherwise
        // throw.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background lets roundBg's rounded corners show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    //**************软键盘****************
    public static void hideKeypad(Context context) {
        // Non-Activity contexts do nothing. With nothing focused, the decor view's window token is
        // used, which belongs to the same window.
        if (context instanceof Activity) {
            View view = ((Activity) context).getCurrentFocus();
            if (view == null) {
                view = ((Activity) context).getWindow().getDecorView();
            }
            hideKeypad((Activity) context, view);
        }
    }

    public static void hideKeypad(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openKeypad(Activity activity, View view) {
        // The view takes focus first because the input method attaches to the focused view.
        // SHOW_IMPLICIT marks the request as not user-initiated, so the keyboard may not appear.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
