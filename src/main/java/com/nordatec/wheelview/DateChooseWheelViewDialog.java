/*
 * Shows a bottom-sheet dialog with four wheels (year, month-day with weekday, hour, minute),
 * preset to the current time, and reports the picked moment as a "yyyy-MM-dd HH:mm" string. The
 * constructor builds the views first and then the data. initData fills the year, hour and minute
 * wheels once, while fillDays rebuilds the shared days list and the date adapter's texts each time
 * the year wheel moves. The days list and the date wheel's positions stay index-aligned, so the
 * confirm handler and the year listener both read days at the wheel's current item to recover the
 * month and day.
 */
package com.nordatec.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lordemex.ui.view.citywheel.adapter.AbstractWheelTextAdapter;
import com.lordemex.ui.view.citywheel.callback.OnWheelChangedListener;
import com.lordemex.ui.view.citywheel.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间选择对话框：年、月日（带星期）、时、分四个滚轮，从底部弹出。
 * 确定后以 "yyyy-MM-dd HH:mm" 回调 {@link DateChooseInterface#getDateTime}。
 */
public class DateChooseWheelViewDialog implements View.OnClickListener {

    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private Context context;
    private Dialog dialog;
    private TextView titleTv;
    private WheelView yearWv;
    private WheelView dateWv;
    private WheelView hourWv;
    private WheelView minuteWv;
    private DateChooseInterface dateChooseInterface;

    /** 年份滚轮从今年开始的年数 */
    private int yearCount;
    /**
     * First year on the year wheel; the chosen year is always startYear plus the year wheel's
     * index.
     */
    private int startYear;
    /** 月日滚轮当前年份的每一天（月份 0..11，日 1..31） */
    private List<int[]> days = new ArrayList<>();
    private TextAdapter dateAdapter;

    /**
     * @param yearCount how many years the year wheel offers, starting with the current year
     */
    public DateChooseWheelViewDialog(Context context, DateChooseInterface dateChooseInterface, int yearCount) {
        this.context = context;
        this.dateChooseInterface = dateChooseInterface;
        // Clamps the count to at least one so the year wheel is never empty; 0 or -3 both give a
        // single year, the current one.
        this.yearCount = Math.max(1, yearCount);
        // initView must run first, because initData sets adapters on the wheels it looks up.
        initView();
        initData();
    }

    private void initView() {
        dialog = new Dialog(context, R.style.DialogFullScreen);
        dialog.setContentView(R.layout.dialog_date_choose);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        titleTv = (TextView) dialog.findViewById(R.id.title_tv);
        yearWv = (WheelView) dialog.findViewById(R.id.year_wv);
        dateWv = (WheelView) dialog.findViewById(R.id.date_wv);
        hourWv = (WheelView) dialog.findViewById(R.id.hour_wv);
        minuteWv = (WheelView) dialog.findViewById(R.id.minute_wv);
        dialog.findViewById(R.id.close_btn).setOnClickListener(this);
        dialog.findViewById(R.id.sure_btn).setOnClickListener(this);
    }

    /**
     * 初始选中当前时间。
     */
    private void initData() {
        Calendar now = Calendar.getInstance();
        startYear = now.get(Calendar.YEAR);

        List<String> years = new ArrayList<>();
        for (int i = 0; i < yearCount; i++) {
            years.add((startYear + i) + "年");
        }
        yearWv.setViewAdapter(new TextAdapter(context, years));
        yearWv.setCurrentItem(0);

        // The date adapter has to exist before fillDays runs, since fillDays hands its texts to
        // it.
        dateAdapter = new TextAdapter(context, new ArrayList<String>());
        dateWv.setViewAdapter(dateAdapter);
        fillDays(startYear);
        // DAY_OF_YEAR is 1-based while the list starts at January 1, so 1 February (day 32) lands
        // on index 31.
        dateWv.setCurrentItem(now.get(Calendar.DAY_OF_YEAR) - 1);

        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(String.format(Locale.CHINA, "%02d时", i));
        }
        hourWv.setViewAdapter(new TextAdapter(context, hours));
        // On the hour and minute wheels the index equals the value (0..23, 0..59), which the
        // confirm handler formats directly.
        hourWv.setCyclic(true);
        hourWv.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));

        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format(Locale.CHINA, "%02d分", i));
        }
        minuteWv.setViewAdapter(new TextAdapter(context, minutes));
        minuteWv.setCyclic(true);
        minuteWv.setCurrentItem(now.get(Calendar.MINUTE));

        // 换年时重建该年的日期，尽量保持原来的月日（2月29日在平年落到2月28日）
        yearWv.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The old month-day is read before fillDays clears the list; afterwards the same
                // index would point into the new year.
                int[] day = days.get(dateWv.getCurrentItem());
                fillDays(startYear + newValue);
                int index = 0;
                // Keeps the last entry not later than the old month-day. For example, 29 Feb
                // (month 1, day 29) in a common year ends on 28 Feb at index 58, because 1 March
                // has a larger month.
                for (int i = 0; i < days.size(); i++) {
                    if (days.get(i)[0] < day[0] || (days.get(i)[0] == day[0] && days.get(i)[1] <= day[1])) {
                        index = i;
                    }
                }
                dateWv.setCurrentItem(index);
            }
        });
    }

    private void fillDays(int year) {
        days.clear();
        List<String> texts = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.JANUARY, 1);
        // Steps one day at a time until the calendar rolls into the next year, which gives 365 or
        // 366 entries, each stored as {month 0..11, day}; clear() beforehand zeroes the time
        // fields.
        while (c.get(Calendar.YEAR) == year) {
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            days.add(new int[]{month, day});
            // DAY_OF_WEEK is 1 for Sunday, so subtracting one indexes WEEKS from its Sunday entry.
            texts.add(String.format(Locale.CHINA, "%02d月%02d日 %s", month + 1, day, WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1]));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        dateAdapter.setItems(texts);
    }

    public void setDateDialogTitle(String title) {
        titleTv.setText(title);
    }

    public void showDateChooseDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sure_btn) {
            // The month is stored zero-based, hence the +1 when formatting; the callback fires
            // before the dialog is dismissed.
            int[] day = days.get(dateWv.getCurrentItem());
            String time = String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", startYear + yearWv.getCurrentItem(),
                    day[0] + 1, day[1], hourWv.getCurrentItem(), minuteWv.getCurrentItem());
            if (dateChooseInterface != null) {
                dateChooseInterface.getDateTime(time, false);
            }
            dialog.dismiss();
        } else if (id == R.id.close_btn) {
            // Closing dismisses without calling the callback.
            dialog.dismiss();
        }
    }

    /**
     * 选择结果回调
     */
    public interface DateChooseInterface {
        /**
         * @param time            "yyyy-MM-dd HH:mm"
         * @param longTimeChecked whether a long-term choice was made instead of a date; this
         *                        dialog has none, so it is always false
         */
        void getDateTime(String time, boolean longTimeChecked);
    }

    /**
     * Wheel adapter over a list of strings, each shown in the tempValue view of the
     * item_birth_year layout; the count and the texts come straight from the current list.
     */
    private static class TextAdapter extends AbstractWheelTextAdapter {
        private List<String> items;

        TextAdapter(Context context, List<String> items) {
            super(context, R.layout.item_birth_year, R.id.tempValue);
            this.items = items;
        }

        /**
         * Replaces the list and then raises the invalidation event, because the date wheel keeps
         * this same adapter across year changes.
         */
        void setItems(List<String> items) {
            this.items = items;
            notifyDataInvalidatedEvent();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }
    }
}
