/*
 * Coordinates the speech pipeline from scene settings read through SpeechConfig. On start it
 * builds a VadUnit that forwards to an IatUnit and, unless the engine type is cloud, an AsrUnit,
 * both sharing one recognizer from SpeechFactory, plus an optional wakeup unit. Audio from the
 * built-in captor or from writeAudio goes to the wakeup unit while wakeup is enabled, which
 * returns audio through writeAudioData, or else straight to writeAudioData. writeAudioData
 * resamples to 16000 Hz when needed before the VadUnit. Errors, results and capture events go to
 * the AiuiSession handler as Android Messages, with separate what codes for wakeup and
 * recognition.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Bundle;

import com.solnetor.base.audio.Resample;
import com.solnetor.base.speech.factory.SpeechFactory;

public class SpeechModule extends ContextHolder {

    private static final String TAG = "AiuiWrap_SpeechModule";

    /**
     * Set through setHandler; every notify path calls sendMessage on it without a null check, so
     * it must be set before audio or errors can flow.
     */
    public AiuiSession handler;
    /**
     * start replaces this with a new AudioCaptor when the captor type is system and the current
     * one is not an AudioCaptor.
     */
    public TtsTask captor;
    public AiuiIvwUnit ivwUnit;
    /**
     * Created once by start; while null, startEngine, writeAudioData and releaseResample do
     * nothing.
     */
    public VadUnit audioEngine;
    public IatUnit speechUnit;
    public AsrUnit recognizerUnit;
    /**
     * Returned by getSessionId; reset clears it to an empty string.
     */
    public String sessionId;
    public String dataSource = "sdk";
    /**
     * Input rate of incoming audio; any value other than 16000 makes writeAudioData resample.
     */
    public int sampleRate = 16000;
    /**
     * Non-null exactly while the Resample converter is initialised; read and written only under
     * the Resample.class lock.
     */
    public byte[] resampleBuffer = null;
    public String audioCaptorType = "system";
    /**
     * "ivw" or "cae" enable wakeup and "off" disables it; any other value leaves wakeupEnabled as
     * it was.
     */
    public String wakeupMode = "off";
    /**
     * Chooses which units startWrite feeds: "cloud", "local" or "mixed".
     */
    public String intentEngineType = "cloud";
    public boolean started = false;
    public boolean wakeupEnabled = false;
    /**
     * While true, writeAudioData echoes each non-empty chunk to the handler with what 17.
     */
    public boolean capturing = false;

    public SpeechModule(Context context, AiuiScheduler scheduler) {
        super(context, scheduler);
        captor = new AudioCaptor(captureListener);
    }

    /**
     * Has no effect before start, which reads the settings itself; afterwards it reloads them and
     * applies changes through updateWorkMode.
     */
    public void reloadParams() {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "readParams | IsStarted: " + started);
        }
        if (started) {
            loadParams();
            updateWorkMode();
        }
    }

    public void loadParams() {
        SpeechConfig.selectScene("iat");
        audioCaptorType = SpeechConfig.getString("speech", "audio_captor", "system");
        dataSource = SpeechConfig.getString("speech", "data_source", "sdk");
        sampleRate = SpeechConfig.getInt("speech", "sample_rate", 16000);

        wakeupMode = SpeechConfig.getString("speech", "wakeup_mode", "off");
        intentEngineType = SpeechConfig.getString("speech", "intent_engine_type", "cloud");
    }

    /**
     * Ends a session but keeps the module started: unlike stopListening it re-arms wakeup and
     * leaves started set.
     */
    public void reset() {
        UniqueIdGenerator.clearLastId();
        sessionId = "";
        capturing = false;

        if ("system".equals(audioCaptorType) && captor != null) {
            captor.onStateChange(true);
        }
        if (wakeupEnabled) {
            releaseIvwUnit();
            try {
                // Wakeup is released and started again to re-arm it; a failure is reported on the
                // wakeup channel instead of being thrown.
                startIvwUnit();
            } catch (AiuiError e) {
                Logger2.error(TAG, "", e);
                notifyWakeupError(e.getErrorCode(), e.getDescription());
            }
        }
        releaseResample();
        releaseSpeechUnit();
        releaseRecognizerUnit();
    }

    @Override
    public AiuiSession getHandler() {
        return handler;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void setHandler(AiuiSession handler) {
        this.handler = handler;
    }

    @Override
    public void startWrite(boolean isSpeechStart, String param) throws AiuiError {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "startWrite");
        }
        // A new utterance resets the VadUnit before it is started again.
        if (isSpeechStart && audioEngine != null) {
            audioEngine.resetUnit();
        }
        startEngine(param);
        // local and mixed engines also feed the local recognizer
        boolean emitRecognition = false;
        if (!"local".equals(intentEngineType)) {
            startSpeechUnit(param);
            if ("mixed".equals(intentEngineType))
                emitRecognition = true;
        } else {
            emitRecognition = true;
        }
        if (emitRecognition) {
            startRecognizerUnit(param);
        }
    }

    @Override
    public void start() {
        loadParams();
        if ("system".equals(audioCaptorType) && (captor == null || !(captor instanceof AudioCaptor))) {
            captor = new AudioCaptor(captureListener);
        }
        boolean hasSdkDataSource = "sdk".equals(dataSource);
        if (audioEngine == null) {
            // One recognizer instance is given to both the IatUnit and the AsrUnit.
            SpeechRecognizer recognizer = SpeechFactory.createSpeechRecognizer(context);
            audioEngine = new VadUnit(this);

            speechUnit = new IatUnit(this);
            speechUnit.setRecognizer(recognizer);
            // With the cloud engine type no AsrUnit is created, so the VadUnit receives a null
            // AsrUnit.
            if (!"cloud".equals(intentEngineType)) {
                recognizerUnit = new AsrUnit(this);
                recognizerUnit.setRecognizer(recognizer);
            }
            audioEngine.setIatUnit(speechUnit);
            audioEngine.setAsrUnit(recognizerUnit);
        }
        if ("ivw".equals(wakeupMode) || "cae".equals(wakeupMode)) {
            wakeupEnabled = true;
            // Wakeup is started on the first start or after stopListening cleared started; a
            // repeated start while running with an existing unit skips it.
            if (ivwUnit == null || !started) {
                if (ivwUnit == null) {
                    ivwUnit = new AiuiIvwUnit(this);
                    ivwUnit.setListener(ivwListener);
                    ivwUnit.loadConfig();
                }
                try {
                    startIvwUnit();
                } catch (AiuiError e) {
                    Logger2.error(TAG, "", e);
                    notifyWakeupError(e.getErrorCode(), e.getDescription());
                }
            }
        } else if ("off".equals(wakeupMode)) {
            wakeupEnabled = false;
        }
        started = true;
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "SpeechModule started.");
        }
    }

    @Override
    public void stopListening() {
        capturing = false;
        if (captor != null) {
            captor.onStateChange(true);
        }
        if (wakeupEnabled) {
            releaseIvwUnit();
        }
        releaseResample();
        releaseSpeechUnit();
        releaseRecognizerUnit();
        started = false;
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "SpeechModule stopped.");
        }
    }

    @Override
    public void release() {
        if (started) {
            stopListening();
        }
        if (ivwUnit != null) {
            ivwUnit.destroyWakeuper();
        }
        if (audioEngine != null) {
            audioEngine.stopAndWait();
            SpeechFactory.destroySpeechRecognizer();
        }
        if (speechUnit != null) {
            speechUnit.release();
        }
        if (recognizerUnit != null) {
            recognizerUnit.destroy();
        }
    }

    /**
     * Only the "sdk" data source may use the built-in captor; otherwise error 20012 goes to the
     * wakeup or recognition channel, whichever is active. A null captor makes this a no-op.
     */
    public void startCapture(ParamMap speechParams) {
        if (!"sdk".equals(dataSource)) {
            String errorMessage = "data_source=" + dataSource;
            if (wakeupEnabled) {
                notifyWakeupError(20012, errorMessage);
            } else {
                notifyRecognizeError(20012, errorMessage);
            }
            return;
        }
        if (captor != null) {
            // Writes into the caller's map, for example "16000", so the captor records at the
            // configured rate.
            speechParams.put("sample_rate", "" + sampleRate);
            int ret = captor.execute(speechParams);
            if (ret != 0) {
                if (wakeupEnabled) {
                    notifyWakeupError(ret, "start audio captor error.");
                } else {
                    notifyRecognizeError(ret, "start audio captor error.");
                }
                return;
            }
            // On success a type 11 message is posted on the wakeup channel (what 3) or the
            // recognition channel (what 18).
            AiuiMessage message = new AiuiMessage(11,
                    0, 0, null);

            android.os.Message handlerMsg = android.os.Message.obtain();
            if (wakeupEnabled) {
                handlerMsg.what = 3;
                handlerMsg.obj = message;
            } else {
                handlerMsg.what = 18;
                handlerMsg.obj = message;
            }
            handler.sendMessage(handlerMsg);
        }
    }

    @Override
    public void setCaptureState(boolean isReady) {
        if (captor != null) {
            captor.onStateChange(isReady);
        }
    }

    @Override
    public void clearCapturing() {
        capturing = false;
    }

    public void startCapturing(CaptureRequest request) {
        // The request is not read; only the echo flag is set.
        capturing = true;
    }

    @Override
    public void writeAudio(String dataSource, byte[] audio, String params, int status, int codingFormat, int type) {
        if (audio == null) {
            Logger2.error(TAG, "writeAudio | audio is null.");
            return;
        }
        if (this.dataSource.equals(dataSource)) {
            if (wakeupEnabled) {
                if (ivwUnit != null) {
                    ivwUnit.writeAudio(audio, params, status,
                            codingFormat, type);
                }
            } else {
                writeAudioData(audio, params, status,
                        codingFormat, type);
            }
        }
    }

    public final void startEngine(String param) throws AiuiError {
        if (audioEngine != null) {
            audioEngine.onInput(param);
        }
    }

    public final void startSpeechUnit(String param) throws AiuiError {
        if (speechUnit != null) {
            speechUnit.onInput(param);
        }
    }

    public final void startRecognizerUnit(String param) throws AiuiError {
        if (recognizerUnit != null) {
            recognizerUnit.onInput(param);
        }
    }

    /**
     * Unlike the other start helpers, a missing wakeup unit is an error (22001) rather than a
     * no-op; every caller shown catches it and reports it on the wakeup channel.
     */
    public final void startIvwUnit() throws AiuiError {
        if (ivwUnit != null) {
            ivwUnit.onInput(null);
        } else {
            throw new AiuiError(22001, "IvwUnit: null");
        }
    }

    /**
     * Release helpers only reset their unit; the object stays attached for reuse.
     */
    public final void releaseRecognizerUnit() {
        if (recognizerUnit != null) {
            recognizerUnit.onReset();
        }
    }

    public final void releaseSpeechUnit() {
        if (speechUnit != null) {
            speechUnit.onReset();
        }
    }

    public final void releaseIvwUnit() {
        if (ivwUnit != null) {
            ivwUnit.onReset();
        }
    }

    /**
     * The description travels in a Bundle under "info" inside a type 2 message posted with what 2.
     */
    public final void notifyWakeupError(int errorCode, String errorDesc) {
        Bundle data = new Bundle();
        data.putString("info", errorDesc);
        AiuiMessage message = new AiuiMessage(2, errorCode, 0,
                data);

        android.os.Message handlerMsg = android.os.Message.obtain();
        handlerMsg.what = 2;
        handlerMsg.obj = message;
        handler.sendMessage(handlerMsg);
    }

    /**
     * Same payload as notifyWakeupError; only what 15 differs, which marks it as a recognition
     * error.
     */
    public final void notifyRecognizeError(int errorCode, String errorDesc) {
        Bundle data = new Bundle();
        data.putString("info", errorDesc);
        AiuiMessage message = new AiuiMessage(2, errorCode, 0,
                data);

        android.os.Message handlerMsg = android.os.Message.obtain();
        handlerMsg.what = 15;
        handlerMsg.obj = message;
        handler.sendMessage(handlerMsg);
    }

    /**
     * Order matters: the original, not yet resampled chunk is echoed first, then converted, then
     * written to the VadUnit. An empty chunk, such as the end marker with state 4, skips both
     * steps but still reaches the VadUnit.
     */
    public final void writeAudioData(byte[] audio, String params, int state, int beamId, int channel) {
        if (audioEngine != null) {
            if (capturing && audio.length > 0) {
                Bundle data = new Bundle();
                data.putByteArray("audio", audio);
                AiuiMessage message = new AiuiMessage(9,
                        0, 0, data);

                android.os.Message handlerMsg = android.os.Message.obtain();
                handlerMsg.what = 17;
                handlerMsg.obj = message;
                handler.sendMessage(handlerMsg);
            }
            if (audio.length > 0) {
                // Resample is used through static calls, so the class lock serialises init,
                // process and unInit across threads.
                synchronized (Resample.class) {
                    // The converter is set up lazily on the first non-empty chunk; for 8000 Hz
                    // input this calls init(8000, 16000, 51200) once and reuses the 51200-byte
                    // buffer.
                    if (resampleBuffer == null && 16000 != sampleRate) {
                        Logger2.info(TAG, "sampleRate = " + sampleRate + ", convert to 16000");
                        int ret = Resample.init(sampleRate, 16000, 51200);
                        Logger2.info(TAG, "Resample init ret = " + ret);
                        resampleBuffer = new byte[51200];
                    }
                    if (resampleBuffer != null) {
                        int len = Resample.process(audio, audio.length, resampleBuffer);
                        // Copies only the len bytes produced, so the VadUnit never sees stale
                        // bytes beyond the converted data.
                        byte[] tmbuf = new byte[len];
                        System.arraycopy(resampleBuffer, 0, tmbuf, 0, len);
                        audio = tmbuf;
                    }
                }
            }
            audioEngine.writeAudio(audio, params, state, beamId, channel);
        }
    }

    /**
     * Resets the VadUnit as well as the converter; resampleBuffer can only be set when audioEngine
     * exists, so the outer check skips nothing.
     */
    public final void releaseResample() {
        if (audioEngine != null) {
            audioEngine.onReset();
            synchronized (Resample.class) {
                if (resampleBuffer != null) {
                    int ret = Resample.unInit();
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug(TAG, "Resample unInit ret = " + ret);
                    }
                    resampleBuffer = null;
                }
            }
        }
    }

    /**
     * Applies reloaded settings to units that are already running.
     */
    public final void updateWorkMode() {
        if ("user".equals(dataSource) && captor != null) {
            captor.onStateChange(true);
        }
        // The VadUnit is reset only when its enable setting changed; a failure is reported on the
        // recognition channel.
        if (audioEngine != null && audioEngine.isVadEnableChanged()) {
            try {
                audioEngine.resetUnit();
            } catch (AiuiError e) {
                Logger2.error(TAG, "", e);
                notifyRecognizeError(e.getErrorCode(), e.getDescription());
            }
        }
        if ("ivw".equals(wakeupMode) || "cae".equals(wakeupMode)) {
            wakeupEnabled = true;
            boolean ivwUnitEnabled = true;
            // A newly created unit counts as enabled, while an existing one is re-armed only if it
            // reports itself enabled; re-arming reloads its config, then releases and restarts it.
            if (ivwUnit == null) {
                ivwUnit = new AiuiIvwUnit(this);
                ivwUnit.setListener(ivwListener);
            } else {
                ivwUnitEnabled = ivwUnit.isEnabled();
            }
            if (ivwUnitEnabled) {
                ivwUnit.loadConfig();
                releaseIvwUnit();
                try {
                    startIvwUnit();
                } catch (AiuiError e) {
                    Logger2.error(TAG, "", e);
                    notifyWakeupError(e.getErrorCode(), e.getDescription());
                }
            }
        } else if ("off".equals(wakeupMode)) {
            wakeupEnabled = false;
            releaseIvwUnit();
        }
        if (!"cloud".equals(intentEngineType)) {
            // Switching away from cloud creates the AsrUnit lazily and attaches it to the VadUnit;
            // switching to cloud only resets the AsrUnit, and startWrite no longer feeds it.
            if (recognizerUnit == null) {
                recognizerUnit = new AsrUnit(this);
                recognizerUnit.setRecognizer(SpeechFactory.getSpeechRecognizer());
                if (audioEngine != null) {
                    audioEngine.setAsrUnit(recognizerUnit);
                }
            }
        } else {
            releaseRecognizerUnit();
        }
    }

    public final CaptureListener captureListener = new CaptureListener() {
        @Override
        public void onError(int ret, String recordId) {
            // A return code of 0 means the captor finished normally and is handled like a
            // non-cancelled stop, which sends the end marker.
            if (ret != 0) {
                if (wakeupEnabled) {
                    notifyWakeupError(ret, recordId);
                } else {
                    notifyRecognizeError(ret, recordId);
                }
            } else {
                Logger2.info("AiuiWrap_SpeechModule", "FileRecorder record end");
                onReady(false);
            }
        }

        @Override
        public void onCaptureData(byte[] audio, int length, ParamMap params) {
            // Captured chunks go through writeAudio tagged "sdk" with status 0, so they are used
            // only when the configured data source is sdk.
            writeAudio("sdk", audio, params == null ? "data_type=audio" : params.toString(), 0,
                    0, 0);
        }

        @Override
        public void onFinish() {
            if ("system".equals(audioCaptorType) && audioEngine != null) {
                audioEngine.stopDetecting();
            }
        }

        @Override
        public void onReady(boolean isCancel) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "onCaptureStopped | isCancel = " + isCancel);
            }
            AiuiMessage message = new AiuiMessage(12,
                    0, 0, null);

            android.os.Message handlerMsg = android.os.Message.obtain();
            if (wakeupEnabled) {
                handlerMsg.what = 3;
                handlerMsg.obj = message;
            } else {
                handlerMsg.what = 18;
                handlerMsg.obj = message;
            }
            handler.sendMessage(handlerMsg);
            if (isCancel) {
                return;
            }
            writeAudio("sdk", new byte[0], "data_type=audio", 4,
                    0, 0);
        }
    };

    public final AiuiIvwUnit.IvwCallback ivwListener = new AiuiIvwUnit.IvwCallback() {
        @Override
        public void onResult(String result) {
            // Wakeup results are posted as the raw string with what 11.
            android.os.Message handlerMsg = android.os.Message.obtain();
            handlerMsg.what = 11;
            handlerMsg.obj = result;
            handler.sendMessage(handlerMsg);
        }

        @Override
        public void onError(int ret, String errorDesc) {
            notifyWakeupError(ret, errorDesc);
        }

        @Override
        public void onAudio(byte[] audio, String tag, int b, int cs, int begin) {
            writeAudioData(audio, tag, b, cs, begin);
        }
    };
}
