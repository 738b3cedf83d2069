package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;

import com.solnetor.hpr.yd.cae.Cae2mic1;

/**
 * Adapter from the SpeechEngine5 contract to the static Cae2mic1 native calls. Every native call
 * is guarded by isJniLoaded() and wrapped in a catch of Throwable, so a missing or failing library
 * becomes a return code and never an exception.
 */
public class Cae2Mic1Accessor extends SpeechEngine5 {

    /**
     * Load the cae2mic1 library and pass the current log level to it.
     *
     * @param context Application context
     * @return Library load result. If true, the library is loaded successfully, otherwise it failed to load the library.
     */
    @Override
    public boolean init(Context context) {
        // Only when the library loads is the current log level pushed to it. The set-param status
        // is only logged, so init reports success even if the native side rejects the level.
        boolean isload = Cae2mic1.loadLibrary("cae2mic1", false);
        if (isload) {
            String logLevel = String.valueOf(SpeechLog.getLogLevel());
            int status = Cae2mic1.nativeSetParam("log_lvl", logLevel);
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("Cae2mic1Accessor",
                        "nativeSetParam key = log_lvl, value = " + logLevel + ", status = " + status);
            }
        }

        return isload;
    }

    /**
     * Create the cae2mic engine.
     *
     * @return The native result code, or an error code if the engine is not available.
     */
    @Override
    public int create() {
        // 21002 is returned when the library is not loaded. 22003 is returned when the native call
        // throws. Callers can tell the two cases apart by these codes.
        if (!isJniLoaded()) {
            SpeechLog.error("Cae2mic1Accessor", "create | jni not loaded");
            return 21002;
        }

        try {
            return Cae2mic1.nativeCreate(null);
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Cae2mic1Accessor", "", e);
        }

        return 22003;
    }

    /**
     * Start processing audio data. A listener must be set before.
     *
     * @return The native result code, or an error code if the engine is not available.
     */
    @Override
    public int start() {
        if (!isJniLoaded()) {
            SpeechLog.error("Cae2mic1Accessor", "start | jni not loaded");
            return 21002;
        }

        // The native engine delivers output through the sink registered in setAudioListener.
        // Starting without a listener would drop that output, so it is refused with 20012.
        if (audioListener == null) {
            SpeechLog.error("Cae2mic1Accessor", "start | AccessorListener = null");
            return 20012;
        }

        try {
            return Cae2mic1.nativeStart();
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Cae2mic1Accessor", "", e);
        }

        return 22003;
    }

    /**
     * Stop processing audio data.
     *
     * @return The native result code, or an error code if the engine is not available.
     */
    @Override
    public int stop() {
        if (!isJniLoaded()) {
            SpeechLog.error("Cae2mic1Accessor", "stop | jni not loaded");
            return 21002;
        }

        try {
            return Cae2mic1.nativeStop();
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Cae2mic1Accessor", "", e);
        }

        return 22003;
    }

    /**
     * Destroy the cae2mic engine.
     *
     * @return The native result code, or an error code if the engine is not available.
     */
    @Override
    public int reset() {
        // reset() destroys the native engine instead of clearing its state. create() must be
        // called again before the next start().
        if (!isJniLoaded()) {
            SpeechLog.error("Cae2mic1Accessor", "destroy | jni not loaded");
            return 21002;
        }

        try {
            return Cae2mic1.nativeDestroy();
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Cae2mic1Accessor", "", e);
        }

        return 22003;
    }

    /**
     * Signal the end of the audio input to the cae2mic engine.
     *
     * @return The native result code, or an error code if the engine is not available.
     */
    @Override
    public int flush() {
        if (!isJniLoaded()) {
            SpeechLog.error("Cae2mic1Accessor", "endAudio | jni not loaded");
            return 21002;
        }

        try {
            return Cae2mic1.nativeEndAudio();
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Cae2mic1Accessor", "", e);
        }

        return 22003;
    }

    /**
     * The sink is registered with the native side and unregistered with null. Passing null
     * therefore also detaches native callbacks, not just the Java field.
     */
    @Override
    public void setAudioListener(AudioListener audioListener) {
        // The native listener is changed before the field is stored. A callback that arrives in
        // between can still see the previous audioListener.
        Cae2mic1.setListener(audioListener != null ? audioSink : null);
        this.audioListener = audioListener;
    }

    /**
     * Returns the value of cae2mic parameter identified by @code key.
     *
     * @param key The key of the parameter to be retrieved.
     * @return The value of the parameter identified by @code key, or null.
     */
    @Override
    public String getParam(String key) {
        if (!isJniLoaded()) {
            SpeechLog.error("Cae2mic1Accessor", "getParam | jni not loaded");
            return null;
        }

        // Public keys are translated through paramNameMap. Keys that are not in the map are
        // rejected before any native call.
        String nativeKey = paramNameMap.get(key);
        if (nativeKey == null) {
            SpeechLog.error("Cae2mic1Accessor", "unknown key = " + key);
            return null;
        }

        try {
            return Cae2mic1.nativeGetParam(nativeKey);
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Cae2mic1Accessor", "", e);
        }

        return null;
    }

    /**
     * Not supported by this engine.
     *
     * @return Always 0.
     */
    @Override
    public float getSnr(int type, int duration) {
        return 0;
    }


    /**
     * Set the cae2mic parameter identified by @code key with the value.
     *
     * @param key   The key of the parameter to be set.
     * @param value The value to set.
     * @return The native result code, or an error code on failure.
     */
    @Override
    public int setParam(String key, String value) {
        if (!isJniLoaded()) {
            SpeechLog.error("Cae2mic1Accessor", "setParam | jni not loaded");
            return 21002;
        }

        String nativeKey = paramNameMap.get(key);
        if (nativeKey == null) {
            SpeechLog.error("Cae2mic1Accessor", "unknown key = " + key);
            // An unknown key returns the same 20012 code that start() uses for a missing listener.
            return 20012;
        }

        // boolean => integer
        if ("true".equalsIgnoreCase(value)) {
            value = "1";
        } else if ("false".equalsIgnoreCase(value)) {
            value = "0";
        }

        try {
            return Cae2mic1.nativeSetParam(nativeKey, value);
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Cae2mic1Accessor", "", e);
        }

        return 22003;
    }

    /**
     * Not supported by this engine.
     *
     * @return Always 0.
     */
    @Override
    public int setEnabled(boolean enabled) {
        return 0;
    }


    /**
     * Writes audio data to cae2mic engine.
     *
     * @param data   The buffer holding the audio data.
     * @param length The length of audio data to be written.
     * @return The native result code, or an error code on failure.
     */
    @Override
    public int writeAudio(byte[] data, int length) {
        if (!isJniLoaded()) {
            SpeechLog.error("Cae2mic1Accessor", "writeAudio | jni not loaded");
            return 21002;
        }

        try {
            // length is passed through as given and is not checked against data.length here.
            return Cae2mic1.nativeWriteAudio(data, length);
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Cae2mic1Accessor", "", e);
        }

        return 22003;
    }

    /**
     * Query the version of cae2mic.
     *
     * @return The version of cae2mic in string.
     */
    @Override
    public String getVersion() {
        if (!isJniLoaded()) {
            SpeechLog.error("Cae2mic1Accessor", "getVersion | jni not loaded");
            return null;
        }

        try {
            return Cae2mic1.nativeGetVersion();
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Cae2mic1Accessor", "", e);
        }

        return null;
    }

    public boolean isJniLoaded() {
        return Cae2mic1.isJniLoaded();
    }

}
