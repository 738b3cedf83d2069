/*
 * Loads native libraries once per process and declares native calls for an instance's lifecycle:
 * create with a parameter string, set and get parameters, start, write audio, end audio, stop and
 * destroy. Output travels the other way through the private onNativeOutputAudio and
 * onNativeEndAudio methods, which no Java code calls, so only JNI or reflection reaches them, to
 * the single static AudioSink installed by setListener.
 */
package com.solnetor.hpr.yd.cae;

import android.text.TextUtils;
import android.util.Log;

import com.solnetor.hpr.speechsdk.recognition.AudioSink;

public final class Cae2micl {
    private static final String TAG = Cae2micl.class.getSimpleName();
    /**
     * Process-wide, so whichever component calls setListener last receives all output.
     */
    private static AudioSink sListener = null;
    private static boolean sIsJniLoaded = false;

    public static boolean isJniLoaded() {
        return sIsJniLoaded;
    }

    public static boolean loadLibrary(String name, boolean relPath) {

        // An early return keeps repeated calls from loading anything twice once the flag is set.
        if (isJniLoaded()) {
            return isJniLoaded();
        }

        try {
            // 名称为空时同样会被标记为已加载
            if (TextUtils.isEmpty(name)) {
                Log.e(TAG, "loadLibrary name is empty");
            } else {
                // With "x;y" this loads x and then y; with ";" it gets an empty array, logs it,
                // and still marks the libraries as loaded.
                String[] names = name.split(";");
                if (names == null || names.length == 0) {
                    Log.e(TAG, "loadLibrary names is empty, name = " + name);
                } else {
                    for (String libName : names) {
                        if (relPath) {
                            System.load(libName);
                        } else {
                            System.loadLibrary(libName);
                        }
                    }
                }
            }

            sIsJniLoaded = true;
        } catch (Throwable tr) {
            // Throwable is caught so that UnsatisfiedLinkError is handled too. The flag then stays
            // false.
            Log.e(TAG, "loadLibrary error", tr);
        }

        return isJniLoaded();
    }

    private static void onNativeEndAudio() {
        // A local copy guards against the field turning null between the check and the call.
        AudioSink listener = sListener;
        if (listener != null) {
            listener.onEnd();
        }
    }

    private static void onNativeOutputAudio(byte[] data, int len) {
        AudioSink listener = sListener;
        if (listener != null) {
            listener.onData(data, len);
        }
    }

    public static void setListener(AudioSink listener) {
        sListener = listener;
    }

    /**
     * Blocks instantiation, since the class only exposes static members.
     */
    private Cae2micl() {
    }

    /**
     * 创建实例。
     */
    public native static int nativeCreate(String params);

    /**
     * 销毁实例。当不再需要的时候销毁实例。
     */
    public native static int nativeDestroy();

    /**
     * 开始音频处理。
     */
    public native static int nativeStart();

    /**
     * 停止音频处理。
     */
    public native static int nativeStop();

    /**
     * 结束音频输入。
     */
    public native static int nativeEndAudio();

    /**
     * 设置参数
     *
     * @param key   参数名
     * @param value 参数值
     */
    public native static int nativeSetParam(String key, String value);

    /**
     * 获取参数
     *
     * @param key 参数名
     */
    public native static String nativeGetParam(String key);

    /**
     * 用于写音频数据
     */
    public native static int nativeWriteAudio(byte[] data, int len);

    /**
     * 获取SDK版本号
     */
    public native static String nativeGetVersion();
}
