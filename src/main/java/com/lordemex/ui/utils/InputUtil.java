/*
 * Installs EditInputFilter as the field's only filter; setFilters replaces any existing filters,
 * including a maxLength limit.
 */
package com.lordemex.ui.utils;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * 输入框限制
 */
public class InputUtil {

    /**
     * 金额输入：不超过 maxValue，最多 pointLength 位小数
     */
    public static void setPriceEt(EditText editText, double maxValue, byte pointLength) {
        editText.setFilters(new InputFilter[]{new EditInputFilter(maxValue, pointLength)});
    }
}
