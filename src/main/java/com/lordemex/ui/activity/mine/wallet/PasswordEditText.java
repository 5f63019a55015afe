/*
 * Turns a numeric EditText into a six-cell PIN field. init limits input to six digits and hides
 * the cursor, selection menu and background. onSelectionChanged keeps the caret at the end, so
 * digits are only appended or deleted from the end. onDraw draws a grid and one dot per entered
 * digit instead of the text, while getText() still returns the real digits.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6 位支付密码输入框：画 6 个格子，每输入一位在格子里画一个圆点，不显示文字和光标。
 * getText() 仍是输入的数字。
 */
public class PasswordEditText extends EditText {

    /** 密码位数 */
    private static final int PASSWORD_LENGTH = 6;

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter drops any typed or pasted character beyond the sixth, so the text
        // stays at most PASSWORD_LENGTH long.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setCursorVisible(false);
        setLongClickable(false);
        setBackgroundDrawable(null);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is one density-independent pixel thick, for example 3px on a density-3
        // screen.
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.parseColor("#D5D5D5"));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.parseColor("#333333"));
    }

    /**
     * 清空已输入的密码
     */
    public void clear() {
        setText("");
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The cursor always stays at the end, so input only appends.
        if (getText() != null && (selStart != length() || selEnd != length())) {
            setSelection(length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke is inset on every side so the outer border isn't clipped. For example, a
        // width of 606px with no padding and a 3px stroke gives a drawing width of 603, left of
        // 1.5 and cell width of 100.5.
        float stroke = borderPaint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - stroke;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - stroke;
        float left = getPaddingLeft() + stroke / 2;
        float top = getPaddingTop() + stroke / 2;
        float cell = width / PASSWORD_LENGTH;

        rect.set(left, top, left + width, top + height);
        canvas.drawRect(rect, borderPaint);
        for (int i = 1; i < PASSWORD_LENGTH; i++) {
            canvas.drawLine(left + cell * i, top, left + cell * i, top + height, borderPaint);
        }
        // The radius is an eighth of the smaller of cell width and height; a 100.5 cell with
        // height 97 gives about 12.1. super.onDraw is not called, so the digits themselves never
        // appear.
        float radius = Math.min(cell, height) / 8;
        // The second bound keeps the dots inside the six cells even if the text were longer.
        for (int i = 0; i < length() && i < PASSWORD_LENGTH; i++) {
            canvas.drawCircle(left + cell * i + cell / 2, top + height / 2, radius, dotPaint);
        }
    }
}
