/*
 * Shows a countdown as hours, minutes and seconds in three TextViews joined by two colon
 * separators, and drives it with a main-thread Handler. startTiming fixes an end moment on the
 * elapsedRealtime clock. The tick Runnable recomputes the remaining whole seconds from that moment
 * each time it runs, redraws, reports timeFrame, and reposts itself until the remainder is 0, when
 * it clears isStart and reports timeOver. Detaching the view cancels the pending tick, and
 * attaching reposts it while isStart holds, so time that passed while detached is still counted.
 * The style setters share the colour and style fields and reapply them through applyStyle.
 */
package com.lordemex.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时控件，显示 时:分:秒。startTiming(秒) 开始，每秒回调 timeFrame(剩余秒数)，
 * 到 0 回调 timeOver；stopTiming 停止。
 * The count runs against elapsedRealtime, so a late tick does not make the countdown drift.
 */
public class TimerView extends LinearLayout {

    private TextView hourTv, minuteTv, secondTv;
    private TextView separatorTv01, separatorTv02;

    /**
     * Bound to the main looper, so tick and the listener callbacks run on the UI thread whichever
     * thread created the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTimerListener onTimerListener;
    /**
     * True from startTiming until the countdown reaches 0 or is stopped; onAttachedToWindow reads
     * it to decide whether to resume ticking.
     */
    private boolean isStart = false;
    /** 结束时刻（elapsedRealtime，毫秒） */
    private long endTime;

    /**
     * Digit colour, separator colour (also the block colour in style 1) and style number;
     * applyStyle reads all three, so each setter stores its value and then calls it.
     */
    private int textColor = 0xFF333333;
    private int textUColor = 0xFF333333;
    private int timerStyle = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The remainder comes from endTime, not from counting ticks, so a delayed message
            // still shows the true value.
            long remain = getRemain();
            showTime(remain);
            if (remain > 0) {
                if (onTimerListener != null) {
                    onTimerListener.timeFrame(remain);
                }
                // The next tick lands on the next whole second before the end.
                long delay = (endTime - SystemClock.elapsedRealtime()) % 1000;
                // Example: with 4300 ms left the display shows 5 and the wait is 300 ms, so the
                // next run sees about 4000 ms and shows 4; an exact multiple of 1000 gives a
                // remainder of 0, and then the full 1000 ms wait is used.
                handler.postDelayed(this, delay > 0 ? delay : 1000);
            } else {
                // Cleared before timeOver, so a listener that reads isStart sees false and can
                // call startTiming from inside the callback.
                isStart = false;
                if (onTimerListener != null) {
                    onTimerListener.timeOver();
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pending tick was removed on detach; removing again keeps a single chain of ticks,
        // and posting at once catches up on time that passed while detached, reporting timeOver if
        // it already ran out.
        if (isStart) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticking while off screen; isStart is kept as it is so that attaching again resumes
        // the countdown.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    public TimerView(Context context) {
        super(context);
        init(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        hourTv = newTextView(context);
        separatorTv01 = newTextView(context);
        minuteTv = newTextView(context);
        separatorTv02 = newTextView(context);
        secondTv = newTextView(context);
        separatorTv01.setText(":");
        separatorTv02.setText(":");
        // Colours and padding are set once here, before any setter runs, and showTime(0) fills in
        // 00:00:00.
        applyStyle();
        showTime(0);
    }

    private TextView newTextView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /**
     * 开始倒计时，seconds 为剩余秒数；正在计时的会被新的替换。0 或负数在下一轮消息时直接结束。
     */
    public void startTiming(long seconds) {
        handler.removeCallbacks(tick);
        // Example: 90 seconds puts the end 90000 ms ahead; the display shows 00:01:30 at once, and
        // the first tick and first timeFrame follow one second later.
        endTime = SystemClock.elapsedRealtime() + seconds * 1000;
        isStart = true;
        showTime(getRemain());
        // A zero or negative count posts the tick with no delay, and that tick finds no time left
        // and reports timeOver.
        handler.postDelayed(tick, seconds > 0 ? 1000 : 0);
    }

    /**
     * 停止倒计时，显示停在当前值
     */
    public void stopTiming() {
        handler.removeCallbacks(tick);
        isStart = false;
    }

    /**
     * 停止倒计时并显示 00:00:00
     */
    public void stopTimingViews() {
        stopTiming();
        showTime(0);
    }

    public boolean isStart() {
        return isStart;
    }

    public void setOnTimerListener(OnTimerListener onTimerListener) {
        this.onTimerListener = onTimerListener;
    }

    /**
     * @param size in sp
     */
    public void setTextSize(int size) {
        hourTv.setTextSize(size);
        minuteTv.setTextSize(size);
        secondTv.setTextSize(size);
        separatorTv01.setTextSize(size);
        separatorTv02.setTextSize(size);
    }

    /**
     * 数字颜色
     * @param colorRes colour resource id
     */
    public void setTextColor(int colorRes) {
        // Takes a colour resource id, not a colour value, and resolves it through the resources.
        textColor = getResources().getColor(colorRes);
        applyStyle();
    }

    /**
     * 样式 0 为分隔符颜色，样式 1 为数字方块的底色和分隔符颜色
     * @param colorRes colour resource id
     */
    public void setTextUColor(int colorRes) {
        textUColor = getResources().getColor(colorRes);
        applyStyle();
    }

    /**
     * @param style 0 纯文字 时:分:秒；1 数字放在圆角方块里
     */
    public void setTimerStyle(int style) {
        timerStyle = style;
        applyStyle();
    }

    private void applyStyle() {
        // 3 dp in pixels, used as the corner radius and side padding of the digit blocks and as
        // the separators' side padding; at density 2 it is 6 px.
        int padding = (int) (3 * getResources().getDisplayMetrics().density);
        for (TextView tv : new TextView[]{hourTv, minuteTv, secondTv}) {
            tv.setTextColor(textColor);
            // Any style other than 1 takes the plain branch, which also removes a block background
            // left from an earlier style 1.
            if (timerStyle == 1) {
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(textUColor);
                bg.setCornerRadius(padding);
                tv.setBackgroundDrawable(bg);
                tv.setPadding(padding, 0, padding, 0);
            } else {
                tv.setBackgroundDrawable(null);
                tv.setPadding(0, 0, 0, 0);
            }
        }
        // Separators take textUColor in both styles, so in style 1 they match the block colour.
        separatorTv01.setTextColor(textUColor);
        separatorTv02.setTextColor(textUColor);
        separatorTv01.setPadding(padding, 0, padding, 0);
        separatorTv02.setPadding(padding, 0, padding, 0);
    }

    /**
     * 剩余整秒数，向上取整
     */
    private long getRemain() {
        long ms = endTime - SystemClock.elapsedRealtime();
        // Rounds up: 1500 ms gives 2 and 1000 ms gives 1, so the display reaches 0 only at or
        // after the end moment.
        return ms <= 0 ? 0 : (ms + 999) / 1000;
    }

    private void showTime(long seconds) {
        // Example: 3725 seconds shows 01:02:05; hours above 99 print with more digits, because
        // %02d only pads.
        hourTv.setText(String.format(Locale.CHINA, "%02d", seconds / 3600));
        minuteTv.setText(String.format(Locale.CHINA, "%02d", seconds % 3600 / 60));
        secondTv.setText(String.format(Locale.CHINA, "%02d", seconds % 60));
    }

    /**
     * Called on the main thread from tick: timeFrame on each tick while time remains, timeOver
     * once when it reaches zero.
     */
    public interface OnTimerListener {
        /**
         * @param time remaining seconds
         */
        void timeFrame(long time);

        void timeOver();
    }
}
