// Stand-in for the EaseMob chat SDK 2.x's util.DateUtils (not served by any registry): a message
// time as text (today: time only).
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String getTimestampString(Date date) {
        boolean today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date)
                .equals(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }
}
