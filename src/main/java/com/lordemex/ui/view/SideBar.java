/*
 * Draws a column of letters in equal-height slices and maps each touch's y position to a slice.
 * When the touched slice changes during a press, the listener gets that letter, and release or
 * cancel clears the highlight and the background.
 */
package com.lordemex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表右侧的字母索引条。默认 A-Z 和 #，setBar 可换成列表里实际有的字母。
 * 手指按下或滑过某个字母时回调 onTouchingLetterChanged，抬起后恢复。
 */
public class SideBar extends View {

    private List<String> letters = new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"));
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /** 当前按住的字母序号，-1 表示没有按住 */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxTextSize;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 换成给定的字母（按显示顺序）
     */
    public void setBar(List<String> letters) {
        // The list is copied so that later changes to the caller's list don't reach this view, and
        // the highlight is cleared because the old indices no longer match.
        this.letters = new ArrayList<>(letters);
        choose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default width is twice the 12sp text size and is replaced only by an exact width; an
        // AT_MOST limit is ignored.
        int width = (int) (maxTextSize * 2);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        float itemHeight = (float) getHeight() / letters.size();
        // Text shrinks to 80% of a slice when that is below 12sp; e.g. 27 letters in 540 px give
        // 20 px slices and text of at most 16 px.
        paint.setTextSize(Math.min(maxTextSize, itemHeight * 0.8f));
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            // Centres the glyphs vertically in slice i by offsetting the slice centre by half of
            // the ascent plus descent sum.
            float baseline = itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Touch y is scaled to a slice index; e.g. y = 300 in a 540 px view with 27 letters gives
        // 15. A y slightly above the top truncates toward zero to 0, while an index past the end
        // is ignored below.
        int index = letters.isEmpty() || getHeight() == 0 ? -1 : (int) (event.getY() / getHeight() * letters.size());
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            return true;
        }
        setBackgroundColor(Color.parseColor("#22000000"));
        // The listener fires only when the index changes, so moving within one letter's slice does
        // not repeat the callback.
        if (index != choose && index >= 0 && index < letters.size()) {
            choose = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(index));
            }
            invalidate();
        }
        // Returning true from dispatchTouchEvent consumes the whole gesture here, so onTouchEvent
        // and any touch listener are not called.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
