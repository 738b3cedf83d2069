/*
 * Static bridge to a native text-synthesis library. loadLibrary loads it once, the Jni methods
 * call into it, and the onJni methods pass its callbacks to a single listener set with
 * setCallback. Load state and the listener are static, so every caller in the process shares them.
 * Each callback does nothing, or returns false, while no listener is set.
 */
package com.solnetor.yd.aisound;

import com.solnetor.speechsdk.core.Logger2;

public class Aisound6p0 {
    private static final String TAG = Aisound6p0.class.getSimpleName();
    private static final String LIB_NAME = "aisound5_yd_v3";
    /**
     * Set only after a load succeeds and never reset, so later loadLibrary calls skip loading.
     */
    private static boolean mIsJniLoaded = false;
    /**
     * The single listener for all onJni callbacks; setCallback replaces it, and setting null makes
     * the callbacks do nothing.
     */
    private static AisoundCallback mCallback;

    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    /**
     * 载入so库
     *
     * @param isAbsolutePath so库是否是绝对路径
     */
    public static boolean loadLibrary(String name,boolean isAbsolutePath) {
        // Once loaded, the name and path mode are ignored and true is returned directly.
        if (mIsJniLoaded) {
            return mIsJniLoaded;
        }
        try {
            if (isAbsolutePath) {
                System.load(name);
            } else {
                System.loadLibrary(name);
            }
            // Reached only if the load did not throw; on any Throwable the flag stays false, the
            // error is logged, and a later call tries again.
            mIsJniLoaded = true;
        } catch (Throwable throwable) {
            Logger2.error(TAG, "loadLibrary error", throwable);
        }
        return mIsJniLoaded;
    }

    public static void onJniProgressCB(int step, int progress) {
        if (mCallback != null) {
            mCallback.onProgress(step, progress);
        }
    }

    public static void onJniOutputCB(int bytes, byte[] buffer) {
        if (mCallback != null) {
            mCallback.onOutput(bytes, buffer);
        }
    }

    /**
     * Returns the listener's answer, or false when no listener is set.
     */
    public static boolean onJniReadResCB(long offset, int length, int type, int id) {
        if (mCallback != null) {
            return mCallback.onReadRes(offset, length, type, id);
        }
        return false;
    }

    public static void onJniWatchCB(int msgId, byte[] buffer) {
        // Stays null for a null or empty buffer, or if GBK decoding throws; the listener is still
        // called, with null, in those cases.
        String text = null;
        if (buffer != null && buffer.length > 0) {
            try {
                text = new String(buffer, "gbk");
            } catch (Throwable throwable) {
                Logger2.error(TAG, "", throwable);
            }
        }
        if (mCallback != null) {
            mCallback.onWatch(msgId, text);
        }
    }

    public static void setCallback(AisoundCallback callback) {
        mCallback = callback;
    }

    /**
     * 创建引擎
     */
    public native static int JniCreate();

    /**
     * 销毁引擎
     */
    public native static int JniDestroy();

    /**
     * 合成指定文字
     */
    public native static int JniSpeak(String content,
                                      int type,
                                      int domain,
                                      int codepage,
                                      int startPos,
                                      int endPos,
                                      int engineId);

    /**
     * 停止合成
     */
    public native static int JniStop();

    public native static String JniGetVersion();

    public native static int JniSetParam(int id, int value);

    public native static int JniGetParam(int id);

    public native static void JniReadResCopy(long offset, byte[] buffer, int length);

    public interface AisoundCallback {

        void onProgress(int step, int progress);

        void onOutput(int bytes, byte[] data);

        boolean onReadRes(long offset, int length, int type, int id);

        void onWatch(int msgId, String msg);
    }
}
