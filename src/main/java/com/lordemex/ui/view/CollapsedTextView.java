/*
 * Switches a TextView between a line-limited, end-ellipsized state and a fully expanded state;
 * both public methods only change the two fields and then call one method that applies the state.
 */
package com.lordemex.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可折叠的文字：折叠时最多显示 setTextMaxLine 行，结尾省略；switchs() 在折叠和展开之间切换。
 */
public class CollapsedTextView extends TextView {

    /** 折叠时的行数 */
    private int maxLine = Integer.MAX_VALUE;
    /**
     * Starts expanded; before setTextMaxLine is called, collapsing uses Integer.MAX_VALUE lines,
     * so only the ellipsize setting changes.
     */
    private boolean isCollapsed = false;

    public CollapsedTextView(Context context) {
        super(context);
    }

    public CollapsedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置折叠行数，并回到折叠状态
     */
    public void setTextMaxLine(int maxLine) {
        this.maxLine = maxLine;
        isCollapsed = true;
        apply();
    }

    /**
     * 折叠 / 展开切换
     */
    public void switchs() {
        isCollapsed = !isCollapsed;
        apply();
    }

    private void apply() {
        if (isCollapsed) {
            setMaxLines(maxLine);
            setEllipsize(TextUtils.TruncateAt.END);
        } else {
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
        }
    }
}
