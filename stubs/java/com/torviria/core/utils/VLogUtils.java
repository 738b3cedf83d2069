/*
 * Stand-in for the maker's widget-library log helper (com.torviria.core.utils.VLogUtils):
 * writes to android.util.Log under the given tag, or "VLogUtils" when none is given.
 */
package com.torviria.core.utils;

import android.util.Log;

public class VLogUtils {
    private static final String TAG = "VLogUtils";
    /** Verbose widget logs are on when the platform allows debug logs for the tag "VLogUtils". */
    public static boolean sIsDebugOn = Log.isLoggable(TAG, Log.DEBUG);

    public static void d(String msg) { Log.d(TAG, msg); }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String msg) { Log.i(TAG, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String msg) { Log.e(TAG, msg); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
