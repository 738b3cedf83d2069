/*
 * Static Java side of a native speech-synthesis engine. loadLibrary loads the shared library once
 * per process, and the native methods drive the engine. The native side calls back into the static
 * onJni*CB methods, which forward to the single AisoundCallback set through setCallback. Callbacks
 * that arrive while none is set are dropped, and onJniReadResCB then returns false.
 */
package com.solnetor.hpr.yd.aisound;

import com.solnetor.hpr.speechsdk.recognition.SpeechLog;

public class Aisound6p0 {
    private static  final  String TAG = "Aisound6p0";
    //dynamic lib name
    private static final String	LIB_NAME			= "aisound5_yd_v3";

    private static boolean                  mIsJniLoaded = false;
    private static AisoundCallback       	mCallback = null;

    public interface AisoundCallback {
        public void onWatch(int code, String info);
        public boolean onReadRes(
                long buffer, int size,
                int res_type,
                int fifo_flag);
        public void onOutput(
                int output_type,
                byte[] buf_audio);  // audio data
        public void onProgress(
                int audio_time,
                int status_type);
    }

    public static boolean isJniLoaded()
    {
        return mIsJniLoaded;
    }

    /**
     * Returns true at once after a successful load. A failed load is logged, leaves the flag
     * false, and may be retried. absolutePath chooses between System.load, which takes a full file
     * path, and System.loadLibrary, which takes a bare library name.
     */
    public static boolean loadLibrary(String libraryPath, boolean absolutePath) {
        if (mIsJniLoaded) {
            return mIsJniLoaded;
        }

        try {
            if (absolutePath) {
                // 绝对地址加载so
                System.load(libraryPath);
            } else {
                // 系统默认路径加载so
                System.loadLibrary(libraryPath);
            }

            mIsJniLoaded = true;
        } catch (final Throwable e) {
            SpeechLog.errorThrowable(TAG, "loadLibrary error", e);
        }

        return mIsJniLoaded;
    }


    public static void onJniWatchCB(int code, byte[] reserve) {
        String info = null;
        // info stays null for a null or empty array, and also when GBK decoding throws; the
        // callback is still invoked in those cases.
        if (reserve != null && reserve.length > 0) {
            try {
                info = new String(reserve, "gbk");
            } catch(Throwable e){
                SpeechLog.errorThrowable(TAG, "", e);
            }
        }
        if (null != mCallback) {
            mCallback.onWatch(code, info);
        }
    }

    public static boolean onJniReadResCB(long buffer, int size, int res_type, int fifo_flag) {
        if (null != mCallback) {
            // The boolean result comes from the callback and is handed back to the native caller.
            return mCallback.onReadRes(buffer, size, res_type, fifo_flag);
        }
        return false;
    }

    public static void onJniOutputCB(int output_type, byte[] buf_audio) {
        if (null != mCallback) {
            mCallback.onOutput(output_type, buf_audio);
        }
    }

    public static void onJniProgressCB(int audio_time, int status_type) {
        if (null != mCallback) {
            mCallback.onProgress(audio_time, status_type);
        }
    }

    /**
     * One callback is held for the whole process. Setting a new one replaces the previous one, and
     * passing null turns off forwarding.
     */
    public static void setCallback(AisoundCallback callback) {
        mCallback = callback;
    }

    /**
     * 创建合成引擎
     */
    public static native int  JniCreate();

    /**
     * 释放合成引擎
     */
    public static native int  JniDestroy();

    /**
     * 读入内存资源
     */
    public static native void JniReadResCopy(long buffer, byte[] resid, int size);

    /**
     * 获取合成引擎版本号
     */
    public static native String  JniGetVersion();

    /**
     * 设置合成参数
     * @param param 参数ID
     * @param val 参数值
     */
    public static native int  JniSetParam(int param, int val);

    /**
     * 获取合成参数
     * @param param 参数ID
     */
    public static native int  JniGetParam(int param);


    public static native int  JniSpeak(String src_str, int pitch, int style, int volume, int sample_rate, int num_channel, int speak_flag);

    /**
     * 停止语音合成
     */
    public static native int  JniStop();


}
