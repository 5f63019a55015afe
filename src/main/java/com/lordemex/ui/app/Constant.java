/*
 * Holds app-wide constants and the cache directory paths. A static initializer fills the paths
 * from App's cache directory when the class is initialized, and initCachePaths can be called again
 * to recompute them. df is one shared, mutable formatter.
 */
package com.lordemex.ui.app;

import java.text.DecimalFormat;

/**
 * 常量：第三方 key（占位）、车险页面地址、缓存目录
 */
public class Constant {

    /**
     * 金额格式，两位小数。共用一个实例，改了 RoundingMode 会影响之后的所有使用。
     */
    public static DecimalFormat df = new DecimalFormat("0.00");

    //微信
    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    //QQ
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    //车险（地址后直接拼 mid）
    public static final String CAR_INS = "https://h5.app.example/car/index?mid=";
    public static final String CAR_INS_TEST = "https://h5-test.app.example/car/index?mid=";
    public static final String CAR_INS_RULE = "https://h5.app.example/car/rule";
    public static final String CAR_INS_RULE_TEST = "https://h5-test.app.example/car/rule";

    //缓存目录（应用缓存目录下，以 / 结尾）
    public static String APK_CACHE_PATH, HTML_CACHE_PATH, ICON_SAVE_PATH;

    static {
        initCachePaths();
    }

    /** 按当前 App 的缓存目录设置各缓存路径 */
    public static void initCachePaths() {
        // Every path is the cache directory plus a subfolder and a trailing slash, so <cache>/apk/
        // for the APK folder; callers append file names directly.
        String cachePath = App.getsInstance().getCacheDir().getPath();
        APK_CACHE_PATH = cachePath + "/apk/";
        HTML_CACHE_PATH = cachePath + "/html/";
        ICON_SAVE_PATH = cachePath + "/icon/";
    }
}
