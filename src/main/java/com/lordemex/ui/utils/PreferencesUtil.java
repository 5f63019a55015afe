/*
 * Static typed getters and setters over the SharedPreferences returned by the App singleton,
 * fetched again on every call.
 */
package com.lordemex.ui.utils;

import android.content.SharedPreferences;

import com.lordemex.ui.app.App;

/**
 * SharedPreferences 读写，与 App.getPreferences() 用同一个文件。
 */
public class PreferencesUtil {

    private static SharedPreferences sp() {
        return App.getsInstance().getPreferences();
    }

    public static boolean contains(String key) {
        return sp().contains(key);
    }

    public static String getString(String key) {
        // A missing key reads as an empty string, which can't be told apart from a stored "", so
        // use contains when the difference matters.
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate read sees the new value, but a process kill can lose it.
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // Reading a key that was stored under another type throws ClassCastException instead of
        // returning the default.
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key) {
        return getLong(key, 0);
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
