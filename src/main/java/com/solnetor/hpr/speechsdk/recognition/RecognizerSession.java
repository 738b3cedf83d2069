/*
 * Runs one speech recognition session on a handler thread: it records audio, optionally passes it
 * through CAE processing, resampling and VAD, and feeds it to up to two recognizers, the Aitalk
 * engine (bit 1 of engineType) and the MSC wakeup session (bit 16), then merges their results.
 * Control moves by message codes: onInit (1) sets up the recorder and logging, startRecognition
 * (2) configures the engines, audio arrives as 10, engine callbacks post 5, and 4, 11 and 101 end
 * the session, which finishes through postError and onExited. The fields aitalkError and mscError
 * hold -1 until an engine reports, 0 after results and a positive code after failure, and most
 * decisions read them. Most parameters are read once and removed from the ParamMap.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.solnetor.base.audio.Resample;
import com.solnetor.hpr.yd.aitalk.AitalkContent;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks from the recorder, CAE engine and both recognizers only enqueue messages; the real
 * work runs in onProcess on the session thread.
 */
public class RecognizerSession extends BaseRecognizerSession {
    /**
     * Set through setCaeEngine; needed only when is_use_cae is true, otherwise startRecognition
     * throws 21003.
     */
    public CaeEngine caeEngine;
    /**
     * Read from the "rst" parameter in onInit, defaulting to "xml", and passed to parseAitalk.
     */
    public String resultType;
    public SpeechResultListener listener = null;
    /**
     * Created in onInit; both result handlers use it to turn raw engine output into ViaAsrResult
     * lists.
     */
    public BaseResultAnalyser resultParser = null;
    public VadEngine vadEngine = null;
    public EngineApi aitalkEngine = null;
    public WakeupEngine mscSession = null;
    /**
     * The four started flags let onExited stop or finish only the engines that were actually
     * started.
     */
    public boolean caeStarted = false;
    public boolean vadStarted = false;
    public boolean aitalkStarted = false;
    public boolean mixerStarted = false;
    /**
     * Bit mask of engines: 1 Aitalk, 16 MSC, 17 both. onInit may drop it to 1 or 16 when one side
     * is unavailable, and the value 17 also chooses the error precedence in onSelfFinish.
     */
    public int engineType = 17;
    /**
     * Selects which engine the other one waits for: needWaitMscResult needs 0,
     * needWaitAitalkResult needs 1 or needLocalOption. A local_scene of "sms.irf" forces 0.
     */
    public int localPriority = 1;
    public boolean localSms = false;
    public int mixedThreshold = 0;
    /**
     * Delay in ms of the mix-wait timer (message 101) that stops waiting for the slower engine; 0
     * turns waiting off in both need-wait checks.
     */
    public int mixWaitTime = 0;
    public boolean needLocalOption = false;
    public boolean recordAudioOutput = false;
    /**
     * Both error fields use -1 for no outcome yet, 0 for delivered results and a positive code for
     * failure; checks like "> 0" and "-1 ==" depend on this.
     */
    public int aitalkError = -1;
    public int mscError = -1;
    /**
     * Taken once when the session is built; onInit passes it the value of getInitialError.
     */
    public AsrMscConfig audioFocus = AsrMscConfig.peekInstance();
    /**
     * Low 32 bits of currentTimeMillis, set when MSC is loaded; onSelfFinish reads the MSC sid
     * only when mscSession.getState() equals this value.
     */
    public int startTime = 0;
    /**
     * Input sample rate; forced to 16000 once CAE is set up, and any other value turns on
     * resampling to 16000.
     */
    public int sampleRate = 16000;
    /**
     * Non-null only while resampling is active; it holds Resample.process output and signals
     * onExited to call Resample.unInit.
     */
    public byte[] resampleBuffer = null;
    /**
     * Filled by vadEngine.processAudio for each chunk; set to null once an MSC result arrives
     * before VAD saw speech, which also sends the full audio to Aitalk.
     */
    public VadData vadData = null;
    /**
     * -1 means audio is pushed from outside through writeAudio into an ExtRecorder; other values
     * pick a MicRecorder or FileRecorder in onInit.
     */
    public int audioSource = 1;
    public AudioRecorder recorder = null;
    public VadAudioFileWriter audioLogger = null;
    public boolean useCae = false;
    public boolean useSecretCodec = false;
    public boolean caeOutputAudio = false;
    /**
     * Counts startRecognition retries while the engines are not ready; the 41st failed check ends
     * the session with 21005.
     */
    public int waitCount = 0;
    public boolean speechStarted = false;
    /**
     * Once true, VAD no longer decides speech boundaries: onAudioIn only calls feedAudio, and
     * onMscError ends listening itself.
     */
    public boolean cloudBosReceived = false;
    /**
     * Set by cancel(enable); when false, notifyResults and the cancel error report in onExited
     * stay silent.
     */
    public boolean reportErrors = true;
    /**
     * Final results sent in onSelfFinish; each engine's last result replaces the list (clear is
     * true), so the engine that reports last wins.
     */
    public List<ViaAsrResult> aitalkResults = new ArrayList<>();
    /**
     * Aitalk partial results held back while waiting for MSC; flushPartialResults sends them and
     * both paths lock the list.
     */
    public List<ViaAsrResult> partialResults = new ArrayList<>();
    /**
     * Marks a normal finish; onExited then passes 2 to mscSession.setThreshold instead of 0.
     */
    public boolean resultsComplete = false;
    /**
     * True after endListening(true) or cancel while running; stopRecorder passes it to setVadLevel
     * as 1 or 0.
     */
    public boolean stopRequested = false;
    public boolean audioFocusRequested = false;
    /**
     * Recorder callbacks work only while the session is not idle, so late audio or status after
     * the end is dropped.
     */
    public AudioSink3 recorderCallback = new AudioSink3() {
        @Override
        public void onAudio(byte[] data, int offset, int length, long timestamp) {
            if (!RecognizerSession.this.isIdle()) {
                if (RecognizerSession.this.mscSession != null) {
                    // Each chunk stops wakeup on the MSC session before the audio is queued.
                    RecognizerSession.this.mscSession.stopWakeup();
                }
                // The slice is copied so the queued message keeps its own bytes no matter what
                // happens to data after the call returns; arg1 stays 0, marking raw recorder
                // audio.
                byte[] copy = new byte[length];
                System.arraycopy(data, offset, copy, 0, length);
                RecognizerSession.this.enqueue(RecognizerSession.this.obtainMessage(10, copy));
            }
        }

        @Override
        public void onStatus(int status) {
            if (!RecognizerSession.this.isIdle()) {
                // A positive status is a recorder failure; zero or less means the recording ended,
                // handled like endListening(true) so stopRequested is set.
                if (status > 0) {
                    RecognizerSession.this.postError(new SpeechException2(status));
                } else {
                    SpeechLog.info("RecognizerSession", "FileRecorder record end");
                    RecognizerSession.this.endListening(true);
                }
            }
        }
    };
    /**
     * CAE output comes back as message 10 with arg1 = 1, which onAudioIn treats as processed audio
     * rather than raw input for CAE.
     */
    public final CaeEngine.EngineListener caeListener = new CaeEngine.EngineListener() {
        @Override
        public void onAudio(byte[] data, int length) {
            byte[] audio;
            // Trims the array to the valid length; when the whole buffer is valid it is queued
            // without copying.
            if (length != data.length) {
                audio = new byte[length];
                System.arraycopy(data, 0, audio, 0, length);
            } else {
                audio = data;
            }
            RecognizerSession.this.enqueue(RecognizerSession.this.obtainMessage(10, 1, 0, audio));
        }

        @Override
        public void onEndAudio() {
            // An empty processed chunk marks the end of CAE output and starts the end-of-audio
            // handling in onAudioIn.
            RecognizerSession.this.enqueue(RecognizerSession.this.obtainMessage(10, 1, 0, new byte[0]));
        }
    };
    /**
     * Only onStop and onData do work; both post message 5 with arg2 3 (error) or 2 (result) for
     * handleResult.
     */
    public EngineCallback mscListener =
            new EngineCallback() {
                @Override
                public void onAudioChunk(byte[] buffer, int size) {}
                @Override
                public void onStop(int code) {
                    SpeechLog.error("RecognizerSession", "mMscListener onError = " + code);
                    // arg1 = 1 marks the error as final; obj holds the code, unboxed in
                    // onMscError.
                    Message result = RecognizerSession.this.obtainMessage(5, 1, 3, code);
                    // A result message is posted at max priority only when no other result (code
                    // 5) is queued; otherwise it goes in at normal priority.
                    if (RecognizerSession.this.hasMessages(5)) {
                        RecognizerSession.this.scheduleMessage(result, BaseRecognizerSession.ResultPriority.normal, false, 0);
                    } else {
                        RecognizerSession.this.scheduleMessage(result, BaseRecognizerSession.ResultPriority.max, false, 0);
                    }
                }

                @Override
                public void onFinish() {}

                @Override
                public void onSentence(String intent, String status, int id, int progress) {}

                @Override
                public void onPosition(int arg1, int arg2) {}

                @Override
                public void onData(byte[] message, boolean isLast) {
                    SpeechLog.info(
                            "RecognizerSession",
                            "mMscListener onResult = " + message + ", isLast = " + isLast);
                    Message result =
                            RecognizerSession.this.obtainMessage(5, isLast ? 1 : 0, 2, message);
                    if (RecognizerSession.this.hasMessages(5)) {
                        RecognizerSession.this.scheduleMessage(
                                result, BaseRecognizerSession.ResultPriority.normal, false, 0);
                    } else {
                        RecognizerSession.this.scheduleMessage(
                                result, BaseRecognizerSession.ResultPriority.max, false, 0);
                    }
                }

                @Override
                public void onBufferProgress(int arg0) {}
            };
    /**
     * Same priority rule as the MSC listener; arg2 0 routes to onAitalkResult and 1 to
     * onAitalkError.
     */
    public RecognizeCallback aitalkListener =
            new RecognizeCallback() {
                @Override
                public void onError(int errorCode) {
                    SpeechLog.error("RecognizerSession", "mAitalkListener onError = " + errorCode);
                    Message message = RecognizerSession.this.obtainMessage(5, 1, 1, errorCode);
                    if (RecognizerSession.this.hasMessages(5)) {
                        RecognizerSession.this.scheduleMessage(
                                message, BaseRecognizerSession.ResultPriority.normal, false, 0);
                    } else {
                        RecognizerSession.this.scheduleMessage(
                                message, BaseRecognizerSession.ResultPriority.max, false, 0);
                    }
                }

                @Override
                public void onResult(List<AitalkContent> list, boolean isLast) {
                    SpeechLog.info(
                            "RecognizerSession",
                            "mAitalkListener onResults = " + list + ", isLast = " + isLast);
                    Message message = RecognizerSession.this.obtainMessage(5, isLast ? 1 : 0, 0, list);
                    if (RecognizerSession.this.hasMessages(5)) {
                        RecognizerSession.this.scheduleMessage(
                                message, BaseRecognizerSession.ResultPriority.normal, false, 0);
                    } else {
                        RecognizerSession.this.scheduleMessage(
                                message, BaseRecognizerSession.ResultPriority.max, false, 0);
                    }
                }
            };

    /**
     * Parameters are stored before any message can run, since init and onInit read and remove
     * them.
     */
    public RecognizerSession(Context context, ParamMap params, HandlerThread thread) {
        super(context, thread);
        setParams(params);
    }

    /**
     * Sends each cached result in its own one-element list with the final flag false, then clears
     * the cache. For example, three cached results become three onPartialResult calls.
     */
    public final void flushPartialResults() {
        synchronized (this.partialResults) {
            for (ViaAsrResult viaAsrResult : this.partialResults) {
                List<ViaAsrResult> arrayList = new ArrayList<>();
                arrayList.add(viaAsrResult);
                this.listener.onPartialResult(arrayList, false);
            }
            this.partialResults.clear();
        }
    }

    /**
     * With engineType 17 both checks are true; after onInit sets it to 16 only this one is.
     */
    public boolean isMscEnabled() {
        return 16 == (this.engineType & 16);
    }

    public boolean isAitalkEnabled() {
        return 1 == (this.engineType & 1);
    }

    public final int getInitialError() {
        return 0;
    }

    /**
     * True only when the MSC session is present, enabled, initialized and not failed, with a
     * positive mixWaitTime and localPriority 0; any exception counts as false so the caller
     * finishes rather than waiting.
     */
    public final boolean needWaitMscResult(List<ViaAsrResult> desResultList) {
        boolean flag = false;
        try {
            if (!(this.mscSession == null || !isMscEnabled()
                    || !this.mscSession.isInitialized() || this.mscError > 0)) {
                SpeechLog.info(
                        "RecognizerSession",
                        "needWaitMscResult, mCurrentMixThreshold:"
                                + this.mixedThreshold
                                + " ,mCurrentMixWaitTime: "
                                + this.mixWaitTime);
                flag = this.mixWaitTime > 0 && this.localPriority == 0;
            }
        } catch (Exception e) {
            SpeechLog.errorThrowable("RecognizerSession", "needWaitMscResult error", e);
            flag = false;
        }
        SpeechLog.info("RecognizerSession", "needWaitMscResult is " + flag);
        return flag;
    }

    /**
     * True when Aitalk is enabled, started and not failed, the wait time is positive, and local
     * results are preferred or an optional local result was asked for.
     */
    public final boolean needWaitAitalkResult(List<ViaAsrResult> desResultList) {
        boolean need = false;
        if (isAitalkEnabled()
                && this.aitalkEngine.isStarted()
                && this.aitalkError <= 0
                && this.mixWaitTime > 0
                && (1 == this.localPriority || this.needLocalOption)) {
            need = true;
        }
        SpeechLog.info("RecognizerSession", "needWaitAitalkResult is " + need);
        return need;
    }

    /**
     * Handles message 4 from endListening: the recorder stops, the timeout is dropped, and an
     * empty raw chunk goes straight to onAudioIn to signal end of audio. With CAE that empty chunk
     * calls endAudio, and CAE later sends its own empty chunk through onEndAudio.
     */
    public void handleWaiting() {
        SpeechLog.info("RecognizerSession", "onWaiting");
        stopRecorder();
        cancelTimeout();
        onAudioIn(obtainMessage(10, new byte[0]));
    }

    @Override
    public void onExited(SpeechException2 sse) {
        SpeechLog.info("RecognizerSession", "onEnd");
        removeMessages(101);
        stopRecorder();
        if (this.audioLogger != null) {
            this.audioLogger.closeFiles();
            this.audioLogger = null;
        }
        // startTime is still 0 here if MSC was never loaded, so the sid check in onSelfFinish
        // fails unless getState() also returns 0.
        onSelfFinish(this.startTime, sse);
        if (this.resampleBuffer != null) {
            int nRet = Resample.unInit();
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("RecognizerSession", "Resample unInit ret = " + nRet);
            }
            this.resampleBuffer = null;
        }
        if (this.vadStarted && this.vadEngine != null) {
            this.vadEngine.stop();
        }
        if (this.caeStarted && this.caeEngine != null) {
            this.caeEngine.stop();
        }
        // The key is removed after reading so a later session on the same params falls back to the
        // default of 1.
        int keepLogCount = getParams().getInt("msc_log_max_count", 1);
        getParams().remove("msc_log_max_count");
        LogFileManager.procMscLog(keepLogCount);
        if (isMscEnabled()) {
            MscFactory.notifyLogoutListeners();
        }
        AudioFocusHelper.abandonFocus(this.context, this.audioFocusRequested, null);
        if (!(this.aitalkEngine == null || !this.aitalkStarted || !isAitalkEnabled())) {
            this.aitalkEngine.stop();
        }
        if (!(this.mscSession == null || !this.mixerStarted || !isMscEnabled())) {
            // Tells the MSC session how the run ended: 1 cancelled, 2 finished normally with
            // results complete, 0 otherwise.
            int mixResult = this.cancelled ? 1 : 0;
            if (!this.cancelled && this.resultsComplete) {
                mixResult = 2;
            }
            this.mscSession.setThreshold(mixResult);
        }
        super.onExited(sse);
        if (this.cancelled) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("RecognizerSession", "user cancel");
            }
            // On cancel, an error is reported only when cancel was called with enable true and an
            // exception exists.
            if (this.reportErrors && sse != null) {
                this.listener.onResult(sse);
            }
        }
        this.listener.onEnd();
    }

    @Override
    public void loadTimeout() {
        super.loadTimeout();
        this.engineType = getParams().getInt("engine_type", 1);
        this.localPriority = getParams().getInt("local_prior", 1);
        this.recordAudioOutput = getParams().getBoolean("is_record_output_audio_data", false);
        this.audioSource = getParams().getInt("audio_source", 1);
        this.sampleRate = getParams().getInt("ext_recorder_samplerate", 16000);
        // Level 3 or lower enables debug logs; keys are always masked, device ids only when
        // sensitive logging is off.
        if (3 >= SpeechLog.getLogLevel()) {
            String params = DeviceUtils2.maskKey(getParams().toString());
            if (!DeviceUtils2.isSensitiveLogEnabled()) {
                params = DeviceUtils2.maskDeviceIds(params);
            }
            SpeechLog.debug("RecognizerSession", "params: " + params);
        }
    }

    /**
     * The lock orders this with endListening, writeAudio and the engine setters; the listener must
     * be set before init because every later callback uses it.
     */
    public void startListening(SpeechResultListener listener) {
        synchronized (this) {
            SpeechLog.info("RecognizerSession", "startListening");
            this.listener = listener;
            init();
        }
    }

    /**
     * Does nothing once idle; the result is always true whether or not message 4 was sent.
     */
    public boolean endListening(boolean stop) {
        synchronized (this) {
            SpeechLog.info("RecognizerSession", "endListening");
            if (!isIdle()) {
                this.stopRequested = stop;
                sendNormal(4);
            }
        }
        return true;
    }

    public void startRecognition() {
        try {
            boolean cloudReady;
            boolean localReady;
            SpeechLog.info("RecognizerSession", "onStart");
            // An engine that is not enabled counts as ready, so only the enabled ones are checked.
            if (isMscEnabled()) {
                cloudReady = this.mscSession.isRunning();
            } else {
                cloudReady = true;
            }
            if (isAitalkEnabled()) {
                localReady = this.aitalkEngine.isAvailable();
            } else {
                localReady = true;
            }
            int errorCode = cloudReady && localReady ? 0 : 21005;
            if (errorCode != 0) {
                // engines not ready yet: retry shortly, give up after 40 attempts
                this.waitCount++;
                if (40 < this.waitCount) {
                    this.aitalkError = errorCode;
                    this.mscError = errorCode;
                    cancelTimeout();
                    postError(null);
                } else if (!isIdle()) {
                    Thread.sleep(15);
                    // The retry is re-queued as message 2 at max priority rather than looped here,
                    // so other messages can run between attempts.
                    dispatch(2, ResultPriority.max, false, 0);
                }
            } else {
                if (!isIdle()) {
                    // Each parameter is removed after being read, which also keeps it out of the
                    // parameter copy later passed to loadModel.
                    this.audioFocusRequested = getParams().getBoolean("request_audio_focus", true);
                    getParams().remove("request_audio_focus");
                    int focusHint = getParams().getInt("focus_duration_hint", 2);
                    getParams().remove("focus_duration_hint");
                    AudioFocusHelper.requestFocus(this.context, this.audioFocusRequested, null, focusHint);
                    this.useCae = getParams().getBoolean("is_use_cae", this.useCae);
                    getParams().remove("is_use_cae");
                    this.useSecretCodec = getParams().getBoolean("is_use_secret_codec", this.useSecretCodec);
                    getParams().remove("is_use_secret_codec");
                    int engineSampleRate = 16000;
                    if (this.useCae) {
                        if (this.caeEngine == null) {
                            throw new SpeechException2(21003, "CaeEngine = null");
                        }
                        this.caeEngine.setListener(this.caeListener);
                        // CAE output always uses the secret codec, and that flag is passed on to
                        // VAD, Aitalk and the MSC "aue" setting below.
                        this.useSecretCodec = true;
                        int iRet = this.caeEngine.init(this.context, getParams());
                        if (iRet != 0) {
                            throw new SpeechException2(iRet, "CaeEngine init fail");
                        }
                        getParams().remove("cae_scene");
                        iRet = this.caeEngine.setParam("ext_recorder_samplerate", "" + this.sampleRate);
                        if (iRet != 0) {
                            throw new SpeechException2(iRet, "CaeEngine set sample_rate failed");
                        }
                        SpeechLog.info("RecognizerSession", "cae sample_rate: " + this.sampleRate + " -> 16000");
                        // After CAE the audio is 16000 Hz, so no resampling is set up below.
                        this.sampleRate = 16000;
                        boolean isAppSetAec = getParams().contains("is_aec_enable");
                        boolean isAecEnable = getParams().getBoolean("is_aec_enable", false);
                        getParams().remove("is_aec_enable");
                        iRet = this.caeEngine.setParam("is_aec_enable", "" + isAecEnable);
                        if (iRet != 0) {
                            // Error 20012 from setting AEC is ignored only when the app did not
                            // set is_aec_enable itself; an explicit setting that fails ends
                            // startup.
                            if (isAppSetAec || 20012 != iRet) {
                                throw new SpeechException2(iRet, "CaeEngine setParam fail");
                            } else {
                                SpeechLog.warn("RecognizerSession", "CaeEngine setParam fail, default ignore");
                            }
                        }
                        if (getParams().contains("cae_max_power")) {
                            String power = getParams().remove("cae_max_power");
                            iRet = this.caeEngine.setParam("cae_max_power", power);
                            if (iRet != 0) {
                                throw new SpeechException2(iRet, "CaeEngine setParam fail");
                            }
                        }
                        iRet = this.caeEngine.start();
                        // Set before the result check so onExited still stops CAE when start()
                        // returns an error.
                        this.caeStarted = true;
                        if (iRet != 0) {
                            throw new SpeechException2(iRet, "CaeEngine start fail");
                        }
                        this.caeOutputAudio = getParams().getBoolean("is_cae_output_audio_data", this.caeOutputAudio);
                        getParams().remove("is_cae_output_audio_data");
                    }
                    if (16000 != this.sampleRate) {
                        SpeechLog.info("RecognizerSession", "sampleRate = " + this.sampleRate + ", convert to 16000");
                        // Example: 8000 Hz input sets up an 8000 to 16000 converter with a
                        // 51200-byte buffer, and resampleBuffer makes onAudioIn resample every
                        // chunk.
                        int iRet = Resample.init(this.sampleRate, 16000, 51200);
                        if (3 >= SpeechLog.getLogLevel()) {
                            SpeechLog.debug("RecognizerSession", "Resample init errorCode = " + iRet);
                        }
                        if (iRet != 0) {
                            throw new SpeechException2(iRet, "Resample init failed");
                        }
                        this.resampleBuffer = new byte[51200];
                    } else {
                        // engineSampleRate ends up 16000 in both branches, and that is the rate
                        // handed to Aitalk.
                        engineSampleRate = this.sampleRate;
                    }
                    boolean vadEnable = getParams().getBoolean("vad_enable", true);
                    getParams().remove("vad_enable");
                    int frontTime = getParams().getInt("vad_front_time", 3000);
                    getParams().remove("vad_front_time");
                    int endTime = getParams().getInt("vad_end_time", 2000);
                    // timeOut is used both as the VAD timeout and as the delay of message 11
                    // below, which is queued even when VAD is off.
                    int timeOut = getParams().getInt("vad_time_out", 30000);
                    getParams().remove("vad_time_out");
                    if (vadEnable) {
                        errorCode = this.vadEngine.createEngine();
                        if (errorCode != 0) {
                            throw new SpeechException2(errorCode, "VadEngine create fail");
                        }
                        errorCode = this.vadEngine.setParam("vad_time_out", "" + timeOut);
                        if (errorCode != 0) {
                            throw new SpeechException2(errorCode, "VadEngine setParam fail");
                        }
                        errorCode = this.vadEngine.setParam("vad_front_time", "" + frontTime);
                        if (errorCode != 0) {
                            throw new SpeechException2(errorCode, "VadEngine setParam fail");
                        }
                        errorCode = this.vadEngine.setParam("vad_end_time", "" + endTime);
                        if (errorCode != 0) {
                            throw new SpeechException2(errorCode, "VadEngine setParam fail");
                        }
                        errorCode = this.vadEngine.setParam("vad_wav_enable", "true");
                        if (errorCode != 0) {
                            throw new SpeechException2(errorCode, "VadEngine setParam fail");
                        }
                        errorCode = this.vadEngine.setParam("is_use_secret_codec", "" + this.useSecretCodec);
                        if (errorCode != 0) {
                            throw new SpeechException2(errorCode, "VadEngine setParam fail");
                        }
                        this.vadData = new VadData();
                        errorCode = this.vadEngine.start();
                        // Set before the result check so onExited still stops VAD after a failed
                        // start.
                        this.vadStarted = true;
                        if (errorCode != 0) {
                            throw new SpeechException2(errorCode, "VadEngine start fail");
                        }
                    } else {
                        // Dropping the engine makes onAudioIn skip VAD; vadData stays null, so
                        // Aitalk gets the audio after resampling.
                        this.vadEngine = null;
                    }
                    // Message 11 ends listening through onVadEnd if the session is still running
                    // after timeOut ms.
                    dispatch(11, ResultPriority.min, false, timeOut);
                    if (isAitalkEnabled()) {
                        // Both scenes go through setAppId on the same parser; with both engines
                        // on, the web scene set later replaces the local one.
                        String localScene = getParams().get("local_scene");
                        this.resultParser.setAppId(localScene);
                        this.aitalkEngine.setParameter("input_type", "0");
                        boolean isDenoise = getParams().getBoolean("is_denoise", false);
                        this.aitalkEngine.setParameter("is_denoise", "" + isDenoise);
                        int localNBest = getParams().getInt("local_nbest", 1);
                        this.aitalkEngine.setParameter("nbest", "" + localNBest);
                        int localWbest = getParams().getInt("local_wbest", 5);
                        this.aitalkEngine.setParameter("local_wbest", "" + localWbest);
                        this.aitalkEngine.setParameter("pk_bnf_factor", getParams().getString("pk_bnf_factor", "1.07"));
                        this.aitalkEngine.setParameter("dwa", getParams().getString("dwa", "0"));
                        this.aitalkEngine.setParameter("is_use_secret_codec", "" + this.useSecretCodec);
                        Bundle bundle = new Bundle();
                        bundle.putString("focus", localScene);
                        bundle.putString("grammar_path", getParams().get("caller_pkg"));
                        bundle.putInt("sample_rate", engineSampleRate);
                        this.aitalkEngine.startRecognizeWith(this.aitalkListener, bundle);
                        this.aitalkStarted = true;
                    }
                    // These keys are removed even when Aitalk is disabled so they never reach the
                    // MSC parameter copy.
                    getParams().remove("local_scene");
                    getParams().remove("is_denoise");
                    getParams().remove("local_nbest");
                    getParams().remove("local_wbest");
                    getParams().remove("pk_bnf_factor");
                    getParams().remove("caller_pkg");
                    if (isMscEnabled()) {
                        String webScene = getParams().get("web_scene");
                        if (TextUtils.isEmpty(webScene)) {
                            // An empty web scene defaults to "sms" in both the parameters and the
                            // parser.
                            getParams().put("web_scene", "sms");
                            webScene = "sms";
                        }
                        getParams().get("web_action");
                        this.resultParser.setAppId(webScene);
                        if (this.useSecretCodec) {
                            getParams().put("aue", "ict;-1");
                        }
                        this.startTime = (int) System.currentTimeMillis();
                        this.mscSession.setCallback(this.mscListener);
                        // The MSC gets a copy of the remaining parameters with the original
                        // sampleRate, since putMscAudio receives audio before resampling.
                        this.mscSession.loadModel(webScene, this.sampleRate, this.startTime, getParams().clone());
                        this.mixerStarted = true;
                        // The session is paused and verification ended after loading; the empty
                        // end-of-audio chunk resumes it and stopRecorder starts verification.
                        this.mscSession.pause();
                        this.mscSession.endVerify();
                    }
                    dispatch(3, ResultPriority.max, false, 0);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows any throwable, including the SpeechException2 codes above, unchanged and
            // without wrapping, to the caller of onProcess.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Shared end of listening for VAD speech end and timeout, the message-11 timeout and MSC code
     * 20008; it works only while RUNNING and reports onSpeechEnd only if speech start was
     * reported.
     */
    public final void onVadEnd() {
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("RecognizerSession", "vadEndCall | getStatus() = " + getStatus());
        }
        if (SessionState.RUNNING == getStatus()) {
            if (!this.speechStarted) {
                SpeechLog.warn("RecognizerSession", "not bos");
            } else {
                this.listener.onSpeechEnd();
            }
            endListening(false);
        }
    }

    /**
     * Null or empty data writes nothing and only logs; at log levels above 3 both paths return
     * without logging.
     */
    public final void putAitalkAudio(byte[] data) {
        if (isAitalkEnabled()) {
            if (data != null) {
                if (0 != data.length) {
                    int errorCode = this.aitalkEngine.writeAudio(data, data.length);
                    if (3 < SpeechLog.getLogLevel()) {
                        return;
                    }
                    SpeechLog.debug(
                            "RecognizerSession",
                            "putAitalkAudioData | errorCode: "
                                    + errorCode
                                    + ", size: "
                                    + data.length);
                    return;
                }
            }
            if (3 < SpeechLog.getLogLevel()) {
                return;
            }
            SpeechLog.debug("RecognizerSession", "putAitalkAudioData | data: empty");
        }
    }

    public final void putMscAudio(byte[] data) {
        if (this.mscSession != null && isMscEnabled()) {
            if (data != null) {
                if (0 != data.length) {
                    // Each non-empty chunk's length goes to setSensitivity before the bytes are
                    // written.
                    this.mscSession.setSensitivity(data.length);
                    this.mscSession.writeAudio(data, data.length);
                    if (3 < SpeechLog.getLogLevel()) {
                        return;
                    }
                    SpeechLog.debug("RecognizerSession", "putMscAudioData | size: " + data.length);
                    return;
                }
            }
            if (3 < SpeechLog.getLogLevel()) {
                return;
            }
            SpeechLog.debug("RecognizerSession", "putMscAudioData | data: empty");
        }
    }

    /**
     * Handles every audio chunk: raw input goes to CAE when enabled, otherwise it is logged,
     * resampled, run through VAD and written to both engines. An empty chunk means end of audio.
     */
    public void onAudioIn(Message data) {
        try {
            byte[] onAudioData = (byte[]) data.obj;
            // arg1 = 1 marks audio already processed by CAE; recorder audio and handleWaiting's
            // empty chunk carry 0.
            boolean isEndAudio = 1 == data.arg1;
            if (isIdle()) {
                SpeechLog.warn("RecognizerSession", "onAudioIn | isIdle: true");
                return;
            }
            int errorCode;
            if (this.useCae) {
                if (!isEndAudio) {
                    // raw audio goes through the CAE engine first and comes back via caeListener
                    if (onAudioData.length > 0) {
                        // Raw audio ends here with CAE on; the processed audio returns later
                        // through caeListener as a new message.
                        this.caeEngine.writeAudio(onAudioData, onAudioData.length);
                    } else {
                        errorCode = this.caeEngine.endAudio();
                        if (errorCode != 0) {
                            throw new SpeechException2(
                                    errorCode, "CaeEngine.endAudio errorCode = " + errorCode);
                        }
                    }
                    return;
                } else if (this.caeOutputAudio && onAudioData.length > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("audio_data", onAudioData);
                    this.listener.onEvent(10302, 0, 0, bundle);
                }
            }
            if (this.audioLogger != null) {
                this.audioLogger.writeOriginalAudio(onAudioData, 0, onAudioData.length);
            }
            // originAudio keeps the bytes before resampling for MSC, the event-10002 copy and the
            // end check; onAudioData may be replaced by the resampled version.
            byte[] originAudio = onAudioData;
            if (onAudioData.length != 0) {
                if (this.mscSession != null) {
                    this.mscSession.setMode(onAudioData.length);
                }
                if (this.resampleBuffer != null) {
                    int outSize = Resample.process(
                            onAudioData, onAudioData.length, this.resampleBuffer);
                    // Only the first outSize bytes of the shared buffer are valid, so they are
                    // copied into a new array of that size.
                    onAudioData = new byte[outSize];
                    System.arraycopy(this.resampleBuffer, 0, onAudioData, 0, outSize);
                } else {
                    originAudio = onAudioData;
                }
                if (SessionState.RUNNING == getStatus() && this.recordAudioOutput) {
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("audio_data", originAudio);
                    this.listener.onEvent(10002, 0, 0, bundle);
                }
            } else {
                originAudio = onAudioData;
            }
            if (this.vadEngine != null) {
                // After an early MSC result, VAD only measures volume; before that, processAudio
                // decides speech boundaries into vadData and feedAudio(null, 0) supplies the
                // volume.
                if (this.cloudBosReceived) {
                    errorCode = this.vadEngine.feedAudio(onAudioData, onAudioData.length);
                } else {
                    // An empty chunk flushes VAD so buffered audio comes out in vadData before the
                    // end.
                    if (originAudio.length == 0) {
                        this.vadEngine.flush();
                    }
                    this.vadEngine.processAudio(
                            onAudioData, onAudioData.length, this.vadData);
                    errorCode = this.vadEngine.feedAudio(
                            null, 0);
                }
                // The feedAudio return value is reported as volume only for non-empty chunks while
                // running.
                if (SessionState.RUNNING == getStatus() && originAudio.length > 0) {
                    this.listener.onVolume(errorCode);
                }
                if (!(this.audioLogger == null
                        || this.vadData == null
                        || this.vadData.data == null)) {
                    this.audioLogger.writePostAudio(this.vadData.data, 0, this.vadData.data.length);
                }
            }
            if (this.vadData != null) {
                // Aitalk gets VAD output (vadData.data, possibly null) unless the local scene is
                // sms, in which case it gets all audio after resampling.
                onAudioData = this.localSms ? onAudioData : this.vadData.data;
            }
            putAitalkAudio(onAudioData);
            putMscAudio(originAudio);
            // At end of audio Aitalk is stopped and MSC resumed to produce final results; with
            // neither engine enabled the session just finishes.
            if (originAudio.length == 0) {
                if (isAitalkEnabled() || isMscEnabled()) {
                    if (isAitalkEnabled()) {
                        this.aitalkEngine.stop();
                    }
                    if (this.mscSession != null && isMscEnabled()) {
                        this.mscSession.resume();
                    }
                } else {
                    postError(null);
                }
            }
            // Speech boundaries are checked only for non-empty chunks and only while VAD output is
            // in use.
            if (this.vadData != null && originAudio.length != 0) {
                String tip;
                // VAD status codes: 1025 speech start, 18 nothing new, 19 speech end,
                // 20 response timeout, 21 speech timeout
                switch (this.vadData.index) {
                    case 1025:
                        SpeechLog.info("RecognizerSession", "vadCheckData speech start");
                        if (this.recorder != null) {
                            // Speech start is reported once; later 1025 codes return without a
                            // callback.
                            if (!this.speechStarted) {
                                this.speechStarted = true;
                                this.listener.onSpeechStart();
                            }
                            return;
                        }
                        tip = "Recorder: null";
                        break;
                    case 18:
                        return;
                    case 19:
                        SpeechLog.info("RecognizerSession", "vadCheckData speech end");
                        onVadEnd();
                        return;
                    case 20:
                        SpeechLog.info("RecognizerSession", "vadCheckData response timeout");
                        // The 10140 timeout code goes only to enabled engines, so onSelfFinish can
                        // report it when no results exist.
                        if (isAitalkEnabled()) {
                            this.aitalkError = 10140;
                        }
                        if (isMscEnabled()) {
                            this.mscError = 10140;
                        }
                        cancelTimeout();
                        postError(null);
                        return;
                    case 21:
                        SpeechLog.info("RecognizerSession", "vadCheckData speech timeout");
                        onVadEnd();
                        return;
                    default:
                        tip = "unsupported mVadData.index: " + this.vadData.index;
                        break;
                }
                SpeechLog.warn("RecognizerSession", tip);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Parses an Aitalk result and decides whether to finish, wait for MSC with the mix-wait timer,
     * or cache partial results. Example with engineType 17, localPriority 0, mixWaitTime 2000 and
     * mscError still -1: final local results are stored and message 101 is queued for 2000 ms; a
     * final MSC result that arrives first replaces them.
     */
    public final void onAitalkResult(Message data) {
        List<AitalkContent> contentList = (List) data.obj;
        boolean isLast = 1 == data.arg1;
        List desResultList = new ArrayList();
        this.resultParser.parseAitalk(
                this.resultType,
                contentList,
                desResultList,
                this.mixedThreshold,
                isLast);
        SpeechLog.info(
                "RecognizerSession",
                "onAitalkResultCallback size=" + desResultList.size() + ", isLast = " + isLast);
        if (isLast) {
            // Every final result is reported through onResultList; an empty one carries 20005.
            notifyResults(
                    desResultList,
                    desResultList.isEmpty()
                            ? new SpeechException2(20005)
                            : null);
            if (desResultList.size() > 0) {
                this.aitalkError = 0;
                // Local results become final unless MSC has already succeeded and either the sms
                // scene or the optional-local-result mode is active, in which case the MSC result
                // stays.
                if (this.localSms && this.mscError == 0) {
                    SpeechLog.warn(
                            "RecognizerSession",
                            "onAitalkResultCallback | local sms, cloud result returned");
                } else if (!this.needLocalOption || this.mscError != 0) {
                    appendAitalkResults(desResultList, true);
                } else {
                    SpeechLog.warn(
                            "RecognizerSession",
                            "onAitalkResultCallback | need return local option result, cloud result"
                                    + " returned");
                }
                if (!needWaitMscResult(desResultList)) {
                    this.resultsComplete = true;
                    postError(null);
                    return;
                } else if (-1 == this.mscError && !hasMessages(101)) {
                    dispatch(101, ResultPriority.normal, false, this.mixWaitTime);
                }
            } else {
                // An empty final result counts as 20005 unless an earlier code is already set; the
                // session ends unless MSC can still answer.
                if (-1 == this.aitalkError) {
                    this.aitalkError = 20005;
                }
                if (this.mscSession == null
                        || !isMscEnabled()
                        || !this.mscSession.isInitialized()
                        || this.mscError > 0) {
                    this.resultsComplete = true;
                    postError(null);
                    return;
                } else {
                    SpeechLog.info("RecognizerSession", "onAitalkResultCallback MSC is runn.");
                }
            }
            // Aitalk is stopped whenever its final result did not end the session.
            this.aitalkEngine.stop();
            return;
        }
        // Any non-empty partial result marks Aitalk as successful if it had no outcome yet.
        if (desResultList.size() > 0) {
            if (-1 == this.aitalkError) {
                this.aitalkError = 0;
            }
            boolean needWaitMsc = needWaitMscResult(desResultList);
            cachePartialResults(desResultList);
            if (needWaitMsc) {
                if (-1 == this.mscError && !hasMessages(101)) {
                    dispatch(101, ResultPriority.normal, false, this.mixWaitTime);
                }
            } else {
                // When MSC will not be awaited, cached partial results go out at once in arrival
                // order.
                flushPartialResults();
            }
        } else {
            SpeechLog.warn("RecognizerSession", "onAitalkResultCallback | desResult is empty");
        }
    }

    /**
     * Parses an MSC result, switches VAD to passthrough when the result comes before speech start,
     * then finishes, waits for Aitalk or forwards partial results.
     */
    public final void onMscResult(Message data) {
        byte[] contentData = (byte[]) data.obj;
        boolean isLast = 1 == data.arg1;
        List desResultList = new ArrayList();
        // A parser return of 0 for non-empty data sets 10109; empty data sets 10118 only if MSC
        // had no outcome yet.
        if (this.resultParser.parseMscResults(contentData, desResultList)
                == 0
                && contentData != null
                && contentData.length > 0) {
            SpeechLog.error("RecognizerSession", "onMscResultCallback get Results error.");
            this.mscError = 10109;
        }
        if (contentData == null || contentData.length == 0) {
            SpeechLog.error("RecognizerSession", "onMscResultCallback get Results null.");
            if (-1 == this.mscError) {
                this.mscError = 10118;
            }
        }
        SpeechLog.info(
                "RecognizerSession",
                "onMscResultCallback size=" + desResultList.size() + ", isLast = " + isLast);
        // MSC reported before VAD saw speech, so VAD stops deciding boundaries (vadData null,
        // feedAudio only) and speech start is reported here.
        if (this.vadEngine != null && !this.speechStarted) {
            SpeechLog.warn("RecognizerSession", "cloud result before vad bos");
            this.cloudBosReceived = true;
            this.vadData = null;
            if (this.recorder == null) {
                SpeechLog.warn("RecognizerSession", "Recorder: null");
            } else {
                this.speechStarted = true;
                this.listener.onSpeechStart();
            }
        }
        if (isLast) {
            if (desResultList.size() > 0) {
                this.mscError = 0;
                // A non-empty final MSC result replaces any stored Aitalk results.
                appendAitalkResults(desResultList, true);
                SpeechLog.info("RecognizerSession", "onMscResultCallback . delete aitalk result.");
                if (!needWaitAitalkResult(desResultList)) {
                    postError(null);
                    return;
                } else if (!hasMessages(101)) {
                    dispatch(101, ResultPriority.normal, false, this.mixWaitTime);
                }
            } else {
                // With no MSC result and no usable Aitalk, the session ends and the MSC session is
                // released; otherwise it waits for Aitalk.
                if (!isAitalkEnabled() || !this.aitalkEngine.isStarted() || this.aitalkError > 0) {
                    postError(null);
                    SpeechLog.info("RecognizerSession", "onMscResultCallback selfAbortRecognize.");
                    if (this.mscSession != null) {
                        this.mscSession.release();
                    }
                    return;
                } else {
                    SpeechLog.info("RecognizerSession", "onMscResultCallback Aitalk is runn.");
                }
            }
            // Reached only when the session keeps waiting for Aitalk.
            this.mscSession.setThreshold(0);
            return;
        }
        if (desResultList.size() == 0) {
            SpeechLog.info("RecognizerSession", "onMscResultCallback desResult size 0.");
            return;
        }
        if (-1 == this.mscError) {
            this.mscError = 0;
        }
        // A partial MSC result cancels any pending mix-wait timer and goes to the app at once,
        // without caching.
        removeMessages(101);
        this.listener.onPartialResult(desResultList, false);
        if (this.mscSession != null) {
            this.mscSession.reset();
        }
        // In the sms scene a cloud partial result makes the local engine unnecessary, so it is
        // stopped.
        if (this.localSms && isAitalkEnabled() && this.aitalkEngine.isStarted()) {
            SpeechLog.info("RecognizerSession", "onMscResultCallback | local sms, stop local");
            this.aitalkEngine.stop();
        }
    }

    /**
     * Records the first Aitalk error and later ones are ignored; the session ends unless MSC can
     * still deliver results, otherwise only Aitalk is stopped.
     */
    public final void onAitalkError(Message data) {
        int errorCode = ((Integer) data.obj).intValue();
        SpeechLog.error("RecognizerSession", "onAitalkErrorCallback " + errorCode);
        if (this.aitalkError > 0) {
            SpeechLog.warn("RecognizerSession", "onAitalkErrorCallback | already error, ignore");
            return;
        }
        this.aitalkError = errorCode;
        notifyResults(null, new SpeechException2(this.aitalkError));
        if (SessionState.START == getStatus()) {
            SpeechLog.error("RecognizerSession", "onAitalkErrorCallback but START wait...");
        }
        if (this.mscSession == null
                || !isMscEnabled()
                || !this.mscSession.isInitialized()
                || this.mscError > 0) {
            SpeechLog.info("RecognizerSession", "onAitalkErrorCallback selfAbortRecognize.");
            postError(null);
            return;
        }
        SpeechLog.error("RecognizerSession", "onAitalkErrorCallback but MSC is runing.");
        this.aitalkEngine.stop();
    }

    /**
     * Sends the final outcome: event 10701 with the MSC sid, then the stored results or a chosen
     * error code; nothing is reported after a cancel.
     */
    public final void onSelfFinish(int timeToken, SpeechException2 sse) {
        String sid = null;
        List aitalkResultsList = new ArrayList();
        // Works on a copy so the sid is set and the list delivered without touching aitalkResults.
        aitalkResultsList.addAll(this.aitalkResults);
        if (!(this.mscSession == null || !this.mixerStarted)) {
            int sessionToken = this.mscSession.getState();
            if (sessionToken == timeToken) {
                sid = this.mscSession.getErrorMessage();
                SpeechLog.info("RecognizerSession", "onSelfFinishCallback | sid = " + sid);
            } else {
                SpeechLog.error(
                        "RecognizerSession",
                        "onSelfFinishCallback | sessionToken = "
                                + sessionToken
                                + ", timeToken = "
                                + timeToken);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        this.listener.onEvent(10701, 0, 0, bundle);
        if (this.cancelled) {
            SpeechLog.info("RecognizerSession", "onSelfFinishCallback | user cancel");
        } else if (aitalkResultsList.size() > 0) {
            ((ViaAsrResult) aitalkResultsList.get(0)).setSid(sid);
            SpeechLog.info("RecognizerSession", "onSelfFinisCallback size=" + aitalkResultsList.size());
            this.listener.onPartialResult(
                    aitalkResultsList,
                    true);
        } else {
            int errorCode;
            if (sse != null) {
                this.listener.onResult(sse);
            } else {
                // Error precedence: with engineType still 17 and localPriority 0 the MSC error
                // wins, otherwise the Aitalk error. Example: aitalkError 20005 and mscError 10118
                // give 10118 in the first case and 20005 in the second.
                if (17 == this.engineType
                        && this.localPriority == 0) {
                    if (this.mscError > 0) {
                        SpeechLog.error(
                                "RecognizerSession", "mCurrentMscError = " + this.mscError);
                        errorCode = this.mscError;
                    } else if (this.aitalkError > 0) {
                        SpeechLog.error(
                                "RecognizerSession", "mCurrentAitalkError = " + this.aitalkError);
                        errorCode = this.aitalkError;
                    } else {
                        errorCode = 0;
                    }
                } else if (this.aitalkError > 0) {
                    SpeechLog.error(
                            "RecognizerSession", "mCurrentAitalkError = " + this.aitalkError);
                    errorCode = this.aitalkError;
                } else {
                    errorCode = this.mscError > 0 ? this.mscError : 0;
                    if (this.mscError > 0) {
                        SpeechLog.error("RecognizerSession", "mCurrentMscError = " + this.mscError);
                    }
                }
                SpeechLog.error("RecognizerSession", "onSelfFinisCallback error=" + errorCode);
                // A run with no results and no positive error code is reported as 20005.
                if (errorCode == 0) {
                    SpeechLog.error("RecognizerSession", "onSelfFinisCallback error=0 set to ERROR_NO_MATCH");
                    errorCode = 20005;
                }
                this.listener.onResult(new SpeechException2(errorCode));
            }
        }
    }

    /**
     * Null or empty input is only logged, so nothing empty is cached.
     */
    public final void cachePartialResults(List<ViaAsrResult> resultList) {
        if (resultList == null || resultList.isEmpty()) {
            SpeechLog.warn("RecognizerSession", "putPartialResult | result is empty");
            return;
        }
        synchronized (this.partialResults) {
            this.partialResults.addAll(resultList);
        }
    }

    /**
     * The listener gets its own list copy; a null list becomes an empty one.
     */
    public final void notifyResults(List<ViaAsrResult> resultList, SpeechException2 error) {
        if (this.reportErrors) {
            List<ViaAsrResult> resultCopy = new ArrayList<>();
            if (resultList != null) {
                resultCopy.addAll(resultList);
            }
            this.listener.onResultList(resultCopy, error);
        }
    }

    /**
     * An empty update never clears earlier results; with clear true a non-empty one replaces them.
     */
    public final void appendAitalkResults(List<ViaAsrResult> appendResult, boolean clear) {
        if (appendResult != null && appendResult.size() != 0) {
            synchronized (this.aitalkResults) {
                if (clear) {
                    this.aitalkResults.clear();
                }
                this.aitalkResults.addAll(appendResult);
            }
        }
    }

    /**
     * Runs when the mix-wait delay passes. In the sms scene it acts as an MSC failure with 10118
     * via mscListener, so onMscError flushes cached results; otherwise it finishes with what is
     * stored.
     */
    public final void onMixWaitTimeout() {
        SpeechLog.warn("RecognizerSession", "onMixWaitTimeout");
        if (this.localSms) {
            this.mscListener.onStop(10118);
            return;
        }
        this.resultsComplete = true;
        postError(null);
    }

    public final void onMscError(Message data) {
        int errorCode = ((Integer) data.obj).intValue();
        SpeechLog.error("RecognizerSession", "onMscErrorCallback " + errorCode + ", errDetail = " + this.mscSession.getVersion());
        // Code 20008 ends listening like a VAD end instead of counting as a failure.
        if (20008 == errorCode) {
            onVadEnd();
            return;
        }
        if (10111 == errorCode) {
            // 10111 marks the MSC factory to reinitialize for this appid; a code of 0 becomes
            // 10100 so it still counts as a failure.
            MscFactory.setNeedReinit(true, getParams().get("appid"));
        } else if (errorCode == 0) {
            SpeechLog.error("RecognizerSession", "onMscErrorCallback errorCode set to 10100");
            errorCode = 10100;
        }
        if (SessionState.START == getStatus()) {
            SpeechLog.error("RecognizerSession", "onMscErrorCallback but START wait...");
        }
        // The previous value decides the sms-scene flush below: cached Aitalk partial results are
        // released only if MSC had not already succeeded.
        int lastError = this.mscError;
        this.mscError = errorCode;
        if (!isAitalkEnabled() || !this.aitalkEngine.isStarted() || this.aitalkError > 0) {
            SpeechLog.info("RecognizerSession", "onMscErrorCallback selfAbortRecognize.");
            postError(null);
        } else {
            SpeechLog.error("RecognizerSession", "onMscErrorCallback but Aitalk is runing.");
            this.mscSession.setThreshold(0);
            // With VAD bypassed after an early MSC result nothing else detects speech end, so
            // listening ends here while Aitalk continues.
            if (this.cloudBosReceived) {
                SpeechLog.warn("RecognizerSession", "vad not run");
                onVadEnd();
            }
        }
        if (this.localSms && lastError != 0) {
            flushPartialResults();
        }
    }

    /**
     * Routes message 5 by arg2 as set by the listeners: 0 Aitalk result, 1 Aitalk error, 2 MSC
     * result, 3 MSC error.
     */
    public void handleResult(Message resultMsg) {
        SpeechLog.info("RecognizerSession", "onResult");
        switch (resultMsg.arg2) {
            case 0:
                onAitalkResult(resultMsg);
                break;
            case 1:
                onAitalkError(resultMsg);
                break;
            case 2:
                onMscResult(resultMsg);
                break;
            case 3:
                onMscError(resultMsg);
                break;
            default:
                SpeechLog.error("RecognizerSession", "unknow result type = " + resultMsg.arg2);
                break;
        }
    }

    /**
     * Runs at most once per recorder because the field is cleared; MSC verification starts and
     * setVadLevel gets 1 only for a requested stop.
     */
    public final void stopRecorder() {
        if (this.recorder != null) {
            this.recorder.stop();
            this.recorder = null;
            if (this.mscSession != null) {
                this.mscSession.startVerify();
                this.mscSession.setVadLevel(this.stopRequested ? 1 : 0);
            }
            this.listener.onRecordEnd();
        }
    }

    /**
     * Valid only for external audio (audioSource -1), otherwise it returns 20012; with no recorder
     * the data is dropped and 0 returned; a write failure goes through recorderCallback.onStatus
     * and becomes a session error when the code is positive.
     */
    public int writeAudio(byte[] audioBuffer, int offset, int size) {
        int i = 0;
        synchronized (this) {
            if (-1 != this.audioSource) {
                SpeechLog.warn("RecognizerSession", "writeAudio | not ext recording");
                i = 20012;
            } else if (this.recorder == null) {
                SpeechLog.warn("RecognizerSession", "writeAudio | mRecorder is null");
            } else {
                try {
                    this.recorder.write(audioBuffer, offset, size);
                } catch (SpeechException2 e) {
                    SpeechLog.errorThrowable("RecognizerSession", "", e);
                    this.recorderCallback.onStatus(e.getErrorCode());
                }
            }
        }
        return i;
    }

    public void setAitalkEngine(EngineApi aitalkEngine) {
        synchronized (this) {
            this.aitalkEngine = aitalkEngine;
        }
    }

    public void setCaeEngine(CaeEngine caeEngine) {
        synchronized (this) {
            this.caeEngine = caeEngine;
        }
    }

    public void setVadEngine(VadEngine vadEngine) {
        synchronized (this) {
            this.vadEngine = vadEngine;
        }
    }

    public void setMscSession(WakeupEngine mscSession) {
        synchronized (this) {
            this.mscSession = mscSession;
        }
    }

    @Override
    public void cancel(boolean enable) {
        // The flag is stored before the base cancel so the result reporting in onExited already
        // sees it.
        this.reportErrors = enable;
        if (SessionState.RUNNING == getStatus()) {
            this.stopRequested = true;
        }
        super.cancel(enable);
    }

    @Override
    public void init() {
        // External recording starts here at once, before onInit, so writeAudio works as soon as
        // startListening returns; a start failure ends the session.
        if (-1 == this.audioSource) {
            try {
                this.recorder = new ExtRecorder(this.sampleRate);
                this.recorder.setListener(this.recorderCallback);
                this.recorder.start();
                SpeechLog.info("RecognizerSession", "ExtRecorder startRecording OK ");
            } catch (SpeechException2 e) {
                SpeechLog.errorThrowable("RecognizerSession", "", e);
                postError(e);
            }
        }
        // Removes the keys loadTimeout has already read.
        getParams().remove("engine_type");
        getParams().remove("local_prior");
        getParams().remove("is_record_output_audio_data");
        getParams().remove("audio_source");
        getParams().remove("ext_recorder_samplerate");
        super.init();
    }

    @Override
    public void onProcess(Message msg) {
        // The base class handles the message first; the codes below are then routed to this
        // class's handlers.
        super.onProcess(msg);
        switch (msg.what) {
            case 1:
                onInit();
                break;
            case 2:
                startRecognition();
                break;
            case 4:
                handleWaiting();
                break;
            case 5:
                handleResult(msg);
                break;
            case 10:
                onAudioIn(msg);
                break;
            case 11:
                SpeechLog.info("RecognizerSession", "MSG_SPEECH_TIMEOUT");
                onVadEnd();
                break;
            case 101:
                onMixWaitTimeout();
                break;
            default:
                break;
        }
    }

    /**
     * Checks which engines can run, possibly narrowing engineType, then reads the mixing settings,
     * starts the recorder and audio logging, and queues startRecognition.
     */
    public void onInit() {
        SpeechLog.info("RecognizerSession", "onInit");
        if (isIdle()) {
            SpeechLog.warn("RecognizerSession", "isIdle: true");
            return;
        }
        boolean hasNetworkConnection;
        // The "sms.irf" local scene turns on the sms behaviour and makes Aitalk wait for MSC.
        if (isAitalkEnabled()
                && "sms.irf".equals(getParams().get("local_scene"))) {
            this.localSms = true;
            this.localPriority = 0;
        }
        hasNetworkConnection = NetworkState.isNetworkConnected(this.context);
        // Error codes: 22001 no Aitalk engine, 21002 Aitalk not initialized, 20001 no network.
        // With both engines, missing network falls back to local (engineType 1) and a missing or
        // uninitialized local engine falls back to cloud (16).
        if (isAitalkEnabled() && !isMscEnabled()) {
            if (this.aitalkEngine == null) {
                this.aitalkError = 22001;
                cancelTimeout();
                postError(null);
                return;
            } else if (!this.aitalkEngine.isInitialized()) {
                this.aitalkError = 21002;
                cancelTimeout();
                postError(null);
                return;
            }
        } else if (isAitalkEnabled() && isMscEnabled()) {
            if (!hasNetworkConnection) {
                if (this.aitalkEngine == null) {
                    this.aitalkError = 22001;
                    this.mscError = 20001;
                    cancelTimeout();
                    postError(null);
                    return;
                } else if (this.aitalkEngine.isInitialized()) {
                    this.engineType = 1;
                    SpeechLog.info("RecognizerSession", "no network, set engineType to local");
                    this.mscError = 20001;
                } else {
                    this.aitalkError = 21002;
                    this.mscError = 20001;
                    cancelTimeout();
                    postError(null);
                    return;
                }
            } else if (this.aitalkEngine == null) {
                this.engineType = 16;
                SpeechLog.info("RecognizerSession", "local not init, set engineType to cloud");
                this.aitalkError = 22001;
            } else if (!this.aitalkEngine.isInitialized()) {
                this.engineType = 16;
                SpeechLog.info("RecognizerSession", "local not load lib, set engineType to cloud");
                this.aitalkError = 21002;
            }
        } else if (isAitalkEnabled() || !isMscEnabled()) {
            SpeechLog.info("RecognizerSession", "only start record");
        } else if (!hasNetworkConnection) {
            this.mscError = 20001;
            cancelTimeout();
            postError(null);
            return;
        }
        this.mixedThreshold = getParams().getInt("mixed_threshold", 0);
        getParams().remove("mixed_threshold");
        this.mixWaitTime = getParams().getInt("mixed_wait_time", 2000);
        getParams().remove("mixed_wait_time");
        this.needLocalOption = false;
        // Optional local results are read only while both engines are still enabled after the
        // fallbacks above.
        if (this.engineType == 17) {
            this.needLocalOption = getParams().getBoolean("ext_need_option_local_result", false);
        }
        getParams().remove("ext_need_option_local_result");
        this.resultType = getParams().get("rst");
        if (TextUtils.isEmpty(this.resultType)) {
            this.resultType = "xml";
        }
        this.resultParser = BaseResultAnalyser.createInstance();
        this.audioFocus.setAsrType(getInitialError());
        if (-1 == this.audioSource) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("RecognizerSession", "ExtRecorder already started.");
            }
        } else {
            String audioPath = getParams().get("source_pcm_path");
            getParams().remove("source_pcm_path");
            if (TextUtils.isEmpty(audioPath)) {
                // A source_pcm_path replays a file, read at record_read_rate (default 40), instead
                // of the microphone; with external audio the recorder already exists from init.
                this.recorder = new MicRecorder(this.sampleRate, this.audioSource);
            } else {
                this.recorder = new FileRecorder(this.sampleRate, getParams().getInt("record_read_rate", 40), audioPath);
            }
            this.recorder.setListener(this.recorderCallback);
            this.recorder.start();
        }
        this.listener.onRecordStart();
        this.audioLogger = new VadAudioFileWriter();
        // When is_log_audio is given, its value turns logging on or off and original audio is kept
        // too.
        if (getParams().contains("is_log_audio")) {
            boolean isLogAudio = getParams().getBoolean("is_log_audio", false);
            getParams().remove("is_log_audio");
            this.audioLogger.setEnabled(isLogAudio);
            this.audioLogger.setKeepOriginal(true);
        }
        String filePath = getParams().get("audio_log_path");
        getParams().remove("audio_log_path");
        if (TextUtils.isEmpty(filePath)) {
            this.audioLogger.setSubDir("asr");
        } else {
            this.audioLogger.setFilePath(filePath);
        }
        int maxNum = getParams().getInt("audio_log_max_count", 10);
        getParams().remove("audio_log_max_count");
        this.audioLogger.setLogMaxCount(maxNum);
        this.audioLogger.open();
        int mscLogCtrl = getParams().getInt("log_msc_ctrl", 2);
        getParams().remove("log_msc_ctrl");
        LogFileManager.procMscCfg(mscLogCtrl);
        // startRecognition may run many times through its retry path, but this setup runs once.
        dispatch(2, ResultPriority.max, false, 0);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast does nothing at runtime, so the throwable leaves as is; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
