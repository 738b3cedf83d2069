/*
 * Static JNI bridge with no callbacks that loads a ';'-separated list of libraries once. Several
 * natives take array parameters: nativeGetParam and nativeHanziToPinyin take a String[], and both
 * resource generators take a byte[][]. Because Java passes arguments by value, arrays are the only
 * way these natives can write values back to the caller.
 */
package com.solnetor.hpr.yd.ivw;

import android.text.TextUtils;

import com.solnetor.hpr.speechsdk.recognition.SpeechLog;

public final class IvwUserDefine {
    private static final String TAG = IvwUserDefine.class.getSimpleName();

    /**
     * Becomes true only when loading ends without a Throwable; afterwards, loadLibrary returns at
     * once.
     */
    private static boolean sIsJniLoaded = false;

    public static boolean isJniLoaded() { return sIsJniLoaded; }

    /**
     * If a name fails to load, the error is logged and the remaining names are skipped; there is
     * no app-folder fallback.
     */
    public static boolean loadLibrary(String names, boolean absolutePath) {

        if (sIsJniLoaded) {
            return sIsJniLoaded;
        }

        try {
            if (TextUtils.isEmpty(names)) {
                SpeechLog.error(TAG, "loadLibrary name is empty");
            } else {
                String[] nameArray = names.split(";");
                if (nameArray == null || nameArray.length == 0) {
                    SpeechLog.error(TAG, "loadLibrary names is empty, name = " + names);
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
            SpeechLog.errorThrowable(TAG, "loadLibrary error", t);
        }

        return sIsJniLoaded;
    }

    public static native int nativeDspGenWakeRes(String wordList, String fileId, byte[][] resourceList);

    public static native int nativeGetParam(String key, String[] value);

    public static native int nativeHanziToPinyin(byte[] hanzi, byte[] phoneme, String[] value);

    public static native int nativeApGenWakeRes(String wordList, String uuidList, byte[] auidoData, String pids, byte[] recogLocalRes, byte[] cmscoreList, byte[][] resourceList);

    public static native int nativeSetParam(String key, String value);

    /**
     * The private constructor keeps the class a holder of static members only.
     */
    private IvwUserDefine() { }

}
