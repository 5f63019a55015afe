package com.lordemex.ui;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lordemex.ui";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "android";
    public static final int VERSION_CODE = 315;
    public static final String VERSION_NAME = "3.1.5";
    public static final boolean IS_LOG = false;
    public static final boolean IS_DEBUG = false;
    public static final String HTTP_VERSION = "v3";
    public static final String HTTP_HOST = "https://api.example:7443/";
    public static final String HTTP_H5 = "https://h5.example/";
    public static final String XF_APP_ID = "YOUR_XF_APP_ID";
    public static final String IM_APP_KEY = "YOUR_IM_APP_KEY";
}
