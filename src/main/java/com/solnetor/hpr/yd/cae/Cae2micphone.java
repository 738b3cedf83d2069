/*
 * Loads native libraries once per process and declares native calls to create, configure, start,
 * feed, stop and destroy an instance, plus a float-returning SNR query per type and channel.
 * Unlike the loaders that take only a name, this one takes a Context: when loading by name fails,
 * it retries with a full .so path built from the application's native library directory. Output
 * comes back through the private onNativeOutputAudio and onNativeEndAudio methods. Only JNI or
 * reflection reaches them, and they forward to the single static AudioSink set by setListener.
 */
package com.solnetor.hpr.yd.cae;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solnetor.hpr.speechsdk.recognition.AudioSink;

public final class Cae2micphone {
    private static final String TAG = Cae2micphone.class.getSimpleName();
    /**
     * Static and shared across the process; setListener overwrites it, and null discards output.
     */
    private static AudioSink sListener = null;
    /**
     * True after a load without error or after an empty name; once it is set, the Context is never
     * used again.
     */
    private static boolean sIsJniLoaded = false;

    public static boolean isJniLoaded() {
        return sIsJniLoaded;
    }

    public static boolean loadLibrary(Context context, String name, boolean relPath) {
        if (isJniLoaded()) {
            return isJniLoaded();
        }

        try {
            // 名称为空时同样会被标记为已加载
            if (TextUtils.isEmpty(name)) {
                Log.e(TAG, "loadLibrary name is empty");
            } else {
                // Entries are loaded in order. A name of ";" splits to nothing, is logged, and the
                // flag is still set.
                String[] names = name.split(";");
                if (names == null || names.length == 0) {
                    Log.e(TAG, "loadLibrary names is empty, name = " + name);
                } else {
                    for (String libName : names) {
                        if (relPath) {
                            // This path never touches the Context, so the Context may be null when
                            // relPath is true.
                            System.load(libName);
                        } else {
                            try {
                                System.loadLibrary(libName);
                            } catch (UnsatisfiedLinkError e) {
                                // 按名称加载失败时，改用应用的本地库目录中的完整路径
                                String nativePath = context.getApplicationInfo().nativeLibraryDir;
                                String packageName = context.getPackageName();
                                // This default is used only when the application info reports no
                                // native library directory.
                                if (nativePath == null) {
                                    nativePath = "/data/data/" + packageName + "/lib";
                                }
                                // For example, a directory "/data/app/x/lib/arm64" and the name
                                // "cae" give "/data/app/x/lib/arm64/libcae.so". If that load also
                                // fails, its error reaches the outer catch.
                                libName = String.format("%s/lib%s.so", nativePath, libName);
                                System.load(libName);
                            }
                        }
                    }
                }
            }

            sIsJniLoaded = true;
        } catch (Throwable tr) {
            // Also catches a NullPointerException from a null Context in the fallback and a second
            // UnsatisfiedLinkError; in either case the flag stays false.
            Log.e(TAG, "loadLibrary error", tr);
        }

        return isJniLoaded();
    }

    private static void onNativeEndAudio() {
        // Reading the field once into a local keeps a concurrent setListener(null) from causing a
        // NullPointerException.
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
     * Prevents instantiation, because every member is static.
     */
    private Cae2micphone() {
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
     * 停止音频处理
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

    /**
     * 获取SNR
     *
     * @param type      类型
     * @param channelId 通道号
     */
    public native static float nativeGetSNR(int type, int channelId);


}
