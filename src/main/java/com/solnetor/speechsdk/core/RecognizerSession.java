/*
 * Runs one speech-recognition session that takes audio from a microphone, a PCM file or
 * caller-supplied buffers, and feeds it to a local engine, a cloud engine, or both, depending on
 * the bits of mEngineType. Recorder, CAE, engine and VAD callbacks never act directly: each posts
 * a numbered message, and handleSessionMessage runs it on the session's handler thread. Calls
 * follow a fixed order: startListening, then init (1), start (2), audio (10) until an end-of-audio
 * buffer (through 4 or a VAD end), then result messages (5). The outcome of each engine is tracked
 * in mAitalkError and mMscError, which decide when to wait for the other engine and which error
 * exit reports. exit releases every component and hands the final result or error to the
 * RecognizeCallback.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.solnetor.base.audio.Resample;
import com.solnetor.yd.aitalk.AitalkContent;
import com.solnetor.yd.speech.ViaAsrResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

public class RecognizerSession extends BaseRecognizerSession {
    /**
     * Receives every client-facing notification; it is dereferenced without null checks, so
     * startListening must set it before any message runs.
     */
    public RecognizeCallback mListener = null;
    public ResultsAnalyser mResultParser = null;
    /**
     * Set to null in onStart when "vad_enable" is false, so every later VAD step is guarded by a
     * null check on this field.
     */
    public VadEngine mVadEngine = null;
    public CaeEngine mCaeEngine;
    public AitalkEngine mAitalkEngine = null;
    public SpeechEngine2 mMscEngine = null;
    public boolean mCaeStarted;
    public boolean mVadStarted;
    public boolean mAitalkStarted;
    public boolean mMscStarted;
    public String mResultFormat;
    /**
     * Bit mask: 1 enables the local engine and 16 the cloud engine, so 17 runs both. onInit can
     * narrow it to 1 or 16 when one side is unavailable.
     */
    public int mEngineType = 17;
    /**
     * 1 makes a local result final as soon as it arrives; 0 makes a local result wait for the
     * cloud one (see needWaitMscResult). onInit forces it to 0 in local-SMS mode.
     */
    public int mLocalPrior = 1;
    public boolean mLocalSms = false;
    /**
     * Passed to the result parser when local results are analysed; read from "mixed_threshold",
     * default 0.
     */
    public int mMixedThreshold = 0;
    /**
     * Milliseconds to wait for the second engine once the first has produced a result, through
     * message 101; 0 or less turns the waiting off.
     */
    public int mMixedWaitTime = 0;
    public boolean mNeedOptionLocalResult = false;
    public boolean mRecordOutputAudio = false;
    /**
     * Outcome of the local engine: -1 means no outcome yet, 0 means it produced results, and a
     * positive value is an error code. mMscError below uses the same convention for the cloud
     * engine.
     */
    public int mAitalkError = -1;
    public int mMscError = -1;
    public AsrMscConfig mRecordState = AsrMscConfig.peekInstance();
    /**
     * Token taken when the cloud session starts; onSelfFinish reads the cloud session id only when
     * the engine's state equals this value.
     */
    public int mAudioStartTime = 0;
    public int mSampleRate = 16000;
    /**
     * Non-null only while a resampler to 16 kHz is initialised; exit uses it as the flag to call
     * Resample.unInit.
     */
    public byte[] mResampleBuffer = null;
    public VadData mVadData = null;
    /**
     * -1 means the caller pushes audio through writeAudio into an ExtRecorder; any other value
     * selects a PcmRecorder or FileRecorder in onInit.
     */
    public int mAudioSource = 1;
    public AudioRecorder mRecorder = null;
    public AudioLogger mAudioLogger = null;
    public boolean mUseCae = false;
    public boolean mUseSecretCodec = false;
    public boolean mOutputCaeData = false;
    /**
     * Counts attempts of onStart while the engines are not yet ready; the 41st attempt gives up.
     */
    public int mStartRetryCount = 0;
    /**
     * Becomes true on the first speech start, whether VAD or an early cloud result reports it, so
     * onSpeechStart fires at most once and onVadEnd knows whether onSpeechEnd is due.
     */
    public boolean mBos = false;
    /**
     * Set when a cloud result arrives before VAD has seen speech; from then on VAD only measures
     * volume and no longer replaces the audio sent to the local engine.
     */
    public boolean mCloudBeforeVad = false;
    public boolean mNotifyErrorOnEnd = true;
    /**
     * Turns recorder output into audio messages (what 10, arg1 0). A positive status is an error;
     * any other status means recording ended and stops listening with the stop flag set.
     */
    public RecorderCallback mRecorderCallback = new RecorderCallback() {
        @Override
        public void onData(byte[] buffer, int offset, int size, long timeStamp) {
            // Callbacks that arrive after the session has finished are dropped, so no message is
            // queued to a dead session.
            if (!RecognizerSession.this.isFinished()) {
                if (RecognizerSession.this.mMscEngine != null) {
                    RecognizerSession.this.mMscEngine.stopSession();
                }
                // The recorder's buffer may be reused, so only the slice offset..offset+size is
                // copied into a new array before it is queued.
                byte[] data = new byte[size];
                System.arraycopy(buffer, offset, data, 0, size);
                RecognizerSession.this.postMessage(RecognizerSession.this.obtainMessage(10, data));
            }

        }

        @Override
        public void onStatus(int errorCode) {
            if (!RecognizerSession.this.isFinished()) {
                if (errorCode > 0) {
                    RecognizerSession.this.postError(new SpeechException2(errorCode));
                } else {
                    Logger2.info("RecognizerSession", "FileRecorder record end");
                    RecognizerSession.this.endListening(true);
                }
            }
        }
    };
    /**
     * Holds the final results from either engine, despite its name. putFinalResults replaces the
     * contents, so the last engine to finish wins, and onSelfFinish delivers this list.
     */
    public List<ViaAsrResult> mAitalkResults = new ArrayList<>();
    /**
     * Local non-final results held back while the cloud engine is still expected;
     * flushPartialResults delivers them and empties the list.
     */
    public List<ViaAsrResult> mPartialResults = new ArrayList<>();
    /**
     * Set when the session ends because the results are complete; exit uses it to choose debug
     * level 2 instead of 0 for the cloud engine.
     */
    public boolean mFinalResultReady = false;
    public boolean mStopRequested = false;
    public boolean mAudioFocusRequested = false;
    /**
     * CAE output comes back as audio messages with arg1 = 1, which onAudioIn treats as already
     * processed and passes on to VAD and the engines rather than feeding it into CAE again.
     */
    public final CaeEngine.EngineListener mCaeCallback = new CaeEngine.EngineListener() {
        @Override
        public void onAudio(byte[] audioData, int dataSize) {
            byte[] data = audioData;
            // Only the first dataSize bytes are valid; the array is copied only when it is longer
            // than that. For example, a 1024-byte buffer with dataSize 640 becomes a new 640-byte
            // array.
            if (dataSize != audioData.length) {
                data = new byte[dataSize];
                System.arraycopy(audioData, 0, data, 0, dataSize);
            }

            RecognizerSession.this.postMessage(RecognizerSession.this.obtainMessage(10, 1, 0, data));
        }

        @Override
        public void onEndAudio() {
            // The empty buffer with arg1 = 1 marks the end of processed audio, which starts the
            // end-of-audio steps in onAudioIn.
            RecognizerSession.this.postMessage(RecognizerSession.this.obtainMessage(10, 1, 0, new byte[0]));
        }
    };
    /**
     * Cloud callbacks are turned into result messages (what 5) whose arg2 names the kind: 2 for
     * results and 3 for errors, with arg1 = 1 on the last result.
     */
    public EngineEventListener mMscListener = new EngineEventListener() {
        @Override
        public void onResult(String sid, String resultTag, int type, int errorCode) {
        }

        @Override
        public void onStatus(int errorCode) {
            Logger2.error("RecognizerSession", "mMscListener onError = " + errorCode);
            Message message = RecognizerSession.this.obtainMessage(5, 1, 3, errorCode);
            // When a result message is already queued, this one goes in at normal priority behind
            // it instead of overtaking it; otherwise it goes in at max priority ahead of pending
            // audio. The other listeners repeat this pattern.
            if (RecognizerSession.this.hasMessages(5)) {
                RecognizerSession.this.dispatchMessage(message, MsgPriority.normal, false, 0);
            } else {
                RecognizerSession.this.dispatchMessage(message, MsgPriority.max, false, 0);
            }

        }

        @Override
        public void onProgress(int progress, int max) {
        }

        @Override
        public void onAudio(byte[] bytes, boolean isLast) {
            Logger2.info("RecognizerSession", "mMscListener onResult = " + bytes + ", isLast = " + isLast);
            Message message = RecognizerSession.this.obtainMessage(5, isLast ? 1 : 0, 2, bytes);
            if (RecognizerSession.this.hasMessages(5)) {
                RecognizerSession.this.dispatchMessage(message, MsgPriority.normal, false, 0);
            } else {
                RecognizerSession.this.dispatchMessage(message, MsgPriority.max, false, 0);
            }

        }

        @Override
        public void onAudioData(byte[] data, int length) {
        }

        @Override
        public void onVolume2(int volume) {
        }

        @Override
        public void onEnd3() {
        }
    };
    /**
     * Local-engine callbacks use arg2 0 for content and 1 for errors, so onResult can tell them
     * apart from the cloud kinds 2 and 3.
     */
    public ContentCallback mAitalkListener = new ContentCallback() {
        @Override
        public void onContent(List<AitalkContent> list, boolean isLast) {
            Logger2.info("RecognizerSession", "mAitalkListener onResults = " + list + ", isLast = " + isLast);
            Message message = RecognizerSession.this.obtainMessage(5, isLast ? 1 : 0, 0, list);
            if (RecognizerSession.this.hasMessages(5)) {
                RecognizerSession.this.dispatchMessage(message, MsgPriority.normal, false, 0);
            } else {
                RecognizerSession.this.dispatchMessage(message, MsgPriority.max, false, 0);
            }

        }

        @Override
        public void onStatus(int errorCode) {
            Logger2.error("RecognizerSession", "mAitalkListener onError = " + errorCode);
            Message message = RecognizerSession.this.obtainMessage(5, 1, 1, errorCode);
            if (RecognizerSession.this.hasMessages(5)) {
                RecognizerSession.this.dispatchMessage(message, MsgPriority.normal, false, 0);
            } else {
                RecognizerSession.this.dispatchMessage(message, MsgPriority.max, false, 0);
            }

        }
    };

    /**
     * Parameters are applied at once; the engines and the listener are attached later through the
     * setters and startListening.
     */
    public RecognizerSession(Context context, ParamMap param, HandlerThread handlerThread) {
        super(context, handlerThread);
        this.setParams(param);
    }

    @Override
    public void updateTimeout() {
        super.updateTimeout();
        // The default here is 1 (local only), unlike the field's default of 17, so a params map
        // without "engine_type" runs local recognition only.
        this.mEngineType = this.getParams().getInt("engine_type", 1);
        this.mLocalPrior = this.getParams().getInt("local_prior", 1);
        this.mRecordOutputAudio = this.getParams().getBoolean("is_record_output_audio_data", false);
        this.mAudioSource = this.getParams().getInt("audio_source", 1);
        this.mSampleRate = this.getParams().getInt("ext_recorder_samplerate", 16000);
        // The parameter dump is built only at debug level or finer. Keys are always masked, and
        // device ids are masked as well unless sensitive logging is enabled.
        if (3 >= Logger2.getLogLevel()) {
            String params = LogUtils2.maskKeys(this.getParams().toString());
            if (!LogUtils2.isSensitiveLogEnable()) {
                params = LogUtils2.maskDeviceIds(params);
            }

            Logger2.debug("RecognizerSession", "params: " + params);
        }

    }

    /**
     * Always 0; onInit passes it to the shared record state as the engine type.
     */
    public final int getInitFlags() {
        return 0;
    }

    @Override
    public void handleSessionMessage(Message msg) throws IOException, SpeechException2 {
        super.handleSessionMessage(msg);
        // Message codes: 1 init, 2 start, 4 wait for final results, 5 engine result or error, 10
        // audio chunk, 11 hard speech timeout, 101 end of the mixed-result wait. Any other code is
        // left to the base class.
        switch(msg.what) {
            case 1:
                this.onInit();
                break;
            case 2:
                this.onStart();
                break;
            case 4:
                this.onWaiting();
                break;
            case 5:
                this.onResult(msg);
                break;
            case 10:
                this.onAudioIn(msg);
                break;
            case 11:
                Logger2.info("RecognizerSession", "MSG_SPEECH_TIMEOUT");
                this.onVadEnd();
                break;
            case 101:
                this.onMixWaitTimeout();
        }

    }

    @Override
    public void stop(boolean notifyError) {
        this.mNotifyErrorOnEnd = notifyError;
        // A stop during RUNNING is recorded so that stopRecorder can tell the cloud engine the
        // stop was requested rather than caused by VAD.
        if (SessionStatus.RUNNING == this.getStatus()) {
            this.mStopRequested = true;
        }
        super.stop(notifyError);
    }

    @Override
    public void exit(SpeechException2 error) {
        Logger2.info("RecognizerSession", "onEnd");
        // A pending mixed-result wait is removed first, so it cannot fire into a session that is
        // being torn down.
        this.removeMessages(101);
        this.stopRecorder();
        if (this.mAudioLogger != null) {
            this.mAudioLogger.close();
            this.mAudioLogger = null;
        }

        // Results and errors are delivered before the engines are stopped and before the base
        // class exits, while the cloud engine's state and session id can still be read.
        this.onSelfFinish(this.mAudioStartTime, error);
        if (this.mResampleBuffer != null) {
            int ret = Resample.unInit();
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("RecognizerSession", "Resample unInit ret = " + ret);
            }

            this.mResampleBuffer = null;
        }

        if (this.mVadStarted && this.mVadEngine != null) {
            this.mVadEngine.stop();
        }

        if (this.mCaeStarted && this.mCaeEngine != null) {
            this.mCaeEngine.stop();
        }

        ParamMap param = this.getParams();
        // The MSC log count is read and then removed, so it is processed only once per session.
        int logLevel = param.getInt("msc_log_max_count", 1);
        this.getParams().remove("msc_log_max_count");
        MscFileManager.procMscLog(logLevel);
        if (this.isCloudEnabled()) {
            MscUtil.releaseIfUnused();
        }

        AudioFocusUtil.abandonFocus(this.context, this.mAudioFocusRequested, null);
        // Each engine is stopped only if this session started it and its mode is still enabled;
        // onInit may have cleared one mode after the engine was set.
        if (this.mAitalkEngine != null && this.mAitalkStarted && this.isLocalEnabled()) {
            this.mAitalkEngine.stop();
        }

        if (this.mMscEngine != null && this.mMscStarted && this.isCloudEnabled()) {
            int mscLog = 1;
            // Debug level for the cloud engine: 1 after a cancel, 2 when the session ended with
            // complete results, otherwise 0.
            if (!this.cancelled) {
                mscLog = this.mFinalResultReady ? 2 : 0;
            }

            this.mMscEngine.setDebugLevel(mscLog);
        }

        super.exit(error);
        // A cancelled session produced no result in onSelfFinish, so the cancellation error is
        // reported here, and only when stop asked for errors to be reported.
        if (this.cancelled) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("RecognizerSession", "user cancel");
            }

            if (this.mNotifyErrorOnEnd && error != null) {
                this.mListener.onError(error);
            }
        }

        // onEnd is the last notification of every session, whether it ended with results, an error
        // or a cancel.
        this.mListener.onEnd();
    }

    @Override
    public void startSession() {
        // In external-audio mode the recorder starts here, before init, so writeAudio can accept
        // data at once; onInit then skips creating its own recorder.
        if (-1 == this.mAudioSource) {
            try {
                this.mRecorder = new ExtRecorder(this.mSampleRate);
                this.mRecorder.setRecordListener(this.mRecorderCallback);
                this.mRecorder.startRecording();
                Logger2.info("RecognizerSession", "ExtRecorder startRecording OK ");
            } catch (SpeechException2 e) {
                Logger2.error("RecognizerSession", "", e);
                this.postError(e);
            }
        }

        // These keys have already been copied into fields, so they are removed and later copies of
        // the params, such as the clone given to the cloud engine, no longer contain them.
        this.getParams().remove("engine_type");
        this.getParams().remove("local_prior");
        this.getParams().remove("is_record_output_audio_data");
        this.getParams().remove("audio_source");
        this.getParams().remove("ext_recorder_samplerate");
        super.startSession();
    }

    public boolean endListening(boolean stop) {
        synchronized(this) {
            Logger2.info("RecognizerSession", "endListening");
            // Nothing is queued after the session has finished. The flag tells stopRecorder
            // whether the end came from an explicit stop (true) or from VAD or a timeout (false).
            if (!this.isFinished()) {
                this.mStopRequested = stop;
                this.sendEvent(4);
            }

            return true;
        }
    }

    /**
     * True when a cloud final result should wait for the local one. The local engine must be
     * enabled and ready, must not have failed, the wait time must be positive, and either local
     * results come first or local option results were requested. curResult is not read.
     */
    public final boolean needWaitAitalkResult(List<ViaAsrResult> curResult) {
        boolean needWaitAitalkResult = false;
        if (this.isLocalEnabled() && this.mAitalkEngine.isReady() && 0 >= this.mAitalkError
                && 0 < this.mMixedWaitTime && (1 == this.mLocalPrior || this.mNeedOptionLocalResult)) {
            needWaitAitalkResult = true;
        }

        Logger2.info("RecognizerSession", "needWaitAitalkResult is " + needWaitAitalkResult);
        return needWaitAitalkResult;
    }

    /**
     * True when a local result should wait for the cloud engine: the cloud engine is still
     * recording, has not failed, the wait time is positive and cloud results come first. Any
     * exception from the engine checks is logged and treated as false.
     */
    public final boolean needWaitMscResult(List<ViaAsrResult> curResult) {
        boolean needWaitMscResult = false;
        try {
            if (this.mMscEngine != null && this.isCloudEnabled() && this.mMscEngine.isRecording() && 0 >= this.mMscError) {
                Logger2.info("RecognizerSession", "needWaitMscResult, mCurrentMixThreshold:" + this.mMixedThreshold + " ,mCurrentMixWaitTime: " + this.mMixedWaitTime);
                if (0 < this.mMixedWaitTime && 0 == this.mLocalPrior) {
                    needWaitMscResult = true;
                }
            }
        } catch (Exception e) {
            Logger2.error("RecognizerSession", "needWaitMscResult error", e);
        }

        Logger2.info("RecognizerSession", "needWaitMscResult is " + needWaitMscResult);
        return needWaitMscResult;
    }

    @SneakyThrows
    public void onStart() {
        Logger2.info("RecognizerSession", "onStart");
        int errCode = 0;
        boolean allReady = true;
        boolean cloudReady = true;
        boolean localReady = true;
        // A disabled mode counts as ready, so with engine type 1 only the local engine's started
        // state is checked.
        if (this.isCloudEnabled() && this.mMscEngine.isInitialized() || !this.isCloudEnabled()) {
            cloudReady = true;
        } else {
            cloudReady = false;
        }

        if (this.isLocalEnabled() && this.mAitalkEngine.isStarted() || !this.isLocalEnabled()) {
            localReady = true;
        } else {
            localReady = false;
        }

        if (cloudReady && localReady) {
            allReady = true;
        } else {
            allReady = false;
        }

        if (!allReady) {
            errCode = 21005;
        }

        if (0 != errCode) {
            int maxRetryCount = 40;
            // The counter is incremented before the test, so 40 retries are made, about 600 ms of
            // 15 ms sleeps, before the 41st attempt fails with 21005 for both engines.
            if (maxRetryCount < ++this.mStartRetryCount) {
                this.mAitalkError = errCode;
                this.mMscError = errCode;
                this.cancelTimeout();
                this.postError(null);
            } else if (!this.isFinished()) {
                // The sleep blocks the handler thread; the start message is then requeued at max
                // priority so it runs again before other pending messages.
                Thread.sleep(15L);
                this.sendEventWithPriority(2, MsgPriority.max, false, 0);
            }
        } else if (!this.isFinished()) {
            // Audio focus is requested here, and the flag is stored because exit passes it back
            // when abandoning focus.
            this.mAudioFocusRequested = this.getParams().getBoolean("request_audio_focus", true);
            this.getParams().remove("request_audio_focus");
            int duration = this.getParams().getInt("focus_duration_hint", 2);
            this.getParams().remove("focus_duration_hint");
            AudioFocusUtil.requestFocus(this.context, this.mAudioFocusRequested, null, duration);
            this.mUseCae = this.getParams().getBoolean("is_use_cae", this.mUseCae);
            this.getParams().remove("is_use_cae");
            this.mUseSecretCodec = this.getParams().getBoolean("is_use_secret_codec", this.mUseSecretCodec);
            this.getParams().remove("is_use_secret_codec");
            // CAE processes the raw audio; its output rate is fixed at 16000, and it forces the
            // codec flag on for VAD and both engines.
            if (this.mUseCae) {
                if (this.mCaeEngine == null) {
                    throw new SpeechException2(21003, "CaeEngine = null");
                }

                this.mCaeEngine.setListener(this.mCaeCallback);
                this.mUseSecretCodec = true;
                errCode = this.mCaeEngine.init(this.context, this.getParams());
                if (errCode != 0) {
                    throw new SpeechException2(errCode, "CaeEngine init fail");
                }

                this.getParams().remove("cae_scene");
                errCode = this.mCaeEngine.setParam("ext_recorder_samplerate", "" + this.mSampleRate);
                if (errCode != 0) {
                    throw new SpeechException2(errCode, "CaeEngine set sample_rate failed");
                }

                Logger2.info("RecognizerSession", "cae sample_rate: " + this.mSampleRate + " -> 16000");
                // After CAE the stream is 16 kHz, so the resampler below is skipped; for example,
                // 48000 Hz input reaches VAD at 16000 Hz.
                this.mSampleRate = 16000;
                boolean aec_configured = this.getParams().contains("is_aec_enable");
                boolean isAecEnable = this.getParams().getBoolean("is_aec_enable", false);
                this.getParams().remove("is_aec_enable");
                errCode = this.mCaeEngine.setParam("is_aec_enable", "" + isAecEnable);
                if (0 != errCode) {
                    // A 20012 failure is ignored only when "is_aec_enable" was not given
                    // explicitly; an explicit setting or any other code aborts the start.
                    if (aec_configured || 20012 != errCode) {
                        throw new SpeechException2(errCode, "CaeEngine setParam fail");
                    }

                    Logger2.warn("RecognizerSession", "CaeEngine setParam fail, default ignore");
                }

                if (this.getParams().contains("cae_max_power")) {
                    String maxPower = this.getParams().remove("cae_max_power");
                    errCode = this.mCaeEngine.setParam("cae_max_power", maxPower);
                    if (0 != errCode) {
                        throw new SpeechException2(errCode, "CaeEngine setParam fail");
                    }
                }

                errCode = this.mCaeEngine.start();
                this.mCaeStarted = true;
                if (0 != errCode) {
                    throw new SpeechException2(errCode, "CaeEngine start fail");
                }

                this.mOutputCaeData = this.getParams().getBoolean("is_cae_output_audio_data", this.mOutputCaeData);
                this.getParams().remove("is_cae_output_audio_data");
            }

            int writeBufSize = 51200;
            int resampleRate = this.mSampleRate;
            int rate = this.mSampleRate;
            // Input at any other rate is converted to 16 kHz through a 51200-byte buffer; for
            // example, 8000 Hz input is converted 8000 → 16000 and the local engine is told 16000.
            if (16000 != rate) {
                Logger2.info("RecognizerSession", "sampleRate = " + this.mSampleRate + ", convert to 16000");
                resampleRate = 16000;
                int errorCode = Resample.init(this.mSampleRate, 16000, writeBufSize);
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("RecognizerSession", "Resample init errorCode = " + errorCode);
                }

                if (0 != errorCode) {
                    throw new SpeechException2(errorCode, "Resample init failed");
                }

                this.mResampleBuffer = new byte[writeBufSize];
            }

            // VAD defaults: enabled, 3000 ms front time, 2000 ms end time and 30000 ms speech
            // timeout. Each value must be accepted, or the start fails with the engine's code.
            boolean vad_enable = this.getParams().getBoolean("vad_enable", true);
            this.getParams().remove("vad_enable");
            int vad_front_time = this.getParams().getInt("vad_front_time", 3000);
            this.getParams().remove("vad_front_time");
            int vad_end_time = this.getParams().getInt("vad_end_time", 2000);
            int vad_speech_timeout = this.getParams().getInt("vad_time_out", 30000);
            this.getParams().remove("vad_time_out");
            if (vad_enable) {
                errCode = this.mVadEngine.create();
                if (0 != errCode) {
                    throw new SpeechException2(errCode, "VadEngine create fail");
                }

                errCode = this.mVadEngine.setParam("vad_time_out", "" + vad_speech_timeout);
                if (0 != errCode) {
                    throw new SpeechException2(errCode, "VadEngine setParam fail");
                }

                errCode = this.mVadEngine.setParam("vad_front_time", "" + vad_front_time);
                if (0 != errCode) {
                    throw new SpeechException2(errCode, "VadEngine setParam fail");
                }

                errCode = this.mVadEngine.setParam("vad_end_time", "" + vad_end_time);
                if (0 != errCode) {
                    throw new SpeechException2(errCode, "VadEngine setParam fail");
                }

                errCode = this.mVadEngine.setParam("vad_wav_enable", "true");
                if (0 != errCode) {
                    throw new SpeechException2(errCode, "VadEngine setParam fail");
                }

                errCode = this.mVadEngine.setParam("is_use_secret_codec", "" + this.mUseSecretCodec);
                if (0 != errCode) {
                    throw new SpeechException2(errCode, "VadEngine setParam fail");
                }

                this.mVadData = new VadData();
                errCode = this.mVadEngine.start();
                this.mVadStarted = true;
                if (0 != errCode) {
                    throw new SpeechException2(errCode, "VadEngine start fail");
                }
            } else {
                this.mVadEngine = null;
            }

            // Hard cap on listening: message 11 fires after the speech timeout (30000 ms by
            // default) at min priority and ends listening as a VAD end would.
            this.sendEventWithPriority(11, MsgPriority.min, false, vad_speech_timeout);
            String scene;
            // The local engine gets the scene, decoding options and the real input rate after
            // resampling; the caller package is passed as the grammar path.
            if (this.isLocalEnabled()) {
                scene = this.getParams().getValue("local_scene");
                this.mResultParser.setSource(scene);
                this.mAitalkEngine.setParam("input_type", "0");
                boolean isDenoise = this.getParams().getBoolean("is_denoise", false);
                this.mAitalkEngine.setParam("is_denoise", "" + isDenoise);
                int nBest = this.getParams().getInt("local_nbest", 1);
                this.mAitalkEngine.setParam("nbest", "" + nBest);
                int wBest = this.getParams().getInt("local_wbest", 5);
                this.mAitalkEngine.setParam("local_wbest", "" + wBest);
                String pkBnf = this.getParams().getString("pk_bnf_factor", "1.07");
                this.mAitalkEngine.setParam("pk_bnf_factor", pkBnf);
                String dwa = this.getParams().getString("dwa", "0");
                this.mAitalkEngine.setParam("dwa", dwa);
                this.mAitalkEngine.setParam("is_use_secret_codec", "" + this.mUseSecretCodec);
                Bundle bundle = new Bundle();
                bundle.putString("focus", scene);
                bundle.putString("grammar_path", this.getParams().getValue("caller_pkg"));
                bundle.putInt("sample_rate", resampleRate);
                this.mAitalkEngine.start(this.mAitalkListener, bundle);
                this.mAitalkStarted = true;
            }

            this.getParams().remove("local_scene");
            this.getParams().remove("is_denoise");
            this.getParams().remove("local_nbest");
            this.getParams().remove("local_wbest");
            this.getParams().remove("pk_bnf_factor");
            this.getParams().remove("caller_pkg");
            // When no cloud scene is given, "sms" is both written back into the params and used
            // for result parsing and the session start.
            if (this.isCloudEnabled()) {
                scene = this.getParams().getValue("web_scene");
                if (TextUtils.isEmpty(scene)) {
                    this.getParams().put("web_scene", "sms");
                    scene = "sms";
                }

                this.getParams().getValue("web_action");
                this.mResultParser.setResultType(scene);
                // With the codec flag on, the "aue" value sent to the cloud engine is overridden.
                if (this.mUseSecretCodec) {
                    this.getParams().put("aue", "ict;-1");
                }

                // The millisecond clock is cast to int and used only as a token that onSelfFinish
                // compares against the cloud engine's state.
                this.mAudioStartTime = (int)System.currentTimeMillis();
                this.mMscEngine.setListener(this.mMscListener);
                this.mMscEngine.startEvaluation(scene, this.mSampleRate, this.mAudioStartTime, this.getParams().clone());
                this.mMscStarted = true;
                this.mMscEngine.pause();
                this.mMscEngine.stop();
            }

            // Message 3 is not handled in this class and is passed on to the base class once
            // everything has started.
            this.sendEventWithPriority(3, MsgPriority.max, false, 0);
        }

    }

    public void onWaiting() {
        Logger2.info("RecognizerSession", "onWaiting");
        // Stopping the recorder first means no more live audio is queued after the empty end
        // buffer injected below.
        this.stopRecorder();
        this.scheduleTimeout();
        // An empty buffer is the end-of-audio signal: VAD is flushed and the local and cloud
        // engines are told that input is complete.
        this.onAudioIn(this.obtainMessage(10, new byte[0]));
    }

    @SneakyThrows
    public void onAudioIn(Message msg) {
        if (this.isFinished()) {
            Logger2.warn("RecognizerSession", "onAudioIn | isIdle: true");
        } else {
            boolean end = false;
            byte[] data = (byte[]) msg.obj;
            end = 1 == msg.arg1;
            // Raw audio (arg1 0) only goes into CAE and returns early; CAE hands its output back
            // as arg1 = 1 messages, which continue below. An empty raw buffer ends CAE's input,
            // and CAE then posts its own empty end buffer.
            if (this.mUseCae) {
                if (!end) {
                    if (0 < data.length) {
                        this.mCaeEngine.writeAudio(data, data.length);
                    } else {
                        int error = this.mCaeEngine.endAudio();
                        if (0 != error) {
                            throw new SpeechException2(error, "CaeEngine.endAudio errorCode = " + error);
                        }
                    }

                    return;
                }

                // Processed CAE audio is given to the client as event 10302 only when that output
                // was requested.
                if (0 < data.length && this.mOutputCaeData) {
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("audio_data", data);
                    this.mListener.onEvent(10302, 0, 0, bundle);
                }
            }

            if (this.mAudioLogger != null) {
                this.mAudioLogger.writeOriginalAudio(data, 0, data.length);
            }

            // audio is the 16 kHz stream; data stays the recorded input
            byte[] audio = data;
            // The empty end buffer skips resampling and audio events but still reaches the
            // end-of-audio steps below.
            if (0 != data.length) {
                if (this.mMscEngine != null) {
                    this.mMscEngine.setSampleRate(data.length);
                }

                // The resampler's output length can differ from the input's, so exactly byteSize
                // bytes are copied out of the shared buffer.
                if (this.mResampleBuffer != null) {
                    int byteSize = Resample.process(data, data.length, this.mResampleBuffer);
                    audio = new byte[byteSize];
                    System.arraycopy(this.mResampleBuffer, 0, audio, 0, byteSize);
                }

                // Event 10002 carries data, which is the recorder's input or CAE's output and is
                // never resampled.
                if (SessionStatus.RUNNING == this.getStatus() && this.mRecordOutputAudio) {
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("audio_data", data);
                    this.mListener.onEvent(10002, 0, 0, bundle);
                }
            }

            if (this.mVadEngine != null) {
                int volumeSize;
                // Normally VAD classifies the frame into mVadData and the volume comes from a null
                // write. Once a cloud result has come before speech start, VAD only measures the
                // volume of the audio.
                if (!this.mCloudBeforeVad) {
                    if (0 == data.length) {
                        this.mVadEngine.flush();
                    }

                    this.mVadEngine.processAudio(audio, audio.length, this.mVadData);
                    volumeSize = this.mVadEngine.writeAudio(null, 0);
                } else {
                    volumeSize = this.mVadEngine.writeAudio(audio, audio.length);
                }

                // The volume is reported only for non-empty live audio while running, so the end
                // buffer does not report silence.
                if (SessionStatus.RUNNING == this.getStatus() && 0 < data.length) {
                    this.mListener.onVolume(volumeSize);
                }

                if (this.mAudioLogger != null && null != this.mVadData && null != this.mVadData.audio) {
                    this.mAudioLogger.writePostAudio(this.mVadData.audio, 0, this.mVadData.audio.length);
                }
            }

            // Unless local-SMS mode is on, the local engine gets the audio VAD returned in
            // mVadData instead of the resampled stream.
            if (null != this.mVadData) {
                if (!this.mLocalSms) {
                    audio = this.mVadData.audio;
                }
            }

            this.putAitalkAudio(audio);
            // The cloud engine gets data, which is not resampled, while the local engine gets the
            // resampled or VAD-processed audio.
            this.putMscAudio(data);
            // End of audio with neither engine enabled (only recording) ends the session at once;
            // otherwise each enabled engine is told that input is complete.
            if (0 == data.length) {
                if (!this.isLocalEnabled() && !this.isCloudEnabled()) {
                    this.postError(null);
                } else {
                    if (this.isLocalEnabled()) {
                        this.mAitalkEngine.endAudio();
                    }

                    if (this.mMscEngine != null && this.isCloudEnabled()) {
                        this.mMscEngine.resume();
                    }
                }
            }

            if (null != this.mVadData) {
                // VAD status is read only for real audio, so the empty end buffer cannot start or
                // end speech a second time.
                if (0 != data.length) {
                    String msg1;
                    switch(this.mVadData.status) {
                        // 18 needs no action; the listed statuses mean speech end (19), no
                        // response (20), speech timeout (21) and speech start (1025).
                        case 18:
                            break;
                        case 19:
                            msg1 = "vadCheckData speech end";
                            Logger2.info("RecognizerSession", msg1);
                            this.onVadEnd();
                            break;
                        // No response: each enabled engine is given error 10140, so onSelfFinish
                        // reports 10140 when there are no results.
                        case 20:
                            Logger2.info("RecognizerSession", "vadCheckData response timeout");
                            if (this.isLocalEnabled()) {
                                this.mAitalkError = 10140;
                            }

                            if (this.isCloudEnabled()) {
                                this.mMscError = 10140;
                            }

                            this.cancelTimeout();
                            this.postError(null);
                            break;
                        case 21:
                            msg1 = "vadCheckData speech timeout";
                            Logger2.info("RecognizerSession", msg1);
                            this.onVadEnd();
                            break;
                        // Speech start is reported only while a recorder exists, and only once
                        // because mBos stays true.
                        case 1025:
                            Logger2.info("RecognizerSession", "vadCheckData speech start");
                            if (this.mRecorder != null) {
                                if (!this.mBos) {
                                    this.mBos = true;
                                    this.mListener.onSpeechStart();
                                }
                            } else {
                                msg1 = "Recorder: null";
                                Logger2.warn("RecognizerSession", msg1);
                            }
                            break;
                        default:
                            msg1 = "unsupported mVadData.status: " + this.mVadData.status;
                            Logger2.warn("RecognizerSession", msg1);
                    }
                }

            }
        }
    }

    public final void onVadEnd() {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("RecognizerSession", "vadEndCall | getStatus() = " + this.getStatus());
        }

        // Ignored unless RUNNING, so an earlier VAD end, timeout or stop cannot end listening
        // twice. onSpeechEnd is sent only if speech start was reported before.
        if (SessionStatus.RUNNING == this.getStatus()) {
            if (!this.mBos) {
                Logger2.warn("RecognizerSession", "not bos");
            } else {
                this.mListener.onSpeechEnd();
            }

            // false marks the end as caused by VAD or a timeout, not by an explicit stop.
            this.endListening(false);
        }

    }

    public void onResult(Message msg) {
        Logger2.info("RecognizerSession", "onResult");
        // arg2 holds the kind set by the listeners: 0 local result, 1 local error, 2 cloud result,
        // 3 cloud error.
        switch(msg.arg2) {
            case 0:
                this.onAitalkResult(msg);
                break;
            case 1:
                this.onAitalkError(msg);
                break;
            case 2:
                this.onMscResult(msg);
                break;
            case 3:
                this.onMscError(msg);
                break;
            default:
                Logger2.error("RecognizerSession", "unknow result type = " + msg.arg2);
        }

    }

    public final void onAitalkResult(Message msg) {
        List<AitalkContent> aitalkContents = (List<AitalkContent>)msg.obj;
        boolean isLast = false;
        isLast = 1 == msg.arg1;
        List<ViaAsrResult> desResult = new ArrayList<>();
        // The parser fills desResult from the local content using the result format and
        // mMixedThreshold; it may leave it empty.
        this.mResultParser.analyseAitalkResults(this.mResultFormat, aitalkContents, desResult, this.mMixedThreshold, isLast);
        Logger2.info("RecognizerSession", "onAitalkResultCallback size=" + desResult.size() + ", isLast = " + isLast);
        // A last local result ends the local engine's turn, which is why the local engine is
        // stopped at the end of this branch.
        if (isLast) {
            this.notifyResults(desResult, desResult.isEmpty() ? new SpeechException2(20005) : null);
            if (desResult.size() > 0) {
                this.mAitalkError = 0;
                String msgText;
                // The local result does not replace a cloud result that has already succeeded when
                // in local-SMS or local-option mode; otherwise it becomes the final result.
                if (this.mLocalSms && 0 == this.mMscError) {
                    msgText = "onAitalkResultCallback | local sms, cloud result returned";
                    Logger2.warn("RecognizerSession", msgText);
                } else if (this.mNeedOptionLocalResult && 0 == this.mMscError) {
                    msgText = "onAitalkResultCallback | need return local option result, cloud result returned";
                    Logger2.warn("RecognizerSession", msgText);
                } else {
                    this.putFinalResults(desResult, true);
                }

                // The mixed-wait timer starts only while the cloud engine has given no outcome yet
                // and no timer is pending. For example, with local_prior 0 and the default 2000
                // ms, the cloud engine gets 2 more seconds. Without waiting, the session ends now.
                if (this.needWaitMscResult(desResult)) {
                    if (-1 == this.mMscError && !this.hasMessages(101)) {
                        this.sendEventWithPriority(101, MsgPriority.normal, false, this.mMixedWaitTime);
                    }
                } else {
                    this.mFinalResultReady = true;
                    this.postError(null);
                    return;
                }
            } else {
                // An empty last result sets "no match" (20005) only if no earlier outcome was
                // recorded, and the session goes on only while the cloud engine is still running
                // without an error.
                if (-1 == this.mAitalkError) {
                    this.mAitalkError = 20005;
                }

                if (this.mMscEngine != null && this.isCloudEnabled() && this.mMscEngine.isRecording() && 0 >= this.mMscError) {
                    Logger2.info("RecognizerSession", "onAitalkResultCallback MSC is runn.");
                } else {
                    this.mFinalResultReady = true;
                    this.postError(null);
                    return;
                }
            }

            this.mAitalkEngine.stop();
        } else if (desResult.size() > 0) {
            if (-1 == this.mAitalkError) {
                this.mAitalkError = 0;
            }

            boolean waiting = this.needWaitMscResult(desResult);
            this.putPartialResult(desResult);
            if (waiting) {
                if (-1 == this.mMscError && !this.hasMessages(101)) {
                    this.sendEventWithPriority(101, MsgPriority.normal, false, this.mMixedWaitTime);
                }
            } else {
                this.flushPartialResults();
            }
        } else {
            Logger2.warn("RecognizerSession", "onAitalkResultCallback | desResult is empty");
        }

    }

    public final void onAitalkError(Message msg) {
        int errorCode = (Integer)msg.obj;
        Logger2.error("RecognizerSession", "onAitalkErrorCallback " + errorCode);
        // Only the first local error is kept; later ones are ignored so the original code is the
        // one reported.
        if (0 < this.mAitalkError) {
            Logger2.warn("RecognizerSession", "onAitalkErrorCallback | already error, ignore");
        } else {
            this.mAitalkError = errorCode;
            SpeechException2 exception = new SpeechException2(errorCode);
            this.notifyResults(null, exception);
            if (SessionStatus.START == this.getStatus()) {
                Logger2.error("RecognizerSession", "onAitalkErrorCallback but START wait...");
            }

            // A local error ends the session only if the cloud engine is not still recording
            // without an error; otherwise only the local engine is stopped.
            if (this.mMscEngine != null && this.isCloudEnabled() && this.mMscEngine.isRecording() && 0 >= this.mMscError) {
                Logger2.error("RecognizerSession", "onAitalkErrorCallback but MSC is runing.");
                this.mAitalkEngine.stop();
            } else {
                Logger2.info("RecognizerSession", "onAitalkErrorCallback selfAbortRecognize.");
                this.postError(null);
            }
        }

    }

    public final void onMscResult(Message msg) {
        byte[] rslts = (byte[])msg.obj;
        boolean isLast = 1 == msg.arg1;
        List<ViaAsrResult> desResult = new ArrayList<>();
        // A zero return from the parser on non-empty bytes is a parse failure (10109); null or
        // empty bytes give 10118, but only when the cloud engine had no outcome yet.
        if (0 == this.mResultParser.analyseMscResults(rslts, desResult) && null != rslts && 0 < rslts.length) {
            Logger2.error("RecognizerSession", "onMscResultCallback get Results error.");
            this.mMscError = 10109;
        }

        if (null == rslts || 0 == rslts.length) {
            Logger2.error("RecognizerSession", "onMscResultCallback get Results null.");
            if (-1 == this.mMscError) {
                this.mMscError = 10118;
            }
        }

        Logger2.info("RecognizerSession", "onMscResultCallback size=" + desResult.size() + ", isLast = " + isLast);
        // A cloud result before VAD saw speech means VAD missed the start: VAD stops deciding the
        // audio for the local engine, and speech start is reported in its place.
        if (null != this.mVadEngine && !this.mBos) {
            Logger2.warn("RecognizerSession", "cloud result before vad bos");
            this.mCloudBeforeVad = true;
            this.mVadData = null;
            if (this.mRecorder == null) {
                Logger2.warn("RecognizerSession", "Recorder: null");
            } else {
                this.mBos = true;
                this.mListener.onSpeechStart();
            }
        }

        if (isLast) {
            // A non-empty last cloud result replaces the final results. The session ends unless
            // the local result is still wanted, in which case the mixed-wait timer is started if
            // none is pending.
            if (desResult.size() > 0) {
                this.mMscError = 0;
                this.putFinalResults(desResult, true);
                Logger2.info("RecognizerSession", "onMscResultCallback . delete aitalk result.");
                if (this.needWaitAitalkResult(desResult)) {
                    if (!this.hasMessages(101)) {
                        this.sendEventWithPriority(101, MsgPriority.normal, false, this.mMixedWaitTime);
                    }
                } else {
                    this.postError(null);
                    return;
                }
            } else if (this.isLocalEnabled() && this.mAitalkEngine.isReady() && 0 >= this.mAitalkError) {
                Logger2.info("RecognizerSession", "onMscResultCallback Aitalk is runn.");
            } else {
                this.postError(null);
                Logger2.info("RecognizerSession", "onMscResultCallback selfAbortRecognize.");
                if (this.mMscEngine != null) {
                    this.mMscEngine.cancel();
                }
                return;
            }

            this.mMscEngine.setDebugLevel(0);
        } else {
            // Non-final cloud results go straight to the client and cancel any pending mixed wait,
            // marking the cloud engine as successful if it had no outcome yet.
            if (0 == desResult.size()) {
                Logger2.info("RecognizerSession", "onMscResultCallback desResult size 0.");
                return;
            }

            if (-1 == this.mMscError) {
                this.mMscError = 0;
            }

            this.removeMessages(101);
            this.mListener.onResult(desResult, false);
            if (this.mMscEngine != null) {
                this.mMscEngine.release();
            }

            // In local-SMS mode the first cloud partial result stops the local engine.
            if (this.mLocalSms && this.isLocalEnabled() && this.mAitalkEngine.isReady()) {
                Logger2.info("RecognizerSession", "onMscResultCallback | local sms, stop local");
                this.mAitalkEngine.stop();
            }
        }

    }

    public final void onMscError(Message msg) {
        int errorCode = (Integer)msg.obj;
        Logger2.error("RecognizerSession", "onMscErrorCallback " + errorCode + ", errDetail = " + this.mMscEngine.getSessionId());
        // 20008 is treated as the end of speech, not as a failure.
        if (20008 == errorCode) {
            this.onVadEnd();
            return;
        }

        // 10111 marks the cloud layer for re-initialisation under the session's appid; a code of 0
        // is turned into 10100 so that it counts as an error.
        if (10111 == errorCode) {
            MscUtil.setNeedReinit(true, this.getParams().getValue("appid"));
        } else if (0 == errorCode) {
            Logger2.error("RecognizerSession", "onMscErrorCallback errorCode set to 10100");
            errorCode = 10100;
        }

        if (SessionStatus.START == this.getStatus()) {
            Logger2.error("RecognizerSession", "onMscErrorCallback but START wait...");
        }

        // The previous cloud outcome is kept so that, in local-SMS mode, partial local results are
        // flushed only when the cloud engine had not already succeeded (-1 or a positive code).
        int temp = this.mMscError;
        this.mMscError = errorCode;
        if (this.isLocalEnabled() && this.mAitalkEngine.isReady() && 0 >= this.mAitalkError) {
            Logger2.error("RecognizerSession", "onMscErrorCallback but Aitalk is runing.");
            this.mMscEngine.setDebugLevel(0);
            // With VAD out of the loop after an early cloud result, nothing else would end
            // listening, so VAD end is triggered here.
            if (this.mCloudBeforeVad) {
                Logger2.warn("RecognizerSession", "vad not run");
                this.onVadEnd();
            }
        } else {
            Logger2.info("RecognizerSession", "onMscErrorCallback selfAbortRecognize.");
            this.postError(null);
        }

        if (this.mLocalSms && 0 != temp) {
            this.flushPartialResults();
        }

    }

    public final void onMixWaitTimeout() {
        Logger2.warn("RecognizerSession", "onMixWaitTimeout");
        // In local-SMS mode the end of the wait is fed back as cloud error 10118 through the
        // listener, so it goes through onMscError and its partial-result flush. Otherwise the
        // results gathered so far are final.
        if (this.mLocalSms) {
            this.mMscListener.onStatus(10118);
        } else {
            this.mFinalResultReady = true;
            this.postError(null);
        }

    }

    public final void onSelfFinish(int startTime, SpeechException2 error) {
        String sid = null;
        int errorCode = 0;
        List<ViaAsrResult> desResult = new ArrayList<>();
        desResult.addAll(this.mAitalkResults);
        if (null != this.mMscEngine && this.mMscStarted) {
            int sessionToken = this.mMscEngine.getState();
            // The session id is read only when the engine's state still matches the start token,
            // so an id from another cloud session is not attached.
            if (sessionToken == startTime) {
                sid = this.mMscEngine.getVersion();
                Logger2.info("RecognizerSession", "onSelfFinishCallback | sid = " + sid);
            } else {
                Logger2.error("RecognizerSession", "onSelfFinishCallback | sessionToken = " + sessionToken + ", timeToken = " + startTime);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        this.mListener.onEvent(10701, 0, 0, bundle);
        // A cancelled session delivers nothing here; exit reports the cancellation error instead.
        if (this.cancelled) {
            Logger2.info("RecognizerSession", "onSelfFinishCallback | user cancel");
        } else if (desResult.size() > 0) {
            desResult.get(0).setSid(sid);
            Logger2.info("RecognizerSession", "onSelfFinisCallback size=" + desResult.size());
            this.mListener.onResult(desResult, true);
        } else {
            if (null != error) {
                this.mListener.onError(error);
            } else {
                // The error to report follows priority: in mixed mode with cloud first, the cloud
                // error wins over the local one; in every other case the local error is checked
                // first. For example, with type 17, local_prior 0, cloud 10118 and local 20005,
                // 10118 is reported.
                if (17 == this.mEngineType && 0 == this.mLocalPrior) {
                    if (this.mMscError > 0) {
                        errorCode = this.mMscError;
                        Logger2.error("RecognizerSession", "mCurrentMscError = " + this.mMscError);
                    } else if (this.mAitalkError > 0) {
                        errorCode = this.mAitalkError;
                        Logger2.error("RecognizerSession", "mCurrentAitalkError = " + this.mAitalkError);
                    }
                } else if (this.mAitalkError > 0) {
                    errorCode = this.mAitalkError;
                    Logger2.error("RecognizerSession", "mCurrentAitalkError = " + this.mAitalkError);
                } else if (this.mMscError > 0) {
                    errorCode = this.mMscError;
                    Logger2.error("RecognizerSession", "mCurrentMscError = " + this.mMscError);
                }

                Logger2.error("RecognizerSession", "onSelfFinisCallback error=" + errorCode);
                // With no recorded error at all, "no match" (20005) is reported, so the client
                // always gets either results or a non-zero error.
                if (errorCode == 0) {
                    Logger2.error("RecognizerSession", "onSelfFinisCallback error=0 set to ERROR_NO_MATCH");
                    errorCode = 20005;
                }

                error = new SpeechException2(errorCode);
                this.mListener.onError(error);
            }

        }
    }

    @SneakyThrows
    public void onInit() {
        Logger2.info("RecognizerSession", "onInit");
        if (this.isFinished()) {
            Logger2.warn("RecognizerSession", "isIdle: true");
        } else {
            String scene = this.getParams().getValue("local_scene");
            // The local scene "sms.irf" turns on local-SMS mode, which also makes cloud results
            // come first.
            if (this.isLocalEnabled() && "sms.irf".equals(scene)) {
                this.mLocalSms = true;
                this.mLocalPrior = 0;
            }

            boolean hasNetwork = NetworkUtil.isNetworkConnected(this.context);
            // Local-only mode cannot run without a ready local engine: 22001 when none is set,
            // 21002 when it is not ready.
            if (this.isLocalEnabled() && !this.isCloudEnabled()) {
                if (null == this.mAitalkEngine) {
                    this.mAitalkError = 22001;
                    this.cancelTimeout();
                    this.postError(null);
                    return;
                }

                if (!this.mAitalkEngine.isReady()) {
                    this.mAitalkError = 21002;
                    this.cancelTimeout();
                    this.postError(null);
                    return;
                }
            } else if (this.isLocalEnabled() && this.isCloudEnabled()) {
                // In mixed mode without a network, the session falls back to local only with cloud
                // error 20001, or fails when the local engine is also unusable.
                if (!hasNetwork) {
                    if (null == this.mAitalkEngine) {
                        this.mAitalkError = 22001;
                        this.mMscError = 20001;
                        this.cancelTimeout();
                        this.postError(null);
                        return;
                    }

                    if (!this.mAitalkEngine.isReady()) {
                        this.mAitalkError = 21002;
                        this.mMscError = 20001;
                        this.cancelTimeout();
                        this.postError(null);
                        return;
                    }

                    this.mEngineType = 1;
                    Logger2.info("RecognizerSession", "no network, set engineType to local");
                    this.mMscError = 20001;
                } else if (null == this.mAitalkEngine) {
                    this.mEngineType = 16;
                    Logger2.info("RecognizerSession", "local not init, set engineType to cloud");
                    this.mAitalkError = 22001;
                } else if (!this.mAitalkEngine.isReady()) {
                    this.mEngineType = 16;
                    Logger2.info("RecognizerSession", "local not load lib, set engineType to cloud");
                    this.mAitalkError = 21002;
                }
            } else if (!this.isLocalEnabled() && this.isCloudEnabled()) {
                if (!hasNetwork) {
                    this.mMscError = 20001;
                    this.cancelTimeout();
                    this.postError(null);
                    return;
                }
            } else {
                Logger2.info("RecognizerSession", "only start record");
            }

            this.mMixedThreshold = this.getParams().getInt("mixed_threshold", 0);
            this.getParams().remove("mixed_threshold");
            // Wait time defaults to 2000 ms. Local option results are enabled only if the mode is
            // still mixed after the fallbacks above.
            this.mMixedWaitTime = this.getParams().getInt("mixed_wait_time", 2000);
            this.getParams().remove("mixed_wait_time");
            this.mNeedOptionLocalResult = false;
            if (this.mEngineType == 17) {
                this.mNeedOptionLocalResult = this.getParams().getBoolean("ext_need_option_local_result", false);
            }

            this.getParams().remove("ext_need_option_local_result");
            // The result format defaults to "xml" when "rst" is missing or empty.
            this.mResultFormat = this.getParams().getValue("rst");
            if (TextUtils.isEmpty(this.mResultFormat)) {
                this.mResultFormat = "xml";
            }

            this.mResultParser = ResultsAnalyser.createInstance();
            this.mRecordState.setEngineType(this.getInitFlags());
            if (-1 == this.mAudioSource) {
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("RecognizerSession", "ExtRecorder already started.");
                }
            } else {
                String filePath = this.getParams().getValue("source_pcm_path");
                this.getParams().remove("source_pcm_path");
                // A "source_pcm_path" reads audio from that file in chunks at "record_read_rate"
                // (default 40); otherwise the device microphone with the configured source is
                // used.
                if (TextUtils.isEmpty(filePath)) {
                    this.mRecorder = new PcmRecorder(this.mSampleRate, this.mAudioSource);
                } else {
                    int period = this.getParams().getInt("record_read_rate", 40);
                    this.mRecorder = new FileRecorder(this.mSampleRate, period, filePath);
                }

                this.mRecorder.setRecordListener(this.mRecorderCallback);
                this.mRecorder.startRecording();
            }

            this.mListener.onRecordStart();
            this.mAudioLogger = new AudioLogger();
            boolean isLog = false;
            // File logging of audio changes only when "is_log_audio" is present; post-VAD logging
            // is then enabled along with it.
            if (this.getParams().contains("is_log_audio")) {
                isLog = this.getParams().getBoolean("is_log_audio", false);
                this.getParams().remove("is_log_audio");
                this.mAudioLogger.setEnabled(isLog);
                this.mAudioLogger.setPostEnabled(true);
            }

            String audio_log_path = this.getParams().getValue("audio_log_path");
            this.getParams().remove("audio_log_path");
            if (!TextUtils.isEmpty(audio_log_path)) {
                this.mAudioLogger.setFilePath(audio_log_path);
            } else {
                this.mAudioLogger.setSubDir("asr");
            }

            int max_count = this.getParams().getInt("audio_log_max_count", 10);
            this.getParams().remove("audio_log_max_count");
            this.mAudioLogger.setLogMaxCount(max_count);
            this.mAudioLogger.open();
            int msc_log_ctrl = this.getParams().getInt("log_msc_ctrl", 2);
            this.getParams().remove("log_msc_ctrl");
            MscFileManager.procMscCfg(msc_log_ctrl);
            // Init is complete, so start (message 2) is queued at max priority ahead of any audio
            // already arriving.
            this.sendEventWithPriority(2, MsgPriority.max, false, 0);
        }

    }

    public void setAitalkEngine(AitalkEngine engine) {
        synchronized(this) {
            this.mAitalkEngine = engine;
        }
    }

    public void setMscEngine(SpeechEngine2 engine) {
        synchronized(this) {
            this.mMscEngine = engine;
        }
    }

    public void setCaeEngine(CaeEngine engine) {
        synchronized(this) {
            this.mCaeEngine = engine;
        }
    }

    public void setVadEngine(VadEngine engine) {
        synchronized(this) {
            this.mVadEngine = engine;
        }
    }

    /**
     * The listener must be set before startSession, because init and external recording already
     * report to it.
     */
    public void startListening(RecognizeCallback listener) {
        synchronized(this) {
            Logger2.info("RecognizerSession", "startListening");
            this.mListener = listener;
            this.startSession();
        }
    }

    public int writeAudio(byte[] data, int offset, int length) {
        synchronized(this) {
            int ret = 0;
            // Only external-audio mode accepts pushed data (otherwise 20012). A missing recorder,
            // as after stopRecorder, silently returns 0.
            if (-1 != this.mAudioSource) {
                Logger2.warn("RecognizerSession", "writeAudio | not ext recording");
                return 20012;
            }

            if (this.mRecorder == null) {
                Logger2.warn("RecognizerSession", "writeAudio | mRecorder is null");
                return 0;
            }

            // A delivery failure is routed through the recorder callback, which posts its positive
            // code as the session error; the method still returns 0.
            try {
                this.mRecorder.deliverData(data, offset, length);
            } catch (SpeechException2 e) {
                Logger2.error("RecognizerSession", "", e);
                this.mRecorderCallback.onStatus(e.getErrorCode());
            }

            ret = 0;
            return ret;
        }
    }

    public final void stopRecorder() {
        // Clearing the field makes the stop run once; the cloud engine is then told, as 1 or 0,
        // whether an explicit stop ended the recording.
        if (this.mRecorder != null) {
            this.mRecorder.stopRecording();
            this.mRecorder = null;
            if (this.mMscEngine != null) {
                this.mMscEngine.start();
                this.mMscEngine.setVolume(this.mStopRequested ? 1 : 0);
            }

            this.mListener.onRecordEnd();
        }

    }

    /**
     * Cloud is enabled when bit 16 of the engine type is set, as in 16 or 17.
     */
    public boolean isCloudEnabled() {
        return 16 == (this.mEngineType & 16);
    }

    /**
     * Local is enabled when bit 1 of the engine type is set, as in 1 or 17.
     */
    public boolean isLocalEnabled() {
        return 1 == (this.mEngineType & 1);
    }

    /**
     * Empty or null audio is not written to the local engine; the end of input is signalled
     * separately through endAudio.
     */
    public final void putAitalkAudio(byte[] data) {
        int logLv = 3;
        if (this.isLocalEnabled()) {
            if (null != data && 0 != data.length) {
                int errorCode = this.mAitalkEngine.writeAudio(data, data.length);
                if (logLv >= Logger2.getLogLevel()) {
                    Logger2.debug("RecognizerSession", "putAitalkAudioData | errorCode: " + errorCode + ", size: " + data.length);
                }
            } else if (logLv >= Logger2.getLogLevel()) {
                Logger2.debug("RecognizerSession", "putAitalkAudioData | data: empty");
            }

        }
    }

    /**
     * Only non-empty audio reaches the cloud engine, and only when cloud is enabled and an engine
     * is set; the buffer length is passed along before the write.
     */
    public final void putMscAudio(byte[] data) {
        int logLv = 3;
        if (null != this.mMscEngine && this.isCloudEnabled()) {
            if (null != data && 0 != data.length) {
                this.mMscEngine.setVadTimeout(data.length);
                this.mMscEngine.writeAudio(data, data.length);
                if (logLv >= Logger2.getLogLevel()) {
                    Logger2.debug("RecognizerSession", "putMscAudioData | size: " + data.length);
                }
            } else if (logLv >= Logger2.getLogLevel()) {
                Logger2.debug("RecognizerSession", "putMscAudioData | data: empty");
            }

        }
    }

    /**
     * Guarded by its own lock because the list is read and cleared in flushPartialResults.
     */
    public final void putPartialResult(List<ViaAsrResult> children) {
        if (children != null && !children.isEmpty()) {
            synchronized(this.mPartialResults) {
                this.mPartialResults.addAll(children);
            }
        } else {
            Logger2.warn("RecognizerSession", "putPartialResult | result is empty");
        }
    }

    /**
     * With replace true, earlier final results are dropped, so a list of 2 results followed by a
     * list of 1 leaves only the 1.
     */
    public final void putFinalResults(List<ViaAsrResult> children, boolean replace) {
        if (children != null && children.size() != 0) {
            synchronized(this.mAitalkResults) {
                if (replace) {
                    this.mAitalkResults.clear();
                }

                this.mAitalkResults.addAll(children);
            }
        }
    }

    /**
     * Local outcomes are shown early only in local-option mode; a null result list is sent as an
     * empty list together with the error.
     */
    public final void notifyResults(List<ViaAsrResult> results, SpeechException2 error) {
        if (this.mNeedOptionLocalResult) {
            List<ViaAsrResult> children = new ArrayList<>();
            if (results != null) {
                children.addAll(results);
            }

            this.mListener.onPartialResult(children, error);
        }

    }

    /**
     * Each buffered result is delivered as its own single-item, non-final onResult call in arrival
     * order, and the buffer is then emptied so nothing is delivered twice.
     */
    public final void flushPartialResults() {
        synchronized(this.mPartialResults) {
            Iterator<ViaAsrResult> iterator = this.mPartialResults.iterator();

            while(iterator.hasNext()) {
                ViaAsrResult item = iterator.next();
                List<ViaAsrResult> results = new ArrayList<>();
                results.add(item);
                this.mListener.onResult(results, false);
            }

            this.mPartialResults.clear();
        }
    }
}
