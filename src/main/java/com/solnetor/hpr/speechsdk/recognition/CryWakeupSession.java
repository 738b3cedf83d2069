/*
 * Runs one wake-up listening session on a handler thread. Audio from a mic, a PCM file or an
 * external recorder is queued as messages, can pass through a CAE front end, and is fed to the
 * wake engine; its results are analysed and delivered to a SpeechListener. Message codes drive the
 * steps in order: 1 sets up the recorder and audio log, 2 waits for the engine to be idle and then
 * configures focus, CAE and the engine, 10 carries audio, 4 ends input and 5 delivers a result.
 * Many parameters are removed from the shared ParamMap once read, so they are not in the map
 * passed to icwEngine.initialize.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.solnetor.yd.speech.ViaAsrResult;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Cry Wake Up Session
 */
public class CryWakeupSession extends BaseRecognizerSession
{

    private SpeechListener listener = null;

    private BaseResultAnalyser deviceInfo = null;

    private String resultRule = null;

    private String caeMaxPower;

    /**
     * -1 selects an external recorder fed through writeAudio; other values are passed to
     * MicRecorder as its audio source. loadTimeout reloads it from audio_source.
     */
    private   int audioSource = 1;

    /**
     * Rate given to the recorders. It is forced to 16000 once CAE is configured.
     */
    private   int sampleRate = 16000;

    /**
     * Counts busy is_idle checks in onStart; the start fails with 21005 once the count passes 40.
     */
    private   int retryCount = 0;

    private   AudioRecorder recorder = null;

    private VadAudioFileWriter audioLogger;

    private CaeEngine caeEngine;

    private SpeechEngine4 icwEngine = null;

    /**
     * Counts every buffer sent toward the wake engine, so verifyCallback can compute the total
     * audio length. It is built with 16000 because field initializers run before the parameters
     * load.
     */
    private AudioSink4 audioBuffer = new AudioSink4(4000, sampleRate);

    /**
     * When false, each result is marked last and ends the session. When true, listening continues
     * after a result.
     */
    private boolean keepAlive = false;

    private boolean useCae = false;

    private boolean useSecretCodec = false;

    private boolean aecEnabled = false;

    /**
     * Set before the start result is checked, so onExited still stops CAE after a failed start.
     */
    private boolean caeStarted = false;

    /**
     * Set before the initialize result is checked, so onExited still calls start on the engine
     * after a failed initialize.
     */
    private boolean icwStarted = false;

    private boolean requestFocus = false;

    private volatile boolean audioEnded = false;

    public CryWakeupSession(Context context, ParamMap params, HandlerThread reqThread)
    {
        super(context, reqThread);
        setParams(params);
    }

    /**
     * Queues message 4 only while the session is active, and returns true in either case.
     */
    public boolean endListening() {
        synchronized (this) {
            SpeechLog.info("CryWakeuperSession", "endListening");
            if (!isIdle()){
                sendNormal(4);
            }
        }
        return true;
    }

    /**
     * Stops the wake engine at the end of audio. A nonzero stop code becomes the session error.
     */
    private void flushEngine() throws SpeechException2 {
        SpeechLog.info("CryWakeuperSession", "flushEngine");
        if (!isIdle() ) {
            int ret = icwEngine.stop();
            if (ret != 0) {
                throw new SpeechException2(ret);
            }
            postError((SpeechException2)null);
            // Pending messages are cleared only when no result (message 5) is queued, so a result
            // produced just before the flush is still delivered.
            if (!hasMessages(5)) {
                clearMessages();
            }
        }
    }

    @Override
    public void init() {
        // The external recorder starts here, during startListening, so writeAudio has a recorder
        // to push into before onInit runs. onInit then skips creating one.
        if (-1 == audioSource) {
            try {
                this.recorder = new ExtRecorder(sampleRate);
                this.recorder.setListener(recordCallback);
                this.recorder.start();
                SpeechLog.info("CryWakeuperSession", "ExtRecorder startRecording OK ");
            } catch (final SpeechException2 e) {
                SpeechLog.errorThrowable("CryWakeuperSession", "", e);
                postError(e);
            }
        }
        // Removed so the map later given to icwEngine.initialize does not carry it.
        getParams().remove("audio_source");
        super.init();
    }

    @SneakyThrows
    private void onAudioIn(Message msg) {
        if (isIdle()) {
            SpeechLog.warn("CryWakeuperSession", "onAudioIn | isIdle: true");
            return;
        }
        final byte[] data = (byte[]) msg.obj;
        // arg1 == 1 marks audio produced by CAE, and only caeCallback sets it. Raw recorder audio
        // and the stop request are built without arg1.
        boolean isCaeOutAudio = (1 == msg.arg1);
        SpeechLog.debug("CryWakeuperSession", "mIsUseCae:" + useCae + ",isCaeOutAudio:" + isCaeOutAudio);
        // With CAE on, raw audio goes only to CAE. An empty buffer ends the CAE stream, and CAE's
        // onEndAudio later sends an empty CAE-output buffer that reaches flushEngine below.
        if (useCae && !isCaeOutAudio) {
            int ret = 0;
            if (data.length > 0) {
                this.caeEngine.writeAudio(data, data.length);
            } else {
                ret = this.caeEngine.endAudio();
                if (ret != 0) {
                    throw new SpeechException2(ret, "CaeEngine.endAudio errorCode = " + ret);
                }
            }
        } else {
            int ret = 0;
            if (audioLogger != null) {
                audioLogger.writeOriginalAudio(data, 0, data.length);
            }

            this.audioBuffer.write(data, data.length);
            // Once audioEnded is set, non-empty buffers are only logged and counted; an empty one
            // still flushes.
            if (audioEnded) {
                if (data.length > 0) {
                    return;
                }
            } else {
                SpeechLog.debug("CryWakeuperSession", "audio.length:" + data.length);
                // Empty data is the end marker: ret stays 0, so control falls through to
                // flushEngine.
                if (data.length > 0) {
                    ret = this.icwEngine.writeAudio(data, data.length);
                }

                if (ret != 0) {
                    throw new SpeechException2(ret);
                } else if (data.length > 0) {
                    return;
                }
            }

            flushEngine();
        }
    }

    @SneakyThrows
    private void onInit() {
        SpeechLog.info("CryWakeuperSession", "onInit");
        if (isIdle()) {
            SpeechLog.warn("CryWakeuperSession", "isIdle: true");
            return;
        }
        if (null == icwEngine) {
            // Fails with 21003 when no wake engine was supplied through setIcwEngine.
            throw new SpeechException2(21003);
        }
        deviceInfo = BaseResultAnalyser.createInstance();
        if (-1 == audioSource) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("CryWakeuperSession", "ExtRecorder already started.");
            }
        } else {
            // A non-empty source_pcm_path replays a PCM file at record_read_rate (default 40)
            // instead of opening the microphone.
            String pcmPath = getParams().get("source_pcm_path");
            if (TextUtils.isEmpty(pcmPath)) {
                recorder = new MicRecorder(sampleRate, audioSource);
            } else {
                int readRate = getParams().getInt("record_read_rate", 40);
                recorder = new FileRecorder(sampleRate, readRate, pcmPath);
            }
            recorder.setListener(recordCallback);
            recorder.start();
        }
        // Sent after the recorder has started, whatever the audio source.
        listener.onRecordStart();

        audioLogger = new VadAudioFileWriter();
        // is_log_audio is applied only when present; otherwise the writer keeps its own default.
        if (getParams().contains("is_log_audio")) {
            boolean logAudio = getParams().getBoolean("is_log_audio", false);
            audioLogger.setEnabled(logAudio);
        }
        String logPath = getParams().get("audio_log_path");
        if (!TextUtils.isEmpty(logPath)) {
            audioLogger.setFilePath(logPath);
        } else {
            // With no explicit path, logs go to the ivw subdirectory.
            audioLogger.setSubDir("ivw");
        }
        audioLogger.setKeepOriginal(false);
        int maxCount = getParams().getInt("audio_log_max_count", 10);
        getParams().remove("audio_log_max_count");
        audioLogger.setLogMaxCount(maxCount);
        audioLogger.open();

        // Moves on to message 2, the engine start.
        dispatch(2, ResultPriority.max, false, 0);
    }

    @SneakyThrows
    private void onStart() {
        SpeechLog.info("CryWakeuperSession", "onStart");

        int errorCode = 0;
        // The engine must report is_idle as "true" before it is configured; otherwise the start is
        // retried.
        String isReady = icwEngine.getParam("is_idle");
        if(!"true".equals(isReady)){
            // engine busy, retry later
            errorCode = 21005;
        }

        if (errorCode != 0) {
            retryCount ++;
            // Example: the 41st busy check raises retryCount to 41 and throws 21005. Earlier
            // checks sleep 15 ms and queue message 2 again while the session is active.
            if(40 < retryCount || 21005 != errorCode){
                throw new SpeechException2(errorCode);
            } else if (!isIdle() ) {
                Thread.sleep(15);
                dispatch(2, ResultPriority.max, false, 0);
            }
        } else if (!isIdle() ) {
            // Focus settings are read and removed here, so neither engine receives them.
            requestFocus = getParams().getBoolean("request_audio_focus", true);
            getParams().remove("request_audio_focus");

            int focusHint = getParams().getInt("focus_duration_hint", 2);
            getParams().remove("focus_duration_hint");
            AudioFocusHelper.requestFocus(context, requestFocus, null, focusHint);

            useCae = getParams().getBoolean("is_use_cae", useCae);
            SpeechLog.debug("CryWakeuperSession", "mIsUseCae:" + useCae);
            if (useCae) {
                if (null == caeEngine) {
                    throw new SpeechException2(21003, "CaeEngine = null");
                }

                caeEngine.setListener(caeCallback);
                // CAE gets the whole parameter map. cae_scene is removed afterwards so the wake
                // engine does not receive it.
                errorCode = caeEngine.init(context, getParams());
                if (errorCode != 0) {
                    throw new SpeechException2(errorCode, "CaeEngine create fail");
                }

                getParams().remove("cae_scene");
                errorCode = this.caeEngine.setParam("ext_recorder_samplerate", "" + sampleRate);
                if (errorCode != 0) {
                    throw new SpeechException2(errorCode, "CaeEngine set sample_rate failed");
                }
                SpeechLog.info("CryWakeuperSession", "cae sample_rate: " + sampleRate + " -> 16000");
                // From here on sampleRate is 16000, the rate logged for CAE output.
                sampleRate = 16000;

                boolean contains = getParams().contains("is_aec_enable");
                boolean aec = getParams().getBoolean("is_aec_enable", aecEnabled);
                getParams().remove("is_aec_enable");


                errorCode = caeEngine.setParam("is_aec_enable", "" + aec);

                // A failure is tolerated only when the caller did not set is_aec_enable and the
                // code is 20012. Example: with the key absent and 20012 returned, a warning is
                // logged and setup continues; with the key present, the same code throws.
                if (errorCode != 0
                        && (contains || 20012 != errorCode)) {
                    throw new SpeechException2(errorCode, "CaeEngine setParam fail");
                } else if (errorCode != 0) {
                    SpeechLog.warn("CryWakeuperSession", "CaeEngine setParam fail, default ignore");
                }

                aecEnabled = aec;
                // cae_max_power is optional. Removing it keeps it out of the map passed to the
                // wake engine.
                if (getParams().contains("cae_max_power")) {
                    String maxPower = getParams().remove("cae_max_power");
                    errorCode = this.caeEngine.setParam("cae_max_power", maxPower);
                    if (errorCode != 0) {
                        throw new SpeechException2(errorCode, "CaeEngine setParam fail");
                    }
                }

                errorCode = this.caeEngine.start();
                caeStarted = true;
                if (errorCode != 0) {
                    throw new SpeechException2(errorCode, "CaeEngine start fail");
                }
            }

            // Tells the wake engine, through its parameter map, whether the secret codec is in
            // use.
            getParams().put("is_use_secret_codec", "" + useSecretCodec);
            keepAlive = getParams().getBoolean("keep_alive", keepAlive);
            getParams().remove("keep_alive");

            this.icwEngine.setListener(verifyCallback);
            errorCode = this.icwEngine.initialize(getParams());
            icwStarted = true;
            if (errorCode != 0) {
                throw new SpeechException2(errorCode, "IcwEngine start fail");
            }

            // Moves on to message 3 once the engines are set up.
            dispatch(3, ResultPriority.max, false, 0);
        }
    }

    private void onResult(Message msg) {
        SpeechLog.info("CryWakeuperSession", "onResult");
        boolean isLast = (1 == msg.arg1);
        CryWakeupSession.ResultHolder resultHolder = (CryWakeupSession.ResultHolder)msg.obj;
        // Results reach the listener only when arg2 is 0, which processVerifyResult always sets.
        if(0 == msg.arg2){
            if (isLast) {
                // On the last result the recorder is released first, so onRecordEnd comes before
                // onResult.
                releaseRecorder();
            }

            listener.onResult(resultHolder.results, isLast);
            if (!isLast) {
                // With keepAlive, listening goes on and the listener is told that recording
                // restarted.
                this.listener.onRecordStart();
            }
        }

        if(isLast){
            // A last result finishes the session the way flushEngine does: postError with no
            // error, then cleared messages.
            postError((SpeechException2)null);
            clearMessages();
        }
    }

    private void onStopListening(Message msg) {
        // Stopping is sent as an empty raw audio buffer, the same end marker the audio path uses.
        onAudioIn(obtainMessage(10, new byte[0]));
    }

    private int processVerifyResult(com.solnetor.hpr.speechsdk.recognition.ResultHolder result) {
        com.solnetor.hpr.speechsdk.recognition.ResultHolder.ScoreInfo score = result.info;
        if (null == resultRule) {
            // The result format is read once from rst, defaulting to xml, and then cached.
            resultRule = getParams().getString("rst", "xml");
        }

        ArrayList<ViaAsrResult> results = new ArrayList<ViaAsrResult>();
        deviceInfo.analyseResults(resultRule, results, result);
        CryWakeupSession.ResultHolder resultHolder = new CryWakeupSession.ResultHolder();
        resultHolder.results = results;
        // If a result is already queued, the new one is scheduled at ResultPriority.normal instead of
        // ResultPriority.max.
        scheduleMessage(obtainMessage(5, !keepAlive ? 1 : 0, 0, resultHolder), this.hasMessages(5)?ResultPriority.normal:ResultPriority.max, false, 0);
        return 0;
    }

    /**
     * Stops and clears the recorder. Later calls do nothing, so onRecordEnd fires at most once per
     * recorder.
     */
    private void releaseRecorder() {
        if (null != recorder) {
            recorder.stop();
            recorder = null;
            listener.onRecordEnd();
        }
    }

    /**
     * The engines are injected before listening. When one is missing, the session fails with 21003
     * at the point it is needed.
     */
    protected void setCaeEngine(CaeEngine caeEngine) {
        synchronized(this) {
            this.caeEngine = caeEngine;
        }
    }

    protected void setIcwEngine(SpeechEngine4 icwEngine) {
        synchronized(this) {
            this.icwEngine = icwEngine;
        }
    }

    /**
     * Only cae_max_power is handled. The CAE call is posted to the session thread, so the return
     * value shows only whether a CAE engine exists, not whether the setting took effect; a value
     * that succeeds is kept in caeMaxPower. Other keys return 0.
     */
    public int setParameter(final String key, final String val) {
        if ("cae_max_power".equals(key)) {
            if (null == this.caeEngine) {
                SpeechLog.error("CryWakeuperSession", "setParameter | mCaeEngine: null");
                return 21003;
            }

            this.post(new Runnable() {
                public void run() {
                    int errorCode = caeEngine.setParam("cae_max_power", val);
                    if(0 != errorCode){
                        SpeechLog.error("CryWakeuperSession",
                                "setParam | mCaeEngine.setParam fail, errorCode: " + errorCode + ", inKey: " + key + ", value: " + val);
                    } else {
                        caeMaxPower = val;
                    }
                }
            });
        }
        return 0;
    }

    public void startListening(SpeechListener listener) {
        synchronized(this) {
            SpeechLog.info("CryWakeuperSession", "startListening");
            this.listener = listener;
            init();
        }
    }

    /**
     * Accepted only for the external source (-1); other sources get 20012. With no recorder the
     * data is dropped and 0 is returned, and a write failure is reported through
     * recordCallback.onStatus.
     */
    public int writeAudio(byte[] data, int offset, int len) {
        synchronized(this) {
            int errorCode = 0;
            if (-1 != audioSource) {
                SpeechLog.warn("CryWakeuperSession", "writeAudio | not ext recording");
                errorCode = 20012;
            } else if (null == recorder) {
                SpeechLog.warn("CryWakeuperSession", "writeAudio | mRecorder is null");
                errorCode = 0;
            } else {
                try {
                    recorder.write(data, offset, len);
                } catch(SpeechException2 e) {
                    SpeechLog.errorThrowable("CryWakeuperSession", "", e);
                    recordCallback.onStatus(e.getErrorCode());
                }
            }
            return errorCode;
        }
    }

    protected final ResultCallback verifyCallback = new ResultCallback() {

        @Override
        public void onResult(com.solnetor.hpr.speechsdk.recognition.ResultHolder result) {
            //compute total time len
            long totalLen = audioBuffer.getTotalSize();
            // Total bytes divided by bytes per millisecond gives the audio length, which is only
            // logged. Example with the secret codec: 1000 ms scales to 1000/64*256 = 15*256 =
            // 3840.
            long totalTimeLen = totalLen / audioBuffer.getBytesPerMs();

            //to dest time
            totalTimeLen = useSecretCodec ? CodecUtils.scaleUp(totalTimeLen) : totalTimeLen;
            SpeechLog.info("CryWakeuperSession", "onVerifyResult | totalMs = " + totalTimeLen);
            processVerifyResult(result);
        }
    };

    private final AudioSink3 recordCallback = new AudioSink3() {

        @Override
        public void onAudio(byte[] data, int offset, int len, long tsAbs) {
            if (isIdle() ) {
                return;
            }

            // Copies exactly len bytes from offset, so the queued message carries only this slice.
            byte[] dest = new byte[len];
            System.arraycopy(data, offset, dest, 0, len);
            enqueue(obtainMessage(10, dest));
        }

        @Override
        public void onStatus(int errorCode) {
            if (isIdle() ) {
                return;
            }

            // Positive codes are errors. Zero or negative means the recorder finished, as logged
            // for the file recorder, and listening ends.
            if(errorCode > 0){
                postError(new SpeechException2(errorCode));
            }
            else{
                SpeechLog.info("CryWakeuperSession", "FileRecorder record end");
                endListening();
            }
        }
    };

    private final CaeEngine.EngineListener caeCallback = new CaeEngine.EngineListener() {
        @Override
        public void onAudio(byte[] data, int len) {
            if(isIdle()){
                return;
            }

            byte[] dest = data;
            // Copies only when CAE reports fewer bytes than the array holds; otherwise the array
            // is queued as is.
            if (len != data.length) {
                dest = new byte[len];
                System.arraycopy(data, 0, dest, 0, len);
            }

            // arg1 = 1 marks CAE output, so onAudioIn sends it to the wake engine rather than back
            // into CAE.
            enqueue(obtainMessage(10, 1, 0, dest));
        }

        @Override
        public void onEndAudio() {
            // An empty CAE-output buffer is the end marker that leads to flushEngine.
            enqueue(obtainMessage(10, 1, 0, new byte[0]));
        }
    };

    @Override
    public void cancel(boolean isQuiet) {
        super.cancel(isQuiet);
    }

    @Override
    public void onExited(SpeechException2 error) {
        SpeechLog.info("CryWakeuperSession", "onEnd");
        // Teardown order: recorder, audio log, buffer, CAE, audio focus, wake engine, the base
        // class, and only then the listener callbacks.
        releaseRecorder();

        // close audio logger
        if (audioLogger != null) {
            audioLogger.closeFiles();

            audioLogger = null;
        }

        audioBuffer.reset();

        // clean cae resource
        if (this.caeStarted && null != this.caeEngine) {
            caeEngine.stop();
        }

        // exit focus
        AudioFocusHelper.abandonFocus(context, requestFocus, null);

        if (this.icwStarted) {
            icwEngine.start();
        }

        super.onExited(error);

        if (cancelled && 3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("CryWakeuperSession", "user cancel");
        }

        // An error is reported before onEnd, which is sent whether or not there was one.
        if (null != error) {
            listener.onError(error);
        }
        listener.onEnd();
    }

    @Override
    public void onProcess(Message msg) {
        // The base class sees each message before the codes below are handled.
        super.onProcess(msg);
        switch (msg.what) {
            case 1:
                onInit();
                break;
            case 2:
                onStart();
                break;
            case 4:
                onStopListening(msg);
                break;
            case 5:
                onResult(msg);
                break;
            case 10:
                onAudioIn(msg);
        }
    }

    @Override
    public void loadTimeout() {
        super.loadTimeout();
        // The external-source flag and sample rate come from the parameters. The logged copy masks
        // keys and, unless sensitive logging is on, device ids.
        audioSource = getParams().getInt("audio_source", audioSource);
        sampleRate = getParams().getInt("ext_recorder_samplerate", sampleRate);
        if (3 >= SpeechLog.getLogLevel()) {
            String logStr = DeviceUtils2.maskKey(getParams().toString());
            if (!DeviceUtils2.isSensitiveLogEnabled()) {
                logStr = DeviceUtils2.maskDeviceIds(logStr);
            }
            SpeechLog.debug("CryWakeuperSession", "params: "+ logStr);
        }
    }

    /**
     * Wraps the analysed results that processVerifyResult hands to onResult in message 5.
     */
    public class ResultHolder {
        public List<ViaAsrResult> results = null;

        public ResultHolder() {
        }
    }
}
