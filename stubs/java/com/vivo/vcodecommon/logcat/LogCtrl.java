/*
 * Stand-in for com.vivo.vcodecommon.logcat.LogCtrl of the maker's vcode tracker SDK (not shipped
 * with the app). Debug logging is on when the platform allows debug logs for the tag "VCode".
 */
package com.vivo.vcodecommon.logcat;

import android.util.Log;

public final class LogCtrl {
    private LogCtrl() {
    }

    public static boolean isLogEnabled() {
        return Log.isLoggable("VCode", Log.DEBUG);
    }
}
