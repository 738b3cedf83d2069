/*
 * Loads the listed native libraries once per process, declares the native wake-engine entry
 * points, and passes wake results from the private onWakeup to the one registered callback.
 * loadLibrary must succeed before any native method is called.
 */
package com.solnetor.hpr.yd.ivw;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * LPC - 唤醒引擎的 JNI 接口层
 */
public class LPC {
    private static final String TAG = LPC.class.getSimpleName();

    /**
     * Only one callback is held at a time, and setCallback replaces it; while it is null, onWakeup
     * returns 0.
     */
    private static WakeupCallback mCallback;
    /**
     * Set only after every listed library has loaded, so later loadLibrary calls return true at
     * once.
     */
    private static boolean mIsJniLoaded = false;

    public interface WakeupCallback {
        int onWakeup(Object ret, String param);
    }

    public static boolean isJniLoaded() {
       return mIsJniLoaded;
    }

    /**
     * 加载 lib 库
     * @param context   context
     * @param names     lib 库名称，多个lib; 分割
     * @param fullPath  true 则认为lib 库为全路径
     * @return true 加载成功，否则加载失败
     */
    public static boolean loadLibrary(Context context, String names, boolean fullPath) {
        if (mIsJniLoaded)
            return mIsJniLoaded;

        try {
            if (TextUtils.isEmpty(names)) {
                Log.e(TAG, "loadLibrary name is empty");
                return mIsJniLoaded;
            }
            final String[] LIBRARIES = names.split(";");
            // split drops trailing empty strings, so a value such as ";" gives an empty array and
            // is rejected here.
            if (LIBRARIES == null || LIBRARIES.length == 0) {
                Log.e(TAG, "loadLibrary names is empty, name = " + names);
                return mIsJniLoaded;
            }

            for (String library : LIBRARIES) {
                /* 按库名加载失败时，改为从应用的 native 库目录按全路径加载 */
                if (!fullPath) {
                    try {
                        System.loadLibrary(library);
                    } catch (UnsatisfiedLinkError e) {
                        String libpath = context.getApplicationInfo().nativeLibraryDir;
                        String package_name = context.getPackageName();

                        if (null == libpath) {
                            libpath = "/data/data/" + package_name + "/lib";
                        }
                        // Example: library "foo" with native directory "/d/lib" becomes
                        // "/d/lib/libfoo.so"; if this load also fails, the error reaches the outer
                        // catch.
                        library = String.format("%s/lib%s.so", libpath, library);
                        System.load(library);
                    }
                } else System.load(library);
            }
            mIsJniLoaded = true;
        } catch (Throwable e) {
            Log.e(TAG, "loadLibrary error", e);
        }

        return mIsJniLoaded;
    }

    private static int onWakeup(Object wp_result, String param) {
        int ret = 0;
        if (mCallback != null)
            ret = mCallback.onWakeup(wp_result, param);
        return ret;
    }

    public static void setCallback(WakeupCallback callback) {
        mCallback = callback;
    }

    /**
     * These resolve against the loaded libraries, so calling one before loadLibrary succeeds
     * throws UnsatisfiedLinkError.
     */
    public static native int JniCreate(byte[] res, byte[] params);

    public static native int JniIvwStart();

    public static native int JniIvwWrite(byte[] buffer, int len);

    public static native int JniIvwStop();

    public static native int JniDestroy();

    public static native String JniGetVersion();
}
