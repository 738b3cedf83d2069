/*
 * Static JNI bridge whose natives take and return no instance handle, so Java addresses the engine
 * only through these static calls. Calls cover create, initialize, start, write, stop,
 * uninitialize and destroy, plus resource add and delete and two registration calls. Libraries
 * load from a ';'-separated list, with errors sent to SpeechLog. Wake results come back through
 * onWakeup to the single WrapWakeupCallback.
 */
package com.solnetor.hpr.yd.ivw;

import android.text.TextUtils;

import com.solnetor.hpr.speechsdk.recognition.SpeechLog;

public class Ivw6p0Wrap {
    /**
     * The int result is returned unchanged by onWakeup to its caller.
     */
    public interface WrapWakeupCallback {
        int onWakeup(Object inst, String info);
    }

    private static final String TAG = Ivw6p0Wrap.class.getSimpleName();

    private static boolean mIsJniLoaded = false;

    private static WrapWakeupCallback mCallback;

    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    /**
     * There is no app-folder fallback here: a short name the loader cannot find throws, is logged,
     * and leaves the flag false for a later retry.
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

    /**
     * None of these natives takes or returns a handle, unlike the Ivw6p0 calls.
     */
    public static native int JniCreate();
    public static native int JniDestroy();
    public static native int JniInitialize(String config);
    public static native String JniGetVersion();
    public static native int JniSetParameter(String id, String value);
    public static native String JniGetParameter(String id);
    public static native int JniStart();
    public static native int JniWrite(byte[] buffer, int length);
    public static native int JniStop();
    public static native int JniUninitialize();
    public static native int JniResourceAdd(byte[] librarybuffer, int buffersize);
    public static native int JniResourceDelete();

    public static native int JniSpeechReg(byte[] buffer, int length);
    public static native int JniSpeechSaveReg(String path);

    /**
     * This method is private and reached only from native code or through reflection. It yields 0
     * when no callback is registered.
     */
    private static int onWakeup(Object inst, String info) {
        if (mCallback != null) {
            return mCallback.onWakeup(inst, info);
        }
        return 0;
    }

    /**
     * Replaces the single static callback.
     */
    public static void setCallback(WrapWakeupCallback callback) {
        mCallback = callback;
    }
}
