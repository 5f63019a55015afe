/*
 * Base screen class that fixes a setup order and wraps a shared title bar. onCreate runs initView,
 * initTitle and initData in that order, so a subclass sets its content view in initView before
 * title or data code looks views up. The title helpers find the BaseTitle with id title in the
 * current layout and change its left, centre or right parts. onResume and onPause report each
 * screen to MobclickAgent, and the activity serves as its own default click listener.
 */
package com.lordemex.ui.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.lordemex.ui.R;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.ValidateUtil;

/**
 * Activity 基类
 * <p> onCreate 依次调用 initView()（子类在这里 setContentView）、initTitle()、initData()
 * <p> 标题栏方法操作布局中 id 为 title 的 BaseTitle
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because findViewById in the later steps returns null until a
        // content view is set.
        initView();
        initTitle();
        initData();
    }

    protected void initView() {
    }

    protected void initTitle() {
    }

    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume report is paired with the onPause call below, so subclasses that override
        // these methods must call super.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Left empty so subclasses can pass this as a listener and override it only when they handle
     * clicks.
     */
    @Override
    public void onClick(View v) {
    }

    //***********标题栏******************
    private BaseTitle getBaseTitle() {
        View title = findViewById(R.id.title);
        // Returns null when the layout has no view with id title, or when that view is some other
        // type.
        return title instanceof BaseTitle ? (BaseTitle) title : null;
    }

    /**
     * 左边返回箭头，点击关闭页面
     */
    public void registerTitleBack() {
        BaseTitle baseTitle = getBaseTitle();
        // Does nothing when there is no title bar.
        if (baseTitle != null) {
            baseTitle.registerLeftBack();
        }
    }

    public void setTitleContent(String title) {
        BaseTitle baseTitle = getBaseTitle();
        if (baseTitle != null) {
            baseTitle.setTitleContent(title);
        }
    }

    /**
     * 左边显示文字（不显示返回箭头）
     */
    public BaseTitle registerTitleLiftText(String text, View.OnClickListener listener) {
        // Unlike registerTitleBack, this expects a BaseTitle to be present, because the result of
        // getBaseTitle is used directly.
        BaseTitle baseTitle = getBaseTitle();
        baseTitle.getLeftImage().setVisibility(View.GONE);
        baseTitle.getLeftText().setText(text);
        baseTitle.getLeftLayout().setOnClickListener(listener);
        return baseTitle;
    }

    /**
     * 右边显示文字，点击右边区域（文字本身也是，以免文字上先前设的监听挡住）回调 listener
     */
    public BaseTitle registerTitleRightText(String text, View.OnClickListener listener) {
        BaseTitle baseTitle = getBaseTitle();
        baseTitle.registerRight(text);
        baseTitle.getRightLayout().setOnClickListener(listener);
        baseTitle.getRightText().setOnClickListener(listener);
        return baseTitle;
    }

    /**
     * 右边显示图片，点击右边区域回调 listener
     */
    public BaseTitle registerTitleRightImg(int resId, View.OnClickListener listener) {
        BaseTitle baseTitle = getBaseTitle();
        baseTitle.getRightImage().setImageResource(resId);
        baseTitle.getRightImage().setVisibility(View.VISIBLE);
        baseTitle.getRightLayout().setOnClickListener(listener);
        return baseTitle;
    }

    //***********公用方法******************
    public static boolean isNotNull(String str) {
        // Whitespace counts as empty: "  " returns false and " a " returns true.
        return str != null && str.trim().length() > 0;
    }

    public int getMyColor(int colorRes) {
        // ContextCompat uses the theme-aware color lookup on newer platform versions and the older
        // lookup before them.
        return ContextCompat.getColor(this, colorRes);
    }

    public static int getMyColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * 隐藏手机号中间四位
     */
    public String maskMobile(String mobile) {
        return ValidateUtil.mobileJ(mobile);
    }

    public Context getContext() {
        return this;
    }

    public void closeActivity() {
        finish();
    }

    public void showToast(String msg) {
        UIUtils.toastShort(msg);
    }

    /**
     * 输入框内容变化时回调 callback（带当前全部文字）
     */
    public void setWTextWatcher(final EditText editText, final WTextWatcherICallback callback) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every change, including setText called from code, and passes the
                // whole current text rather than only the changed part.
                callback.onTextChanged(editText, s.toString());
            }
        });
    }

    public interface WTextWatcherICallback {
        void onTextChanged(View v, String text);
    }
}
