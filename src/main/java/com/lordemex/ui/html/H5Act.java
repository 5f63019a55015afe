/*
 * Shows a web page in the web view inherited from BaseWebActivity, taking the URL and title from
 * intent extras. After each page finishes loading, it calls that page's getNavConfig JavaScript
 * function. Activity results go both to the view's JavaScript bridge and to the view itself.
 */
package com.lordemex.ui.html;

import android.content.Intent;
import android.view.WindowManager;

import com.tencent.smtt.sdk.WebView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseWebActivity;
import com.lordemex.ui.utils.PermissionsUtils;

public class H5Act extends BaseWebActivity {
    public static final String URL = "url";
    public static final String CAR_TYPE = "car_type";
    public static final String TITLE = "title";

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        // Keeps the keyboard hidden at first and resizes the window when it opens, so web input
        // fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.act_h5);
    }

    @Override
    protected void initData() {
        super.initData();
        // loadHtml runs only when a URL extra is present; without one, no page is loaded.
        if (getIntent().hasExtra(URL)) {
            String url = getIntent().getExtras().getString(URL);
            loadHtml(url);
        }
        if (getIntent().hasExtra(CAR_TYPE)) {
        }

        if (getIntent().hasExtra(TITLE)) {
            setTitleContent(getIntent().getExtras().getString(TITLE));
        }
        PermissionsUtils.verifyStorageFilePermissions(H5Act.this);
        xWebView.setOnLoading(new XWebView.OnLoading() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                // runOnUiThread makes loadUrl run on the main thread, whichever thread delivers
                // the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //页面加载完成后调用页面的getNavConfig
                        xWebView.loadUrl("javascript:getNavConfig()");
                    }
                });
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The JavaScript bridge receives the result first, then the web view.
        xWebView.javaScript.onActivityResult(requestCode, resultCode, data);
        xWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();    }
}
