/*
 * Base activity for web pages: it places an XWebView into a container from the subclass layout and
 * routes the back key through web history first.
 */
package com.lordemex.ui.activity.base;

import android.view.ViewGroup;

import com.lordemex.ui.R;
import com.lordemex.ui.html.XWebView;

/**
 * 网页页面基类：子类在 initView 里 setContentView，布局中要有容器 base_web_layout，
 * initData 时在其中放入 xWebView。返回键先在网页内后退。
 */
public class BaseWebActivity extends BaseActivity {

    protected XWebView xWebView;

    @Override
    protected void initData() {
        super.initData();
        // Created after super.initData so the subclass layout from initView is already set;
        // loadHtml must not be called before this runs.
        xWebView = new XWebView(this);
        ((ViewGroup) findViewById(R.id.base_web_layout)).addView(xWebView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void loadHtml(String url) {
        xWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (xWebView != null && xWebView.getWebView().canGoBack()) {
            xWebView.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }
}
