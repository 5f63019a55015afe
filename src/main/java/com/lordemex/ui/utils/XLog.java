/*
 * Wraps android.util.Log behind the App.IS_LOG switch, so turning that off silences every method.
 * The single-argument methods use the fixed tag "wqx_log" and skip empty messages. The methods
 * that take a tag log any message. The Object overloads convert their argument with toString and
 * then delegate.
 */
package com.lordemex.ui.utils;

import android.text.TextUtils;
import android.util.Log;

import com.lordemex.ui.app.App;

public class XLog {
    public static final String TAG = "wqx_log";
    private static final String PREFIX = "";

    public static void v(String msg){
        if (App.IS_LOG&&!TextUtils.isEmpty(msg))
            Log.v(TAG, msg);
    }
    public static void d(String msg){
        if (App.IS_LOG&&!TextUtils.isEmpty(msg))
            Log.d(TAG, msg);
    }
    public static void e(String msg){
        if (App.IS_LOG&&!TextUtils.isEmpty(msg))
            Log.e(TAG, msg);
    }
    /**
     * h logs at debug level and i at info level, both under the tag with the "-http" suffix.
     */
    public static void h(String msg){
        if (App.IS_LOG&&!TextUtils.isEmpty(msg))
            Log.d(TAG+"-http", msg);
    }
    public static void i(String msg){
        if (App.IS_LOG&&!TextUtils.isEmpty(msg))
            Log.i(TAG+"-http", msg);
    }
    public static void d(String tag, String msg) {
        if (App.IS_LOG)
            Log.d(tag, PREFIX + msg);
    }

    /**
     * toString runs before the IS_LOG check, so a null msg throws a NullPointerException even when
     * logging is off.
     */
    public static void d(String tag, Object msg) {
        d(tag, msg.toString());
    }

    public static void e(String tag, String msg) {
        if (App.IS_LOG)
            Log.e(tag, PREFIX + msg);
    }

    public static void e(String tag, Object msg) {
        e(tag, msg.toString());
    }

    public static void w(String tag, String msg) {
        if (App.IS_LOG)
            Log.w(tag, PREFIX + msg);
    }

    public static void w(String tag, Object msg) {
        w(tag, msg.toString());
    }
}
