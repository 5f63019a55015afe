/*
 * Debug screen with six rows, each bound in initData to onClick, which switches on the row id. A
 * row either sets a global debug flag, points BaseApi at a different API base and forces a fresh
 * login, opens H5Act on a fixed page, or shows a test notification. The first three rows close the
 * screen when done; the other three leave it open.
 */
package com.lordemex.ui.activity.debug;

import android.content.Intent;
import android.view.View;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.BaseApi;
import com.lordemex.ui.thirdparty.im.WQXNotification;

public class DebugAct extends BaseActivity {

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_debug);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("debug");
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        findViewById(R.id.act_debug_item_01).setOnClickListener(this);
        findViewById(R.id.act_debug_item_02).setOnClickListener(this);
        findViewById(R.id.act_debug_item_03).setOnClickListener(this);
        findViewById(R.id.act_debug_item_04).setOnClickListener(this);
        findViewById(R.id.act_debug_item_05).setOnClickListener(this);
        findViewById(R.id.act_debug_item_06).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_debug_item_01:
                // Only the static flag is set; being a static field, it holds until the app
                // process ends.
                App.IS_DEBUG = true;
                finish();
                break;
            case R.id.act_debug_item_02:
                // Changing the static base path does not end the current session, so the user is
                // logged out and sent to login before this screen closes.
                BaseApi.HOME_PATH = "http://api.sample-staging.example:8888/";
                App.getsInstance().userLogout();
                App.getsInstance().goLogin();
                finish();
                break;
            case R.id.act_debug_item_03:
                BaseApi.HOME_PATH = "https://apis.sample-app.example/";
                App.getsInstance().userLogout();
                App.getsInstance().goLogin();
                finish();
                break;
            case R.id.act_debug_item_04:
                // The page to show is passed under the "url" extra key.
                startActivity(new Intent(this, H5Act.class).putExtra("url", "http://app.sample-staging.example/tpl/paygoods/hongkangxiaobai/index.html"));
                break;
            case R.id.act_debug_item_05:
                startActivity(new Intent(this, H5Act.class).putExtra("url", "http://192.168.199.209/webapp/login.html"));
                break;
            case R.id.act_debug_item_06:
                WQXNotification.getInstance().showDef(null);
                break;
        }
    }
}
