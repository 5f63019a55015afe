/*
 * Keeps the text of an EditText in grouped digit form while the user types. Once setNumberType has
 * set a type, a TextWatcher sends every edit to format, which drops non-digits and digits past the
 * type's maxLength, inserts separators where the type's parameter says, writes the result back and
 * puts the cursor after the same digit as before. isFormatting stops that write from being
 * formatted again, and without a type the text is left as typed. getNumber strips the separators
 * back out.
 */
package com.lordemex.ui.view.numberseparateedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 分段显示数字的输入框，例如手机号显示为 "138 1234 5678"。getNumber() 返回去掉空格的数字。
 */
public class NumberSeparateEditText extends EditText {

    private static final char SEPARATOR = ' ';

    private NumberType numberType;
    /** 正在改写文字，避免 TextWatcher 重入 */
    private boolean isFormatting = false;

    public NumberSeparateEditText(Context context) {
        super(context);
        init();
    }

    public NumberSeparateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isFormatting && numberType != null) {
                    format(s);
                }
            }
        });
    }

    public void setNumberType(NumberType numberType) {
        this.numberType = numberType;
        // Phone input type is applied together with the type, and the current text is reformatted
        // at once.
        setInputType(InputType.TYPE_CLASS_PHONE);
        format(getText());
    }

    /**
     * 去掉分隔符后的数字
     */
    public String getNumber() {
        return getText().toString().replace(String.valueOf(SEPARATOR), "");
    }

    /**
     * 只留数字（最多 maxLength 个），按类型插入分隔符；光标留在原来那个数字之后。
     */
    private void format(Editable s) {
        String old = s.toString();
        // With no selection the cursor is taken to be at the end.
        int cursor = getSelectionEnd() < 0 ? old.length() : getSelectionEnd();
        int digitsBeforeCursor = 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < old.length(); i++) {
            char c = old.charAt(i);
            // Digits after the first maxLength are dropped, as is every other character, including
            // old separators.
            if (Character.isDigit(c) && digits.length() < numberType.maxLength) {
                digits.append(c);
                // Counts digits left of the cursor so the cursor can follow the same digit after
                // separators move.
                if (i < cursor) {
                    digitsBeforeCursor++;
                }
            }
        }
        StringBuilder formatted = new StringBuilder();
        int newCursor = 0;
        for (int i = 0; i < digits.length(); i++) {
            // A separator goes before the digit at each matching index.
            if (numberType.parameter.matching(i)) {
                formatted.append(SEPARATOR);
            }
            formatted.append(digits.charAt(i));
            if (i < digitsBeforeCursor) {
                // Example: typing an eighth digit at the end of 138 1234 gives digits 13812345
                // with 8 before the cursor; the result is 138 1234 5 and the cursor goes to 10.
                newCursor = formatted.length();
            }
        }
        // Writing only when the text differs avoids a needless replace and selection change.
        if (!formatted.toString().equals(old)) {
            isFormatting = true;
            s.replace(0, s.length(), formatted);
            isFormatting = false;
            // Math.min keeps the cursor inside the new text.
            setSelection(Math.min(newCursor, length()));
        }
    }

    public enum NumberType {
        /** 手机号：3-4-4 */
        Phone(11, new ExpandParameter() {
            @Override
            public boolean matching(int pos) {
                // Separators before the 4th and 8th digits give the 3-4-4 grouping.
                return pos == 3 || pos == 7;
            }
        });

        private final int maxLength;
        private final ExpandParameter parameter;

        NumberType(int maxLength, ExpandParameter parameter) {
            this.maxLength = maxLength;
            this.parameter = parameter;
        }
    }
}
