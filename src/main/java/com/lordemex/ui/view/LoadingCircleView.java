/*
 * Draws a success animation in which a single animator drives one progress value from 0 to 2. The
 * first half of that range sweeps a circle from the top and the second half draws a check mark
 * inside it, and each frame is redrawn from that value. When the animator ends, the final state is
 * drawn and every registered listener is called.
 */
package com.lordemex.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付成功动画：先画一圈圆，再画对勾，画完回调 onCircleDone。
 */
public class LoadingCircleView extends View {

    private static final long CIRCLE_DURATION = 600;
    /**
     * Durations in milliseconds; together they set the total animator duration and the point where
     * the circle phase ends.
     */
    private static final long CHECK_DURATION = 300;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private Path checkPath = new Path();
    /** 0..1 圆的进度，1..2 对勾的进度 */
    private float progress = 0f;
    private ValueAnimator animator;
    private List<OnDoneCircleAnimListner> listeners = new ArrayList<>();

    public LoadingCircleView(Context context) {
        super(context);
        init();
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#3399FF"));
    }

    /**
     * 动画是否已开始（包括已结束）
     */
    public boolean isStarted() {
        // Stays true once loadCircle has run, since the animator field is never cleared.
        return animator != null;
    }

    public void loadCircle() {
        // The middle keyframe sits at 600 / 900 ≈ 0.667 of the time, so with linear timing
        // progress reaches 1 (full circle) after 600 ms and 2 (full check) after 900 ms.
        animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofKeyframe("progress",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat((float) CIRCLE_DURATION / (CIRCLE_DURATION + CHECK_DURATION), 1f),
                Keyframe.ofFloat(1f, 2f)));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(CIRCLE_DURATION + CHECK_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the finished value directly, so the last drawn frame is the complete check
                // whatever the final update delivered.
                progress = 2f;
                invalidate();
                // Iterates over a copy, so a listener may register another listener during the
                // callback without a ConcurrentModificationException.
                for (OnDoneCircleAnimListner listener : new ArrayList<>(listeners)) {
                    listener.onCircleDone();
                }
            }
        });
        animator.start();
    }

    public void addCircleAnimatorEndListner(OnDoneCircleAnimListner listener) {
        listeners.add(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        // Side of the largest square that fits with the stroke unclipped; e.g. a 100 x 80 view
        // with a 6 px stroke gives 68, placed at left 16 and top 6.
        float size = Math.min(getWidth(), getHeight()) - stroke * 2;
        if (size <= 0 || progress <= 0f) {
            return;
        }
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        // Starts at -90 degrees, which is the top, and sweeps clockwise, capped at a full circle
        // once progress passes 1.
        canvas.drawArc(oval, -90, 360 * Math.min(progress, 1f), false, paint);
        if (progress > 1f) {
            // 对勾：从左中到下方，再到右上，两段按进度依次画出
            float p = progress - 1f;
            float x1 = left + size * 0.27f, y1 = top + size * 0.52f;
            float x2 = left + size * 0.44f, y2 = top + size * 0.68f;
            float x3 = left + size * 0.74f, y3 = top + size * 0.36f;
            checkPath.reset();
            checkPath.moveTo(x1, y1);
            // The first 40% of the check phase draws the short stroke and the remaining 60% the
            // long one; e.g. p = 0.7 gives t = 0.5, halfway along the second stroke.
            if (p < 0.4f) {
                float t = p / 0.4f;
                checkPath.lineTo(x1 + (x2 - x1) * t, y1 + (y2 - y1) * t);
            } else {
                float t = (p - 0.4f) / 0.6f;
                checkPath.lineTo(x2, y2);
                checkPath.lineTo(x2 + (x3 - x2) * t, y2 + (y3 - y2) * t);
            }
            canvas.drawPath(checkPath, paint);
        }
    }

    public interface OnDoneCircleAnimListner {
        void onCircleDone();
    }
}
