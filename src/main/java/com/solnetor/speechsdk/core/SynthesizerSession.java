/*
 * Runs one text-to-speech job as a message-driven session on the handler thread passed to the base
 * class. startSpeaking stores the text and listener and starts the session. Message 1 (onInit)
 * checks the text, chooses the engine path through isLocalMode, prepares the audio logger and
 * player, and posts message 2 (onStart), which runs synthesis on a background executor. Engine
 * callbacks pass audio to onAudioGet, which posts message 10 so that onAudioIn buffers chunks,
 * reports progress and starts playback on the handler thread. exit releases the player, logger and
 * engine and reports the outcome to the listener.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class SynthesizerSession extends BaseRecognizerSession {

    /**
     * 所有的TTS参数
     */
    public TtsConfig ttsConfig = null;
    /**
     * 本地合成引擎
     */
    public SpeechEngine localEngine = null;
    /**
     * 云端合成引擎
     */
    public ParamMap cloudEngine = null;
    /**
     * 缓存的引擎判断结果，true 表示使用本地引擎
     */
    public Boolean isCloud = null;
    /**
     * 是否已经开始合成
     */
    public boolean engineStarted = false;
    /**
     * 回调
     */
    public SpeechListener listener = null;
    /**
     * 合成成功时是否需要回调单次合成的结果
     */
    public boolean notifyOnEnd = true;
    /**
     * 输入的文本内容
     */
    public String text = null;
    /**
     * 文本长度
     */
    public int textLength = 0;
    /**
     * 上一次获得的音频长度
     */
    public int prevBufferedPos = 0;
    /**
     * 已经获得的音频长度
     */
    public int bufferedPos = 0;
    /**
     * 是否已经开始播放
     */
    public boolean playStarted = false;
    /**
     * 音频播放模块
     */
    public AudioPlayer player = null;
    /**
     * 音频日志模块
     */
    public AudioLogger audioLogger = null;
    /**
     * 播放音频
     */
    public List<byte[]> audioChunks = null;
    /**
     * 播放开始之前需要缓冲的音频时间
     */
    public int bufferTime = -1;
    /**
     * 引擎未就绪时的重试次数
     */
    public int timeoutCount = 0;
    /**
     * sid
     */
    public String sessionId = null;
    /**
     * The number of times onStart may find the chosen engine not running and retry; the 41st
     * failure throws.
     */
    private static final int MAX_WAIT_TIMES = 40;

    public SynthesizerSession(Context context, ParamMap params, HandlerThread thread) {
        super(context, thread);
        setParams(params);
    }

    /**
     * Rebuilds ttsConfig from the current params on every call. A missing tts_buffer_time keeps
     * the previous bufferTime, which starts at -1. When the log level is 3 or lower, params are
     * logged with keys masked, and device ids are masked too unless sensitive logging is enabled.
     */
    @Override
    public void updateTimeout() {
        super.updateTimeout();

        ttsConfig = new TtsConfig();
        ttsConfig.loadFromConfig(this.getParams());
        bufferTime = this.getParams().getInt("tts_buffer_time", bufferTime);

        if (3 >= Logger2.getLogLevel()) {
            String debug = this.getParams().toString();
            debug = LogUtils2.maskKeys(debug);
            if (!LogUtils2.isSensitiveLogEnable()) {
                debug = LogUtils2.maskDeviceIds(debug);
            }
            Logger2.debug("SynthesizerSession", "params: " + debug);
        }
    }

    /**
     * 返回 true 时使用云端引擎
     */
    public boolean isLocalMode() {
        // The result is computed once and cached in isCloud. It returns true, which selects
        // cloudEngine in onInit, onStart, runCloudSpeak and exit, when the engine type is "cloud"
        // or when localEngine is null or not ready. It returns false only when the type isn't
        // "cloud" and localEngine is ready.
        if (isCloud == null) {
            isCloud = true;
            if (!"cloud".equals(ttsConfig.getEngineType())) {
                // 非明确指定在线模式，尝试加载离线模式
                if (localEngine == null || !localEngine.isReady()) {
                    isCloud = false;
                }
            } else {
                isCloud = false;
            }
        }
        return !isCloud;
    }

    /**
     * 开始合成
     *
     * @param text     要合成的文本
     * @param listener 回调
     */
    public void startSpeaking(String text, SpeechListener listener) {
        // Takes the same lock as exit, setCloudEngine and setLocalEngine, so the text and listener
        // are stored together before the session starts.
        synchronized (this) {
            Logger2.info("SynthesizerSession", "startSpeaking");
            this.listener = listener;
            this.text = text;

            this.startSession();
        }
    }

    /**
     * 对外暴露，停止当前合成
     *
     * @param notifyOnEnd 合成是否需要通过回调返回结果
     */
    @Override
    public void stop(boolean notifyOnEnd) {
        // Stored before the base stop so that exit, which reads notifyOnEnd, knows whether to call
        // onResult(null).
        this.notifyOnEnd = notifyOnEnd;
        super.stop(notifyOnEnd);
    }

    /**
     * 合成结束，需要清理资源
     *
     * @param exception 状态
     */
    @Override
    public void exit(SpeechException2 exception) {
        synchronized (this) {
            Logger2.info("SynthesizerSession", "onEnd");

            if (player != null) {
                player.release();
                player = null;
            }

            if (audioLogger != null) {
                audioLogger.close();
            }

            // Event 10101 carries the sid received through cloudCallback.onMessage, or null if
            // none arrived.
            Bundle bundle = new Bundle();
            bundle.putString("sid", sessionId);
            listener.onEvent(10101, 0, 0, bundle);

            // Read once and then removed, so a later exit falls back to the default count of 1.
            int mscLogMaxCount = getParams().getInt("msc_log_max_count", 1);
            getParams().remove("msc_log_max_count");
            MscFileManager.procMscLog(mscLogMaxCount);
            if (isLocalMode()) {
                MscUtil.release();
            }

            // Stops the engine only if onStart launched synthesis: the cloud path calls stopAudio,
            // while the local path calls getStatus.
            if (engineStarted) {
                if (isLocalMode()) {
                    cloudEngine.stopAudio();
                } else {
                    localEngine.getStatus();
                }
            }

            super.exit(exception);

            if (cancelled) {
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("SynthesizerSession", "user cancel");
                }
            }

            // An error is reported even when notifyOnEnd is false; a clean end calls
            // onResult(null) only if notifyOnEnd is still true.
            if (exception != null) {
                listener.onResult(exception);
            } else if (notifyOnEnd) {
                listener.onResult(null);
            }

            // onEnd is called on every exit, always after any onResult.
            listener.onEnd();
        }
    }

    @Override
    public void handleSessionMessage(Message msg) {
        super.handleSessionMessage(msg);

        // 1 initialises, 2 starts the engine, 10 delivers audio and 11 is the delayed play
        // timeout.
        switch (msg.what) {
            case 1:
                onInit();
                break;
            case 2:
                onStart();
                break;
            case 10:
                onAudioIn(msg);
                break;
            case 11:
                onPlayTimeout();
                break;
        }
    }

    /**
     * Runs only if message 11, posted by onStart with the tts_play_timeout delay, isn't removed
     * first when playback begins in updateBufferProgress. SneakyThrows lets the checked
     * SpeechException2 escape without a throws clause.
     */
    @SneakyThrows
    public final void onPlayTimeout() {
        Logger2.error("SynthesizerSession", "onMsgPlayTimeout");
        throw new SpeechException2(100101, "tts play timeout");
    }

    /**
     * 更新缓冲进度
     *
     * @param pos        已获得和已播放的音频长度
     * @param completely 是否音频已经取得完毕
     */
    public final void updateBufferProgress(int pos, boolean completely) {
        // Positions are in text units, capped at textLength. For example, with textLength 200, a
        // stored bufferedPos of 80 and pos 120, the event reports min(99, 80*100/200) = 40 for the
        // span up to 80. prevBufferedPos then becomes 80, bufferedPos becomes 120, and the logger
        // gets progress 60. Each progress event therefore describes the previous step.
        int tempBufferProgress;
        int bufferedPos = pos;
        if (!completely) {
            if (textLength < bufferedPos) {
                bufferedPos = textLength;
            }
            // textLength is at least 1 here, because onInit rejects empty text before any audio is
            // requested.
            tempBufferProgress = Math.min(99, bufferedPos * 100 / textLength);
        } else {
            bufferedPos = textLength;
            tempBufferProgress = 100;
        }

        if (completely) {
            // The final report uses the stored positions unchanged, because this branch doesn't
            // move this.bufferedPos to textLength.
            listener.onBufferProgress(100, prevBufferedPos, this.bufferedPos, null);
        } else if (this.bufferedPos != bufferedPos) {
            // The first change, from 0, sends no event and only records the position.
            if (this.bufferedPos != 0) {
                int bufferProgress;

                bufferProgress = Math.min(99, this.bufferedPos * 100 / textLength);
                listener.onBufferProgress(bufferProgress, prevBufferedPos, this.bufferedPos, null);
            }
            prevBufferedPos = this.bufferedPos;
            this.bufferedPos = bufferedPos;
        }

        // Each call hands the queued chunks to the logger and empties the list, so every chunk is
        // written once.
        audioLogger.writeAudio(audioChunks, tempBufferProgress, prevBufferedPos, this.bufferedPos);
        audioChunks.clear();

        if (completely) {
            audioLogger.close();
        }

        // Playback starts at most once, when sound is on, a player exists and the logger holds at
        // least bufferTime of audio. It also removes the pending play timeout.
        if (ttsConfig.isPlaySound() && !playStarted && this.player != null && audioLogger.isBufferEnough(bufferTime)) {
            playStarted = true;
            listener.onSpeakBegin();
            removeMessages(11);
            Logger2.info("SynthesizerSession", "begin play");
            this.player.play(this.audioLogger, this.playerCallback);
        }
    }

    /**
     * 音频数据
     *
     * @param data 数据
     * @param pos  长度
     */
    public final void onAudioGet(byte[] data, int pos) {
        // Called on engine threads; it only posts message 10 with arg2 set to 0 (not complete), so
        // buffering happens on the handler thread, and it drops data once the session is finished.
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("SynthesizerSession", "onAudioGet | pos: " + pos);
        }
        if (!isFinished()) {
            postMessage(obtainMessage(10, pos, 0, data));
        }
    }

    public void onAudioIn(Message msg) {
        int pos = msg.arg1;
        boolean completely = msg.arg2 != 0;
        byte[] data = (byte[]) msg.obj;
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("SynthesizerSession", "onAudioIn | isComplete: " + completely + ", pos: " + pos);
        }

        // Halving undoes the doubling in runCloudSpeak and runLocalSpeak, whose completion message
        // carries textLength * 2, so a completed run ends exactly at textLength.
        pos = pos / 2;

        // The completion message carries null data, so it adds no chunk.
        if (data != null && data.length > 0) {
            audioChunks.add(data);
            if (ttsConfig.isOutputAudioData()) {
                Bundle bundle = new Bundle();
                bundle.putByteArray("audio_data", data);
                listener.onEvent(10102, 0, 0, bundle);
            }
        }

        updateBufferProgress(pos, completely);
        // Every partial chunk pushes the timeout further out; completion cancels it.
        if (completely) {
            cancelTimeout();
        } else {
            scheduleTimeout();
        }

        // With sound off there is no player onEnd, so completion itself posts the null error that
        // playerCallback.onEnd would otherwise post.
        if (completely && !ttsConfig.isPlaySound()) {
            postError(null);
        }
    }

    @SneakyThrows
    public void onInit() {
        Logger2.info("SynthesizerSession", "onInit");
        // A session already finished ignores a late message 1.
        if (isFinished()) {
            Logger2.warn("SynthesizerSession", "isIdle: " + true);
            return;
        }

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("SynthesizerSession", "mText = " + text);
        }

        if (TextUtils.isEmpty(text)) {
            throw new SpeechException2(20009, "mText: empty");
        }

        int textSize = text.length();
        // The limit is 4095 characters: 4095 is accepted, while 4096 throws error 20012.
        if (4095 < textSize) {
            throw new SpeechException2(20012, "textSize: " + textSize + ", too long.");
        } else {
            textLength = textSize;

            Logger2.info("SynthesizerSession", "textSize: " + textSize);

            // The cloud path needs a network connection and a cloudEngine, and the local path
            // needs a localEngine; each failure throws before anything is allocated.
            if (this.isLocalMode()) {
                if (!NetworkUtil.isNetworkConnected(context)) {
                    throw new SpeechException2(20001);
                }
                if (cloudEngine == null) {
                    throw new SpeechException2(21003);
                }
            } else if (localEngine == null) {
                throw new SpeechException2(21003);
            }

            // A fresh chunk list and logger are made for each run; updateBufferProgress and
            // onAudioIn depend on both being non-null.
            audioChunks = new ArrayList<>();
            audioLogger = new AudioLogger(context, ttsConfig.getSampleRate(), false);

            // Each audio log key is read once and removed, so it applies only to this run.
            boolean isLogAudio = getParams().getBoolean("is_log_audio", false);
            getParams().remove("is_log_audio");
            String audioLogPath = getParams().getValue("audio_log_path");
            getParams().remove("audio_log_path");
            int audioLogMaxCount = getParams().getInt("audio_log_max_count", 10);
            getParams().remove("audio_log_max_count");
            audioLogger.init(isLogAudio, audioLogPath, audioLogMaxCount);

            int mscLogCtrl = getParams().getInt("log_msc_ctrl", 2);
            getParams().remove("log_msc_ctrl");
            MscFileManager.procMscCfg(mscLogCtrl);

            audioLogger.writeText(text);

            if (ttsConfig.isPlaySound()) {
                player = new AudioPlayer(context, ttsConfig.getStream(), ttsConfig.isRequestAudioFocus(), ttsConfig.getFocusDurationHint());
            } else {
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("SynthesizerSession", "not play sound");
                }
            }

            // Moves on to onStart at top priority.
            sendEventWithPriority(2, MsgPriority.max, false, 0);
        }
    }

    @SneakyThrows
    public void onStart() {
        Logger2.info("SynthesizerSession", "onStart");
        int errorCode = 0;
        // Checks whether the engine that isLocalMode selects is running; a stopped engine leads to
        // the retry branch below.
        if ((isLocalMode() && !this.cloudEngine.isRunning()) || (!isLocalMode() && !localEngine.isRunning())) {
            errorCode = 21005;
        }

        if (errorCode == 0) {
            if (!isFinished()) {
                // Posts message 3 before the worker is submitted.
                sendEventWithPriority(3, MsgPriority.max, false, 0);

                // The worker gets a clone taken now, before tts_play_timeout is removed below.
                ParamMap params = getParams().clone();
                TaskExecutor.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // keeps the IOException handler below valid for the compiler
                            if (false) {
                                throw (IOException) null;
                            }
                            if (isLocalMode()) {
                                runCloudSpeak(params);
                            } else {
                                runLocalSpeak();
                            }
                        } catch (IOException e) {
                            Logger2.logException("SynthesizerSession", e);
                            postError(new SpeechException2(20010));
                        } catch (SpeechException2 e) {
                            Logger2.logException("SynthesizerSession", e);
                            postError(e);
                        } catch (Exception e) {
                            Logger2.logException("SynthesizerSession", e);
                            postError(new SpeechException2(e));
                        }
                    }
                });

                // Marked as started right after submitting the worker, so exit stops the engine
                // even if the worker hasn't reached it yet.
                engineStarted = true;
                scheduleTimeout();

                // Read once and then removed. The default of 60000 ms posts message 11 that long
                // after the start if playback hasn't begun.
                int ttsPlayTimeout = this.getParams().getInt("tts_play_timeout", 60000);
                getParams().remove("tts_play_timeout");
                if (ttsConfig.isPlaySound()) {
                    sendEventWithPriority(11, MsgPriority.normal, false, ttsPlayTimeout);
                }
            }
        } else {
            // Retries by reposting message 2 after blocking the handler thread for 15 ms. Forty
            // retries take about 600 ms before the 41st failure throws the 21005 error.
            ++timeoutCount;
            if (MAX_WAIT_TIMES < timeoutCount) {
                throw new SpeechException2(errorCode);
            } else if (!isFinished()) {
                Thread.sleep(15L);

                sendEventWithPriority(2, MsgPriority.max, false, 0);
            }
        }
    }

    /**
     * 执行真正的云端合成
     *
     * @param params 参数
     * @return 错误码
     */
    public final int runCloudSpeak(ParamMap params) throws SpeechException2 {
        Logger2.info("SynthesizerSession", "startMscSpeak");

        // Pushes ttsConfig into ParamsManager before the cloud engine starts.
        ParamsManager.getInstance().apply(this.ttsConfig);

        int errorCode;
        // A cancelled session skips the engine but still counts as success, so the completion
        // message is posted below if the session isn't finished.
        if (cancelled) {
            Logger2.warn("SynthesizerSession", "startMscSpeak user cancel");
            errorCode = 0;
        } else {
            errorCode = cloudEngine.startAudio(text, cloudCallback, 1, params.clone());
        }

        Logger2.info("SynthesizerSession", "startMscSpeak speak finish" + " errorCode = " + errorCode);

        if (errorCode == 0) {
            if (!isFinished()) {
                // Completion message: arg1 is textLength * 2, arg2 is 1 (complete) and there is no
                // data.
                postMessage(obtainMessage(10, textLength * 2, 1, null));
            }
            return errorCode;
        } else {
            // Error 10111 calls MscUtil.handleInvalidAppId with the session's appid before
            // throwing.
            if (10111 == errorCode) {
                MscUtil.handleInvalidAppId(true, getParams().getValue("appid"));
            }
            throw new SpeechException2(errorCode);
        }
    }

    /**
     * 执行真正的本地合成
     *
     * @return 错误码
     */
    public final int runLocalSpeak() throws SpeechException2 {
        Logger2.info("SynthesizerSession", "startAisoundSpeak");

        int errorCode;
        // As on the cloud path, a cancel skips the engine and reports success.
        if (cancelled) {
            Logger2.warn("SynthesizerSession", "startAisoundSpeak user cancel");
            errorCode = 0;
        } else {
            errorCode = localEngine.start(text, ttsConfig, localCallback);
        }

        Logger2.info("SynthesizerSession", "startAisoundSpeak speak finish" + " errorCode = " + errorCode);

        if (errorCode == 0) {
            if (!isFinished()) {
                postMessage(obtainMessage(10, textLength * 2, 1, null));
            }
        } else {
            throw new SpeechException2(errorCode);
        }

        return errorCode;
    }

    @Override
    public void startSession() {
        // Strips TTS-specific keys before the base session starts, so later getParams() reads no
        // longer see them.
        this.getParams().remove("tts_engine_type");
        this.getParams().remove("cloud_tts_method_of_read_number");
        this.getParams().remove("role");
        this.getParams().remove("tts_res_info");
        this.getParams().remove("effect");
        this.getParams().remove("speed");
        this.getParams().remove("pitch");
        this.getParams().remove("volume");
        this.getParams().remove("ext_recorder_samplerate");
        this.getParams().remove("stream");
        this.getParams().remove("request_audio_focus");
        this.getParams().remove("focus_duration_hint");
        this.getParams().remove("is_tts_output_audio_data");
        this.getParams().remove("is_play_sound");
        this.getParams().remove("tts_buffer_time");

        super.startSession();
    }


    /**
     * Forwards player events: errors and the normal end go to postError, and pause, resume and
     * progress go straight to the listener.
     */
    public AudioPlayer.PlayerCallback playerCallback = new AudioPlayer.PlayerCallback() {
        @Override
        public void onError(SpeechException2 e) {
            postError(e);
        }

        @Override
        public void onEnd() {
            // A normal end of playback posts a null error, the same call onAudioIn makes to finish
            // when sound is off.
            postError(null);
        }

        @Override
        public void onResume() {
            listener.onSpeakResumed();
        }

        @Override
        public void onProgress(int percent, int beginPos, int endPos) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("SynthesizerSession", "onSpeakProgress "
                        + "percent = " + percent
                        + ", beginPos = " + beginPos
                        + ", endPos = " + endPos);
            }
            listener.onSpeakProgress(percent, beginPos, endPos);
        }

        @Override
        public void onPause() {
            listener.onSpeakPaused();
        }
    };

    /**
     * 暂停播放
     */
    public void pausePlay() {
        // Does nothing unless onInit created both the logger and the player.
        if (audioLogger != null && player != null) {
            player.pause();
        }
    }

    /**
     * 继续播放
     */
    public void resumePlay() {
        if (audioLogger != null && player != null) {
            player.resume();
        }
    }

    /**
     * Audio from the local engine goes through onAudioGet, just like cloud audio, with len used as
     * the position.
     */
    public ResultListener localCallback = new ResultListener() {
        @Override
        public void onData(byte[] data, int len) {
            onAudioGet(data, len);
        }

        @Override
        public void onError(int errorCode, String message) {

        }
    };

    public ResultStatus cloudCallback = new ResultStatus() {

        @Override
        public void onMessage(String msg) {
            // The message is kept as the session id and sent as "sid" in exit.
            sessionId = msg;
        }

        @Override
        public void onProgress(int recogPercent, int bufferedPercent) {

        }

        // Always returns true after queuing the data.
        @Override
        public boolean onAudioData(byte[] data, int len) {
            onAudioGet(data, len);
            return true;
        }
    };

    /**
     * 设置云端合成引擎
     *
     * @param engine 云端合成引擎
     */
    public void setCloudEngine(ParamMap engine) {
        // Takes the session lock, which startSpeaking and exit also use.
        synchronized (this) {
            this.cloudEngine = engine;
        }
    }

    /**
     * 设置本地合成引擎
     *
     * @param engine 本地合成引擎
     */
    public void setLocalEngine(SpeechEngine engine) {
        synchronized (this) {
            this.localEngine = engine;
        }
    }
}
