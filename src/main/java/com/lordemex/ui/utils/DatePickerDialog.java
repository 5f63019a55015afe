/*
 * Wraps a framework DatePicker in an AlertDialog with confirm and cancel buttons. It hides the day
 * column when the platform exposes it by id, and passes the picked values to OnDateSetListener on
 * confirm.
 */
package com.lordemex.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 年月选择框：系统 DatePicker 隐去“日”一列，点“确定”回调 onDateSet（月份从0开始）
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker mDatePicker;
    private final OnDateSetListener mCallBack;

    public DatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme);
        mCallBack = callBack;
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", this);
        mDatePicker = new DatePicker(getContext());
        mDatePicker.setCalendarViewShown(false);
        mDatePicker.init(year, monthOfYear, dayOfMonth, null);
        // getIdentifier returns 0 when the platform has no id named "day", and findViewById can
        // still return null, so hiding is skipped in both cases rather than failing.
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        View dayView = dayId != 0 ? mDatePicker.findViewById(dayId) : null;
        if (dayView != null) {
            dayView.setVisibility(View.GONE);
        }
        setView(mDatePicker);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel falls through here; AlertDialog dismisses itself after either button.
        if (which == BUTTON_POSITIVE && mCallBack != null) {
            // Clearing focus first commits a value still being typed into a spinner field, so the
            // reads below see it.
            mDatePicker.clearFocus();
            mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
    }
}
