/*
 * Runs one wake-word session whose work happens in message handlers: message 1 (handleInit) picks
 * an enroll or verify adapter for the wake engine and starts a recorder, then message 2
 * (handleStart) configures the CAE, VAD and upload helpers and starts the engine. Recorder and CAE
 * audio arrive as message 10 and go into a circular buffer, then through VAD to the engine. Engine
 * results come back through engineListener as message 5, which handleResult reports, answers by
 * starting another enroll round, or in wake_recog mode answers by starting a SpeechRecognizer that
 * is fed buffered audio by repeated message 4. The mode strings, mEngineType bits and the enroll
 * counters are shared by all these paths, and exit tears everything down before reporting onEnd.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.solnetor.base.speech.factory.SpeechFactory;
import com.solnetor.speechsdk.pro.MscNative;
import com.solnetor.yd.speech.ViaAsrResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import lombok.SneakyThrows;

/**
 * All state is kept in public fields. The recorder, CAE and engine callbacks mostly turn their
 * input into messages, so the handle* methods that read and change this state run one at a time on
 * the session's message queue.
 */
public class WakeuperSession extends BaseRecognizerSession {
    /**
     * Defaults for vpr_enroll_min_time and vpr_enroll_max_time; handleInit passes them to the
     * engine as strings when mVprMode is "enroll" and the params do not override them.
     */
    public int mEnrollMinTime;
    public int mEnrollMaxTime;

    /**
     * Created in handleInit; engineListener and buildVerifyResult call it, so it must exist before
     * the engine delivers any result.
     */
    public ResultsAnalyser mRecognizerBuilder;
    /**
     * Changed by setParam("is_ivw_second_verify"). In plain wake or verify mode, true keeps the
     * result's own isLast and does not restart recording; false forces isLast to false and calls
     * onRecordStart so the session goes on.
     */
    public boolean mSecondVerify;

    /**
     * Lets enroll and verify share one code path. handleInit maps start, write and status to
     * enroll/read/enrollStop or to verifyStart/write/verifyStop, and exit calls getStatus without
     * using its return value.
     */
    public interface WakeEngine {
        int getStatus();

        int startWithParams(ParamMap paramMap);

        int writeEngineAudio(byte[] audio, int audioLen);
    }

    /**
     * Passed to the follow-up SpeechRecognizer in wake_recog mode. Its results go back into the
     * session queue so they are handled in order with everything else.
     */
    public class InRecognizerListener implements RecognizeCallback {
        public InRecognizerListener() {
        }

        @Override
        public void onResult(List<ViaAsrResult> results, boolean isLast) {
            Logger2.info("WakeuperSession", "InRecognizerListener onResult");
            RecognizeResult result = new RecognizeResult();
            result.results = results;
            // arg1 carries isLast and arg2 = 1 marks this as a recognizer result, which
            // handleResult passes to eventCallback without the enroll or wake logic.
            Message msg = obtainMessage(5, isLast ? 1 : 0, 1, result);
            postResult(msg);
        }

        @Override
        public void onPartialResult(List<ViaAsrResult> list, SpeechException2 exception) {
            Logger2.info("WakeuperSession", "InRecognizerListener onLocalOptionResult");
        }

        @Override
        public void onFinalResult(List<ViaAsrResult> list, SpeechException2 exception) {
        }

        @Override
        public void onResponse(String contents, SpeechException2 exception, int status) {
        }

        @Override
        public void onVolume(int volume) {
            // Volume is dropped once the session has finished, so listeners get no events after
            // onEnd.
            if (!WakeuperSession.this.isFinished()) {
                WakeuperSession.this.eventCallback.onVolume(volume);
            }
        }

        @Override
        public void onError(SpeechException2 exception) {
            Logger2.error("WakeuperSession", "InRecognizerListener onError | " + exception.getErrorCode());
            postError(exception);
        }

        @Override
        public void onSpeechStart() {
        }

        @Override
        public void onSpeechEnd() {
        }

        @Override
        public void onRecordStart() {
            Logger2.info("WakeuperSession", "InRecognizerListener onRecordStart");
            // handleRecordCommand writes queued audio to the recognizer only while this flag is
            // true, so nothing is sent before the recognizer reports that recording has started.
            WakeuperSession.this.mRecognizerRecording = true;
        }

        @Override
        public void onRecordEnd() {
            Logger2.info("WakeuperSession", "InRecognizerListener onRecordEnd");
            WakeuperSession.this.mRecognizerRecording = false;
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onEvent(int eventType, int parseSn, int beginTime, Bundle params) {
            // Recognizer events are forwarded unchanged to the session listener.
            WakeuperSession.this.eventCallback.onEvent(eventType, parseSn, beginTime, params);
        }
    }

    /**
     * Audio window and text for one optm upload. They come from the bundle built by mOptmHelper in
     * engineListener.onResult. delayMs is used as the dispatch delay of message 11, and accepted
     * tells handleWakeText whether to end the session after the upload.
     */
    public class OptmResult {
        public long delayMs = 0;
        public long beginMs = 0;
        public long endMs = 0;
        public String wakeText = null;
        public boolean accepted = true;

        public OptmResult() {
        }
    }

    /**
     * Payload of message 5. accepted false, set when prosody is disabled, makes a wake_recog
     * result final instead of starting the recognizer; the three audio arrays go into the result
     * bundle.
     */
    public class RecognizeResult {
        public List<ViaAsrResult> results = null;
        public boolean accepted = true;
        public OptmResult optmResult = null;
        public byte[] ivwAudio = null;
        public byte[] rawAudio = null;
        public byte[] caeAudio = null;

        public RecognizeResult() {
        }
    }

    /**
     * Set through setCaeEngine; handleStart throws 21003 if is_use_cae is true and this is still
     * null.
     */
    public CaeEngine mCaeEngine;

    /**
     * Average-volume threshold for enroll audio. It starts from DefaultParams.PORT_NUMBER and
     * handleStart replaces it with enroll_vol_cm when that param is given.
     */
    public float enrollVolCm;
    /**
     * Changed by setParam("is_check_enroll_vol"); when true, handleInit attaches a VolumeHelper to
     * the engine as enrollAudioCollector.
     */
    public boolean checkEnrollVolume;
    public VolumeHelper enrollAudioCollector;
    /**
     * Variance values, one for each CAE enroll chunk not flagged by checkSwath. Only the CAE
     * enroll branch of handleAudioIn adds to it; averages of it choose error 100604, and each new
     * enroll round clears it.
     */
    public ArrayList<Integer> enrollVolumes;
    /**
     * Pending enroll error. flushEngine passes it to mIvwEngine.setLevel and then resets it to 0.
     * While it is non-zero, the swath and response-timeout flushes are skipped.
     */
    public int enrollErrorCode;
    public boolean enrollDetected;
    /**
     * Byte count of the raw enroll audio at the last swath flush; -1 means no swath flush has
     * happened yet, so the first detection flushes at once.
     */
    public long enrollStartBytes;
    public long enrollAudioBytes;
    /**
     * Minimum number of raw enroll bytes between two swath flushes. handleStart sets it to
     * key_swath_interval * 32 * 4, so the default 1000 gives 128000, the same as the constructor
     * value.
     */
    public int swathSize;

    /**
     * Incremented by each onBegin and onEnd and passed to analyseWakeResults with each enroll
     * result.
     */
    public int mEnrollCount;
    /**
     * Receives recorder audio and end-of-recording status. Audio chunks are only queued here; the
     * work happens in handleAudioIn.
     */
    public RecorderCallback mRecordListener = new RecorderCallback() {
        @Override
        public void onData(byte[] data, int dataOffset, int dataLen, long timeStamp) {
            if (!WakeuperSession.this.isFinished()) {
                byte[] longData = new byte[dataLen];
                // Copies just the dataOffset..dataOffset+dataLen slice into an array of its own,
                // so the queued message does not share the caller's buffer.
                System.arraycopy(data, dataOffset, longData, 0, longData.length);
                // Message 10 with arg1 0 marks raw recorder audio, which handleAudioIn sends to
                // the CAE first when CAE is in use.
                WakeuperSession.this.postMessage(WakeuperSession.this.obtainMessage(10, longData));
            }
        }

        @Override
        public void onStatus(int errorCode) {
            if (!WakeuperSession.this.isFinished()) {
                // A positive status is an error; zero or a negative value is treated as the end of
                // recording.
                if (errorCode > 0) {
                    WakeuperSession.this.postError(new SpeechException2(errorCode));
                    return;
                }
                Logger2.info("WakeuperSession", "FileRecorder record end");
                if ("enroll".equals(WakeuperSession.this.mWakeMode) || "enroll".equals(WakeuperSession.this.mVprMode)) {
                    // mEnrollEnded is set on the looper, so a later message 5 for a non-final
                    // enroll result sees it and finishes the enrollment instead of starting
                    // another round.
                    WakeuperSession.this.runOnLooper(new Runnable() {
                        @Override
                        public void run() {
                            WakeuperSession.this.mEnrollEnded = true;
                        }
                    });
                }
                // Sends event 4 to handleRecordCommand, which pushes an empty frame through
                // handleAudioIn to flush the engine.
                WakeuperSession.this.endListening();
            }
        }
    };

    // Receives enroll and verify results from the wake engine
    public ResultListener3 engineListener = new ResultListener3() {
        // Final enroll result: message 5 with arg1 1 (last) and arg2 0 (engine origin).
        @Override
        public void onEnd(ParamConfig enrollResult) {
            mEnrollCount++;
            loadResourcePath();
            ArrayList<ViaAsrResult> results = new ArrayList<>();
            mRecognizerBuilder.analyseWakeResults(mResourcePath, results, mEngineType, true, mEnrollCount, 0, enrollResult);
            RecognizeResult result = new RecognizeResult();
            result.results = results;
            Message msg = WakeuperSession.this.obtainMessage(5, 1, 0, result);
            postResult(msg);
        }

        @Override
        public void onBegin(ParamConfig enrollResult) {
            mEnrollCount++;
            loadResourcePath();
            ArrayList<ViaAsrResult> results = new ArrayList<>();
            mRecognizerBuilder.analyseWakeResults(mResourcePath, results, mEngineType, true, mEnrollCount, 0, enrollResult);
            RecognizeResult result = new RecognizeResult();
            result.results = results;
            Message msg = WakeuperSession.this.obtainMessage(5, 0, 0, result);
            postResult(msg);
        }

        @Override
        public void onResult(VoiceConfig voiceConfig) {
            // When only voiceModel is present, its id is sent as an lpc_wake_score event (10801)
            // before the verify result is built.
            if (voiceConfig.fallbackModel == null && voiceConfig.voiceModel != null) {
                Bundle bundle = new Bundle();
                bundle.putString("lpc_wake_score", "" + voiceConfig.voiceModel.id);
                WakeuperSession.this.eventCallback.onEvent(10801, 0, 0, bundle);
                Logger2.info("WakeuperSession", "LPC Wakeup score = " + voiceConfig.voiceModel.id + " -- lpcWakeAudio size = " + voiceConfig.voiceModel.lpcAudio.length);
            }
            // Buffered audio length in ms. For example, if getTotalSize returns 64000 and
            // getBytesPerMs returns 32, totalMs is 2000.
            long totalMs = mAudioBuffer.getTotalSize() / mAudioBuffer.getBytesPerMs();
            // With the secret codec the value is converted by ConvertUtils.toSamples, the same
            // conversion feedWakeAudio applies to its start position.
            if (mUseSecretCodec) {
                totalMs = ConvertUtils.toSamples(totalMs);
            }
            Logger2.info("WakeuperSession", "onVerifyResult | totalMs = " + totalMs);
            OptmResult optmResult = null;
            boolean canWake;
            // The upload helper is consulted only when an uploader exists and the engine gave a
            // fallbackModel; in every other case canWake stays true and no OptmResult is made.
            if (mOptmUploader != null && voiceConfig.fallbackModel != null) {
                Bundle bundle = mOptmHelper.buildWakeBundle(voiceConfig.fallbackModel.id, voiceConfig.fallbackModel.type,
                        voiceConfig.fallbackModel.offset, voiceConfig.fallbackModel.length, mIvwWordTexts, totalMs);
                // An OptmResult is made only when the bundle sets is_optm; missing timing keys
                // keep the zero defaults, and can_wake defaults to true.
                if (bundle.getBoolean("is_optm", false)) {
                    optmResult = new OptmResult();
                    optmResult.delayMs = bundle.getLong("delay", optmResult.delayMs);
                    optmResult.beginMs = bundle.getLong("optm_begin_ms", optmResult.beginMs);
                    optmResult.endMs = bundle.getLong("optm_end_ms", optmResult.endMs);
                    optmResult.wakeText = bundle.getString("wake_text", optmResult.wakeText);
                    canWake = bundle.getBoolean("can_wake", true);
                } else {
                    canWake = true;
                }
            } else {
                canWake = true;
            }
            if (canWake) {
                buildVerifyResult(voiceConfig, optmResult);
            } else if (optmResult != null) {
                optmResult.accepted = false;
                Message msg = WakeuperSession.this.obtainMessage(11, optmResult);
                dispatchMessage(msg, MsgPriority.normal, false, (int) optmResult.delayMs);
            }
        }

        @Override
        public void onError(ParamConfig enrollResult) {
            // The engine puts the error code in the mode field of the enroll result.
            int errorCode = enrollResult.mode;
            // Example: volumes 10, 20 and 30 average to 20 with integer division; with enrollVolCm
            // at 50 the code becomes 100604. The check needs at least one volume, so an empty list
            // never divides by zero.
            if (100601 == errorCode && enrollVolumes.size() > 0) {
                int totalVolume = 0;
                for (Integer volume : enrollVolumes) {
                    totalVolume += volume.intValue();
                }
                int averageVolume = totalVolume / enrollVolumes.size();
                Logger2.info("WakeuperSession", String.format("onEnrollFail | averageVolume : %d volCm: %f", Integer.valueOf(averageVolume), Float.valueOf(enrollVolCm)));
                if (averageVolume < enrollVolCm) {
                    errorCode = 100604;
                }
            }
            // 100607 is reported as 100601; every other code is passed on unchanged.
            int reportCode = 100607 == errorCode ? 100601 : errorCode;
            loadResourcePath();
            ArrayList<ViaAsrResult> results = new ArrayList<>();
            mRecognizerBuilder.analyseWakeResults(mResourcePath, results, mEngineType, false, mEnrollCount, reportCode, enrollResult);
            RecognizeResult result = new RecognizeResult();
            result.results = results;
            // Posted with arg1 0, so handleResult treats a failed round like an intermediate
            // result and starts a new round unless recording has ended.
            Message msg = WakeuperSession.this.obtainMessage(5, 0, 0, result);
            postResult(msg);
        }
    };

    /**
     * Set when the recorder reports the end of recording during enrollment; handleResult then
     * turns the next non-final enroll result into the last one.
     */
    public boolean mEnrollEnded;
    /**
     * Bit mask: 256 means wake mode and 512 means VAD mode (see isWakeMode and isVadMode);
     * updateTimeout reads it from engine_type.
     */
    public int mEngineType;
    /**
     * Compared with "enroll" and "wake_recog" throughout; any other value, such as the default
     * "wake", follows the plain verify path.
     */
    public String mWakeMode;
    public String mVprMode;
    /**
     * "one_shot" or any other value; only feedWakeAudio uses it, to choose how far back the audio
     * passed to the recognizer begins.
     */
    public String mWakeRecogMode;
    /**
     * Set on first use by loadResourcePath from the "rst" param, with "xml" as the default.
     */
    public String mResourcePath;
    public String mTdResourcePath;
    public SpeechEngine4 mIvwEngine;
    public WakeEngine mWakeEngine;
    public String[] mIvwWordTexts;
    public ParamMap mEngineParams;
    public SpeechListener2 eventCallback;
    public int mAudioSource;
    public int mSampleRate;
    public AudioRecorder mRecorder;
    public final CaeEngine.EngineListener caeListener;
    public boolean mKeepAlive;
    public boolean mUseCae;
    public boolean mUseSecretCodec;
    public boolean mAecEnable;
    public boolean mAgcEnable;
    public String mcaeMaxPower;
    public boolean mCaeStarted;
    public boolean mVadStarted;
    public boolean mIvwStarted;
    public VadEngine mVadEngine;
    public VadData mVadData;
    /**
     * True from the moment the wake_recog recognizer starts; from then on handleAudioIn queues
     * audio instead of feeding the wake engine, and flushEngine pauses the recognizer instead of
     * flushing the engine.
     */
    public volatile boolean mRecognizerActive;
    public volatile boolean mRecognizerRecording;
    /**
     * Holds recent audio so feedWakeAudio and handleWakeText can read ms ranges back after a wake.
     */
    public CircularBuffer mAudioBuffer;
    /**
     * Audio frames waiting for the recognizer; feedWakeAudio and handleAudioIn add to it and
     * handleRecordCommand removes from it.
     */
    public ConcurrentLinkedQueue<byte[]> mPendingAudio;
    public SpeechRecognizer mSpeechRecognizer;
    public InRecognizerListener mRecognizerListener;
    public boolean mRequestAudioFocus;
    public int mStartRetryCount;
    public AudioLogger mAudioLogger;
    public MscNative mOptmUploader;
    public MscNative.Strategy mOptmHelper;
    public AitalkEngine mAitalkEngine;
    /**
     * Set by handleRecordCommand when an end was asked for, so the enroll branch of flushEngine
     * calls onEnd once and clears it.
     */
    public Boolean mEndExpected;

    /**
     * Fields get their defaults before setParams(params) runs at the end, so the params are
     * applied on top of fully initialised state.
     */
    public WakeuperSession(Context pContext, ParamMap params, HandlerThread thread) {
        super(pContext, thread);
        mEnrollMinTime = 600;
        mEnrollMaxTime = 2000;
        mRecognizerBuilder = null;
        mSecondVerify = true;

        checkEnrollVolume = true;

        enrollVolCm = (float) DefaultParams.PORT_NUMBER.intValue();
        enrollVolumes = new ArrayList<>();
        enrollDetected = false;
        enrollAudioBytes = 0;
        enrollStartBytes = -1;
        enrollErrorCode = 0;

        swathSize = 128000;
        mEnrollCount = 0;
        mEngineType = 256;
        mWakeMode = "wake";
        mVprMode = "verify";
        mWakeRecogMode = "zero_shot";
        mResourcePath = null;
        mIvwEngine = null;
        mWakeEngine = null;
        mIvwWordTexts = null;
        mEngineParams = null;
        eventCallback = null;
        mAudioSource = 1;
        mSampleRate = 16000;
        mRecorder = null;

        mUseCae = false;
        mUseSecretCodec = false;
        mAecEnable = false;
        mAgcEnable = true;
        mcaeMaxPower = null;
        mCaeStarted = false;
        mVadStarted = false;
        mIvwStarted = false;

        mVadEngine = null;
        mVadData = null;
        mRecognizerActive = false;
        mRecognizerRecording = false;
        // Created with mSampleRate as it stands at this point, 16000, and a capacity argument of
        // 4000.
        mAudioBuffer = new CircularBuffer(4000, mSampleRate);
        mPendingAudio = new ConcurrentLinkedQueue<>();
        mSpeechRecognizer = null;
        mRecognizerListener = null;

        mRequestAudioFocus = false;
        mEnrollEnded = false;
        mStartRetryCount = 0;

        mAudioLogger = null;
        mOptmUploader = null;
        mOptmHelper = null;
        mAitalkEngine = null;
        mEndExpected = Boolean.valueOf(false);
        // CAE output is posted as message 10 with arg1 1, so handleAudioIn treats it as processed
        // audio and does not send it back into the CAE.
        caeListener = new CaeEngine.EngineListener() {
            @Override
            public void onEndAudio() {
                // An empty frame marks the end of CAE output; on the path below the CAE branch of
                // handleAudioIn it reaches flushEngine.
                WakeuperSession.this.postMessage(WakeuperSession.this.obtainMessage(10, 1, 0, new byte[0]));
            }

            @Override
            public void onAudio(byte[] audio, int audioLen) {
                if (!WakeuperSession.this.isFinished()) {
                    // Copies only audioLen bytes when the array is longer, so the message holds
                    // exactly the valid samples.
                    if (audioLen != audio.length) {
                        byte[] temp = new byte[audioLen];
                        System.arraycopy(audio, 0, temp, 0, temp.length);
                        audio = temp;
                    }
                    WakeuperSession.this.postMessage(WakeuperSession.this.obtainMessage(10, 1, 0, audio));
                }
            }
        };
        setParams(params);
    }

    /**
     * Resolves the resource path only once; later calls keep the first value even if the "rst"
     * param changes.
     */
    public final void loadResourcePath() {
        if (mResourcePath == null) {
            mResourcePath = getParams().getString("rst", "xml");
        }
    }

    /**
     * Sends event 4 only while the session is running and always returns true; synchronized so it
     * cannot interleave with startListening or writeAudio.
     */
    public boolean endListening() {
        synchronized (this) {
            Logger2.info("WakeuperSession", "endListening");
            if (!isFinished()) {
                sendEvent(4);
            }
        }
        return true;
    }

    /**
     * Ends the current engine pass in one of three ways: wake_recog pauses the recognizer or
     * flushes verify, enroll commits the pending error code through setLevel, and every other mode
     * flushes verify.
     */
    public final void flushEngine() throws SpeechException2 {
        Logger2.info("WakeuperSession", "flushEngine");
        if ("wake_recog".equals(mWakeMode)) {
            if (mRecognizerActive) {
                // While the recognizer is active the wake engine is not flushed; only the
                // recognizer's recording is paused.
                mSpeechRecognizer.setRecordingPaused();
            } else if (!isFinished()) {
                int errorCode = mIvwEngine.verifyFlush();
                if (errorCode != 0) {
                    throw new SpeechException2(errorCode);
                }
                // After a successful flush, queued messages are dropped only if no message 5 is
                // waiting, so a result already posted is still handled.
                postError(null);
                if (!hasMessages(5)) {
                    clearAllMessages();
                }
            }
        } else if ("enroll".equals(mWakeMode) || "enroll".equals(mVprMode)) {
            if (!isFinished()) {
                // The pending error code (0 if none) goes to the engine and is reset at once, so
                // the next enroll round starts with no code.
                int errorCode = mIvwEngine.setLevel(enrollErrorCode);
                enrollErrorCode = 0;
                if (errorCode != 0) {
                    throw new SpeechException2(errorCode);
                }
                // onEnd fires only if handleRecordCommand asked for an end; the flag is cleared
                // first so the callback runs once.
                if (!(isFinished() || !mEndExpected.booleanValue())) {
                    mEndExpected = Boolean.valueOf(false);
                    eventCallback.onEnd();
                }
            }
        } else if (!isFinished()) {
            int errorCode = mIvwEngine.verifyFlush();
            if (errorCode != 0) {
                throw new SpeechException2(errorCode);
            }
            postError(null);
            if (!hasMessages(5)) {
                clearAllMessages();
            }
        }
    }

    // Queues the buffered wake audio in frames for the follow-up recognizer
    public final void feedWakeAudio(long beginMs, long endMs) {
        boolean clampToZero = false;
        long default_delay = 150;
        long default_backward = 250;
        long wakeBeginMs;
        ParamMap params = getParams();
        // Except in one_shot mode the window starts ons_bos ms (default 250) before beginMs.
        // Example: begin 1000, end 1800 gives 750. A wake longer than 2000 ms instead starts at
        // endMs - 2000: begin 500, end 3000 gives 1000.
        if (!"one_shot".equals(mWakeRecogMode)) {
            long begin;
            if (2000 < endMs - beginMs) {
                begin = endMs - 2000;
            } else {
                if (params.contains("ons_bos")) {
                    default_backward = (long) params.getInt("ons_bos", 250);
                }
                begin = beginMs - default_backward;
            }
            // A negative start is clamped to 0. Example: begin 100 with the default 250 gives
            // -150, which becomes 0.
            if (0 > begin) {
                clampToZero = true;
            }
            wakeBeginMs = clampToZero ? 0 : begin;
        } else {
            // In one_shot mode the window starts ons_bos ms (default 150) before endMs. Example:
            // endMs 1800 gives 1650.
            if (params.contains("ons_bos")) {
                default_delay = (long) params.getInt("ons_bos", 150);
            }
            long begin = endMs - default_delay;
            if (0 > begin) {
                clampToZero = true;
            }
            wakeBeginMs = clampToZero ? 0 : begin;
        }
        if (Logger2.getLogLevel() <= 3) {
            Logger2.debug("WakeuperSession", "beginMs " + beginMs + " -> " + wakeBeginMs);
            Logger2.debug("WakeuperSession", "endMs " + endMs + " -> -1");
        }
        // The start is converted with ConvertUtils.toSamples when the secret codec is on, matching
        // how totalMs is computed in engineListener.onResult.
        if (mUseSecretCodec) {
            wakeBeginMs = ConvertUtils.toSamples(wakeBeginMs);
        }
        // Audio is queued only in wake_recog mode. In other modes buildVerifyResult may still call
        // this method, and then only the window is computed and logged.
        if ("wake_recog".equals(mWakeMode)) {
            // Reads from the window start to the end of the buffer (-1), so audio recorded after
            // the wake is included.
            byte[] wakeAudio = mAudioBuffer.readRange(wakeBeginMs, -1);
            if (wakeAudio == null) {
                Logger2.error("WakeuperSession", "getWakeAudio | wakeBuf is null");
                return;
            }
            byte[] tmpBuf;
            int tmpBufLen;
            int bufMod;
            int iMax;
            int i;
            // Frames are 1280 bytes, or 64 with the secret codec. Example: 3000 bytes give two
            // 1280-byte frames and a 440-byte remainder frame, all queued in order.
            if (!mUseSecretCodec) {
                tmpBufLen = 1280;
            } else {
                tmpBufLen = 64;
            }
            bufMod = wakeAudio.length / tmpBufLen;
            iMax = bufMod;
            for (i = 0; i < iMax; i++) {
                tmpBuf = new byte[tmpBufLen];
                System.arraycopy(wakeAudio, tmpBufLen * i, tmpBuf, 0, tmpBuf.length);
                mPendingAudio.offer(tmpBuf);
            }
            bufMod = wakeAudio.length % tmpBufLen;
            if (bufMod != 0) {
                tmpBuf = new byte[bufMod];
                System.arraycopy(wakeAudio, iMax * tmpBufLen, tmpBuf, 0, tmpBuf.length);
                mPendingAudio.offer(tmpBuf);
            }
        }
    }

    /**
     * Processes one audio message. Raw frames go to the CAE when it is on; other frames are
     * buffered, sent through VAD and written to the wake engine, or queued for the recognizer once
     * it is active. An empty frame ends the stream and leads to a flush.
     */
    @SneakyThrows
    public void handleAudioIn(Message msg) {
        if (isFinished()) {
            Logger2.warn("WakeuperSession", "onAudioIn | isIdle: true");
            return;
        }
        byte[] audio = (byte[]) msg.obj;
        boolean isCaeFrame = false;
        // arg1 1 marks frames that came from caeListener, so they are not fed into the CAE again.
        if (1 == msg.arg1) {
            isCaeFrame = true;
        }
        // The CAE decision is read from the engine's is_use_cae param, which handleStart sets; the
        // listener is attached again on each raw frame.
        if (Boolean.valueOf(mIvwEngine.getParam("is_use_cae")).booleanValue() && !isCaeFrame) {
            mCaeEngine.setListener(caeListener);
            // Raw enroll bytes are counted before the empty-frame check, for the swath spacing
            // test below.
            if ("enroll".equals(mWakeMode) || "enroll".equals(mVprMode)) {
                enrollAudioBytes += (long) audio.length;
            }
            if (audio.length > 0) {
                if (!"enroll".equals(mWakeMode) && !"enroll".equals(mVprMode)) {
                    mCaeEngine.writeAudio(audio, audio.length);
                } else {
                    // A 100301 result from checkSwath only sets enrollDetected; that chunk is not
                    // written to the CAE and adds no volume.
                    int ret = mCaeEngine.checkSwath(audio, audio.length);
                    if (100301 == ret) {
                        enrollDetected = true;
                    } else {
                        mCaeEngine.writeAudio(audio, audio.length);
                        // Volume is the variance of the audio after VolumeHelper.resample(audio,
                        // 4, 1); it is stored for the average checks against enrollVolCm.
                        byte[] mono = VolumeHelper.resample(audio, 4, 1);
                        int volume = VolumeHelper.computeVariance(mono, mono.length);
                        enrollVolumes.add(Integer.valueOf(volume));
                        if (enrollAudioCollector != null) {
                            enrollAudioCollector.feed(audio, audio.length);
                        }
                    }
                    // Flushes with 100603 when a swath was detected, no error is pending, and this
                    // is either the first swath flush or at least swathSize bytes have passed
                    // since the last one. Example: swathSize 128000, last flush at 200000, now at
                    // 300000: no flush yet; at 330000 it flushes.
                    if (enrollDetected && ((0 > enrollStartBytes || ((long) swathSize) <= enrollAudioBytes - enrollStartBytes) && enrollErrorCode == 0)) {
                        enrollDetected = false;
                        enrollStartBytes = enrollAudioBytes;
                        enrollErrorCode = 100603;
                        flushEngine();
                    }
                }
            } else {
                // An empty raw frame ends CAE input; a non-zero return becomes an exception.
                int rc = mCaeEngine.endAudio();
                if (rc != 0) {
                    throw new SpeechException2(rc, "CaeEngine.endAudio errorCode = " + rc);
                }
            }
            return;
        }
        // Every frame that reaches this point, empty ones included, is buffered first so the later
        // readRange calls can cover it.
        mAudioBuffer.write(audio, audio.length);
        if (!mRecognizerActive) {
            if (mVadEngine != null) {
                int volume;
                if (mVadData != null) {
                    // An empty frame flushes the VAD before it is processed, so any last speech
                    // state is reported.
                    if (audio.length == 0) {
                        mVadEngine.flush();
                    }
                    mVadEngine.processAudio(audio, audio.length, mVadData);
                    // With VadData the volume is taken from writeAudio(null, 0) after processAudio
                    // has updated the status.
                    volume = mVadEngine.writeAudio(null, 0);
                } else {
                    volume = mVadEngine.writeAudio(audio, audio.length);
                }
                eventCallback.onVolume(volume);
            }
            if (audio.length > 0) {
                if (mVadData != null) {
                    // 1025 and 18 only continue. 19 (end) and 21 (timeout) check the average
                    // volume and flush. 20 (response timeout) throws 100602 unless mVprMode is
                    // enroll, where it records the code and flushes once.
                    switch (mVadData.status) {
                        case 1025:
                            Logger2.info("WakeuperSession", "vadCheckData speech start");
                            break;
                        case 18:
                            break;
                        case 19:
                        case 21:
                            // enrollVolumes is filled only in the CAE enroll branch, so without
                            // that branch the list is empty and this volume check is skipped.
                            if (enrollVolumes.size() > 0) {
                                int averageVolume = 0;
                                for (Integer volume : enrollVolumes) {
                                    averageVolume += volume.intValue();
                                }
                                averageVolume /= enrollVolumes.size();
                                Logger2.info("WakeuperSession", String.format("on SpeechEnd or SpeechTimeout | averageVolume : %d volCm: %f", Integer.valueOf(averageVolume), Float.valueOf(enrollVolCm)));
                                if (((float) averageVolume) < enrollVolCm) {
                                    enrollErrorCode = 100604;
                                }
                            }
                            if (19 == mVadData.status) {
                                Logger2.info("WakeuperSession", "vadCheckData speech end");
                            } else if (21 == mVadData.status) {
                                Logger2.info("WakeuperSession", "vadCheckData speech timeout");
                            }
                            flushEngine();
                            break;
                        case 20:
                            Logger2.info("WakeuperSession", "vadCheckData response timeout");
                            if (!"enroll".equals(mVprMode)) {
                                throw new SpeechException2(100602, "vadCheckData response timeout");
                            } else if (enrollErrorCode == 0) {
                                enrollErrorCode = 100602;
                                flushEngine();
                            }
                            break;
                        default:
                            Logger2.warn("WakeuperSession", "unsupported mVadData.status: " + mVadData.status);
                            break;
                    }
                }
                // The chunk is still written to the wake engine after a VAD flush in the same
                // call; any non-zero return stops processing with an exception.
                int errorCode = mWakeEngine.writeEngineAudio(audio, audio.length);
                if (errorCode != 0) {
                    throw new SpeechException2(errorCode);
                }
                return;
            }
        } else if (audio.length > 0) {
            mPendingAudio.offer(audio);
            return;
        }
        flushEngine();
    }

    /**
     * Tests the 512 bit; for example, 768 (256 + 512) is both VAD and wake mode.
     */
    public final boolean isVadMode() {
        return 512 == (mEngineType & 512);
    }

    public final boolean isWakeMode() {
        return 256 == (mEngineType & 256);
    }

    /**
     * The recognizer worker is turned off before the base stop, but only while the session is
     * still running.
     */
    @Override
    public void stop(boolean userCancel) {
        if (!(isFinished() || mSpeechRecognizer == null)) {
            mSpeechRecognizer.setWorkerActive(false);
        }
        super.stop(userCancel);
    }

    /**
     * First session step. It checks that a wake engine is set, picks the WakeEngine adapter,
     * checks the mode combination, starts the recorder and audio logger, then queues event 2 for
     * handleStart.
     */
    @SneakyThrows
    public void handleInit() {
        Logger2.info("WakeuperSession", "onInit");
        if (isFinished()) {
            Logger2.warn("WakeuperSession", "isIdle: true");
            return;
        }
        // setIvwEngine must have been called before the session starts; otherwise init fails with
        // 21003.
        if (mIvwEngine == null) {
            throw new SpeechException2(21003);
        }
        // Enroll uses enroll/read/enrollStop and every other mode uses
        // verifyStart/write/verifyStop; the later code calls only the WakeEngine methods.
        if ("enroll".equals(mWakeMode) || "enroll".equals(mVprMode)) {
            if (checkEnrollVolume) {
                enrollAudioCollector = new VolumeHelper();
                mIvwEngine.setCallback(enrollAudioCollector);
            }
            mWakeEngine = new WakeEngine() {
                @Override
                public int startWithParams(ParamMap paramMap) {
                    return WakeuperSession.this.mIvwEngine.enroll(paramMap);
                }

                @Override
                public int writeEngineAudio(byte[] audio, int audioLen) {
                    return WakeuperSession.this.mIvwEngine.read(audio, audioLen);
                }

                @Override
                public int getStatus() {
                    return WakeuperSession.this.mIvwEngine.enrollStop();
                }
            };
        } else {
            mWakeEngine = new WakeEngine() {
                @Override
                public int startWithParams(ParamMap paramMap) {
                    return WakeuperSession.this.mIvwEngine.verifyStart(paramMap);
                }

                @Override
                public int writeEngineAudio(byte[] audio, int audioLen) {
                    return WakeuperSession.this.mIvwEngine.write(audio, audioLen);
                }

                @Override
                public int getStatus() {
                    return WakeuperSession.this.mIvwEngine.verifyStop();
                }
            };
        }
        if (isWakeMode()) {
            // A session with both the wake and VAD bits in an enroll mode is rejected with 20012;
            // in wake_recog mode wake_recog_mode is read here.
            if (!isVadMode() || !("enroll".equals(mWakeMode) || "enroll".equals(mVprMode))) {
                if ("wake_recog".equals(mWakeMode)) {
                    mWakeRecogMode = getParams().getString("wake_recog_mode", mWakeRecogMode);
                }
            } else {
                throw new SpeechException2(20012, "not support mix enroll");
            }
        }
        if ("enroll".equals(mVprMode)) {
            int enroll_min_time = getParams().getInt("vpr_enroll_min_time", mEnrollMinTime);
            int enroll_max_time = getParams().getInt("vpr_enroll_max_time", mEnrollMaxTime);
            mIvwEngine.setParam("vpr_enroll_min_time", String.valueOf(enroll_min_time));
            mIvwEngine.setParam("vpr_enroll_max_time", String.valueOf(enroll_max_time));
        }
        mRecognizerBuilder = ResultsAnalyser.createInstance();
        // With audio source -1, startSession has already created and started an ExtRecorder.
        if (-1 == mAudioSource) {
            if (Logger2.getLogLevel() <= 3) {
                Logger2.debug("WakeuperSession", "ExtRecorder already started.");
            }
        } else {
            // A source_pcm_path makes the session read from that file, at record_read_rate
            // (default 40), instead of recording from mAudioSource.
            String pcmPath = getParams().getValue("source_pcm_path");
            if (TextUtils.isEmpty(pcmPath)) {
                mRecorder = new PcmRecorder(mSampleRate, mAudioSource);
            } else {
                mRecorder = new FileRecorder(mSampleRate, getParams().getInt("record_read_rate", 40), pcmPath);
            }
            mRecorder.setRecordListener(mRecordListener);
            mRecorder.startRecording();
        }
        eventCallback.onRecordStart();
        boolean isLogAudio = getParams().contains("is_log_audio");
        mAudioLogger = new AudioLogger();
        // Logging is switched on only when is_log_audio is present and true; only then does the
        // engine send audio to the logger.
        if (isLogAudio) {
            isLogAudio = getParams().getBoolean("is_log_audio", false);
            mAudioLogger.setEnabled(isLogAudio);
            if (isLogAudio) {
                ((IvwEngine) mIvwEngine).setAudioListener(mAudioLogger);
            }
        }
        String audioLogPath = getParams().getValue("audio_log_path");
        if (!TextUtils.isEmpty(audioLogPath)) {
            mAudioLogger.setFilePath(audioLogPath);
        } else {
            mAudioLogger.setSubDir("ivw");
        }
        // Enrollment never enables post audio in the logger.
        if ("enroll".equals(mWakeMode) || "enroll".equals(mVprMode)) {
            mAudioLogger.setPostEnabled(false);
        }
        int maxCount = getParams().getInt("audio_log_max_count", 10);
        // Removed once read so it is not among the params later passed to
        // mWakeEngine.startWithParams.
        getParams().remove("audio_log_max_count");
        mAudioLogger.setLogMaxCount(maxCount);
        mAudioLogger.open();
        // Event 2 runs handleStart at max priority.
        sendEventWithPriority(2, MsgPriority.max, false, 0);
    }

    /**
     * Starts the engine. While the engine is not idle it retries itself; once idle it applies
     * focus, CAE, VAD and upload settings, then starts the wake engine and queues event 3.
     */
    @SneakyThrows
    public void handleStart() {
        int errorCode;
        Logger2.info("WakeuperSession", "onStart");
        // Example: key_swath_interval 500 gives 500 * 32 * 4 = 64000 bytes between swath flushes.
        swathSize = getParams().getInt("key_swath_interval", 1000) * 32 * 4;
        enrollVolCm = (float) getParams().getInt("enroll_vol_cm", (int) enrollVolCm);
        // A busy engine gives 21005, which is retried; any other code throws at once.
        if ("true".equals(mIvwEngine.getParam("is_idle"))) {
            errorCode = 0;
        } else {
            errorCode = 21005;
        }
        if (errorCode != 0) {
            mStartRetryCount++;
            // Up to 40 retries, each after a 15 ms sleep and a new event 2, about 600 ms in all;
            // the 41st failure throws.
            if (40 < mStartRetryCount || 21005 != errorCode) {
                throw new SpeechException2(errorCode);
            } else if (!isFinished()) {
                Thread.sleep(15);
                sendEventWithPriority(2, MsgPriority.max, false, 0);
                return;
            } else {
                return;
            }
        } else if (!isFinished()) {
            // Focus params are removed after use, so they are not passed to the engine start.
            mRequestAudioFocus = getParams().getBoolean("request_audio_focus", true);
            getParams().remove("request_audio_focus");
            AudioFocusUtil.requestFocus(context, mRequestAudioFocus, null, getParams().getInt("focus_duration_hint", 2));
            getParams().remove("focus_duration_hint");
            // An expected enroll phrase needs the ASR engine. If the engine is missing and a
            // phrase was set, error 22001 goes to the listener and to postError, but startup goes
            // on.
            String catchword = getParams().getString("enroll_expect_content", null);
            if (mAitalkEngine != null) {
                mAitalkEngine.setParam("dwa", "1");
                Bundle bundle = new Bundle();
                bundle.putString("enroll_expect_content", catchword);

                String buildPath = getParams().getValue("asr_grammar_build_path");
                bundle.putString("grammar_path", buildPath);
                bundle.putInt("sample_rate", 16000);
                bundle.putBoolean("is_only_ver_ctrl", false);
                mIvwEngine.startWithOptions(mAitalkEngine, eventCallback, bundle);
            } else if (!TextUtils.isEmpty(catchword)) {
                SpeechException2 ex = new SpeechException2(22001, String.format("please make sure setup asr resource before initEngine,because enroll expect content is %s, but asr engine is null, ", catchword));
                this.eventCallback.onError(ex);
                postError(ex);
            }
            mUseCae = getParams().getBoolean("is_use_cae", mUseCae);
            mIvwEngine.setParam("is_use_cae", String.valueOf(mUseCae));
            mUseSecretCodec = getParams().getBoolean("is_use_secret_codec", mUseSecretCodec);
            Logger2.debug("WakeuperSession", "mIsUseCae:" + mUseCae);
            if (mUseCae) {
                if (mCaeEngine == null) {
                    throw new SpeechException2(21003, "CaeEngine = null");
                }
                mCaeEngine.setListener(caeListener);
                // CAE forces the secret codec off before the CAE is set up.
                mUseSecretCodec = false;
                errorCode = mCaeEngine.init(context, getParams());
                if (errorCode != 0) {
                    throw new SpeechException2(errorCode, "CaeEngine create fail");
                }
                getParams().remove("cae_scene");
                mCaeEngine.setParam("td_resource_path", mTdResourcePath);
                errorCode = mCaeEngine.setParam("ext_recorder_samplerate", "" + mSampleRate);
                if (errorCode != 0) {
                    throw new SpeechException2(errorCode, "CaeEngine set sample_rate failed");
                }
                Logger2.info("WakeuperSession", "cae sample_rate: " + mSampleRate + " -> " + 16000);
                // After the CAE is configured with the recorder's rate, the session's rate becomes
                // 16000.
                mSampleRate = 16000;

                boolean isAecEnable = getParams().contains("is_aec_enable");
                boolean aecEnable = getParams().getBoolean("is_aec_enable", mAecEnable);
                getParams().remove("is_aec_enable");
                errorCode = mCaeEngine.setParam("is_aec_enable", "" + aecEnable);
                if (errorCode != 0) {
                    // A 20012 failure is ignored only when is_aec_enable was not given explicitly;
                    // an explicit value that the CAE rejects fails the start.
                    if (isAecEnable || 20012 != errorCode) {
                        throw new SpeechException2(errorCode, "CaeEngine setParam fail");
                    }
                    Logger2.warn("WakeuperSession", "CaeEngine setParam fail, default ignore");
                }
                mAecEnable = aecEnable;
                boolean isAgcEnable = getParams().contains("is_agc_enable");
                // aecEnable is reused here to hold the AGC value.
                aecEnable = getParams().getBoolean("is_agc_enable", mAgcEnable);
                getParams().remove("is_agc_enable");
                errorCode = mCaeEngine.setParam("is_agc_enable", "" + aecEnable);

                // When is_mae_enable is given, its return code replaces the AGC code, so the check
                // below tests the MAE call.
                if (getParams().contains("is_mae_enable")) {
                    errorCode = mCaeEngine.setParam("is_mae_enable", "" + getParams().getBoolean("is_mae_enable", true));
                }

                if (errorCode != 0) {
                    if (isAgcEnable || 20012 != errorCode) {
                        throw new SpeechException2(errorCode, "CaeEngine setParam fail");
                    }
                    Logger2.warn("WakeuperSession", "CaeEngine setParam fail, default ignore");
                }
                mAgcEnable = aecEnable;
                if (getParams().contains("cae_max_power")) {
                    String caeMaxPower = getParams().remove("cae_max_power");
                    errorCode = mCaeEngine.setParam("cae_max_power", caeMaxPower);
                    if (errorCode != 0) {
                        throw new SpeechException2(errorCode, "CaeEngine setParam fail");
                    }
                    // Kept so handleResult can apply it again when it restarts the CAE for a new
                    // enroll round.
                    mcaeMaxPower = caeMaxPower;
                }
                errorCode = mCaeEngine.start();
                // Marked as started before the return code is checked, so exit still stops the CAE
                // if start fails.
                mCaeStarted = true;
                if (errorCode != 0) {
                    throw new SpeechException2(errorCode, "CaeEngine start fail");
                }
            }
            // Writes the final secret codec choice back into the params passed to the wake engine.
            getParams().put("is_use_secret_codec", "" + mUseSecretCodec);
            boolean vadEnable = getParams().getBoolean("vad_enable", true);
            getParams().remove("vad_enable");
            if (vadEnable) {
                if (mVadEngine == null) {
                    throw new SpeechException2(22001, "VadEngine = null");
                }
                errorCode = mVadEngine.setParam("is_use_secret_codec", "" + mUseSecretCodec);

                if (errorCode != 0) {
                    throw new SpeechException2(errorCode, "VadEngine setParam fail");
                } else if (512 == mEngineType) {
                    errorCode = mVadEngine.create();
                    if (errorCode != 0) {
                        throw new SpeechException2(errorCode, "VadEngine create fail");
                    }
                    configureVad();
                    mVadData = new VadData();
                    errorCode = mVadEngine.start();
                    mVadStarted = true;
                    if (errorCode != 0) {
                        throw new SpeechException2(errorCode, "VadEngine start fail");
                    }
                }
            }
            // Read from keep_alive; when true, buildVerifyResult posts verify results with arg1 0,
            // so they are not treated as last.
            mKeepAlive = getParams().getBoolean("keep_alive", mKeepAlive);
            getParams().remove("keep_alive");
            // The upload helper is kept only without the secret codec and outside enrollment, and
            // only when the uploader reports ivwoptm_upload_enable true; in every other case
            // mOptmUploader is set to null.
            if (mOptmUploader != null && !mUseSecretCodec && !"enroll".equals(mWakeMode) && !"enroll".equals(mVprMode)) {
                if (getParams().contains("ivwoptm_upload_enable")) {
                    boolean optmEnable = getParams().getBoolean("ivwoptm_upload_enable", false);
                    mOptmUploader.setParam("ivwoptm_upload_enable", "" + optmEnable);
                }
                if ("true".equalsIgnoreCase(mOptmUploader.getParam("ivwoptm_upload_enable"))) {
                    mOptmHelper = new MscNative.Strategy();
                    String wakeCmStr = getParams().getString("wake_cm", "0");
                    // wake_cm is replaced with the helper's adjusted value before the engine
                    // starts.
                    String adjustStr = mOptmHelper.adjustCms(wakeCmStr);
                    getParams().put("wake_cm", adjustStr);
                    String ivwWordText = getParams().getString("ivw_word_text", null);
                    if (!TextUtils.isEmpty(ivwWordText)) {
                        // Wake word texts are split on ';' for buildWakeBundle.
                        mIvwWordTexts = ivwWordText.split(";");
                    }
                } else {
                    mOptmUploader = null;
                }
            } else {
                mOptmUploader = null;
            }
            // The listener is attached before the engine starts, so no early result is missed.
            mIvwEngine.setListener(engineListener);
            errorCode = mWakeEngine.startWithParams(getParams());
            // Marked as started before the return code is checked, so exit calls getStatus even
            // after a failed start.
            mIvwStarted = true;
            if (errorCode != 0) {
                throw new SpeechException2(errorCode, "IvwEngine start fail");
            }
            // Event 3 has no case in handleSessionMessage, so only super.handleSessionMessage
            // handles it.
            sendEventWithPriority(3, MsgPriority.max, false, 0);
        }
    }

    /**
     * Stops the recorder, logger, buffers, recognizer, VAD, CAE, audio focus and wake engine, then
     * calls super.exit; onError (when e is set) and onEnd are sent last.
     */
    @Override
    public void exit(SpeechException2 e) {
        Logger2.info("WakeuperSession", "onEnd");
        endOptmRecord();
        if (mAudioLogger != null) {
            mAudioLogger.close();
            mAudioLogger = null;
        }
        mAudioBuffer.reset();
        mPendingAudio.clear();
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.setWorkerActive(false);
            SpeechFactory.destroySpeechRecognizer();
        }
        if (mVadStarted && mVadEngine != null) {
            mVadEngine.stop();
        }
        if (mCaeStarted && mCaeEngine != null) {
            mCaeEngine.stop();
        }
        AudioFocusUtil.abandonFocus(context, mRequestAudioFocus, null);
        if (mIvwStarted && mWakeEngine != null) {
            mWakeEngine.getStatus();
        }
        super.exit(e);
        if (cancelled && Logger2.getLogLevel() <= 3) {
            Logger2.debug("WakeuperSession", "user cancel");
        }
        if (e != null) {
            eventCallback.onError(e);
        }
        eventCallback.onEnd();

    }

    /**
     * Builds a verify result. The fallback model's offset and length are used as begin and end ms
     * for the audio window. The result is posted as message 5 with arg1 1 unless mKeepAlive is
     * set, and the method returns 0.
     */
    public final int buildVerifyResult(VoiceConfig voiceConfig, OptmResult optmResult) {
        long beginMs = -1;
        long endMs = -1;
        byte[] wakeAudio;
        if (voiceConfig.fallbackModel != null) {
            beginMs = voiceConfig.fallbackModel.offset;
            endMs = voiceConfig.fallbackModel.length;
            wakeAudio = voiceConfig.fallbackModel.audio;
            // The engine's wake audio is written to the logger as post audio when both are
            // present.
            if (mAudioLogger != null && wakeAudio != null) {
                mAudioLogger.writePostAudio(wakeAudio, 0, wakeAudio.length);
            }
        }
        if (voiceConfig.fallbackModel != null) {
            if ("wake_recog".equals(mWakeMode)) {
                feedWakeAudio(beginMs, endMs);
            } else if (mAudioLogger != null && mAudioLogger.isEnabled()) {
                feedWakeAudio(beginMs, endMs);
            }
        }
        loadResourcePath();
        ArrayList<ViaAsrResult> results = new ArrayList<>();

        mRecognizerBuilder.analyseSuiteResults(mResourcePath, results, voiceConfig);

        RecognizeResult result = new RecognizeResult();

        result.results = results;
        // A prosody object that is disabled marks the result as not accepted; a missing prosody
        // object leaves it accepted.
        if (voiceConfig.prosody != null && !voiceConfig.prosody.enabled) {
            result.accepted = false;
        }
        result.optmResult = optmResult;
        if (voiceConfig.fallbackModel != null) {
            result.ivwAudio = voiceConfig.fallbackModel.audio;
        }
        if (voiceConfig.voiceModel != null) {
            result.rawAudio = voiceConfig.voiceModel.lpcAudio;
            result.caeAudio = voiceConfig.voiceModel.cutAudio;
        }
        postResult(obtainMessage(5, !mKeepAlive ? 1 : 0, 0, result));
        return 0;
    }

    /**
     * The base class sees every message first; this switch then runs the session's own steps.
     */
    @Override
    public void handleSessionMessage(Message msg) throws IOException, SpeechException2 {
        super.handleSessionMessage(msg);
        switch (msg.what) {
            case 1:
                handleInit();
                return;
            case 2:
                handleStart();
                return;
            case 4:
                handleRecordCommand(msg);
                return;
            case 5:
                handleResult(msg);
                return;
            case 10:
                handleAudioIn(msg);
                return;
            case 11:
                handleWakeText(msg);
                return;
            case 12:
                handleParamsMap(msg);
                return;
            default:
                return;
        }
    }

    /**
     * Runs after delayMs. It reads the optm window from the buffer, offers it with its text to the
     * uploader, and ends the session only when the OptmResult was accepted.
     */
    public final void handleWakeText(Message msg) {
        OptmResult optmResult = (OptmResult) msg.obj;
        // readRange may return null; the log line allows for it, and the null is passed to offer
        // unchanged.
        byte[] optmAudio = mAudioBuffer.readRange(optmResult.beginMs, optmResult.endMs);
        Logger2.info("WakeuperSession", "wakeText = " + optmResult.wakeText + ", audio.length = " + (optmAudio == null ? null : Integer.valueOf(optmAudio.length)) + ", optmBeginMs = " + optmResult.beginMs + ", optmEndMs = " + optmResult.endMs);
        String isChar = getParams().getValue("ivwoptm_ischar");
        int errorCode = mOptmUploader.offer(optmAudio, optmResult.wakeText, isChar);
        if (Logger2.getLogLevel() <= 3) {
            Logger2.debug("WakeuperSession", "IvwOptm offer status = " + errorCode);
        }
        if (optmResult.accepted) {
            postError(null);
            clearAllMessages();
        }
    }

    /**
     * Handles message 5: arg1 is isLast and arg2 non-zero marks a recognizer result. Enroll and
     * wake results may change isLast, restart rounds or start the recognizer before reporting.
     */
    @SneakyThrows
    public void handleResult(Message msg) {
        Logger2.info("WakeuperSession", "onResult");
        boolean isLast = true;
        if (1 != msg.arg1) {
            isLast = false;
        }
        boolean stopRecord = true;
        RecognizeResult recognizeResult = (RecognizeResult) msg.obj;

        if (msg.arg2 != 0) {
            // The recorder is stopped only when the result is last and no upload is pending.
            if (isLast && recognizeResult.optmResult == null) {
                endOptmRecord();
            }
            eventCallback.onResult(recognizeResult.results, isLast, null);
        } else if ("enroll".equals(mWakeMode) || "enroll".equals(mVprMode)) {
            if (msg.arg1 == 0) {
                // Once the recorder has ended, an intermediate enroll result becomes the last one
                // and recording is not restarted.
                if (mEnrollEnded) {
                    isLast = true;
                    stopRecord = false;
                } else {

                    // Starts the next round: clears detection and volumes, and restarts the VAD
                    // with the current params.
                    enrollDetected = false;
                    if (mVadData != null) {
                        mVadEngine.stop();
                        configureVad();
                        int errorCode = mVadEngine.start();
                        if (errorCode != 0) {
                            throw new SpeechException2(errorCode, "VadEngine start fail");
                        }
                    }
                    enrollVolumes.clear();
                    // A non-zero return from getVersion is treated as an error code.
                    int ivw_version = mIvwEngine.getVersion();
                    if (ivw_version != 0) {
                        throw new SpeechException2(ivw_version);
                    }
                    // The CAE is stopped and given the stored AEC, AGC, MAE and max-power settings
                    // again before it restarts; a 20012 from the AGC or MAE call is ignored.
                    if (mUseCae) {
                        mCaeEngine.stop();
                        mCaeEngine.setParam("is_aec_enable", "" + mAecEnable);
                        int caeResult = mCaeEngine.setParam("is_agc_enable", "" + mAgcEnable);
                        if (getParams().contains("is_mae_enable")) {
                            caeResult = mCaeEngine.setParam("is_mae_enable", "" + getParams().getBoolean("is_mae_enable", true));
                        }
                        if (caeResult != 0) {
                            if (20012 != caeResult) {
                                throw new SpeechException2(caeResult, "CaeEngine setParam fail");
                            }
                            Logger2.warn("WakeuperSession", "CaeEngine setParam fail, default ignore");
                        }
                        if (!TextUtils.isEmpty(mcaeMaxPower)) {
                            caeResult = mCaeEngine.setParam("cae_max_power", mcaeMaxPower);
                            if (caeResult != 0) {
                                throw new SpeechException2(caeResult, "CaeEngine setParam fail");
                            }
                        }
                        caeResult = mCaeEngine.start();
                        if (caeResult != 0) {
                            throw new SpeechException2(caeResult, "CaeEngine start fail");
                        }
                    }
                    // Event 3 at max priority marks the new round, as it does after handleStart.
                    sendEventWithPriority(3, MsgPriority.max, false, 0);
                }
            } else {
                // For a final enroll result, recording is not restarted.
                stopRecord = false;
            }
            if (isLast && recognizeResult.optmResult == null) {
                endOptmRecord();
            }
            Bundle bundle = new Bundle();
            bundle.putByteArray("key_ivw_audio", recognizeResult.ivwAudio);
            bundle.putByteArray("key_raw_audio", recognizeResult.rawAudio);
            if (recognizeResult.caeAudio != null) {
                bundle.putByteArray("key_cae_out_audio", recognizeResult.caeAudio);
            }
            eventCallback.onResult(recognizeResult.results, isLast, bundle);
            // onRecordStart is sent again on intermediate results so the listener sees recording
            // resume.
            if (stopRecord) {
                eventCallback.onRecordStart();
            }
        } else {
            if ("wake_recog".equals(mWakeMode)) {
                // A rejected wake in wake_recog mode is final and no recognizer is started.
                if (!recognizeResult.accepted) {
                    isLast = true;
                    stopRecord = false;
                } else {
                    mRecognizerActive = true;
                    mSpeechRecognizer = SpeechFactory.createSpeechRecognizer(context);
                    mRecognizerListener = new InRecognizerListener();
                    if (mUseCae) {
                        // With CAE on, is_use_cae is removed from the recognizer params and the
                        // secret codec flag is passed instead.
                        mEngineParams.remove("is_use_cae");
                        mEngineParams.put("is_use_secret_codec", "" + mUseSecretCodec);
                    }
                    mSpeechRecognizer.copyConfig(mEngineParams);
                    mSpeechRecognizer.startListening(mRecognizerListener);
                    // Starts the drain loop in handleRecordCommand; from now on handleAudioIn
                    // queues audio for the recognizer.
                    postMessage(obtainMessage(4, 1, 0));
                    stopRecord = false;
                    isLast = false;
                }
            } else if (mSecondVerify) {
                stopRecord = false;
            } else {
                isLast = false;
            }
            if (isLast && recognizeResult.optmResult == null) {
                endOptmRecord();
            }
            Bundle bundle = new Bundle();
            bundle.putByteArray("key_ivw_audio", recognizeResult.ivwAudio);
            bundle.putByteArray("key_raw_audio", recognizeResult.rawAudio);
            if (recognizeResult.caeAudio != null) {
                bundle.putByteArray("key_cae_out_audio", recognizeResult.caeAudio);
            }
            eventCallback.onResult(recognizeResult.results, isLast, bundle);
            if (stopRecord) {
                eventCallback.onRecordStart();
            }
        }
        // With an upload pending, whether the session ends waits for handleWakeText: accepted is
        // set to isLast and message 11 is sent after delayMs. Otherwise a last result ends the
        // session here.
        if (recognizeResult.optmResult != null) {
            recognizeResult.optmResult.accepted = isLast;
            dispatchMessage(obtainMessage(11, recognizeResult.optmResult), MsgPriority.normal, false, (int) recognizeResult.optmResult.delayMs);
        } else if (isLast) {
            postError(null);
            clearAllMessages();
        }
    }

    /**
     * arg1 1 runs the recognizer drain loop; any other value asks for an end by pushing an empty
     * frame through handleAudioIn.
     */
    @SneakyThrows
    public void handleRecordCommand(Message msg) {
        if (1 == msg.arg1) {
            if ("wake_recog".equals(mWakeMode)) {
                // Frames are sent only while the recognizer is recording. A non-zero write code is
                // logged, and that frame is not retried.
                while (mRecognizerRecording && !isFinished() && !mPendingAudio.isEmpty()) {
                    byte[] audio = (byte[]) mPendingAudio.poll();
                    int errorCode = mSpeechRecognizer.writeAudio(audio, 0, audio.length);
                    if (errorCode != 0) {
                        Logger2.error("WakeuperSession", "mSpeechRecognizer.writeAudio errorCode = " + errorCode);
                    }
                }
                // The loop posts itself again after 10 ms, so the queue is checked again on the
                // next pass.
                Thread.sleep(10);
                postMessage(obtainMessage(4, 1, 0));
                return;
            }
            return;
        }
        mEndExpected = Boolean.valueOf(true);
        handleAudioIn(obtainMessage(10, new byte[0]));
    }

    /**
     * Applies runtime params from message 12. Only interrupt_wake_up_scene and cae_max_power are
     * used; the first failure is logged and the remaining entries are skipped.
     */
    public final void handleParamsMap(Message msg) {
        Map<String, String> params = (Map) msg.obj;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = (String) entry.getKey();
                String errorMsg;
                if (!key.equals("interrupt_wake_up_scene")) {
                    if (!key.equals("cae_max_power")) {
                        continue;
                    }
                    if (mCaeEngine == null) {
                        errorMsg = "setParameter | mCaeEngine: null";
                    } else {
                        int errorCode = mCaeEngine.setParam("cae_max_power", (String) entry.getValue());
                        if (errorCode == 0) {
                            // Stored only when the CAE accepts it, so the next enroll restart
                            // reapplies an accepted value.
                            mcaeMaxPower = (String) entry.getValue();
                            continue;
                        }
                        errorMsg = "setParam | mCaeEngine.setParam fail, errorCode: " + errorCode + ", inKey: cae_max_power, value: " + ((String) entry.getValue());
                    }
                } else {
                    if (mIvwEngine != null) {
                        mIvwEngine.setParam(key, (String) entry.getValue());
                        continue;
                    }
                    errorMsg = "setParameter | mIvwEngine: null";
                }
                Logger2.error("WakeuperSession", errorMsg);
                return;
            }
        }
    }

    /**
     * Stops the recorder once: clearing the field makes later calls do nothing and keeps
     * onRecordEnd from repeating.
     */
    public final void endOptmRecord() {
        if (mRecorder != null) {
            mRecorder.stopRecording();
            mRecorder = null;
            eventCallback.onRecordEnd();
        }
    }

    @Override
    public void updateTimeout() {
        super.updateTimeout();
        // wake_mode is read only when the wake bit is set and vpr_mode only when the VAD bit is
        // set, so each keeps its default otherwise.
        mEngineType = getParams().getInt("engine_type", mEngineType);
        if (isWakeMode()) {
            mWakeMode = getParams().getString("wake_mode", mWakeMode);
        }
        if (isVadMode()) {
            mVprMode = getParams().getString("vpr_mode", mVprMode);
        }
        mAudioSource = getParams().getInt("audio_source", mAudioSource);
        mSampleRate = getParams().getInt("ext_recorder_samplerate", mSampleRate);
        if (Logger2.getLogLevel() <= 3) {
            // Params are logged with keys masked, and device ids masked too unless sensitive
            // logging is on.
            String paramsString = LogUtils2.maskKeys(getParams().toString());
            if (!LogUtils2.isSensitiveLogEnable()) {
                paramsString = LogUtils2.maskDeviceIds(paramsString);
            }
            Logger2.debug("WakeuperSession", "params: " + paramsString);
        }
    }

    public final void postResult(Message msg) {
        // Max priority is used unless another message 5 is already queued; then normal priority is
        // used.
        dispatchMessage(msg, hasMessages(5) ? MsgPriority.normal : MsgPriority.max, false, 0);
    }

    public void setAsrCallback(AitalkEngine callback) {
        mAitalkEngine = callback;
    }

    public void setCaeEngine(CaeEngine caeEngine) {
        synchronized (this) {
            this.mCaeEngine = caeEngine;
        }
    }

    public void setIvwEngine(SpeechEngine4 ivwEngine) {
        synchronized (this) {
            this.mIvwEngine = ivwEngine;
        }
    }

    public void setOptmUploader(MscNative uploader) {
        synchronized (this) {
            this.mOptmUploader = uploader;
        }
    }

    /**
     * Some keys apply at once (enroll volume check, td resource path, second verify, AGC);
     * cae_max_power and interrupt_wake_up_scene go to the looper as message 12. Every path returns
     * 0, and unknown keys are ignored.
     */
    public int setParam(String key, String value) {
        if ("is_check_enroll_vol".equals(key)) {
            if (value != null) {
                checkEnrollVolume = value.trim().equalsIgnoreCase("true");
            }
            return 0;
        } else if ("td_resource_path".equals(key)) {
            mTdResourcePath = value;
            return 0;
        } else {
            Map<String, String> keyValueMap = new HashMap<>();
            keyValueMap.put(key, value);
            if ("cae_max_power".equals(key) || "interrupt_wake_up_scene".equals(key)) {
                postMessage(obtainMessage(12, keyValueMap));
                return 0;
            } else if ("is_ivw_second_verify".equals(key)) {
                // Anything but exactly "false" turns second verify on. Example: "TRUE" or "no"
                // gives true; "false" gives false.
                if (value.equals("true") || !value.equals("false")) {
                    mSecondVerify = true;
                    return 0;
                }
                mSecondVerify = false;
                return 0;
            } else if (!"is_agc_enable".equals(key)) {
                return 0;
            } else {
                mAgcEnable = Boolean.parseBoolean(value);
                return 0;
            }
        }
    }

    public void setEngineParams(ParamMap params) {
        mEngineParams = params;
    }

    public void setVadEngine(VadEngine engine) {
        mVadEngine = engine;
    }

    /**
     * Applies the VAD timing params with defaults of 5000 ms front, 700 ms end and 20000 ms
     * timeout, then enables the VAD wav output; any failed setParam throws.
     */
    public final void configureVad() throws SpeechException2 {
        String eos = getParams().getValue("vad_time_out");
        String front_time = getParams().getValue("vad_front_time");
        String end_time = getParams().getValue("vad_end_time");

        if (TextUtils.isEmpty(front_time)) {
            front_time = "5000";
        }
        if (TextUtils.isEmpty(end_time)) {
            end_time = "700";
        }
        if (TextUtils.isEmpty(eos)) {
            eos = "20000";
        }
        Logger2.info("WakeuperSession", "bos:" + front_time);
        Logger2.info("WakeuperSession", "eos:" + end_time);
        Logger2.info("WakeuperSession", "timeout:" + eos);

        int rst = mVadEngine.setParam("vad_time_out", eos);
        if (rst != 0) {
            throw new SpeechException2(rst, "VadEngine setParam fail");
        }
        rst = mVadEngine.setParam("vad_front_time", front_time);
        if (rst != 0) {
            throw new SpeechException2(rst, "VadEngine setParam fail");
        }
        rst = mVadEngine.setParam("vad_end_time", end_time);
        if (rst != 0) {
            throw new SpeechException2(rst, "VadEngine setParam fail");
        }
        rst = mVadEngine.setParam("vad_wav_enable", "true");
        if (rst != 0) {
            throw new SpeechException2(rst, "VadEngine setParam fail");
        }
    }

    @Override
    public void startSession() {
        // An external source gets an ExtRecorder before the session starts; a failure is posted as
        // an error instead of being thrown.
        if (-1 == mAudioSource) {
            try {
                mRecorder = new ExtRecorder(mSampleRate);
                mRecorder.setRecordListener(mRecordListener);
                mRecorder.startRecording();
                Logger2.info("WakeuperSession", "ExtRecorder startRecording OK ");
            } catch (SpeechException2 e) {
                Logger2.error("WakeuperSession", "", e);
                postError(e);
            }
        }
        // audio_source is removed before the base start so it does not stay in the params after
        // this point.
        getParams().remove("audio_source");
        super.startSession();
    }

    /**
     * Stores the listener and clears mEndExpected before starting, under the same lock as
     * endListening and writeAudio.
     */
    public void startListening(SpeechListener2 listener) {
        synchronized (this) {
            Logger2.info("WakeuperSession", "startListening");
            eventCallback = listener;
            mEndExpected = Boolean.valueOf(false);
            startSession();
        }
    }

    /**
     * Returns 10112 when no CAE engine is set; otherwise returns the CAE's passthrough result.
     */
    public int setCaeEnable(boolean enabled) {
        if (mCaeEngine == null) {
            return 10112;
        }
        return mCaeEngine.setPassthrough(enabled);
    }

    /**
     * Only an external source (-1) accepts pushed audio, with 20012 otherwise. With no recorder
     * yet it returns 0 and drops the data. Delivery errors go to mRecordListener.onStatus, which
     * posts positive codes as errors.
     */
    public int writeAudio(byte[] data, int offset, int length) {
        synchronized (this) {
            if (-1 != mAudioSource) {
                Logger2.warn("WakeuperSession", "writeAudio | not ext recording");
                return 20012;
            } else if (mRecorder == null) {
                Logger2.warn("WakeuperSession", "writeAudio | mRecorder is null");
                return 0;
            } else {
                try {
                    mRecorder.deliverData(data, offset, length);
                } catch (SpeechException2 e) {
                    Logger2.error("WakeuperSession", "", e);
                    mRecordListener.onStatus(e.getErrorCode());
                }
                return 0;
            }
        }
    }
}
