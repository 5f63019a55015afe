/*
 * Converts between server timestamps in seconds and text, builds relative "ago" labels, and counts
 * the days in a month. It also puts today's Gregorian and Chinese lunar date into a WDate,
 * building the lunar names from fixed character tables indexed by ICU ChineseCalendar fields.
 */
package com.lordemex.ui.utils;

import android.icu.util.ChineseCalendar;

import com.lordemex.ui.bean.entity.WDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具。服务器时间为秒，getStringToDate 返回毫秒。
 */
public class TimeUtils {

    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] LUNAR_DAYS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * 秒 -> 按 pattern 格式化的时间
     */
    public static String getDateToString(long seconds, String pattern) {
        // Multiplies by 1000L in long arithmetic, and formats with the device's default time zone
        // and locale.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    /**
     * 按 pattern 解析时间，返回毫秒；解析失败返回 0
     */
    public static long getStringToDate(String time, String pattern) {
        try {
            // Only ParseException is caught; a null time or an invalid pattern still throws to the
            // caller.
            return new SimpleDateFormat(pattern).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 距现在多久（秒）：刚刚、x分钟前、x小时前、x天前，超过30天显示日期
     */
    public static String getInterval(long seconds) {
        // A future timestamp gives a negative interval and shows as 刚刚; 7200 seconds ago gives
        // 7200/3600 = 2 hours.
        long interval = System.currentTimeMillis() / 1000 - seconds;
        if (interval < 60) {
            return "刚刚";
        } else if (interval < 3600) {
            return interval / 60 + "分钟前";
        } else if (interval < 86400) {
            return interval / 3600 + "小时前";
        } else if (interval < 86400 * 30) {
            return interval / 86400 + "天前";
        }
        return getDateToString(seconds, "yyyy-MM-dd");
    }

    /**
     * 某年某月（1-12）的天数
     */
    public static int getMonthCount(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // clear drops the current time fields, so only the year, the zero-based month and day 1
        // define the date; month 2 of a leap year gives 29.
        cal.clear();
        cal.set(year, month - 1, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 今天：年、月（1-12）、日、星期（“一”…“日”）和农历
     */
    public static WDate getToday() {
        Calendar cal = Calendar.getInstance();
        WDate wDate = new WDate();
        wDate.year = String.valueOf(cal.get(Calendar.YEAR));
        wDate.month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        wDate.day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes WEEKS starting at 日.
        wDate.week = WEEKS[cal.get(Calendar.DAY_OF_WEEK) - 1];

        ChineseCalendar lunar = new ChineseCalendar(cal.getTime());
        // ICU's ChineseCalendar YEAR is the 1-60 position in the sexagenary cycle; minus one gives
        // 0-59, so year 1 maps to GAN[0] and ZHI[0].
        int cycleYear = lunar.get(ChineseCalendar.YEAR) - 1;
        wDate.lunarYear = GAN[cycleYear % 10] + ZHI[cycleYear % 12] + "年";
        // MONTH is zero-based, so 0 gives 正月. A leap month carries the preceding month's number,
        // with 闰 in front.
        wDate.lunarMonth = (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
                + LUNAR_MONTHS[lunar.get(ChineseCalendar.MONTH)] + "月";
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        // Lunar days run from 1 to 30: 10 gives 初十, 15 gives 十五, 21 gives 廿一, and 20 and 30 have
        // names of their own.
        if (day <= 10) {
            wDate.lunarDay = "初" + LUNAR_DAYS[day - 1];
        } else if (day < 20) {
            wDate.lunarDay = "十" + LUNAR_DAYS[day - 11];
        } else if (day == 20) {
            wDate.lunarDay = "二十";
        } else if (day < 30) {
            wDate.lunarDay = "廿" + LUNAR_DAYS[day - 21];
        } else {
            wDate.lunarDay = "三十";
        }
        return wDate;
    }
}
