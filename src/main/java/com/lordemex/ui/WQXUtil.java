/*
 * Collects static helpers for activities. They start screens with a Serializable payload under one
 * shared extra key and read that payload back. They parse JSON with one shared Gson and read
 * cached responses. They also show toasts, format numbers and dates, copy files, and open the
 * photo viewer and the system share sheet. gotoActivityWithParams and getActivityParams both take
 * their key from PARAMS, and openPhotoScanActivity also puts its urls under PARAMS.
 */
package com.lordemex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrinor.activity.PhotoScanActivity;
import com.evrinor.network.request.RequestQueueManger;
import com.google.gson.Gson;
import com.lordemex.ui.utils.Base64;
import com.lordemex.ui.utils.ValidateUtil;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 旧版页面的公用方法
 */
public class WQXUtil {

    /**
     * gotoActivityWithParams 传参、getActivityParams(Activity) 取参用的 key
     */
    private static final String PARAMS = "params";

    /**
     * One Gson instance is reused for every call to GsonResolve instead of building one per parse.
     */
    private static final Gson gson = new Gson();

    public static void gotoActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void gotoActivityWithParams(Context context, Class<?> cls, Serializable params) {
        context.startActivity(new Intent(context, cls).putExtra(PARAMS, params));
    }

    public static Object getActivityParams(Activity activity) {
        return getActivityParams(activity, PARAMS);
    }

    public static Object getActivityParams(Activity activity, String key) {
        // getExtras() is null when the Intent carries no extras. The result is also null when the
        // key is absent, so callers must null-check before casting.
        return activity.getIntent().getExtras() == null ? null : activity.getIntent().getExtras().get(key);
    }

    public static <T> T GsonResolve(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * 该接口上次请求的缓存结果，没有缓存时返回 null
     */
    public static <T> T getRequestCache(String url, Class<T> clazz) {
        String data = RequestQueueManger.getInstance().getFromDiskCache(url);
        // A null or empty cached body returns null without calling Gson.
        return TextUtils.isEmpty(data) ? null : GsonResolve(data, clazz);
    }

    public static void showMsg(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static String hideMobileNum(String mobile) {
        return ValidateUtil.mobileJ(mobile);
    }

    /**
     * 去掉小数末尾的0和小数点，例如 "1.50" -> "1.5"，"2.0" -> "2"
     */
    public static String subZeroAndDot(String s) {
        // Trimming runs only when a dot appears after the first character. So "10" stays "10"
        // instead of losing its zero, and ".50" is left unchanged.
        if (s != null && s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "").replaceAll("[.]$", "");
        }
        return s;
    }

    public static int getDPI() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static String formatDate(Date date) {
        // Creates a new formatter on each call. The output is 14 digits, from year to second, in
        // the device's default time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
    }

    public static void copy(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the loop. The 8 KB buffer is reused on
            // each pass.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            // Failures such as a missing source are printed and swallowed, so the caller gets no
            // signal and the target file may be left partly written.
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Null is accepted so callers can pass streams that never opened, as copy does when a stream
     * constructor throws.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String decodeBase64(String str) {
        return Base64.decodeBase64(str);
    }

    /**
     * 查看大图，position 为初始显示的图片
     */
    public static void openPhotoScanActivity(Activity activity, String[] urls, int position) {
        // The viewer receives the url array under the shared PARAMS key and the start index under
        // "position".
        activity.startActivity(new Intent(activity, PhotoScanActivity.class).putExtra(PARAMS, urls).putExtra("position", position));
    }

    /**
     * 用系统分享发送商品标题、描述、价格和链接
     */
    public static void showShare(Activity activity, String url, String title, String desc, String imageUrl, int price) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text has four lines. For title "Cup", desc "Blue", price 25 and url u it reads Cup,
        // Blue, ￥25, u. price is an int, so no decimal part is shown.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n￥" + price + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
