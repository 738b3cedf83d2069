package com.torviria.widget.toolbar;

public final class BuildConfig {
    public static final String BUILD_TIME = "周一 下午 2023-09-04 16:44:30.902 CST +0800";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.toolbar";
    public static final String LOG_TAG = "vtoolbar_4.0.0.18";
}
