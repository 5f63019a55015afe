/*
 * Shows an in-app update dialog from a VersionInfo and, when the user agrees, downloads and
 * installs the offered APK. initVersion stores the activity and info, reads the installed version
 * code, builds the dialog and loads an optional header image, then calls showDialog. showDialog
 * compares version codes and hands a type to showType. showType rebuilds the buttons and either
 * offers install or upgrade, or shows the progress bar and starts downloadFile. Download callbacks
 * feed percentages to the handler and launch installApk. The singleton's fields (dialog, views,
 * info, currVersion, isDownload, cancelable) are shared across these steps, so initVersion must
 * run before anything else touches them.
 */
package com.lordemex.ui.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.VersionInfo;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.XLog;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.BaseParams;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * One instance is reused through getManager, so its dialog, download handle and isDownload flag
 * persist between initVersion calls.
 */
public class VersionManagerV2 {

    /**
     * 添加事件监听
     */
    public CheckBackLis lis;

    /**
     * The listener gets close() just before a forced-update dismiss finishes the activity, and
     * cancel() after an ordinary dismiss.
     */
    public void setLis(CheckBackLis lis) {
        this.lis = lis;
    }

    private static VersionManagerV2 managerV2;

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static VersionManagerV2 getManager() {
        if (managerV2 == null) {
            managerV2 = new VersionManagerV2();
        }
        return managerV2;
    }

    private static String TAG = "[VersionManagerV2]";

    /**
     * 下次弹窗时间 ms
     */
    public static final String CLOSE_DIALOG_TIME = "CLOSE_DIALOG_TIME";


    private ProgressBar bar;
    private RelativeLayout barLayout;
    private LinearLayout.LayoutParams layoutParams;
    private TextView barText;
    private LinearLayout btnLayout;
    private ImageView topImg;

    private LinearLayout topLayout;

    private LinearLayout barIconLayout;
    private Dialog dialog;
    private Activity activity;
    private TextView titleTv;
    private TextView fileSTv;
    private TextView contentTv;


    /**
     * Filled by getVersionCode in initVersion; it is 0 if the package lookup fails, which makes
     * any positive offered code count as newer.
     */
    private int currVersion;
    /**
     * Handle of the latest download from downloadFile; the cancel button and the forced-update
     * dismiss use it to stop the transfer.
     */
    private Cancelable cancelable;
    private VersionInfo info;

    /**
     * 强制更新_01
     */
    public final int FORCE_UPDATE_TYPE_01 = 1;
    /**
     * 强制更新_02
     */
    public final int FORCE_UPDATE_TYPE_02 = 2;
    /**
     * 普通更新_01
     */
    public final int ORDINARY_UPDATE_TYPE_01 = 3;
    /**
     * 普通更新_02
     */
    public final int ORDINARY_UPDATE_TYPE_02 = 4;

    /**
     * 蓝色按钮
     */
    public final int BTN_TYPE_BLUE = 1;
    /**
     * 灰色按钮
     */
    public final int BTN_TYPE_GREY = 2;


    /**
     * Requires a non-null info. The permission request is asynchronous, so this method carries on
     * without waiting for the user's answer.
     */
    public void initVersion(Activity activity, final VersionInfo info) {

        this.activity = activity;
        this.info = info;

        //获取写入的权限
        verifyStoragePermissions(activity);
        //获取当前版本号
        currVersion = getVersionCode(App.getsInstance());

        // The whitelist is replaced only by a non-empty list and saved as JSON. This runs before
        // the snooze check, so it applies even when no dialog appears.
        if (info.allowedHost != null && info.allowedHost.size() > 0) {
            //重新加载白名单
            DBManager.whiteUrl = info.allowedHost;
            PreferencesUtil.putString("sp_url_white_url", App.getsInstance().getGson().toJson(DBManager.whiteUrl));
        }

        // A negative difference means the stored snooze time is still ahead. Example: dismissed at
        // T, stored T+7,200,000; at T+3,600,000 the difference is -3,600,000, so it returns. The
        // default 0 never blocks.
        if ((System.currentTimeMillis() - PreferencesUtil.getLong(CLOSE_DIALOG_TIME, 0) < 0)) {
            return;
        }

        // activity and info were already overwritten above, so a dialog that is still showing will
        // use this call's values in its later callbacks.
        if (dialog != null && dialog.isShowing()) {
            return;
        }


        // A fresh dialog is built on each call, and the view fields below are re-bound to it.
        dialog = new Dialog(activity, R.style.DialogFullScreenZoomAnim);
        dialog.setContentView(R.layout.dialog_version_view);


        Window dialogWindow = dialog.getWindow();

        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Pins the width to dialogWidth; the header image height below is scaled from this same
        // value.
        lp.width = dialogWidth;//dialog宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        // 添加对话框消失事件
        dialog.setOnDismissListener(onDismissListener);

        dialogWindow.setAttributes(lp);


        titleTv = (TextView) dialog.findViewById(R.id.dialog_version_view_title);
        fileSTv = (TextView) dialog.findViewById(R.id.dialog_version_view_file_tv);
        contentTv = (TextView) dialog.findViewById(R.id.dialog_version_view_context);
        // Lets a long description scroll inside its TextView.
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        barLayout = (RelativeLayout) dialog.findViewById(R.id.dialog_version_view_bar_layout);
        bar = (ProgressBar) dialog.findViewById(R.id.dialog_version_view_bar);
        barIconLayout = (LinearLayout) dialog.findViewById(R.id.dialog_version_view_bar_icon_layout);
        barText = (TextView) dialog.findViewById(R.id.dialog_version_view_bar_text);
        btnLayout = (LinearLayout) dialog.findViewById(R.id.dialog_version_view_btn_layout);
        topImg = (ImageView) dialog.findViewById(R.id.dialog_version_view_img);
        topLayout = (LinearLayout) dialog.findViewById(R.id.dialog_version_view_top_layout);

        initTest();

        // With an image URL, the dialog is shown only from the image callbacks (success or error).
        // A cancelled load therefore shows nothing.
        if (info.img_url != null && info.img_url.length() > 0) {

            ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
            x.image().loadDrawable(info.img_url, imageOptions, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable drawable) {
                    topImg.setVisibility(View.VISIBLE);
                    //根据drawable 宽高比设置 图片 宽高比
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth, dialogWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
                    topImg.setLayoutParams(layoutParams);
                    topImg.setImageDrawable(drawable);
                    /**
                     * set bg color
                     */
                    topLayout.setBackgroundResource(R.color.white);

                    // Guards against showing the dialog a second time when a callback arrives
                    // after it is already visible.
                    if (!dialog.isShowing()) {
                        showDialog();
                    }

                }

                @Override
                public void onRequestSuccess(BaseParams br, Drawable result) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    topImg.setVisibility(View.GONE);
                    topLayout.setBackgroundResource(R.color.transparent);
                    if (!dialog.isShowing()) {
                        showDialog();
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {

            // Without an image, the header is hidden and the dialog is shown at once.
            topImg.setVisibility(View.GONE);
            topLayout.setBackgroundResource(R.color.transparent);
            if (!dialog.isShowing()) {
                showDialog();
            }
        }

    }

    /**
     * 初始化dialog宽度
     */
    private final int dialogWidth = (int) (App.getsInstance().getScreenWidth() * 0.67);

    /**
     * Forced update needs both mincode and versioncode above the current code. Example: current
     * 10, mincode 11, versioncode 12 gives forced; mincode 9 gives ordinary, and that opens
     * straight at the progress view if a download is already running. If versioncode is not above
     * current, it returns and the built dialog is never shown.
     */
    private synchronized void showDialog() {

        if (info.mincode > currVersion && info.versioncode > currVersion) {
            // 强制更新
            showType(FORCE_UPDATE_TYPE_01);
        } else if (info.versioncode > currVersion) {
            if (!isDownload) {
                //普通更新
                showType(ORDINARY_UPDATE_TYPE_01);
            } else {
                showType(ORDINARY_UPDATE_TYPE_02);
            }
        } else {
            return;
        }

        // Skips showing the dialog when the owning activity is finishing, because a dialog cannot
        // attach to a window that is being torn down.
        if (!activity.isFinishing()) {
            dialog.show();
        }

    }

    private void initTest() {

    }

    /**
     * dialog 消失事件
     */
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            initTest();

            if (info.mincode > currVersion) {
                //强制更新
                if (cancelable != null) {
                    // A forced dismiss stops any running download before the activity is closed.
                    cancelable.cancel();
                }
                dialogInterface.cancel();
                if (lis != null) {
                    lis.close();
                }
                activity.finish();
            } else {
                //普通更新 设置下次弹窗时间为2小时后：ms = 毫秒 * 秒 * 分 * 时 = 1000*60*60*2
                PreferencesUtil.putLong(CLOSE_DIALOG_TIME, System.currentTimeMillis() + 1000 * 60 * 60 * 2);
                if (lis != null) {
                    lis.cancel();
                }
            }
        }
    };


    private void showType(int type) {
        // Clears the previous type's buttons so they do not stack.
        btnLayout.removeAllViews();

        File fileApk;
        // The file name is the last URL path segment, the same rule downloadFile uses to save.
        // Example: a URL ending in "/a/app.apk" maps to APK_CACHE_PATH + "app.apk".
        if (info.url != null && info.url.trim().length() != 0) {
            String[] name = info.url.split("/");
            String filePath = Constant.APK_CACHE_PATH + name[name.length - 1];
            fileApk = new File(filePath);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText("更新数据异常\n\n url is null ");

            // With no URL, the only button dismisses the dialog. The dismiss listener then
            // snoozes, or for a forced update finishes the activity.
            addBtn("稍后再试", BTN_TYPE_BLUE, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return;
        }

        switch (type) {
            case FORCE_UPDATE_TYPE_01:

                //强制更新
                //显示更新内容 进度条隐藏
                contentTv.setVisibility(View.VISIBLE);
                barLayout.setVisibility(View.GONE);

                titleTv.setText(info.title);
                contentTv.setText(info.desc);

                // An already-downloaded file skips the download: fileSTv appears and the button
                // installs it directly.
                if (fileApk.exists()) {
                    fileSTv.setVisibility(View.VISIBLE);

                    addBtn("立即安装", BTN_TYPE_BLUE, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            installApk(fileApk);
                        }
                    });
                } else {
                    addBtn("立即升级", BTN_TYPE_BLUE, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Moving to type 02 starts the download.
                            showType(FORCE_UPDATE_TYPE_02);
                        }
                    });
                }
                break;

            case FORCE_UPDATE_TYPE_02:
                //强制更新 显示进度条 未下载时开始下载
                contentTv.setVisibility(View.GONE);
                barLayout.setVisibility(View.VISIBLE);

                titleTv.setText(info.title);
                fileSTv.setVisibility(View.GONE);

                // isDownload keeps a second download from starting while one is in progress. This
                // forced view adds no buttons, because the layout was cleared above.
                if (!isDownload) {
                    downloadFile(info.url);
                }
                break;

            case ORDINARY_UPDATE_TYPE_01:

                //普通更新
                //显示更新内容 进度条隐藏
                contentTv.setVisibility(View.VISIBLE);
                barLayout.setVisibility(View.GONE);

                titleTv.setText(info.title);
                contentTv.setText(info.desc);

                // Buttons are added left to right in call order, so the grey choice sits before
                // the blue one.
                if (fileApk.exists()) {
                    fileSTv.setVisibility(View.VISIBLE);
                    addBtn("以后再说", BTN_TYPE_GREY, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    addBtn("立即安装", BTN_TYPE_BLUE, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            installApk(fileApk);
                        }
                    });
                } else {

                    addBtn("暂不升级", BTN_TYPE_GREY, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    addBtn("立即升级", BTN_TYPE_BLUE, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showType(ORDINARY_UPDATE_TYPE_02);
                        }
                    });
                }

                break;
            case ORDINARY_UPDATE_TYPE_02:

                //普通更新 显示进度条 未下载时开始下载

                contentTv.setVisibility(View.GONE);
                barLayout.setVisibility(View.VISIBLE);

                titleTv.setText(info.title);
                fileSTv.setVisibility(View.GONE);

                if (!isDownload) {

                    downloadFile(info.url);

                }

                // Cancelling stops the transfer and then dismisses, so the dismiss listener also
                // sets the two-hour snooze.
                addBtn("取消更新", BTN_TYPE_GREY, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (cancelable != null) {
                            cancelable.cancel();
                        }
                        dialog.dismiss();
                    }
                });

                addBtn("隐藏窗口", BTN_TYPE_BLUE, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //隐藏窗口
                        dialog.dismiss();
                    }
                });
                break;

            default:
                break;
        }

    }

    /**
     * 是否已经开始下载
     */
    private boolean isDownload = false;

    /**
     * Saves to the same cache path that showType checks. Returns silently for a null or empty URL.
     */
    private void downloadFile(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        XLog.d(TAG, url);

        File file = new File(Constant.APK_CACHE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        String[] name = url.split("/");
        String filePath = Constant.APK_CACHE_PATH + name[name.length - 1];

        RequestParams requestParams = new RequestParams(url);
        requestParams.setAutoRename(true);
        requestParams.setCancelFast(true);
        requestParams.setSaveFilePath(filePath);
        // Keeps the handle so the transfer can be cancelled from the dialog or its dismiss
        // listener.
        cancelable = x.http().get(requestParams,
                new Callback.ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {
                        XLog.d(TAG, "onWaiting");
                    }

                    @Override
                    public void onStarted() {
                        XLog.d(TAG, "onStarted");
                        isDownload = true;
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isDownloading) {
                        XLog.d(TAG, "total:" + total + "----current:" + current);
                        Message message = new Message();
                        // Float division avoids an integer result of 0. Example: 2,500,000 of
                        // 10,000,000 bytes gives 0.25*100 = 25.
                        message.arg1 = (int) (((float) current / (float) total) * 100);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(File result) {
                        Message message = new Message();
                        // Forces the bar to 100% on completion.
                        message.arg1 = 100;
                        handler.sendMessage(message);
                        XLog.d(TAG, result.getPath());
                        // Returning to the 01 view, where the file now exists, shows the install
                        // button; the installer is also launched right away.
                        if (info.mincode > currVersion) {
                            showType(FORCE_UPDATE_TYPE_01);
                        } else {
                            showType(ORDINARY_UPDATE_TYPE_01);
                        }
                        installApk(result);
                    }

                    @Override
                    public void onRequestSuccess(BaseParams br, File result) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        XLog.d(TAG, "onError");
                        isDownload = false;
                        ex.printStackTrace();
                        // Failure returns to the description view, whose upgrade button lets the
                        // user retry.
                        if (info.mincode > currVersion) {
                            showType(FORCE_UPDATE_TYPE_01);
                        } else {
                            showType(ORDINARY_UPDATE_TYPE_01);
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        XLog.d(TAG, "onCancelled");
                        isDownload = false;
                    }

                    @Override
                    public void onFinished() {
                        XLog.d(TAG, "onFinished");
                        isDownload = false;
                    }
                });
    }

    /**
     * addBtn:添加按钮
     * <br>最小宽度 100dp
     */
    private void addBtn(String text, int bgType, View.OnClickListener clickListener) {
        if (layoutParams == null) {
            // One LayoutParams object is created lazily and shared by every button: 35dp high with
            // a 5dp left margin.
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, SizeUtils.dip2px(35));
            layoutParams.setMargins(SizeUtils.dip2px(5), 0, 0, 0);
        }
        Button btn = new Button(activity);
        btn.setMinWidth(SizeUtils.dip2px(100));
        btn.setLayoutParams(layoutParams);
        btn.setPadding(SizeUtils.dip2px(5), SizeUtils.dip2px(5),
                SizeUtils.dip2px(5), SizeUtils.dip2px(5));
        btn.setText(text);
        btn.setTextColor(activity.getResources().getColor(R.color.white));
        btn.setOnClickListener(clickListener);
        if (bgType == BTN_TYPE_BLUE) {
            btn.setBackgroundResource(R.drawable.btn_bg_shape_blue_version);
        } else if (bgType == BTN_TYPE_GREY) {
            btn.setBackgroundResource(R.drawable.btn_bg_shape_grey_version);
        }
        btnLayout.addView(btn);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && dialog.isShowing()) {

                bar.setProgress(msg.arg1);
                barText.setText(msg.arg1 + "%");

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barIconLayout.getLayoutParams();
                // Moves the icon along the bar. Example: bar width 600, icon width 90, at 25%
                // gives (600 - 90/3) * 0.25 = 142.
                params.leftMargin = (int) ((bar.getWidth() - barIconLayout.getWidth() / 3) * (msg.arg1 / 100f));
                barIconLayout.setLayoutParams(params);
            }
        }
    };

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N on, file URIs cannot be passed to other apps, so a FileProvider content
        // URI with a read grant is used. Its authority must match the provider declared for the
        // app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(activity, "com.lordemex.ui.fileprovider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Older versions pass a plain file URI; setFlags replaces any flags rather than adding
            // to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    /**
     * 获取当前版本号
     */
    public int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * 存储权限 相关 声明
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    public static void verifyStoragePermissions(Activity activity) {

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Callbacks fired from the dialog's dismiss listener: close() for a forced update, cancel()
     * for an ordinary one.
     */
    public interface CheckBackLis {
        void update();

        void cancel();

        void close();
    }

}
