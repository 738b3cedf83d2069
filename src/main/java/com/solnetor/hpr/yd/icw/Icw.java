/*
 * Static JNI bridge to a native engine with global setup and per-instance handles. loadLibrary
 * links the libraries from a ';'-separated list once. The JniGlobal* calls take no handle and
 * cover setup, parameters and resources. The JniInst* calls take the long handle that
 * JniGlobalCreateInst passes back through its array argument. Results reach onWakeup, which
 * forwards them to the one ICallback set with setCallback.
 */
package com.solnetor.hpr.yd.icw;

import android.text.TextUtils;

import com.solnetor.hpr.speechsdk.recognition.SpeechLog;

public class Icw {
    private static final String TAG = Icw.class.getSimpleName();

    /**
     * Becomes true only when loading finishes without a Throwable; after that, loadLibrary does
     * nothing.
     */
    private static boolean mIsJniLoaded = false;

    private static ICallback mCallback;

    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    /**
     * Uses the same ';'-list loading as the other bridges, with no app-folder fallback. A failure
     * is sent to SpeechLog rather than thrown, and the flag stays false so a later call can retry.
     */
    public static boolean loadLibrary(String names, boolean absolutePath) {
        if (mIsJniLoaded) {
            return mIsJniLoaded;
        }

        try {
            if (TextUtils.isEmpty(names)) {
                SpeechLog.error(TAG, "loadLibrary name is empty");
            } else {
                String[] nameArray = names.split(";");
                if (nameArray == null || nameArray.length == 0) {
                    SpeechLog.error(TAG, "loadLibrary names is empty, name = " + names);
                } else {
                    for (String name : nameArray) {
                        if (absolutePath) {
                            System.load(name);
                        } else {
                            System.loadLibrary(name);
                        }
                    }
                }
            }

            // an empty name list is still marked as loaded
            mIsJniLoaded = true;
        } catch (Throwable e) {
            SpeechLog.errorThrowable(TAG, "loadLibrary error", e);
        }

        return mIsJniLoaded;
    }

    public static native int JniGlobalDestroyInst(long handle);

    public static native int JniGlobalSetParam(String id, String params);

    /**
     * ResSet here binds to the nested Icw.ResSet below, not to com.solnetor.hpr.yd.common.ResSet,
     * because this file does not import the common type.
     */
    public static native int JniGlobalResSetParam(ResSet res, String id, String params);

    public static native String JniGlobalGetParam(String id);

    public static native String JniGlobalResGetParam(ResSet res, String id);

    public static native int JniGlobalResAdd(ResSet res, byte[] data, int length);

    public static native int JniGlobalResDelete(ResSet res);

    public static native String JniGetVersion();

    public static native int JniInitGlobal(String config);

    public static native int JniUninitGlobal();

    public static native int JniInstStart(long inst, ResSet[] resList);

    public static native String JniInstGetParam(long inst, String id);

    public static native int JniInstSetParam(long inst, String id, String params);

    public static native int JniInstStop(long inst);

    public static native int JniInstWrite(long inst, byte[] buffer, int length);

    /**
     * This method is private and never called in this class, so it is entered only from native
     * code or through reflection. It returns 0 when no callback is set; otherwise it returns the
     * callback's own value to its caller.
     */
    private static int onWakeup(Object inst, String info) {
        if (mCallback != null) {
            return mCallback.onWakeup(inst, info);
        }
        return 0;
    }

    /**
     * Replaces the single static callback. Passing null makes onWakeup return 0.
     */
    public static void setCallback(ICallback callback) {
        mCallback = callback;
    }

    /**
     * Has the same fields and toString as the common ResSet but is a separate type. This class's
     * natives are declared with this one, so an instance of the common ResSet cannot be passed to
     * them.
     */
    public static class ResSet {
        /// 资源ID
        public int mId = 0;

        /// 资源类型
        public String mType = null;

        @Override
        public String toString() {
            return "ResSet {Id = " + this.mId + ", Type = " + this.mType + "}";
        }
    }

    /**
     * Takes a long array because a Java long cannot be passed by reference; the array is the only
     * way the native side can hand a handle back.
     */
    public static native int JniGlobalCreateInst(long[] handle);

    /**
     * inst and info reach this method unchanged from onWakeup, and the int result goes back to
     * onWakeup's caller.
     */
    public interface ICallback {
        int onWakeup(Object inst, String info);
    }
}
