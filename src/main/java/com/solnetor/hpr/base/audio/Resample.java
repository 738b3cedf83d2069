package com.solnetor.hpr.base.audio;

import com.solnetor.hpr.speechsdk.recognition.SpeechLog;

/**
 * Static wrapper over the native "audio_resample" library; every entry point degrades to an error
 * code or 0 when the library failed to load.
 */
public class Resample {

    private static final String TAG = Resample.class.getSimpleName();

    private static native int JniInit(int rate, int aim_rate, int channel);

    private static native int JniProcess(byte[] data, int size, byte[] pcmData);

    private static native int JniUnInit();

    private static boolean sIsloaded = false;

    static {
        try {
            // A load failure is logged and swallowed so that class initialisation never throws;
            // callers must check isJniLoaded() or the return codes.
            System.loadLibrary("audio_resample");
            sIsloaded = true;
        } catch (UnsatisfiedLinkError e) {
            SpeechLog.errorThrowable(TAG, "", e);
        }
    }

    public static int init(int rate, int aim_rate, int channel) {
        if (!sIsloaded) {
            // Returned when the native library never loaded, distinct from the link and generic
            // failure codes below.
            return 21002;
        }

        try {
            return JniInit(rate, aim_rate, channel);
        } catch (UnsatisfiedLinkError e) {
            SpeechLog.errorThrowable(TAG, "", e);
            return 20021;
        } catch (Throwable e) {
            SpeechLog.errorThrowable(TAG, "", e);
            return 22003;
        }
    }

    public static boolean isJniLoaded() {
        return sIsloaded;
    }

    /**
     * Returns the value from JniProcess, or 0 when the library is missing or the call throws, so 0
     * cannot tell "no output" apart from failure.
     */
    public static int process(byte[] data, int size, byte[] pcmData) {
        if (!sIsloaded) {
            return 0;
        }
        try {
            return JniProcess(data, size, pcmData);
        } catch (UnsatisfiedLinkError e) {
            SpeechLog.errorThrowable(TAG, "", e);
        } catch (Throwable e) {
            SpeechLog.errorThrowable(TAG, "", e);
        }
        return 0;
    }

    public static int unInit() {
        if (!sIsloaded) {
            return 21002;
        }

        try {
            return JniUnInit();
        } catch (UnsatisfiedLinkError e) {
            SpeechLog.errorThrowable(TAG, "", e);
            return 20021;
        } catch (Throwable e) {
            SpeechLog.errorThrowable(TAG, "", e);
            return 22003;
        }
    }

}
