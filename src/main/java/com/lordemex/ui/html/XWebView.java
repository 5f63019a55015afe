/*
 * Wraps a code-created WebView in a FrameLayout and decides page by page whether the "app" JS
 * object is exposed. loadUrl, in-page http(s) navigation and onPageStarted each call
 * bindJavaScript, which adds or removes the interface after checking the host against
 * DBManager.whiteUrl. Load completion and errors are forwarded to the optional OnLoading.
 * File-chooser callbacks are parked in uploadFile/uploadFiles until the host Activity passes its
 * onActivityResult back here.
 */
package com.lordemex.ui.html;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;
import com.lordemex.ui.app.App;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.XLog;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

/**
 * 包一层 X5 WebView 的网页控件。
 * <p> H5 页面通过 window.app.todo(json) 调用 {@link InJavaScript}；只有白名单
 * （DBManager.whiteUrl，保存在 sp_url_white_url）里的域名及其子域名的页面能拿到这个对象。
 * <p> isNewLoadPage 为 true 时（H5 的 setInitNew），页面内点开的链接在新的 H5Act 里打开。
 */
public class XWebView extends FrameLayout {

    private final String TAG = "[XWebView]";
    /** H5 页面里的 JS 对象名 */
    public static final String JS_NAME = "app";
    /**
     * The host Activity must forward onActivityResult; results with any other request code are
     * ignored.
     */
    private static final int REQUEST_FILE_CHOOSER = 1101;

    private WebView webView;
    public InJavaScript javaScript;
    /**
     * Read at each link click, so a change applies to the next navigation.
     */
    public boolean isNewLoadPage = false;
    private OnLoading onLoading;

    /** 网页选文件的回调，等 onActivityResult 返回 */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;

    public XWebView(Context context) {
        super(context);
        init(context);
    }

    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        javaScript = new InJavaScript(context, this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http(s) links stay inside the web view flow. Returning true stops the
                // WebView from loading the link itself (a new H5Act opens instead). Returning
                // false lets it load, after the JS object has been bound or unbound for the new
                // host.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (isNewLoadPage) {
                        getContext().startActivity(new Intent(getContext(), H5Act.class).putExtra(H5Act.URL, url));
                        return true;
                    }
                    bindJavaScript(url);
                    return false;
                }
                // tel:, mailto: and app schemes go to the system.
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    XLog.e(TAG, "no app for " + url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // History navigation skips shouldOverrideUrlLoading, so the page is checked here too.
                bindJavaScript(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (onLoading != null) {
                    onLoading.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (onLoading != null) {
                    onLoading.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadFile = valueCallback;
                chooseFile(acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> valueCallback, FileChooserParams params) {
                uploadFiles = valueCallback;
                String[] types = params == null ? null : params.getAcceptTypes();
                chooseFile(types != null && types.length > 0 ? types[0] : null);
                return true;
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void setOnLoading(OnLoading onLoading) {
        this.onLoading = onLoading;
    }

    /**
     * 加载网页；"javascript:" 开头的在当前页面执行。
     */
    public void loadUrl(String url) {
        // A null URL is ignored rather than passed to the WebView.
        if (url == null) {
            return;
        }
        // A javascript: URL runs in the current page, so the binding of the current page is left
        // as it is.
        if (!url.startsWith("javascript:")) {
            bindJavaScript(url);
        }
        webView.loadUrl(url);
    }

    /**
     * 白名单里的页面挂上 JS 对象，其他页面取下。
     */
    private void bindJavaScript(String url) {
        if (isAllowedHost(url)) {
            webView.addJavascriptInterface(javaScript, JS_NAME);
        } else {
            webView.removeJavascriptInterface(JS_NAME);
        }
    }

    private boolean isAllowedHost(String url) {
        // For example, with "example.com" in the list, "example.com" and "m.example.com" pass, but
        // "badexample.com" fails because the suffix match needs a leading dot. A URL with no host,
        // such as file: or about:blank, never passes.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // The saved copy is parsed only while the in-memory list is empty; if neither has entries,
        // no host matches.
        if (DBManager.whiteUrl.isEmpty()) {
            // The list is filled in the background after start; until then the saved copy is used.
            String saved = PreferencesUtil.getString("sp_url_white_url");
            if (!TextUtils.isEmpty(saved)) {
                List<String> list = App.getsInstance().getGson().fromJson(saved, new TypeToken<List<String>>() {
                }.getType());
                if (list != null) {
                    DBManager.whiteUrl = list;
                }
            }
        }
        for (String allowed : DBManager.whiteUrl) {
            // Empty entries are skipped, and both comparisons ignore case.
            if (!TextUtils.isEmpty(allowed) && (host.equalsIgnoreCase(allowed) || host.toLowerCase().endsWith("." + allowed.toLowerCase()))) {
                return true;
            }
        }
        return false;
    }

    private void chooseFile(String acceptType) {
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream; with no
        // accept type, the picker shows any file type.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        try {
            ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_CHOOSER);
        } catch (Exception e) {
            // No picker, or not inside an Activity: the page gets an empty answer.
            onActivityResult(REQUEST_FILE_CHOOSER, Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * 把选文件的结果交给网页；取消时也要回调，否则网页不能再次选择。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER) {
            return;
        }
        // Only RESULT_OK with data yields a Uri; anything else yields null, which the page treats
        // as a cancel.
        Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
        // Both callbacks are answered and cleared, so the next chooser request starts with no
        // stale callback.
        if (uploadFiles != null) {
            uploadFiles.onReceiveValue(result == null ? null : new Uri[]{result});
            uploadFiles = null;
        }
        if (uploadFile != null) {
            uploadFile.onReceiveValue(result);
            uploadFile = null;
        }
    }

    /**
     * Optional listener; if none is set, load events are simply not forwarded.
     */
    public interface OnLoading {
        void onPageFinished(WebView webView, String url);

        void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
    }
}
