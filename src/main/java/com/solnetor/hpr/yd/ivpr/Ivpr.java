/*
 * Static JNI bridge to a native engine that uses the common ResSet type. loadLibrary links a
 * single library, with a fallback path for short names. The JniGlobal* calls handle setup,
 * parameters and resources, including saving resources into byte arrays and updating them.
 * Instances are created by JniGlobalCreateInst with an enroll flag, then started, fed audio and
 * stopped by JniInst* calls keyed by a long handle. Results arrive through onVpr and go to the
 * IvprCallback set with setCallback.
 */
package com.solnetor.hpr.yd.ivpr;

import android.content.Context;

import com.solnetor.hpr.speechsdk.recognition.IvprCallback;
import com.solnetor.hpr.yd.common.ResSet;

public class Ivpr {
    private static final String TAG = Ivpr.class.getSimpleName();

    private static boolean mIsJniLoaded = false;

    private static IvprCallback mCallback;

    public static boolean isJniLoaded() { return mIsJniLoaded; }

    /**
     * Loads one library, not a list. When absolutePath is false and the loader cannot find the
     * name, it retries by full path in the app's native library folder. For example, name "foo"
     * with folder /x/lib loads /x/lib/libfoo.so. The context is read only in that fallback.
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
                    // If the app info gives no native folder, the path is built under the
                    // package's data directory instead.
                    if (null == nativeLibraryDir) {
                        nativeLibraryDir = "/data/data/" + packageName + "/lib";
                    }
                    System.load(String.format("%s/lib%s.so", nativeLibraryDir, name));
                }
            }
            mIsJniLoaded = true;
        } catch (Throwable t) {
            // A failure is printed, not logged or rethrown, and the flag stays false so a later
            // call tries again.
            t.printStackTrace();
        }

        return mIsJniLoaded;
    }

    /**
     * Returns an empty string instead of calling into native code before the library is loaded,
     * which would throw UnsatisfiedLinkError.
     */
    public static String getVersion() {
        if (mIsJniLoaded) {
            return JniGetVersion();
        } else {
            return "";
        }
    }

    public static native String JniGetVersion();

    public static native int JniGlobalSetParam(String id, String params);

    public static native int JniGlobalResSetParam(ResSet res, String id, String params);

    public static native String JniGlobalGetParam(String id);

    public static native String JniGlobalResGetParam(ResSet res, String id);

    public static native int JniGlobalResAdd(ResSet res, byte[] data, int length);

    public static native int JniGlobalResDelete(ResSet res);

    public static native int JniGlobalResSave(ResSet res, byte[][] data);

    public static native int JniGlobalResUpdate(ResSet res, byte[] data, int length, ResSet[] updateResList);

    public static native int JniInitGlobal(String config);

    public static native int JniUninitGlobal();

    public static native int JniInstStart(long handle, ResSet[] resList);

    public static native String JniInstGetParam(long handle, String id);

    public static native int JniInstSetParam(long handle, String id, String params);

    public static native int JniInstStop(long handle);

    public static native int JniInstWrite(long handle, byte[] buffer, int length);

    public static native int JniGlobalDestroyInst(long handle);

    /**
     * The long array is how the native side hands the new handle back to the caller.
     */
    public static native int JniGlobalCreateInst(boolean enroll, long[] handle);

    /**
     * This method is private and never called in this class, so only native code or reflection
     * enters it. It returns 0 when no callback is set; otherwise it returns the callback's result.
     */
    private static int onVpr(Object inst, String info) {
        if (mCallback != null) {
            return mCallback.onVpr(inst, info);
        }
        return 0;
    }

    public static void setCallback(IvprCallback callback) {
        mCallback = callback;
    }
}
