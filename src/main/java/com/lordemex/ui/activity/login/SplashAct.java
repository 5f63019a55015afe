/*
 * Launch screen that starts a version check and auto-login, then after 1500 ms opens either the
 * user guide or the main screen and closes itself. The choice rests on two preferences, the
 * version recorded at the last launch and a first-install flag, both rewritten on every pass so
 * the guide appears once per new version. The version check runs independently of the timer and
 * only sets App.IS_VER.
 */
package com.lordemex.ui.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.login.userguide.UserGuideAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.VersionManager;
import com.lordemex.ui.bean.entity.VersionInfo;
import com.lordemex.ui.http.api.BaseApi;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.util.AppUtil;
import com.lordemex.util.AsyncCallback;

/**
 * Title:SplashAct.java
 *
 * Description:加载页
 */
public class SplashAct extends BaseActivity {
    /**
     * Delay in milliseconds before leaving the splash.
     */
    private static final int SPLASH_TIME = 1500;//显示加载页的时间

    /**
     * Created on the thread that builds the activity, so the delayed run comes back to that
     * thread; onDestroy clears it.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void initTitle() {
        super.initTitle();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_splash);

    }

    @Override
    protected void initData() {
        super.initData();
        // Both calls start before the delay, so they overlap with the 1500 ms wait rather than
        // holding it up.
        checkVersion();
        App.getsInstance().autoLogin();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String oldVersion = PreferencesUtil.getString(UserGuideAct.IS_COVER_INSTALL);
                String nowVersion = AppUtil.getAppVersion();
                // The guide shows when no version was stored, when the stored one differs (e.g.
                // "1.2" stored while "1.3" runs), or when the first-install flag is still true,
                // its default when absent.
                if (TextUtils.isEmpty(oldVersion) || !TextUtils.equals(oldVersion, nowVersion) || PreferencesUtil.getBoolean(UserGuideAct.IS_FIRST_INSTALL, true)) { //覆盖安装或者首次安装跳转引导界面
                    startActivity(new Intent(SplashAct.this, UserGuideAct.class));
                } else {
                    startActivity(new Intent(SplashAct.this, MainAct.class));
                }
                // Zero animations make the switch to the next screen immediate.
                overridePendingTransition(0, 0);
                // Written after the choice, so the next launch of the same version, with the flag
                // now false, goes straight to the main screen.
                PreferencesUtil.putString(UserGuideAct.IS_COVER_INSTALL, nowVersion);
                PreferencesUtil.putBoolean(UserGuideAct.IS_FIRST_INSTALL, false);
                finish();
            }
        }, SPLASH_TIME );

    }

    @Override
    protected void onDestroy() {
        // Drops the pending run so a splash closed early does not start another screen afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void checkVersion() {
        BaseApi.getVersion(new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                VersionInfo versionInfo = (VersionInfo) data;
                // IS_VER is true only when the server's version code is strictly higher than the
                // installed one; equal codes give false.
                if (versionInfo.versioncode > VersionManager.getVersionCode(SplashAct.this)) {
                    App.IS_VER = true;
                } else {
                    App.IS_VER = false;
                }
            }
        });

    }
}
