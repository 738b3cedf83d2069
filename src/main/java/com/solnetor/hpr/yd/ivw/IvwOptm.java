/*
 * Static JNI bridge for a small native API with no callbacks and no handles. loadLibrary links one
 * library, falling back to lib<name>.so in the app's native folder when the short name is not
 * found. The natives then initialize with a resource string and an id, upload byte data under an
 * id, set parameters, report a version and uninitialize.
 */
package com.solnetor.hpr.yd.ivw;

import android.content.Context;

import com.solnetor.hpr.speechsdk.recognition.SpeechLog;

public class IvwOptm {
    private static final String TAG = IvwOptm.class.getSimpleName();

    private static boolean mIsJniLoaded = false;

    public static boolean isJniLoaded() { return mIsJniLoaded; }

    /**
     * The context is needed only when absolutePath is false and the normal lookup fails. Errors
     * are logged to SpeechLog and leave the flag false, so a later call retries.
     */
    public static boolean loadLibrary(Context context, String name, boolean absolutePath) {

        if (mIsJniLoaded) {
            return mIsJniLoaded;
        }

        try {
            if (absolutePath) {
                System.load(name);
            } else {
                try {
                    System.loadLibrary(name);
                } catch (UnsatisfiedLinkError err0) {
                    String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
                    String packageName = context.getPackageName();
                    if (null == nativeLibraryDir) {
                        nativeLibraryDir = "/data/data/" + packageName + "/lib";
                    }
                    System.load(String.format("%s/lib%s.so", nativeLibraryDir, name));
                }
            }
            mIsJniLoaded = true;
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "loadLibrary error", t);
        }

        return mIsJniLoaded;
    }

    public static native int JniIvwOptimizeInit(String ivwRes, String id);

    public static native int JniIvwOptimizeUninit();

    public static native int JniIvwOptimizeUpload(byte[] data, int length, String id);

    public static native String JniGetVersion();

    public static native int JniSetParam(String key, String value);
}
