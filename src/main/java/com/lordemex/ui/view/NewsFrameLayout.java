/*
 * Forwards every onSizeChanged call to one optional listener after the FrameLayout has handled it;
 * setting a new listener replaces the old one, and null turns forwarding off.
 */
package com.lordemex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports its size changes, e.g. when the soft keyboard resizes the window.
 */
public class NewsFrameLayout extends FrameLayout {

    private OnSizeChangedListener onSizeChangedListener;

    public NewsFrameLayout(Context context) {
        super(context);
    }

    public NewsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            // This also runs for the first layout, where Android passes 0 for oldw and oldh.
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
