/*
 * Part of the replacement backend (see MainBackend): small helpers of the customer, social, message,
 * learning, poster, wallet and team areas (Data holds the ones every area shares).
 */
package backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class Rows {

    /** Copies every key of from into to. */
    public static JSONObject merge(JSONObject to, JSONObject from) throws Exception {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            to.put(k, from.get(k));
        }
        return to;
    }

    /** The rows that pass the test, in table order. */
    public static List<JSONObject> where(Collection<JSONObject> rows, Predicate<JSONObject> test) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : rows) if (test.test(r)) l.add(r);
        return l;
    }

    /** Epoch seconds as text in the pattern, e.g. "yyyy-MM-dd". */
    public static String date(long sec, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(sec * 1000));
    }

    /** {year, month 1-12} of a "yyyy-M"/"yyyy-MM"(-dd) text; empty or bad text gives this month. */
    public static int[] ym(String s) {
        Calendar c = Calendar.getInstance();
        int[] r = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1};
        try {
            String[] p = s.trim().split("-");
            if (p.length >= 2) r = new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])};
            else if (p.length == 1 && !p[0].isEmpty()) r = new int[]{Integer.parseInt(p[0]), 0};
        } catch (Exception ignored) {
        }
        return r;
    }

    /** Whether an epoch-seconds time falls in year/month (month 0: the whole year). */
    public static boolean in(long sec, int year, int month) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sec * 1000);
        return c.get(Calendar.YEAR) == year && (month == 0 || c.get(Calendar.MONTH) + 1 == month);
    }

    /** Epoch seconds of a day's start, days away from today (negative: past). */
    public static long dayStart(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, daysFromToday);
        return c.getTimeInMillis() / 1000;
    }
}
