/*
 * Adapts the Aisound6p0 native text-to-speech library to the Aisound interface, turning each
 * native status into an SDK error code through one lookup table. isSupported loads the library and
 * pushes the current log level, start creates the native engine, loadResource pushes language, PCM
 * format and number-reading settings and caches the speaking parameters, and loadModel passes the
 * text with those cached values to JniSpeak. Native events arrive on one callback object that
 * forwards them to the registered RawDataCallback and keeps three byte counters, which loadModel
 * resets before each call.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import com.solnetor.hpr.yd.aisound.Aisound6p0;

import java.util.HashMap;
import java.util.Map;

public class AisoundEngine2 implements Aisound {

    @Override
    public int destroy() {
        // Only a non-zero mapped code is logged, and any native status missing from errorCodeMap
        // comes back as 20999.
        final int thisMsg = Aisound6p0.JniDestroy();
        int errCode = mapErrorCode(thisMsg);
        if (errCode != 0) {
            SpeechLog.error("Aisound6p0Accessor", "destroy | JniDestroy errorCode: " + errCode + ", status: " + thisMsg);
        }
        return errCode;
    }

    @Override
    public int stop() {
        final int thisMsg = Aisound6p0.JniStop();
        int errCode = mapErrorCode(thisMsg);
        // Debug output is written when the configured log level is 3 or lower; unlike destroy, the
        // result is logged whatever the error code.
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("Aisound6p0Accessor", "stop | JniStop errorCode = " + errCode + ", status = " + thisMsg);
        }
        return errCode;
    }

    @Override
    public int setParam(String key, String value) {
        int status = -1;
        // Only the log_lvl key is accepted: any other key returns 24000 without touching the
        // engine, and a value that is not a decimal integer returns 24001.
        if ("log_lvl".equals(key)) {
            int logLevel = 0;
            try {
                logLevel = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                SpeechLog.errorThrowable("Aisound6p0Accessor", "", e);
                return 24001;
            }

            // Parameter id -101 is the same one isSupported uses to push the SDK log level, so
            // this replaces that initial value.
            final int thisMsg = Aisound6p0.JniSetParam(-101, logLevel);
            status = mapErrorCode(thisMsg);
            if (status != 0) {
                SpeechLog.error("Aisound6p0Accessor", "destroy | JniSetParam errorCode: " + status + ", status: " + thisMsg);
            }
        } else {
            SpeechLog.error("Aisound6p0Accessor", "setParam | unsupported key = " + key);
            return 24000;
        }
        return status;
    }

    @Override
    public boolean isRunning() {
        // Reports only whether the native library has been loaded.
        return Aisound6p0.isJniLoaded();
    }

    @Override
    public String getVersion() {
        return Aisound6p0.JniGetVersion();
    }

    @Override
    public boolean isSupported() {
        // The JniSetParam status below is only logged; the return value depends solely on whether
        // the library loaded.
        boolean result = Aisound6p0.loadLibrary("aisound6p0", false);

        if (result) {
            int logLevel = SpeechLog.getLogLevel();
            final int status = Aisound6p0.JniSetParam(-101, logLevel);
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("Aisound6p0Accessor", "JniSetParam paramId = -101"
                        + ", value = " + logLevel
                        + ", status = " + status);
            }
        }

        return result;
    }

    @Override
    public int loadResource(TtsConfig ttsConfig) {
        // 设置本地发言人语言
        final String ttsLocalLanguage = ttsConfig.getLanguage();
        int inLanguage = 0;
        // Empty or auto selects 0, chinese 1 and english 2; any other string returns 24001 before
        // any native call, so no setting is changed.
        if (TextUtils.isEmpty(ttsLocalLanguage) || "auto".equals(ttsLocalLanguage)) {
            inLanguage = 0;
        } else if ("chinese".equals(ttsLocalLanguage)) {
            inLanguage = 1;
        } else if ("english".equals(ttsLocalLanguage)) {
            inLanguage = 2;
        } else {
            SpeechLog.error("Aisound6p0Accessor", "setParams | unsupported ttsLocalLanguage = " + ttsLocalLanguage);
            return 24001;
        }

        // Each JniSetParam result is mapped and checked in turn, and the first failure returns at
        // once, leaving the later settings unapplied.
        int status = Aisound6p0.JniSetParam(256, inLanguage);
        int errCode = mapErrorCode(status);
        if (errCode != 0) {
            SpeechLog.error("Aisound6p0Accessor", "setParams | JniSetParam errorCode = " + errCode
                    + ", status = " + status
                    + ", ttsLocalLanguage = " + ttsLocalLanguage
                    + ", inLanguage = " + inLanguage);
            return errCode;
        }

        final int sampleRate = ttsConfig.getSampleRate();
        int pcmFormat;
        // Exactly 8000 selects 520; every other rate, including 16000 or 0, selects 528.
        if (8000 == sampleRate) {
            pcmFormat = 520;
        } else {
            pcmFormat = 528;
        }
        status = Aisound6p0.JniSetParam(12289, pcmFormat);
        errCode = mapErrorCode(status);
        if (errCode != 0) {
            SpeechLog.error("Aisound6p0Accessor", "setParams | JniSetParam errorCode = " + errCode
                    + ", status = " + status
                    + ", sampleRate = " + sampleRate
                    + ", setParam pcmFormat = " + pcmFormat);
            return errCode;
        }

        final String readNumberMethod = ttsConfig.getReadNumberMethod();
        int iRdn = 1;
        // The strings 1 and 2 are swapped to 2 and 1; any other value is parsed as an integer, so
        // 3 stays 3, while null or text such as abc ends with 24107.
        if ("1".equals(readNumberMethod)) {
            iRdn = 2;
        } else if ("2".equals(readNumberMethod)) {
            iRdn = 1;
        } else {
            try {
                iRdn = Integer.parseInt(readNumberMethod);
            } catch (Throwable e) {
                SpeechLog.errorThrowable("Aisound6p0Accessor", "", e);
                return 24107;
            }
        }
        status = Aisound6p0.JniSetParam(770, iRdn);
        errCode = mapErrorCode(status);
        if (errCode != 0) {
            SpeechLog.error("Aisound6p0Accessor", "setParams | JniSetParam"
                    + " errorCode = " + errCode
                    + ", status = " + status
                    + ", iRdn = " + iRdn);
            return errCode;
        }

        // loadModel reads these cached fields, so until a loadResource call reaches this point
        // they keep their initial 0.
        volume = toSpeakParam(ttsConfig.getSpeed());
        pitch = toSpeakParam(ttsConfig.getPitch());
        speed = toSpeakParam(ttsConfig.getVolume());
        voiceType = ttsConfig.getEffect();
        sampleFormat = ttsConfig.getLocalRole();
        channelFormat = ttsConfig.getLocalRole();
        return 0;
    }

    /**
     * Raw native statuses mapped to SDK codes; 0, 1, 2 and 32773 all count as success, and -1 and
     * 32768 both become 24100.
     */
    public final Map<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>() {
        {
            put(0, 0);
            put(-1, 24100);
            put(1, 0);
            put(2, 0);
            put(32768, 24100);
            put(32769, 24101);
            put(32770, 24102);
            put(32771, 24103);
            put(32772, 24104);
            put(32773, 0);
            put(32774, 24106);
            put(32775, 24107);
            put(32776, 24108);
            put(32777, 24109);
            put(32778, 24110);
            put(32779, 24111);
            put(32780, 24112);
            put(32781, 24113);
            put(32782, 24002);
            put(32783, 24114);
        }
    };

    /**
     * A status missing from the table, such as 3, becomes 20999.
     */
    public final int mapErrorCode(int rawErrCode) {
        Integer originError = errorCodeMap.get(rawErrCode);
        if (originError == null) {
            originError = 20999;
        }
        return originError;
    }


    @Override
    public int loadModel(String text) {
        // The byte counters are reset before JniSpeak so the progress tracking in nativeCallback
        // starts from zero for this text.
        totalBytes = 0;
        deliveredBytes = 0;
        maxBytes = 0;
        final int thisMsg = Aisound6p0.JniSpeak(text, sampleFormat, channelFormat, voiceType, volume, pitch, speed);
        int errCode = mapErrorCode(thisMsg);
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("Aisound6p0Accessor", "speak | JniSpeak errorCode = " + errCode + ", status = " + thisMsg);
        }
        return errCode;
    }

    @Override
    public int start() {
        final int thisMsg = Aisound6p0.JniCreate();
        int errCode = mapErrorCode(thisMsg);
        if (errCode != 0) {
            SpeechLog.error("Aisound6p0Accessor", "create | JniCreate errorCode: " + errCode + ", status: " + thisMsg);
        }
        return errCode;
    }

    @Override
    public void writeAudio(long handle, byte[] audio, int length) {
        // Delegates directly with no status mapping; nothing is reported back to the caller.
        Aisound6p0.JniReadResCopy(handle, audio, length);
    }

    // maps 0..100 onto -32767..32767; values outside that range give 0
    public final int toSpeakParam(int param) {
        if (param < 0 || param > 100) {
            return 0;
        }
        // Integer division truncates toward zero, so 75 gives 25 * 32767 / 50 = 16383, 25 gives
        // -16383, and 50 gives 0, the same as an out-of-range input.
        int result = (param - 50) * 32767 / 50;
        return result;
    }

    @Override
    public void setWakeListener(RawDataCallback callback) {
        // nativeCallback is registered with the native library only for a non-null listener, and
        // null is registered otherwise; nativeCallback still checks the field before each forward.
        Aisound6p0.setCallback(null != callback ? nativeCallback : null);
        this.callback = callback;
    }

    /**
     * Listener that receives every native event; while it is null, events only update the byte
     * counters.
     */
    public RawDataCallback callback = null;

    /**
     * Speaking parameters cached by loadResource and passed to JniSpeak by loadModel.
     */
    public int volume = 0;
    public int pitch = 0;
    public int speed = 0;
    public int voiceType = 0;
    public int sampleFormat = 0;
    public int channelFormat = 0;

    /**
     * Counters driven by native progress and stage events; totalBytes is sent with each output
     * chunk to onData.
     */
    public int totalBytes = 0;
    public int deliveredBytes = 0;
    public int maxBytes = 0;

    /**
     * Each handler forwards to callback first when one is set, then updates the counters, and
     * deliveredBytes never decreases inside these handlers.
     */
    public Aisound6p0.AisoundCallback nativeCallback = new Aisound6p0.AisoundCallback() {
        @Override
        public void onWatch(int stage, String context) {
            if (null != callback) {
                callback.onMessage(stage, context);
            }

            // Stage 0 raises deliveredBytes to at least totalBytes; stages 65533 and 65531, or a
            // totalBytes already past maxBytes, leave the counters unchanged; any other stage
            // first sets totalBytes to maxBytes.
            if (0 == stage) {
                deliveredBytes = deliveredBytes >= totalBytes ?
                        deliveredBytes : totalBytes;
            } else if (65533 == stage ||
                    65531 == stage ||
                    totalBytes > maxBytes) {
                return;
            } else {
                totalBytes = maxBytes;
                deliveredBytes = deliveredBytes >= totalBytes ?
                        deliveredBytes : totalBytes;
            }
        }

        @Override
        public void onProgress(int increase, int start) {
            if (null != callback) {
                callback.onStatus(increase, start);
            }

            // Example from a reset state: onProgress(100, 0) gives boundary 100, so deliveredBytes
            // and maxBytes become 100; a following onProgress(50, 100) gives 150, sets
            // deliveredBytes to the old maxBytes 100 and maxBytes to 150. A boundary of maxBytes +
            // 1 or less changes nothing.
            int boundary = increase + start;
            if (boundary - 1 > maxBytes && maxBytes >= deliveredBytes) {
                deliveredBytes = 0 == deliveredBytes ? boundary : maxBytes;
                maxBytes = boundary;
            }
        }

        @Override
        public boolean onReadRes(long frameId, int waitDataType, int wanted, int transId) {
            // With no listener the native request is answered with false.
            return null != callback ?
                    callback.onTimestamp(frameId, waitDataType, wanted, transId) : false;
        }

        @Override
        public void onOutput(int index, byte[] output) {
            if (null != callback) {
                // Output chunks are dropped when no listener is set.
                callback.onData(index, output, totalBytes);
            }
        }
    };
}
