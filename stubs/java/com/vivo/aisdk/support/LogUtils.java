/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): its log helper, forwarding to android.util.Log.
 */
package com.vivo.aisdk.support;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "AISdk";

    private LogUtils() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
