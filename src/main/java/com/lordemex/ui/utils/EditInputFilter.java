/*
 * Restricts an EditText to a non-negative decimal number no larger than maxValue, with at most
 * pointLength digits after the point. Android calls filter for each edit. Returning null keeps the
 * incoming source, returning "" rejects it, and any other text replaces it. Single keystrokes go
 * through the point, zero and range checks. Multi-character input is accepted only if the whole
 * resulting text stays a plain decimal.
 */
package com.lordemex.ui.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditInputFilter implements InputFilter{
    Pattern p = Pattern.compile("[0-9]*");
    private Double maxValue = 2147483647d;  // 设置最大值
    private int pointLength = 2;  // 设置保留小数点的位数，默认2位

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public EditInputFilter() {
    }

    public EditInputFilter(double maxValue,int pointLength) {
        this.maxValue = maxValue;
        this.pointLength = pointLength;
    }

    public void setPointLength(int pointLength) {
        this.pointLength = pointLength;
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {
        String oldText = dest.toString();
        String newText = source.toString();
        // An empty source is a deletion, and null lets it through.
        if("".equals(source.toString())){
            return null;
        }
        Matcher m = p.matcher(source);
        if(!m.matches()&&!".".equals(source.toString())){
            // Pasted text stays only when the whole text is still a plain decimal, such as "12.5".
            String result = oldText.substring(0, dstart) + newText + oldText.substring(dend);
            return result.matches("[0-9]*\\.?[0-9]*") ? null : "";
        }

        if (!source.toString().equals("")) {
            // A point typed into an empty field is turned into "0.".
            if(!oldText.contains(".")  && source.toString().equals(".") && oldText.length() == 0){
                return "0.";
            }
            if (oldText.contains(".") && source.toString().equals(".")) {
                return "";
            }
            // Blocks a second leading zero, so "00" cannot be formed.
            if (source.toString().equals("0") && oldText.equals("0")) {
                return "";
            }
            // The value is tested as if the source were appended at the end. For example, with old
            // "99" and max 100, typing "9" gives 999 > 100, so the input is rejected with a toast.
            double newValue = Double.parseDouble(oldText + newText);
            if (newValue > maxValue) {
                DecimalFormat decimalFormat = new DecimalFormat("0");
                UIUtils.toastShort("输入数字过大");
                return "";
            } else if (newValue == maxValue && source.toString().equals(".")) {

                // For a plain insertion dstart equals dend, so this returns empty text and rejects
                // the point.
                return dest.subSequence(dstart, dend);
            }

        }

        if(oldText.contains(".")){
            int index = oldText.indexOf(".");
            // len is the distance from the point to the edit position. For old "12.34" the point
            // is at index 2; typing at the end gives dend 5 and len 3 > 2, so the input is
            // rejected. Edits before the point give len ≤ 0 and pass.
            int len = dend-index;
            if(len>pointLength){
                return dest.subSequence(dstart, dend);
            }
        }

        // For an insertion the subsequence is empty, so this returns just the source.
        return dest.subSequence(dstart, dend) + source.toString();
    }

}
