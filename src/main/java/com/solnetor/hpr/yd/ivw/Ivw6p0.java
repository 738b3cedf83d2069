/*
 * Static JNI bridge that combines list-based library loading with an app-folder fallback. It
 * reports two kinds of result, each to its own static listener: onWakeup goes to an
 * IWakeupCallback and onVpr goes to an IvprCallback. The native surface matches Ivpr's: JniGlobal*
 * calls handle setup and resources, JniGlobalCreateInst takes an enroll flag and returns a handle
 * through an array, and JniInst* calls are keyed by that handle.
 */
package com.solnetor.hpr.yd.ivw;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solnetor.hpr.speechsdk.recognition.IvprCallback;
import com.solnetor.hpr.yd.common.ResSet;

public class Ivw6p0 {
    /**
     * The int this returns is passed back unchanged by onWakeup to its caller.
     */
    public interface IWakeupCallback {
        int onWakeup(Object inst, String info);
    }

    private static final String TAG = Ivw6p0.class.getSimpleName();

    /**
     * Set only after the whole list loads without a Throwable; once true, loadLibrary returns
     * immediately.
     */
    private static boolean mIsJniLoaded = false;

    private static IWakeupCallback mWakeupCallback;
    private static IvprCallback mVprCallback;

    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    /**
     * Each ';'-separated name is loaded in turn. For a short name, an UnsatisfiedLinkError falls
     * back to lib<name>.so in the app's native folder. A failure on any name, including inside the
     * fallback, skips the remaining names and leaves the flag false.
     */
    public static boolean loadLibrary(Context context, String names, boolean absolutePath) {
        if (mIsJniLoaded) {
            return mIsJniLoaded;
        }

        try {
            if (TextUtils.isEmpty(names)) {
                Log.e(TAG, "loadLibrary name is empty");
            } else {
                String[] nameArray = names.split(";");
                if (nameArray == null || nameArray.length == 0) {
                    Log.e(TAG, "loadLibrary names is empty, name = " + names);
                } else {
                    for (String name : nameArray) {
                        if (absolutePath) {
                            System.load(name);
                        } else {
                            try {
                                System.loadLibrary(name);
                            } catch (UnsatisfiedLinkError err0) {
                                // The context is read only here, so it is untouched when
                                // absolutePath is true or when every short name loads normally.
                                String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
                                String packageName = context.getPackageName();
                                if (null == nativeLibraryDir) {
                                    // Used when the app info gives no native folder.
                                    nativeLibraryDir = "/data/data/" + packageName + "/lib";
                                }
                                System.load(String.format("%s/lib%s.so", nativeLibraryDir, name));
                            }
                        }
                    }
                }
            }

            // an empty name list is still marked as loaded
            mIsJniLoaded = true;
        } catch (Throwable e) {
            Log.e(TAG, "loadLibrary error", e);
        }

        return mIsJniLoaded;
    }

    public static native String JniGetVersion();

    public static native int JniGlobalDestroyInst(long handle);

    public static native int JniGlobalSetParam(String id, String params);

    /**
     * Uses the imported common ResSet, so the same objects also fit Ivpr's natives but not Icw's
     * nested ResSet.
     */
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

    public static native int JniGlobalCreateInst(boolean enroll, long[] handle);

    /**
     * This method is private and is entered only from native code or through reflection. It
     * returns 0 without a wakeup callback; otherwise it returns the callback's value.
     */
    private static int onWakeup(Object inst, String info) {
        if (mWakeupCallback != null) {
            return mWakeupCallback.onWakeup(inst, info);
        }
        return 0;
    }

    /**
     * Replaces only the wakeup listener; the vpr listener is unaffected.
     */
    public static void setWakeupCallback(IWakeupCallback callback) {
        mWakeupCallback = callback;
    }

    /**
     * This is separate from onWakeup, so each result kind goes to its own listener. It returns 0
     * when mVprCallback is null.
     */
    private static int onVpr(Object inst, String info) {
        if (mVprCallback != null) {
            return mVprCallback.onVpr(inst, info);
        }
        return 0;
    }

    /**
     * Replaces only the vpr listener; passing null makes onVpr return 0.
     */
    public static void setVprCallback(IvprCallback callback) {
        mVprCallback = callback;
    }
}
