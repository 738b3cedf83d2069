/*
 * Drives a native two-microphone audio front end through the static methods of Cae2micphone and
 * fits it to the SpeechEngine5 lifecycle. Every native call is guarded by isJniLoaded, which
 * returns 21002 when the library is absent, and is wrapped so that a thrown Throwable becomes
 * 22003. init loads the library. start also needs a listener set through setAudioListener.
 * writeAudio first passes audio to clipAndPack, which scales it by the current gain and checks
 * each 640-sample swath for clipping, then makes the native write. setParam changes that gain and
 * the reference-gain flag alongside the native parameters.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.util.Log;

import com.solnetor.hpr.yd.cae.Cae2micphone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// 2MIC
public class CaeMicAccessor extends SpeechEngine5 {

    private static final String TAG = "Cae2micphoneAccessor";
    /**
     * Gain that reset restores, and that is_agc_enable falls back to when the value is not 1.
     */
    public float defaultGain = 3f;
    /**
     * Multiplier applied to samples in clipAndPack. setParam sets it from is_agc_enable or
     * max_power, and start logs it.
     */
    public float gain = defaultGain;
    /**
     * When true, every sample is scaled by gain. When false, the third and fourth sample of each
     * group of four pass through unscaled.
     */
    public boolean refGainEnabled = true;

    @Override
    public int create() {
        if (!isJniLoaded()) {
            SpeechLog.error(TAG, "create | jni not loaded");
            return 21002;
        }

        try {
            return Cae2micphone.nativeCreate(null);

        } catch (Throwable th) {
            SpeechLog.errorThrowable(TAG, "", th);
            return 22003;
        }
    }

    @Override
    public int start() {
        if (!isJniLoaded()) {
            SpeechLog.error(TAG, "start | jni not loaded");
            return 21002;
        }

        if (audioListener == null) {
            SpeechLog.error(TAG, "start | AccessorListener = null");
            return 20012;
        }

        try {
            int code = Cae2micphone.nativeStart();
            if (code == 0) {
                SpeechLog.info(TAG, "start | mGain: " + gain);
            }

            return code;

        } catch (Throwable th) {
            SpeechLog.errorThrowable(TAG, "", th);
            return 22003;
        }
    }

    @Override
    public int reset() {
        if (!isJniLoaded()) {
            SpeechLog.error(TAG, "stop | jni not loaded");
            return 21002;
        }

        // Puts the default gain back before the native stop, so a gain set through setParam does
        // not carry into the next use.
        gain = defaultGain;

        try {
            return Cae2micphone.nativeStop();

        } catch (Throwable th) {
            SpeechLog.errorThrowable(TAG, "", th);
            return 22003;
        }
    }

    @Override
    public int flush() {
        if (!isJniLoaded()) {
            SpeechLog.error(TAG, "endAudio | jni not loaded");
            return 21002;
        }

        try {
            return Cae2micphone.nativeEndAudio();

        } catch (Throwable th) {
            SpeechLog.errorThrowable(TAG, "", th);
            return 22003;
        }
    }

    @Override
    public int stop() {
        if (!isJniLoaded()) {
            SpeechLog.error(TAG, "destroy | jni not loaded");
            return 21002;
        }

        try {
            return Cae2micphone.nativeDestroy();

        } catch (Throwable th) {
            SpeechLog.errorThrowable(TAG, "", th);
            return 22003;
        }
    }

    @Override
    public boolean init(Context ctx) {
        // The load result alone decides the return value. The log level is forwarded only when
        // loading succeeded.
        boolean bInited = Cae2micphone.loadLibrary(ctx, LibNames.getLibName("cae2micphone"), false);

        if (bInited) {
            String log = "" + SpeechLog.getLogLevel();
            // Passes the SDK log level to the native side as a decimal string.
            int i = Cae2micphone.nativeSetParam("log_lvl", log);
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "nativeSetParam key = log_lvl, value = " + log
                        + ", status = " + i);
            }
        }

        return bInited;
    }

    @Override
    public int writeAudio(byte[] audio, int length) {
        if (!isJniLoaded()) {
            SpeechLog.error(TAG, "writeAudio | jni not loaded");
            return 21002;
        }

        try {
            //流接口参数校验
            int errorcode = AudioChecker.check(audio, length);
            if (errorcode != 0) {
                return errorcode;
            }
            byte[][] rawAudioHolder = {null};
            // clipAndPack returns the scaled copy through the one-element array and its own clip
            // code as the return value.
            int clipErrorCode = clipAndPack(audio, length, rawAudioHolder);
            byte[] rawAudio = rawAudioHolder[0];
            int result = Cae2micphone.nativeWriteAudio(rawAudio, rawAudio.length);
            // A native error takes precedence. The clipping code 100301 is reported only when the
            // native write itself returned 0.
            if (result == 0 && clipErrorCode != 0) {
                result = clipErrorCode;
            }

            return result;

        } catch (Throwable th) {
            SpeechLog.errorThrowable(TAG, "", th);
            return 22003;
        }
    }

    /**
     * Converts the little-endian 16-bit PCM in audio to shorts, multiplies them by gain, clamps
     * them to the short range and repacks them into a new byte array stored in clipAudio[0].
     * Returns 100301 if any swath had a clipping rate of at least 0.0125, otherwise 0. Once the
     * code is set, later swaths do not clear it.
     */
    public final int clipAndPack(byte[] audio, int length, byte[][] clipAudio) {
        int errorCode = 0;
        int clippedPointsPerSwath = 0;
        int swathIndex = 0;
        int actualLen = length / 2;

        // With an odd length the trailing byte is ignored.

        short[] S = new short[actualLen];
        ByteBuffer.wrap(audio, 0, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(S);

        short[] temp = new short[actualLen];
        // Starts at 0 so the first sample gets position 1: j = 0 to 3 map to positions 1 to 4, and
        // j = 4 wraps back to 1.
        int i = 0;
        // Samples per swath. With the 0.0125 threshold, 8 clipped samples out of 640 are enough to
        // trigger the warning.
        int tempSwathLimit = 640;
        for (int j = 0; j < actualLen; j++) {
            float variableS = 0.0f;
            // position of the sample within each group of four (1..4)
            if (i == 4) {
                i = 1;
            } else {
                i++;
            }
            if (refGainEnabled) {
                variableS = S[j] * gain;
            } else {
                if (i == 3 || i == 4) {
                    variableS = S[j];
                } else if (i == 1 || i == 2) {
                    variableS = S[j] * gain;
                }
            }
            // Values beyond the short range are clamped and counted. Values within the range but
            // at or beyond ±30000 are counted and left unchanged. With gain 3, a sample of 12000
            // becomes 36000 and is clamped to 32767; a sample of 10500 becomes 31500 and is kept
            // but counted.
            if (variableS > Short.MAX_VALUE) {
                variableS = Short.MAX_VALUE;
                clippedPointsPerSwath++;
            } else if (variableS < Short.MIN_VALUE) {
                variableS = Short.MIN_VALUE;
                clippedPointsPerSwath++;
            } else if (variableS >= 30000f || variableS <= -30000f) {
                //possibly clipped
                clippedPointsPerSwath++;
            }

            // The cast drops any fractional part of the scaled value.
            temp[j] = (short) variableS;

            // length of the current swath; checked at the end of each swath or of the data
            swathIndex = (j + 1) % tempSwathLimit;
            boolean swathEnd = true;
            // A full swath ends when j + 1 is a multiple of 640, and a final partial swath ends at
            // the last sample. For 700 samples, the second swath ends at j = 699 with length 60,
            // so its rate is clipped / 60.
            if (swathIndex == 0) {
                swathIndex = tempSwathLimit;
            } else if (actualLen != j + 1) {
                swathEnd = false;
            }
            if (swathEnd) {
                float swathRate = clippedPointsPerSwath / (float) swathIndex;
                if (swathRate >= 0.0125f) {
                    errorCode = 100301;
                    SpeechLog.warn(TAG, "swathRate: " + swathRate);
                }
                // The counter restarts for each swath, so each rate covers only that swath's
                // samples.
                clippedPointsPerSwath = 0;
            }
        }
        byte[] rawData = new byte[actualLen * 2];
        ByteBuffer.wrap(rawData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(temp);
        clipAudio[0] = rawData;

        return errorCode;
    }

    @Override
    public String getParam(String key) {
        if (!isJniLoaded()) {
            SpeechLog.error(TAG, "getParam | jni not loaded");
            return null;
        }

        String result = null;
        // Public keys are translated through paramNameMap. An unknown key returns null without a
        // native call.
        String key_ = paramNameMap.get(key);
        if (key_ == null) {
            SpeechLog.error(TAG, "unknown key = " + key);
            return null;
        }

        try {
            result = Cae2micphone.nativeGetParam(key_);

        } catch (Throwable th) {
            SpeechLog.errorThrowable(TAG, "", th);
        }

        return result;
    }

    @Override
    public int setParam(String key, String value) {
        SpeechLog.debug(TAG, "key=" + key + ",value=" + value);
        if (!isJniLoaded()) {
            SpeechLog.error(TAG, "setParam | jni not loaded");
            return 21002;
        }

        int result = 20012;
        String key_ = paramNameMap.get(key);
        if (key_ == null) {
            SpeechLog.error(TAG, "setParam | invalid key: " + key);
            return 20012;
        }
        String value_ = value;
        // Boolean strings become 1 or 0 before the key-specific checks and the native call.
        if ("true".equalsIgnoreCase(value_)) {
            value_ = "1";
        } else if ("false".equalsIgnoreCase(value_)) {
            value_ = "0";
        }
        // Sets the local gain to 1 when the value is 1 and to defaultGain otherwise, then still
        // forwards the key to the native side below.
        if ("is_agc_enable".equals(key_)) {
            Log.d(TAG, "KEY_IS_AGC_ENABLE:" + value);
            if ("1".equals(value_)) {
                gain = 1;
            } else {
                gain = defaultGain;
            }
        } else if ("max_power".equals(key_)) {
            try {
                int maxPower = Integer.parseInt(value_);
                if (maxPower < 0) {
                    SpeechLog.error(TAG, "setParam | invalid maxPower: " + maxPower);
                    return 20012;
                }
                if (maxPower == 0) {
                    gain = 1;
                } else {
                    // The gain aims the given peak at 20000 but never falls below 1. A max_power
                    // of 5000 gives 4, 40000 gives 0.5 raised to 1, and 0 gives 1.
                    gain = Math.max(20000f / maxPower, 1);
                }

                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug(TAG, "setParam | mGain: " + gain);
                }

                result = Cae2micphone.nativeSetParam(key_, value_);

            } catch (NumberFormatException e) {
                SpeechLog.errorThrowable(TAG, "", e);
            }

            return result;
        } else if ("is_ref_gain_enable".equals(key_)) {
            if ("1".equals(value_)) {
                refGainEnabled = true;
            } else {
                refGainEnabled = false;
            }
            return 0;
        }

        try {
            result = Cae2micphone.nativeSetParam(key_, value_);

        } catch (Throwable th) {
            SpeechLog.errorThrowable(TAG, "", th);
            result = 22003;
        }

        return result;
    }

    @Override
    public float getSnr(int startPos, int endPos) {
        if (!isJniLoaded()) {
            SpeechLog.error(TAG, "getSnr | jni not loaded");
            // The error code is returned as a float here, and -1 is returned below if the native
            // call throws.
            return 21002;
        }
        try {
            return Cae2micphone.nativeGetSNR(startPos, endPos);

        } catch (Throwable th) {
            SpeechLog.error(TAG, th.toString());
        }
        return -1;
    }

    @Override
    public String getVersion() {
        if (!isJniLoaded()) {
            SpeechLog.error(TAG, "getVersion | jni not loaded");
            return null;
        }

        String version = null;
        try {
            version = Cae2micphone.nativeGetVersion();

        } catch (Throwable th) {
            SpeechLog.errorThrowable(TAG, "", th);
        }

        return version;
    }

    @Override
    public void setAudioListener(AudioListener listener) {
        // The native side gets the inherited audioSink rather than the listener itself, or null to
        // detach. start refuses with 20012 while audioListener is null.
        Cae2micphone.setListener(listener != null ? audioSink : null);
        this.audioListener = listener;
    }

    @Override
    public int setEnabled(boolean enabled) {
        // Does nothing and always reports success.
        return 0;
    }

    public boolean isJniLoaded() {
        return Cae2micphone.isJniLoaded();
    }
}
