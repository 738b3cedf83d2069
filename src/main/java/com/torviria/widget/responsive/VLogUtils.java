/*
 * Wrappers over VLog that print only while the static debuggable flag is set; the flag starts true
 * and is switched by init. The one-argument methods use the fixed tag and prefix the message with
 * the caller's class and method, taken from the stack trace. The tagged methods join the fixed
 * tag, a slash and the given tag.
 */
package com.torviria.widget.responsive;

import vivo.util.VLog;

public class VLogUtils {
    private static boolean debuggable = true;
    private static final String TAG = "ResponsiveDebug";

    private VLogUtils() {
    }

    public static void e(String msg) {
        if (debuggable) {
            // The frame at index 3 is taken as the caller; calling these methods through another
            // helper adds a frame and changes which method is named.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            String tag = caller.getClassName() + "#" + caller.getMethodName() + "--> ";
            VLog.e(TAG, tag + msg);
        }
    }

    public static void w(String msg) {
        if (debuggable) {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            String tag = caller.getClassName() + "#" + caller.getMethodName() + "--> ";
            VLog.w(TAG, tag + msg);
        }
    }

    public static void d(String msg) {
        if (debuggable) {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            String tag = caller.getClassName() + "#" + caller.getMethodName() + "--> ";
            VLog.d(TAG, tag + msg);
        }
    }

    public static void i(String msg) {
        if (debuggable) {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            String tag = caller.getClassName() + "#" + caller.getMethodName() + "--> ";
            VLog.i(TAG, tag + msg);
        }
    }

    public static void v(String msg) {
        if (debuggable) {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            String tag = caller.getClassName() + "#" + caller.getMethodName() + "--> ";
            VLog.v(TAG, tag + msg);
        }
    }

    /**
     * A process-wide switch that affects every later call in both families of methods.
     */
    public static void init(boolean debuggable) {
        VLogUtils.debuggable = debuggable;
    }

    public static void e(String tag, String msg) {
        if (debuggable) {
            // For a call from ResponsiveCalculate the tag becomes
            // "ResponsiveDebug/ResponsiveCalculate".
            VLog.e("ResponsiveDebug/" + tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debuggable) {
            VLog.d("ResponsiveDebug/" + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debuggable) {
            VLog.i("ResponsiveDebug/" + tag, msg);
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (debuggable) {
            VLog.e("ResponsiveDebug/" + tag, msg, e);
        }
    }
}
