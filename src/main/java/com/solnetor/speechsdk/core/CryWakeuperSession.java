/*
 * Runs one wakeup session on a handler thread: audio comes from a recorder, optionally passes
 * through a CAE engine, is verified by the icw engine, and results go to an AsrListener.
 * handleSessionMessage drives it by message code: 1 runs onInit (recorder and audio logger), 2
 * runs onStart (engine setup, retried while the icw engine is busy), 4 ends input, 10 carries
 * audio and 5 carries results. Raw audio tagged arg1 0 goes to CAE when it is enabled, and CAE
 * output comes back tagged arg1 1 for the icw engine. An empty audio array marks end of input and
 * leads to flushEngine, and exit tears everything down before telling the listener.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.solnetor.yd.speech.ViaAsrResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Fields are public and shared between caller-side methods (startListening, writeAudio,
 * endListening, the engine setters), which lock on this, and the message handlers, which do not
 * lock.
 */
public class CryWakeuperSession extends BaseRecognizerSession{

    private static final String TAG = "CryWakeuperSession";

    /**
     * Carries the analysed result list from buildResult to onResult inside message 5.
     */
    public class ResultHolder {
        public List<ViaAsrResult> results = null;

        public ResultHolder() {
        }
    }

    public ResultsAnalyser sessionHelper = null;
    public String resultPath = null;

    public SpeechEngine3 icwEngine = null;

    public AsrListener listener = null;
    /**
     * 1 by default; -1 means the caller pushes audio through writeAudio into an ExtRecorder.
     * updateTimeout may overwrite it from the audio_source parameter.
     */
    public int audioSource = 1;
    /**
     * Recorder input rate, read from ext_recorder_samplerate in updateTimeout; onStart hands it to
     * CAE and then resets it to 16000.
     */
    public int sampleRate = 16000;

    public AudioRecorder recorder = null;

    /**
     * Counts onStart attempts made while the icw engine is not idle; the 41st attempt throws
     * 21005.
     */
    public int retryCount = 0;

    // when false, the session ends after the first wakeup result
    public boolean keepAlive = false;

    /**
     * Read from is_use_cae in onStart; decides whether raw recorder audio goes to the CAE engine
     * before the icw engine.
     */
    public boolean useCae = false;
    public CaeEngine caeEngine;
    public String caeMaxPower;
    public boolean useSecretCodec = false;
    public boolean aecEnabled = false;
    /**
     * Set by onStart as soon as a start is attempted, so exit knows which engines to stop.
     */
    public boolean caeStarted = false;
    public boolean icwStarted = false;
    /**
     * Once true, onAudioIn drops non-empty audio instead of writing it to the icw engine, but an
     * empty chunk still flushes.
     */
    public volatile boolean audioEnded = false;
    /**
     * Every chunk that reaches the icw branch of onAudioIn is appended here; the verify callback
     * derives elapsed time from its size, and exit resets it.
     */
    public CircularBuffer audioBuffer = new CircularBuffer(4000, sampleRate);
    public boolean requestAudioFocus = false;

    public AudioLogger audioLogger = null;

    public RecorderCallback recorderCallback = new RecorderCallback() {
        @Override
        public void onData(byte[] data, int offset, int size, long timestamp) {
            if (!isFinished()) {
                // Copied so that the queued message owns its bytes, apart from the recorder's
                // buffer.
                byte[] audio = new byte[size];
                System.arraycopy(data, offset, audio, 0, size);
                enqueueRecordedAudio(CryWakeuperSession.this, obtainMessage(10, audio));
            }
        }

        @Override
        public void onStatus(int status) {
            if (!isFinished()) {
                // A positive status is posted as an error; zero or below means the recording
                // ended, which ends listening through event 4.
                if (status > 0) {
                    fireError(CryWakeuperSession.this, new SpeechException2(status));
                } else {
                    Logger2.info(TAG, "FileRecorder record end");
                    endListening();
                }
            }
        }
    };

    public StatusCallback verifyCallback = new StatusCallback() {
        @Override
        public void onStatus(ScoreHolder result) {
            // Elapsed audio in milliseconds: if getBytesPerMs returned 32, 64000 buffered bytes
            // would log as 2000.
            long totalMs = CryWakeuperSession.this.audioBuffer.getTotalSize() / CryWakeuperSession.this.audioBuffer.getBytesPerMs();
            Logger2.info(TAG, "onVerifyResult | totalMs = " + (CryWakeuperSession.this.isSecretCodec() ? ConvertUtils.toBytes(totalMs) : totalMs));
            // buildResult queues message 5, so the listener is called from onResult and not from
            // this callback.
            CryWakeuperSession.this.handleVerifyResult(result);
        }
    };

    public final CaeEngine.EngineListener caeCallback = new CaeEngine.EngineListener() {
        @Override
        public void onAudio(byte[] data, int offset) {
            if (!CryWakeuperSession.this.isFinished()) {
                byte[] audio;
                // offset is used as the valid byte count; the array is copied only when it is
                // longer than that count, otherwise it is passed on as is.
                if (offset != data.length) {
                    audio = new byte[offset];
                    System.arraycopy(data, 0, audio, 0, offset);
                } else {
                    audio = data;
                }
                // arg1 1 marks CAE output so onAudioIn sends it to the icw engine and not back
                // into CAE.
                enqueueCaeAudio(CryWakeuperSession.this, obtainMessage(10, 1, 0, audio));
            }
        }

        @Override
        public void onEndAudio() {
            // The empty array tagged as CAE output makes onAudioIn call flushEngine once CAE has
            // drained.
            enqueueCaeEnd(CryWakeuperSession.this, obtainMessage(10, 1, 0, new byte[0]));
        }
    };

    public CryWakeuperSession(Context context, ParamMap params, HandlerThread thread) {
        super(context, thread);
        setParams(params);
    }

    public void setCaeEngine(CaeEngine engine) {
        synchronized (this) {
            this.caeEngine = engine;
        }
    }

    public void setIcwEngine(SpeechEngine3 engine) {
        synchronized (this) {
            this.icwEngine = engine;
        }
    }

    /**
     * Nulling the recorder makes repeated calls no-ops, so onRecordEnd fires once per recorder
     * even though both onResult and exit call this.
     */
    public final void releaseRecorder() {
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
            listener.onRecordEnd();
        }
    }

    private boolean isSecretCodec() {
        return useSecretCodec;
    }

    /**
     * Queues event 4 only while the session is running, yet returns true in every case.
     */
    public boolean endListening() {
        synchronized (this) {
            Logger2.info(TAG, "endListening");
            if (!isFinished()) {
                sendEvent(4);
            }
            return true;
        }
    }

    @SneakyThrows
    public void onAudioIn(Message msg) {
        if (isFinished()) {
            Logger2.warn(TAG, "onAudioIn | isIdle: " + true);
            return;
        }

        byte[] data = (byte[]) msg.obj;
        // arg1 1 means the chunk already passed through CAE; recorder and end-of-input chunks
        // carry 0.
        boolean isCaeOutAudio = (1 == msg.arg1);

        Logger2.debug(TAG, "mIsUseCae:" + useCae + ",isCaeOutAudio:" + isCaeOutAudio);
        int errorCode;
        // With CAE on, raw audio never reaches the icw engine here: non-empty chunks are written
        // to CAE and an empty one calls endAudio, after which CAE's onEndAudio continues the end
        // path.
        if (useCae && !isCaeOutAudio) {
            if (data.length > 0) {
                this.caeEngine.writeAudio(data, data.length);
            } else {
                errorCode = this.caeEngine.endAudio();
                if (errorCode != 0) {
                    throw new SpeechException2(errorCode, "CaeEngine.endAudio errorCode = " + errorCode);
                }
            }
            return;
        }

        if (audioLogger != null) {
            audioLogger.writeWakeUpAudio(data, 0, data.length);
        }

        // Buffered before the audioEnded check, so bytes are counted even when they are not
        // written to the engine.
        audioBuffer.write(data, data.length);
        if (!this.audioEnded) {
            Logger2.debug(TAG, "audio.length:" + data.length);
            // A non-empty chunk is written and the method returns; an empty chunk writes nothing
            // and falls through to flushEngine, which is how end of input reaches the engine.
            errorCode = data.length > 0 ? this.icwEngine.writeAudio(data, data.length) : 0;
            if (errorCode != 0) {
                throw new SpeechException2(errorCode);
            }
            if (data.length > 0) {
                return;
            }
        } else if (data.length > 0) {
            return;
        }
        flushEngine();
    }

    /**
     * Only cae_max_power is acted on; any other key is ignored with 0, and without a CAE engine
     * the call returns 21003.
     */
    public int setParameter(String key, final String value) {
        if (!"cae_max_power".equals(key)) {
            return 0;
        } else if (this.caeEngine == null) {
            Logger2.error(TAG, "setParameter | mCaeEngine: null");
            return 21003;
        } else {
            // Applied later on the session thread, so the 0 returned here does not mean success; a
            // failure is only logged, and caeMaxPower is stored only when setParam succeeds.
            post(new Runnable() {
                @Override
                public void run() {
                    int errorCode = CryWakeuperSession.this.getCaeEngine().setParam("cae_max_power", value);
                    if (errorCode != 0) {
                        Logger2.error(TAG, "setParam | mCaeEngine.setParam fail, errorCode: " + errorCode + ", inKey: cae_max_power, value: " + value);
                    } else {
                        CryWakeuperSession.this.setCaeMaxPower(value);
                    }
                }
            });
            return 0;
        }
    }

    @Override
    public void handleSessionMessage(Message msg) throws IOException, SpeechException2 {
        super.handleSessionMessage(msg);
        switch (msg.what) {
            case 1:
                onInit();
                break;
            case 2:
                onStart();
                break;
            case 4:
                onEmptyAudio(msg);
                break;
            case 5:
                onResult(msg);
                break;
            case 10:
                onAudioIn(msg);
                break;
        }
    }

    public void startListening(AsrListener listener) {
        synchronized (this) {
            Logger2.info(TAG, "startListening");
            this.listener = listener;
            startSession();
        }
    }

    /**
     * Only valid for external recording (audioSource -1), else 20012; with no recorder the audio
     * is dropped and 0 returned.
     */
    public int writeAudio(byte[] buffer, int offset, int length) {
        synchronized (this) {
            if (-1 != this.audioSource) {
                Logger2.warn(TAG, "writeAudio | not ext recording");
                return 20012;
            } else if (this.recorder == null) {
                Logger2.warn(TAG, "writeAudio | mRecorder is null");
                return 0;
            } else {
                try {
                    this.recorder.deliverData(buffer, offset, length);
                } catch (SpeechException2 e) {
                    Logger2.error(TAG, "", e);
                    // A delivery failure goes through onStatus, which posts it as a session error
                    // when the code is positive.
                    recorderCallback.onStatus(e.getErrorCode());
                }
                return 0;
            }
        }
    }

    public void onEmptyAudio(Message msg) {
        // End of input becomes an empty audio chunk, the same signal a finished recorder or CAE
        // produces.
        onAudioIn(obtainMessage(10, new byte[0]));
    }

    @SneakyThrows
    public void onStart() {
        Logger2.info(TAG, "onStart");
        int errorCode = 0;
        // The icw engine must report is_idle as "true" before a new verification can start.
        if (!String.valueOf(true).equals(this.icwEngine.getParam("is_idle"))) {
            errorCode = 21005;
        }
        if (errorCode != 0) {
            this.retryCount++;
            // Each busy attempt sleeps 15 ms and re-posts event 2 at max priority; at retryCount
            // 41 the session fails with 21005, so waiting lasts about 40 attempts.
            if (40 < this.retryCount || 21005 != errorCode) {
                throw new SpeechException2(errorCode);
            } else if (!isFinished()) {
                Thread.sleep(15);
                sendEventWithPriority(2, MsgPriority.max, false, 0);
            }
        } else if (!isFinished()) {
            this.requestAudioFocus = getParams().getBoolean("request_audio_focus", true);
            // One-shot options are removed after they are read so they are not passed on to the
            // engine parameters used in verifyStart.
            getParams().remove("request_audio_focus");
            int durationHint = getParams().getInt("focus_duration_hint", 2);
            getParams().remove("focus_duration_hint");
            AudioFocusUtil.requestFocus(context, this.requestAudioFocus, null, durationHint);
            this.useCae = getParams().getBoolean("is_use_cae", this.useCae);
            Logger2.debug(TAG, "mIsUseCae:" + this.useCae);
            int errCode;
            boolean isDefIgnore;
            // CAE setup runs listener, init, input rate, AEC, max power, start; any nonzero code
            // aborts the session with that code.
            if (useCae) {
                if (this.caeEngine == null) {
                    throw new SpeechException2(21003, "CaeEngine = null");
                }
                this.caeEngine.setListener(this.caeCallback);
                errCode = this.caeEngine.init(this.context, getParams());
                if (errCode != 0) {
                    throw new SpeechException2(errCode, "CaeEngine create fail");
                } else {
                    getParams().remove("cae_scene");
                    //设置接收录音原始采样率
                    errCode = this.caeEngine.setParam("ext_recorder_samplerate", this.sampleRate + "");
                    if (errCode != 0) {
                        throw new SpeechException2(errCode, "CaeEngine set sample_rate failed");
                    }
                    Logger2.info(TAG, "cae sample_rate: " + this.sampleRate + " -> " + 16000);
                    //cae输出固定为16K
                    this.sampleRate = 16000;

                    // True only when the caller set is_aec_enable; a 20012 from CAE is tolerated
                    // just when the value was a default. For example, with the key absent and
                    // 20012 returned, a warning is logged and setup continues.
                    isDefIgnore = getParams().contains("is_aec_enable");
                    boolean isAecEnable = getParams().getBoolean("is_aec_enable", this.aecEnabled);
                    getParams().remove("is_aec_enable");
                    errCode = this.caeEngine.setParam("is_aec_enable", isAecEnable + "");
                    if (errCode != 0) {
                        if (isDefIgnore || 20012 != errCode) {
                            throw new SpeechException2(errCode, "CaeEngine setParam fail");
                        }
                        Logger2.warn(TAG, "CaeEngine setParam fail, default ignore");
                    }

                    this.aecEnabled = isAecEnable;
                    if (getParams().contains("cae_max_power")) {
                        String caeMaxPower = getParams().remove("cae_max_power");
                        errCode = this.caeEngine.setParam("cae_max_power", caeMaxPower);
                        if (errCode != 0) {
                            throw new SpeechException2(errCode, "CaeEngine setParam fail");
                        }
                    }

                    errCode = this.caeEngine.start();
                    // Set before the error check so that exit still calls stop after a failed
                    // start.
                    this.caeStarted = true;
                    if (errCode != 0) {
                        throw new SpeechException2(errCode, "CaeEngine start fail");
                    }
                }
            }
            isDefIgnore = useSecretCodec;
            // The secret-codec flag from the field is passed on to the icw engine's parameters.
            getParams().put("is_use_secret_codec", isDefIgnore + "");
            // Read and removed here, so keep_alive controls only whether results end the session.
            keepAlive = getParams().getBoolean("keep_alive", keepAlive);
            getParams().remove("keep_alive");
            this.icwEngine.setListener(this.verifyCallback);
            errCode = this.icwEngine.verifyStart(getParams());
            // Set before the error check so that exit still calls verifyStop after a failed start.
            this.icwStarted = true;
            if (errCode != 0) {
                throw new SpeechException2(errCode, "IcwEngine start fail");
            } else {
                sendEventWithPriority(3, MsgPriority.max, false, 0);
            }
        }
    }

    @SneakyThrows
    public void onInit() {
        Logger2.info(TAG, "onInit");
        if (isFinished()) {
            Logger2.warn(TAG, "isIdle: " + true);
            return;
        } else if (this.icwEngine == null) {
            throw new SpeechException2(21003);
        } else {
            this.sessionHelper = ResultsAnalyser.createInstance();
            // With audioSource -1 the ExtRecorder was already created in startSession; otherwise a
            // non-empty source_pcm_path selects a FileRecorder (read rate default 40), and a
            // PcmRecorder is used in every other case.
            if (-1 == audioSource) {
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "ExtRecorder already started.");
                }
            } else {
                String pcmPath = getParams().getValue("source_pcm_path");
                if (TextUtils.isEmpty(pcmPath)) {
                    this.recorder = new PcmRecorder(sampleRate, audioSource);
                } else {
                    int readRate = getParams().getInt("record_read_rate", 40);
                    this.recorder = new FileRecorder(sampleRate, readRate, pcmPath);
                }

                this.recorder.setRecordListener(recorderCallback);
                this.recorder.startRecording();
            }

            this.listener.onRecordStart();

            audioLogger = new AudioLogger();

            // is_log_audio is applied only when present; otherwise the logger's own default stays.
            if (getParams().contains("is_log_audio")) {
                boolean isLogAudio = getParams().getBoolean("is_log_audio", false);
                audioLogger.setEnabled(isLogAudio);
            }

            String path = getParams().getValue("audio_log_path");
            if (!TextUtils.isEmpty(path)) {
                audioLogger.setFilePath(path);
            } else {
                audioLogger.setSubDir("ivw");
            }

            audioLogger.setPostEnabled(false);

            int maxCount = getParams().getInt("audio_log_max_count", 10);
            getParams().remove("audio_log_max_count");

            audioLogger.setLogMaxCount(maxCount);
            audioLogger.open();

            // Init is done, so start follows at max priority.
            sendEventWithPriority(2, MsgPriority.max, false, 0);
        }
    }

    public void onResult(Message msg) {
        Logger2.info(TAG, "onResult");
        boolean isCaeOut = 1 == msg.arg1;
        ResultHolder holder = (ResultHolder) msg.obj;
        // buildResult always sets arg2 to 0, so its results are always delivered.
        if (msg.arg2 == 0) {
            if (isCaeOut) {
                releaseRecorder();
            }
            this.listener.onResults(holder.results, isCaeOut);
            // With keep-alive, recording is announced again because the session continues after
            // this result.
            if (!isCaeOut) {
                this.listener.onRecordStart();
            }
        }
        if (isCaeOut) {
            // A final result ends the session and drops any queued audio or events.
            postError(null);
            clearAllMessages();
        }
    }

    @Override
    public void stop(boolean cancel) {
        super.stop(cancel);
    }

    @Override
    public void exit(SpeechException2 exception) {
        // Teardown order: recorder, audio logger, buffer, CAE, audio focus, icw engine, base exit,
        // then listener; onEnd is always the last callback.
        Logger2.info(TAG, "onEnd");
        releaseRecorder();

        if (audioLogger != null) {
            audioLogger.close();
            audioLogger = null;
        }
        audioBuffer.reset();
        if (this.caeStarted && this.caeEngine != null) {
            this.caeEngine.stop();
        }

        AudioFocusUtil.abandonFocus(this.context, this.requestAudioFocus, null);

        if (this.icwStarted) {
            this.icwEngine.verifyStop();
        }

        super.exit(exception);

        if (this.cancelled && 3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "user cancel");
        }

        if (exception != null) {
            // An error reaches the listener through onResult before onEnd.
            this.listener.onResult(exception);
        }

        this.listener.onEnd();
    }

    @Override
    public void updateTimeout() {
        super.updateTimeout();
        // Session inputs read from parameters each time timeouts are updated; missing keys keep
        // the current values.
        this.audioSource = getParams().getInt("audio_source", this.audioSource);
        this.sampleRate = getParams().getInt("ext_recorder_samplerate", this.sampleRate);
        if (3 >= Logger2.getLogLevel()) {
            String printT  = getParams().toString();
            printT = LogUtils2.maskKeys(printT);
            // Keys are always masked; device ids are masked unless sensitive logging is enabled.
            printT = LogUtils2.isSensitiveLogEnable() ? printT : LogUtils2.maskDeviceIds(printT);
            Logger2.debug(TAG, "params: " + printT);
        }
    }

    @Override
    public void startSession() {
        // External recording needs its recorder before the base session starts so that writeAudio
        // has somewhere to deliver.
        if (-1 == audioSource) {
            try {
                recorder = new ExtRecorder(sampleRate);
                recorder.setRecordListener(recorderCallback);
                recorder.startRecording();
                Logger2.info(TAG, "ExtRecorder startRecording OK ");
            } catch (SpeechException2 exception) {
                Logger2.error(TAG, "", exception);
                // A recorder failure is posted as an error, but the base session is still started.
                postError(exception);
            }
        }
        // Removed so audio_source is not forwarded with the engine parameters.
        getParams().remove("audio_source");
        super.startSession();
    }

    public final int buildResult(ScoreHolder result) {
        ScoreHolder.ScoreInfo res = result.result;
        if (this.resultPath == null) {
            // The result format comes from rst, default "xml", and is cached after the first
            // result.
            this.resultPath = getParams().getString("rst", "xml");
        }

        List<ViaAsrResult> results = new ArrayList<>();
        this.sessionHelper.analyseVerifyResults(this.resultPath, results, result);
        ResultHolder holder = new ResultHolder();
        holder.results = results;
        // arg1 is 1 when keepAlive is false, which onResult treats as the final result; max
        // priority is used unless another result message is already queued.
        dispatchMessage(obtainMessage(5, !keepAlive ? 1 : 0, 0, holder), hasMessages(5) ? MsgPriority.normal : MsgPriority.max, false, 0);
        return 0;
    }

    /**
     * Called once input has ended; flushes pending audio through verification and then ends the
     * session like onResult does.
     */
    public final void flushEngine() throws SpeechException2 {
        Logger2.info(TAG, "flushEngine");
        if (!isFinished()) {
            int errorCode = this.icwEngine.verifyFlush();
            if (errorCode != 0) {
                throw new SpeechException2(errorCode);
            } else {
                postError(null);
                // A queued result message is kept so it is still delivered after the flush.
                if (!hasMessages(5)) {
                    clearAllMessages();
                }
            }
        }
    }

    private CaeEngine getCaeEngine() {
        return this.caeEngine;
    }

    private void enqueueCaeAudio(CryWakeuperSession session, Message msg) {
        session.postMessage(msg);
    }

    private void enqueueCaeEnd(CryWakeuperSession session, Message msg) {
        session.postMessage(msg);
    }

    private int handleVerifyResult(ScoreHolder result) {
        return buildResult(result);
    }

    private void enqueueRecordedAudio(CryWakeuperSession session, Message msg) {
        session.postMessage(msg);
    }

    private void setCaeMaxPower(String value) {
        this.caeMaxPower = value;
    }

    private void fireError(CryWakeuperSession session, SpeechException2 exception) {
        session.postError(exception);
    }
}
