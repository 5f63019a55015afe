/*
 * Draws a grey full ring, with a blue arc on top whose sweep is proportional to a clamped progress
 * value.
 */
package com.lordemex.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，进度 0-100，从顶部顺时针绘制
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(SizeUtils.dip2px(3));
    }

    public synchronized void setProgress(int progress) {
        // Values outside 0-100 are clamped, e.g. 130 becomes 100. postInvalidate lets this be
        // called from any thread.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the 3dp stroke so the ring's outer edge stays inside the view
        // instead of being clipped.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#4990E2"));
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise: progress 25 gives 90 degrees,
        // and the float division keeps 33 at 118.8.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
