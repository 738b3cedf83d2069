/*
 * Drives the Aisound6p0 native speech synthesizer through the AudioSource interface. The method
 * names map onto engine calls as follows: stop() calls JniCreate, start(params) pushes language,
 * PCM format and number-reading settings and caches prosody and speaker values, setOption(text)
 * passes those cached values to JniSpeak, getVolume() calls JniStop and getStatus() calls
 * JniDestroy. Every native status goes through mapErrorCode. The nativeCallback, registered by
 * setListener, forwards engine events to the AudioListener and keeps three shared offsets, whose
 * current bufferLimit travels with each audio chunk.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import com.solnetor.yd.aisound.Aisound6p0;

import java.util.HashMap;
import java.util.Map;

public class Aisound6pAccessor implements AudioSource {
    /**
     * Native status to SDK error code; statuses 0, 1, 2 and 32773 all count as success, -1 and
     * 32768 both become 24100, and any status not listed becomes 20999 in mapErrorCode.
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
     * Engine-scaled prosody values written by start through toNativeVolume, plus the speaker value
     * from getEffect; they stay 0 until start succeeds and are read by setOption.
     */
    public int speechRate = 0;
    public int pitch = 0;
    public int volume = 0;
    public int speakerId = 0;

    /**
     * Both are filled from params.getRole() in start and passed as the second and third arguments
     * of JniSpeak.
     */
    public int sampleRateParam = 0;
    public int audioFormatParam = 0;

    /**
     * Progress offsets shared between setOption, which zeroes them before each utterance, and the
     * native callbacks, which only ever move them forward.
     */
    public int bufferLimit = 0;
    public int readOffset = 0;
    public int writeOffset = 0;

    /**
     * Every callback path checks this for null, so events with no listener still update the
     * offsets.
     */
    public AudioListener callback;

    public Aisound6p0.AisoundCallback nativeCallback = new Aisound6p0.AisoundCallback() {
        @Override
        public void onWatch(int i, String s) {
            if (Aisound6pAccessor.this.callback != null) {
                Aisound6pAccessor.this.callback.onError(i, s);
            }
            // Code 0 lifts readOffset to at least bufferLimit, e.g. readOffset 10 with bufferLimit
            // 40 becomes 40, while 50 stays 50.
            if (i == 0) {
                Aisound6pAccessor.this.readOffset =
                        Aisound6pAccessor.this.readOffset >= Aisound6pAccessor.this.bufferLimit ? Aisound6pAccessor.this.readOffset : Aisound6pAccessor.this.bufferLimit;
            } else {
                // Codes 65533 and 65531, or a bufferLimit already past writeOffset, change
                // nothing; otherwise bufferLimit catches up to writeOffset and readOffset is
                // lifted to it, e.g. writeOffset 30, bufferLimit 20, readOffset 25 gives 30 and
                // 30.
                if (65533 == i || 65531 == i
                        || Aisound6pAccessor.this.bufferLimit > Aisound6pAccessor.this.writeOffset) {
                    return;
                }
                Aisound6pAccessor.this.bufferLimit = Aisound6pAccessor.this.writeOffset;
                Aisound6pAccessor.this.readOffset =
                        Aisound6pAccessor.this.readOffset >= Aisound6pAccessor.this.bufferLimit ? Aisound6pAccessor.this.readOffset : Aisound6pAccessor.this.bufferLimit;
            }
        }

        @Override
        public void onProgress(int s, int e) {
            if (Aisound6pAccessor.this.callback != null) {
                Aisound6pAccessor.this.callback.onStatus(s, e);
            }
            // e becomes the absolute end of the reported span, e.g. s 10 and e 5 give 15.
            e += s;
            // Offsets advance only when the span ends beyond writeOffset + 1 and writeOffset has
            // not fallen behind readOffset. From zeroed offsets, onProgress(0, 6) sets both to 6;
            // onProgress(6, 4) then sets readOffset to the old writeOffset 6 and writeOffset to
            // 10.
            if (e - 1 > Aisound6pAccessor.this.writeOffset
                    && Aisound6pAccessor.this.writeOffset >= Aisound6pAccessor.this.readOffset) {
                if (Aisound6pAccessor.this.readOffset == 0) {
                    Aisound6pAccessor.this.readOffset = e;
                } else {
                    Aisound6pAccessor.this.readOffset = Aisound6pAccessor.this.writeOffset;
                }
                Aisound6pAccessor.this.writeOffset = e;
            }
        }

        @Override
        public boolean onReadRes(long l, int i, int i1, int i2) {
            // Without a listener this answers false to the engine; otherwise the listener's answer
            // is returned.
            return Aisound6pAccessor.this.callback != null && Aisound6pAccessor.this.callback.onAudioTimestamp(l, i, i1, i2);
        }

        @Override
        public void onOutput(int len, byte[] data) {
            if (Aisound6pAccessor.this.callback != null) {
                // The chunk is passed with the bufferLimit current at that moment.
                Aisound6pAccessor.this.callback.onAudioData(len, data, Aisound6pAccessor.this.bufferLimit);
            }
        }
    };

    /**
     * Destroys the engine via JniDestroy; only a nonzero mapped code is logged, so status 32773
     * passes silently as success.
     */
    @Override
    public int getStatus() {
        int status = Aisound6p0.JniDestroy();
        int errorCode = mapErrorCode(status);
        if (errorCode != 0) {
            Logger2.error("Aisound6p0Accessor", "destroy | JniDestroy errorCode: " + errorCode + ", status: " + status);
        }
        return errorCode;
    }

    /**
     * Stops synthesis via JniStop; the result is logged only when the log level is 3 or below.
     */
    @Override
    public int getVolume() {
        int status = Aisound6p0.JniStop();
        int errorCode = mapErrorCode(status);
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Aisound6p0Accessor", "stop | JniStop errorCode = " + errorCode + ", status = " + status);
        }
        return errorCode;
    }

    /**
     * Only the key log_lvl is accepted: its value must parse as an int (otherwise 24001) and is
     * sent as engine parameter -101; any other key returns 24000 without touching the engine.
     */
    @Override
    public int setParam(String key, String value) {
        if ("log_lvl".equals(key)) {
            int logLevel;
            try {
                logLevel = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Logger2.error("Aisound6p0Accessor", "", e);
                return 24001;
            }
            int status = Aisound6p0.JniSetParam(-101, logLevel);
            int errorCode = mapErrorCode(status);
            if (errorCode != 0) {
                Logger2.error("Aisound6p0Accessor", "destroy | JniSetParam errorCode: " + errorCode + ", status: " + status);
            }
            return errorCode;
        } else {
            Logger2.error("Aisound6p0Accessor", "setParam | unsupported key = " + key);
            return 24000;
        }
    }

    @Override
    public boolean isRecording() {
        return Aisound6p0.isJniLoaded();
    }

    @Override
    public String getSessionId() {
        return Aisound6p0.JniGetVersion();
    }

    /**
     * Loads the aisound6p0 library and, on success, pushes the current Logger2 level as parameter
     * -101; that call's status is only logged and does not affect the returned boolean.
     */
    @Override
    public boolean isReady() {
        boolean isSuccess = Aisound6p0.loadLibrary("aisound6p0", false);
        if (isSuccess) {
            int logLevel = Logger2.getLogLevel();
            int status = Aisound6p0.JniSetParam(-101, logLevel);
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("Aisound6p0Accessor", "JniSetParam paramId = -101, value = " + logLevel + ", status = " + status);
            }
        }

        return isSuccess;
    }

    // Maps 0..100 onto the engine's signed range around 50; values outside give 0.
    public final int toNativeVolume(int value) {
        if (value < 0 || value > 100) {
            return 0;
        }
        // Worked values: 100 gives 32767, 0 gives -32767, 75 gives 25 * 32767 / 50 = 16383 after
        // integer division, and 50 gives 0, the same as an out-of-range input.
        return (value - 50) * 32767 / 50;
    }

    /**
     * Applies language, PCM format and number reading in that order, returning at the first
     * failure; the cached prosody and speaker fields change only after all three succeed, so a
     * failed call keeps the previous values.
     */
    @Override
    public int start(TtsParams params) {
        int ttsLocalLanguage;
        String localLanguage = params.getLocalLanguage();
        int paramId_language;
        int paramValue_language;
        int status_language;
        int errorCode_language;

        // Null, empty or auto select 0, chinese 1, english 2; any other text is rejected with
        // 24001 before any engine call.
        if (TextUtils.isEmpty(localLanguage) || "auto".equals(localLanguage)) {
            ttsLocalLanguage = 0;
        } else if ("chinese".equals(localLanguage)) {
            ttsLocalLanguage = 1;
        } else if ("english".equals(localLanguage)) {
            ttsLocalLanguage = 2;
        } else {
            Logger2.error("Aisound6p0Accessor", "setParams | unsupported ttsLocalLanguage = " + localLanguage);
            return 24001;
        }
        paramId_language = 256;
        paramValue_language = ttsLocalLanguage;
        status_language = Aisound6p0.JniSetParam(paramId_language, paramValue_language);
        errorCode_language = mapErrorCode(status_language);

        if (errorCode_language != 0) {
            Logger2.error("Aisound6p0Accessor",
                    "setParams | JniSetParam errorCode = " + errorCode_language + ", status = " + status_language + ", ttsLocalLanguage = " + localLanguage + ", inLanguage = " + paramValue_language);

            return errorCode_language;
        }
        int paramId_sample = 12289;

        int sampleRate = params.getSampleRate();
        int paramValue_sample;
        // Only exactly 8000 selects 520; every other rate, including 16000 or 0, selects 528.
        if (8000 == sampleRate) {
            paramValue_sample = 520;
        } else {
            paramValue_sample = 528;
        }

        int status_sample = Aisound6p0.JniSetParam(paramId_sample, paramValue_sample);
        int errorCode_sample = mapErrorCode(status_sample);
        if (errorCode_sample != 0) {
            Logger2.error("Aisound6p0Accessor",
                    "setParams | JniSetParam errorCode = " + errorCode_sample + ", status = " + status_sample + ", sampleRate = " + sampleRate + ", setParam pcmFormat = " + paramValue_sample);
            return errorCode_sample;
        }


        // The initial 1 is overwritten on every path: "1" maps to 2 and "2" to 1, any other string
        // is parsed and passed as is, and null or non-numeric text returns 24107.
        int iRdn = 1;
        String paramValue_rdn = params.getReadNumberMethod();

        if ("1".equals(paramValue_rdn)) {
            iRdn = 2;
        } else if ("2".equals(paramValue_rdn)) {
            iRdn = 1;
        } else {
            try {
                iRdn = Integer.parseInt(paramValue_rdn);
            } catch (Throwable e) {
                Logger2.error("Aisound6p0Accessor", "", e);
                return 24107;
            }
        }
        int paramId_rdn = 770;
        int status_rdn = Aisound6p0.JniSetParam(paramId_rdn, iRdn);
        int errorCode_rdn = mapErrorCode(status_rdn);

        if (errorCode_rdn != 0) {
            Logger2.error("Aisound6p0Accessor",
                    "setParams | JniSetParam errorCode = " + errorCode_rdn + ", status = " + status_rdn + ", iRdn = " + iRdn);
            return errorCode_rdn;
        }

        this.speechRate = toNativeVolume(params.getSpeed());
        this.pitch = toNativeVolume(params.getPitch());
        this.volume = toNativeVolume(params.getVolume());
        this.speakerId = params.getEffect();
        this.sampleRateParam = params.getRole();
        this.audioFormatParam = params.getRole();

        return 0;
    }

    @Override
    public int setOption(String text) {
        int status_synth;
        int errorCode_synth;

        // Zeroing first makes this utterance's callbacks count from 0; onProgress relies on
        // readOffset 0 to recognise the first span.
        this.bufferLimit = 0;
        this.readOffset = 0;
        this.writeOffset = 0;

        status_synth = Aisound6p0.JniSpeak(text, this.sampleRateParam, this.audioFormatParam, this.speakerId, this.speechRate, this.pitch, this.volume);
        errorCode_synth = mapErrorCode(status_synth);
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Aisound6p0Accessor", "speak | JniSpeak errorCode = " + errorCode_synth + ", status = " + status_synth);
        }

        return errorCode_synth;
    }

    @Override
    public int stop() {
        // Creates the engine instance through JniCreate; failures are logged with both the mapped
        // code and the raw status.
        int status = Aisound6p0.JniCreate();
        int errorCode = mapErrorCode(status);
        if (errorCode != 0) {
            Logger2.error("Aisound6p0Accessor", "create | JniCreate errorCode: " + errorCode + ", status: " + status);
        }
        return errorCode;
    }

    @Override
    public void writeAudio(long offset, byte[] data, int size) {
        Aisound6p0.JniReadResCopy(offset, data, size);
    }

    @Override
    public void setListener(AudioListener callback) {
        // A null listener unregisters the native adapter; the field is assigned after
        // registration.
        Aisound6p0.setCallback(callback != null ? this.nativeCallback : null);
        this.callback = callback;
    }

    public final int mapErrorCode(int status) {
        Integer errorCode = errorCodeMap.get(status);
        return errorCode == null ? 20999 : errorCode;
    }
}
