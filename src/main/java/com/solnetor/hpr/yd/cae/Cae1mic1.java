/*
 * Loads native libraries once per process and declares native calls to create, start, write audio
 * into, stop and destroy an instance. Output reaches the private onNativeOutputAudio and
 * onNativeEndAudio methods. Nothing in Java calls them, so only JNI or reflection reaches them,
 * and they hand data and end-of-stream to the single static AudioSink set by setListener.
 */
package com.solnetor.hpr.yd.cae;

import android.text.TextUtils;
import android.util.Log;

import com.solnetor.hpr.speechsdk.recognition.AudioSink;

public final class Cae1mic1 {
    private static final String TAG = Cae1mic1.class.getSimpleName();
    /**
     * Static, so one listener serves the whole process. setListener replaces it, and null silences
     * output.
     */
    private static AudioSink sListener = null;
    private static boolean sIsJniLoaded = false;

    public static boolean isJniLoaded() {
        return sIsJniLoaded;
    }

    public static boolean loadLibrary(String name, boolean relPath) {
        if (isJniLoaded()) {
            return isJniLoaded();
        }

        try {
            // 名称为空时同样会被标记为已加载
            if (TextUtils.isEmpty(name)) {
                Log.e(TAG, "loadLibrary name is empty");
            } else {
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
            // Catching Throwable also covers UnsatisfiedLinkError; the flag then stays false, so a
            // later call tries again.
            Log.e(TAG, "loadLibrary error", tr);
        }

        return isJniLoaded();
    }

    private static void onNativeEndAudio() {
        // Copying the field into a local first means that a concurrent setListener(null) between
        // the check and the call cannot cause a NullPointerException.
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
     * A private constructor, because every member is static and no instance is needed.
     */
    private Cae1mic1() {
    }

    public native static int nativeCreate(String params);

    public native static int nativeDestroy();

    public native static int nativeStart();

    public native static int nativeStop();

    public native static int nativeEndAudio();

    public native static int nativeSetParam(String key, String value);

    public native static String nativeGetParam(String key);

    public native static int nativeWriteAudio(byte[] data, int len);

    public native static String nativeGetVersion();
}
