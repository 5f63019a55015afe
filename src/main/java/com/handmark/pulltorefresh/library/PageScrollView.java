/*
 * A ScrollView that reports its vertical scroll offset to one listener, both on every touch event
 * and afterward, while any remaining motion settles. Lifting a finger posts a delayed message to a
 * handler, which rereads the offset and reposts itself as long as it keeps changing. A flag can
 * also stop the view from taking touch events away from its children.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PageScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    // Keeps polling the scroll position until it settles, reporting each step
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For example, after lifting the finger at 300, a poll that reads 340 stores 340 and
            // polls again in 5 ms; once two readings match, no new message is posted, but the
            // final value is still reported.
            int scrollY = getScrollY();
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }
        }
    };

    /**
     * Shared between onTouchEvent and the handler: the touch path sets the baseline, and each poll
     * compares against it and updates it.
     */
    private int lastScrollY;

    public PageScrollView(Context context) {
        super(context, null);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置滚动监听器
     *
     * @param onScrollListener
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            // Setting the baseline here makes the first poll after a lift compare against the last
            // touched position.
            this.lastScrollY = getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Polling starts 20 ms after the finger lifts, so motion that continues after
                // release is tracked until it stops.
                handler.sendMessageDelayed(handler.obtainMessage(), 20);
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isNextEvent = false;

    public void setIsNextEvent(boolean isNextEvent) {
        this.isNextEvent = isNextEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is true, this view never intercepts touches, so children receive the
        // whole gesture.
        return isNextEvent ? false : super.onInterceptTouchEvent(ev);
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
