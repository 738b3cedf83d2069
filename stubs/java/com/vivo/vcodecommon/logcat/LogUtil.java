/*
 * Stand-in for com.vivo.vcodecommon.logcat.LogUtil of the maker's vcode tracker SDK (not shipped
 * with the app). It forwards each call to android.util.Log with the same tag and level.
 */
package com.vivo.vcodecommon.logcat;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
