/*
 * Binds native wake-word methods that, unlike those of Ivw6p0, take no instance handle or ResSet,
 * so callers pass only byte data with lengths, paths and parameter strings. A static flag records
 * the one successful library load. onWakeup forwards each result to the single static
 * WrapWakeupCallback and returns 0 when none is set.
 */
package com.solnetor.yd.ivw;

import android.text.TextUtils;

import com.solnetor.speechsdk.core.Logger2;

/**
 * IVW 6.0 JNI Wrap方式
 */
public class Ivw6p0Wrap {
    private static final String TAG = Ivw6p0Wrap.class.getSimpleName();

    public interface WrapWakeupCallback {
        /**
         * @param param: user define
         * @param jsonString: wakeup info string from SDK
         */
        int onWakeup(Object param, String jsonString);
    }

    private static WrapWakeupCallback mCallback = null;

    public static void setCallback(WrapWakeupCallback callback) {
        mCallback = callback;
    }

    private static boolean mIsJniLoaded = false;

    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    public static boolean loadLibrary(String name, boolean isAbsolutePath) {
        if (mIsJniLoaded) return mIsJniLoaded;
        try {
            do {
                if (TextUtils.isEmpty(name)) {
                    Logger2.error(TAG, "loadLibrary name is empty");
                    break;
                }
                // Loads each ';'-separated entry in order. When isAbsolutePath is false,
                // System.loadLibrary maps a bare name such as "foo" to "libfoo.so", and there is
                // no fallback directory here.
                String[] names = name.split(";");
                if (names == null || names.length == 0) {
                    Logger2.error(TAG, "loadLibrary names is empty, name = " + name);
                    break;
                }
                for (String each : names) {
                    if (isAbsolutePath) System.load(each);
                    else System.loadLibrary(each);
                }
            } while (false);
            // Skipped when any load throws, so calling again retries every name.
            mIsJniLoaded = true;
        } catch (Throwable t) {
            Logger2.error(TAG, "loadLibrary error", t);
        }
        return mIsJniLoaded;
    }

    private static int onWakeup(Object param, String result) {
        // A single read keeps the null check and the call on the same callback if setCallback runs
        // at the same time.
        WrapWakeupCallback callback = mCallback;
        if (callback != null) {
            return callback.onWakeup(param, result);
        }
        return 0;
    }

    public static native String JniGetVersion();

    public static native int JniInitialize(String args);

    public static native int JniUninitialize();

    public static native int JniCreate();

    public static native int JniDestroy();

    public static native int JniResourceAdd(byte[] resource, int length);

    public static native int JniResourceDelete();

    public static native int JniSpeechReg(byte[] enrollId, int length);

    public static native int JniSpeechSaveReg(String savePath);

    public static native int JniStart();

    public static native int JniStop();

    public static native int JniWrite(byte[] speech, int length);

    public static native String JniGetParameter(String param);

    public static native int JniSetParameter(String param, String value);

}
