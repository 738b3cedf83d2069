/*
 * Static JNI bridge to a native echo-cancellation engine. loadLibrary links one or more native
 * libraries once per process, and the native methods then create, configure, start, feed, end and
 * stop the engine. Processed audio comes back through two private callbacks, which forward to the
 * single AudioSink registered with setListener. All state is static, so one listener and one load
 * flag serve every caller in the process.
 */
package com.solnetor.hpr.yd.cae;

import android.text.TextUtils;
import android.util.Log;

import com.solnetor.hpr.speechsdk.recognition.AudioSink;

public final class Cae2mictd {
    private static final String TAG = Cae2mictd.class.getSimpleName();

    /**
     * Set only when every listed library loads without throwing, or when the list is empty. Once
     * true, later loadLibrary calls return at once without loading anything.
     */
    private static boolean sIsJniLoaded = false;

    /**
     * The single process-wide receiver for processed audio. While it is null, the output and end
     * callbacks are dropped.
     */
    private static AudioSink sListener;

    public static boolean isJniLoaded() {
        return sIsJniLoaded;
    }

    /**
     * Splits names on ';' and loads each entry in order: by full file path when absolutePath is
     * true, otherwise by short library name. For example, "a;b" loads a, then b. Any Throwable is
     * logged and swallowed, which leaves the flag false, so a later call retries the whole list,
     * including entries that already loaded.
     */
    public static boolean loadLibrary(String names, boolean absolutePath) {
        if (sIsJniLoaded) {
            return sIsJniLoaded;
        }

        try {
            if (TextUtils.isEmpty(names)) {
                Log.e(TAG, "loadLibrary name is empty");
            } else {
                // split drops trailing empty strings, so "a;b;" yields two names. A leading ';'
                // leaves an empty first entry, which is passed to the loader as is.
                String[] nameArray = names.split(";");
                if (nameArray == null || nameArray.length == 0) {
                    Log.e(TAG, "loadLibrary names is empty, name = " + names);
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
            sIsJniLoaded = true;

        } catch (Throwable t) {
            Log.e(TAG, "loadLibrary error", t);
        }

        return sIsJniLoaded;
    }

    /**
     * A native method here links only after loadLibrary has loaded the library that defines it.
     * Calling one earlier throws UnsatisfiedLinkError.
     */
    public static native String nativeGetVersion();

    /***
     * 初始化回音消除
     * @param configurations    初始化参数
     * @return                  执行码
     *                          0               成功
     */
    public static native int nativeCreate(String configurations);

    /***
     * 反初始化回音消除
     * @return                  执行码
     *                          0               成功
     */
    public static native int nativeDestroy();

    /***
     * 设置参数
     * @param key               参数key
     * @param value             参数值，对应key的value值
     * @return                  执行码
     *                          0               成功
     */
    public static native int nativeSetParam(String key, String value);

    /***
     * 获取参数
     * @param key               参数key
     * @return                  参数值，对应key的value值
     */
    public static native String nativeGetParam(String key);

    /***
     * 启动回音消除，需要启动成功后才能写数据和结束写数据
     * @return                  执行码
     *                          0               成功
     */
    public static native int nativeStart();

    /***
     * 停止回音消除
     * @return                  执行码
     *                          0               成功
     */
    public static native int nativeStop();

    /***
     * 写入音频数据
     * @param buffer            音频数据buffer
     * @param length            数据长度
     * @return                  执行码
     *                          0               成功
     */
    public static native int nativeWriteAudio(byte[] buffer, int length);

    /***
     * 结束写入音频数据
     * @return                  执行码
     *                          0               成功
     */
    public static native int nativeEndAudio();

    /***
     * 启动声纹注册/验证预处理
     * @return                  执行码
     *                          0               成功
     */
    public static native int nativeStartWriteVerifyAudio();

    /***
     * 结束声纹注册/验证预处理
     * @return                  执行码
     *                          0               成功
     */
    public static native int nativeEndWriteVerifyAudio();

    // 音频数据output回调
    private static void onNativeOutputAudio(byte[] buffer, int size) {
        // This method is private and never called in this class, so it can be entered only from
        // native code or through reflection. The buffer and size go to the sink unchanged.
        if (sListener != null) sListener.onData(buffer, size);
    }

    // 音频数据结束回调
    private static void onNativeEndAudio() {
        // Follows the same rule as the output callback: with no listener set, the end signal is
        // silently dropped.
        if (sListener != null) sListener.onEnd();
    }

    /**
     * Replaces any earlier listener, and passing null stops forwarding. Because both callbacks
     * read the field on each call, a change takes effect for the next callback.
     */
    public static void setListener(AudioSink listener) { sListener = listener; }

    /**
     * The private constructor keeps the class a holder of static members only.
     */
    private Cae2mictd() {}
}
