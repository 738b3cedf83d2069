/*
 * Runs incoming audio blocks through a voice activity detector on a dedicated handler thread,
 * splits them into speech streams, and passes those streams on to IatUnit and AsrUnit. writeAudio
 * posts each block to VadHandler. With VAD on, detectVad uses the engine status to mark blocks as
 * the first (index 1), a continuing (2) or the last (4) block of a stream under a fresh stream id.
 * With VAD off, directWrite marks them by arrival order instead. writeToFollowingUnits records
 * stream timing in StreamStats and forwards blocks according to the flags set by loadParams.
 * startUnit and stopUnit bracket a session under the inherited ready flag, and the VadUnit monitor
 * serialises engine calls between callers and the handler thread.
 */
package com.solnetor.speechsdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 本地/服务端VAD控制单元
 */
public class VadUnit extends SessionBase {
    /**
     * Reloaded from config by loadParams; it decides whether initEngine touches the engine and,
     * captured into each new VadHandler, whether blocks go through detectVad or directWrite.
     */
    public boolean vadEnable;
    /**
     * Defaults 5000 and 1000, replaced in initEngine by the vad_bos and vad_eos config values and
     * passed to the engine as vad_front_time and vad_end_time.
     */
    public int vadFrontTime;
    public int vadEndTime;
    /**
     * Both flags are recomputed from intent_engine_type by loadParams and decide which downstream
     * units writeToFollowingUnits feeds.
     */
    public boolean iatEnabled;
    public boolean asrEnabled;
    public String workMode;
    public String intentEngineType;

    public VadHandler vadHandler;
    public HandlerThread vadThread;
    public VadEngine vadEngine;
    public VadData vadData;
    public IatUnit iatUnit;
    public AsrUnit asrUnit;
    /**
     * Kept so resetUnit can restart with the same id that onInput last received.
     */
    public String requestStreamId;
    /**
     * Given a new id from UniqueIdGenerator at each speech start; it tags every forwarded block
     * and keys the StreamStats record for that stream.
     */
    public String curStreamId;
    /**
     * Running count of 320-byte frames handled by detectVad, used for positions in the vad_pos
     * dump; it is zeroed only on starts that come from onInput.
     */
    public long elapsedFrames;
    public long bytesPerFrame;
    /**
     * detectVad writes every block here after handling it, so at speech begin the buffer holds the
     * earlier audio, which is forwarded ahead of the current block.
     */
    public CircularBuffer audioBuffer;
    public StreamStats recordManager;

    public AudioDump audioDump;
    public AudioDump vadPosDump;
    public PcmDumper.PcmDumperSession allPcmDumper;


    /**
     * Starts the detection thread at once, but the handler exists only after startUnit, and
     * writeAudio rejects blocks until ready is set.
     */
    public VadUnit(SpeechModule owner) {
        super("AiuiWrap_VadUnit", owner);
        this.vadEnable = true;

        this.vadFrontTime = 5000;
        this.vadEndTime = 1000;

        this.workMode = "intent";
        this.intentEngineType = "cloud";

        this.vadData = new VadData();
        this.requestStreamId = "";
        this.curStreamId = "";

        this.elapsedFrames = 0;
        this.bytesPerFrame = 320L;
        this.audioBuffer = new CircularBuffer(600, 16000);

        this.iatEnabled = false;
        this.asrEnabled = false;

        this.audioDump = new AudioDump();
        this.vadPosDump = new AudioDump();

        this.vadThread = new HandlerThread("AIUI:VAD-DetectThread");
        this.vadThread.setPriority(10);
        this.vadThread.start();

        this.recordManager = StreamStats.getInstance();
        // The engine is a shared instance that releaseThread gives back with
        // VadEngine.releaseInstance.
        this.vadEngine = VadEngine.getInstance(null);
    }

    public void stopDetecting() {
        if (vadHandler != null) {
            // Only clears the handler's PendingQueue, whose timestamp detectVad uses to place
            // frame_bos; queued messages are left alone.
            vadHandler.flushBuffer();
        }
    }

    @Override
    public void onInput(String streamId) throws AiuiError {
        this.requestStreamId = streamId;

        // Passing true makes startUnit zero elapsedFrames and reopen the dump files, unlike the
        // restart done by resetUnit.
        startUnit(streamId, true);
    }

    @Override
    public void onReset() {
        // True closes the dumps, and the MSG_RESET block it posts allows the stream-end
        // notification.
        stopUnit(true);
    }

    /**
     * Both dumps are reset before new files are set, so each start from onInput writes fresh
     * files.
     */
    public final void startDumps() {
        audioDump.reset();
        audioDump.setFile("all", ".pcm", true);

        vadPosDump.reset();
        vadPosDump.setFile("vad_pos", ".txt", true);

        String tmpPath = ConfigUtil.getString("log", "allpcm_copy_path", "");
        // The extra copy of all audio is made only when logging is enabled and a copy path is
        // configured; otherwise allPcmDumper keeps its last value.
        if (SdkConfig2.isLogEnabled() && !TextUtils.isEmpty(tmpPath)) {
            this.allPcmDumper = PcmDumper.open(tmpPath);
            String fileName = "wake" + AudioDump.getDateTag();
            allPcmDumper.startDump(fileName + "-all", ".pcm", true);
        }
    }

    /**
     * Stops the unit, then has the handler thread release itself and blocks until releaseThread
     * notifies, or until 5000 ms pass.
     */
    public void stopAndWait() {
        stopUnit(true);

        synchronized (this) {
            // With no handler there is no thread work to wait for, so the release runs here;
            // notify finds no waiter because this thread holds the monitor.
            if (null == vadHandler) {
                releaseThread();
            } else {
                Message.obtain(vadHandler, VadHandler.MSG_RELEASE).sendToTarget();

                try {
                    // wait releases the monitor, so releaseThread on the handler thread can enter
                    // its synchronized block and notify.
                    this.wait(5000);
                } catch (InterruptedException e) {
                    Logger2.error("AiuiWrap_VadUnit", "", e);
                }
            }
        }
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("AiuiWrap_VadUnit", "destroy | end");
        }
    }

    /**
     * Order matters: loadParams sets vadEnable before the early return, and the engine must get
     * its resource, be created, configured and started in that sequence. Any nonzero return code
     * is thrown as AiuiError, so startUnit never sets ready.
     */
    public final void initEngine() throws AiuiError {
        loadParams();
        // Cleared on every start, so audio from a previous session is never forwarded as
        // pre-speech audio.
        audioBuffer.reset();

        if (!vadEnable) {
            return;
        }

        // Falls back to an empty map, so the current defaults survive when the vad section is
        // missing.
        ParamMap vadParams = ConfigUtil.getParams("vad");
        if (vadParams == null) {
            vadParams = new ParamMap();
        }
        vadFrontTime = vadParams.getInt("vad_bos", vadFrontTime);
        vadEndTime = vadParams.getInt("vad_eos", vadEndTime);

        String resPath = vadParams.getValue("res_path");
        vadParams.remove("res_path");
        // res_path is read before it is removed from the map.
        int ret = vadEngine.setRes(resPath);
        if (ret != 0) {
            throw new AiuiError(ret, "VadEngine.setRes fail");
        }

        ret = vadEngine.create();
        if (ret != 0) {
            throw new AiuiError(ret, "VadEngine.create fail");
        }

        applyVadParams();

        ret = vadEngine.start();
        if (ret != 0) {
            throw new AiuiError(ret, "VadEngine.start fail");
        }
    }

    /**
     * Compares the loaded flag with the config value, both defaulting to true, so it reports a
     * change made since the last loadParams.
     */
    public boolean isVadEnableChanged() {
        boolean cfigVadEnable = ConfigUtil.getBoolean("vad", "vad_enable", true);
        return this.vadEnable != cfigVadEnable;
    }

    /**
     * Writes one line per event, for example elapsedFrame 90, status frame_bos and the stream id
     * give "90 frame_bos " followed by the id; force_eos lines have an empty id.
     */
    public final void appendVadPos(long elapsedFrame, String vadStatValue, String streamId) {
        StringBuilder sb = new StringBuilder();
        sb.append(elapsedFrame).append(" ").append(vadStatValue).append(" ").append(streamId)
                .append("\n");
        try {
            vadPosDump.write(sb.toString().getBytes("utf-8"), true);
        } catch (UnsupportedEncodingException e) {
            Logger2.error("AiuiWrap_VadUnit", "", e);
        }
    }

    public final void releaseThread() {
        // Runs on the handler thread when MSG_RELEASE is processed; quit stops the looper after
        // this message.
        vadThread.quit();
        VadEngine.releaseInstance();
        // Wakes stopAndWait, which waits on the same VadUnit monitor.
        synchronized (VadUnit.this) {
            VadUnit.this.notify();
        }
    }

    /**
     * The pair of flags depends on intent_engine_type: "local" gives asr only, "mixed" gives both,
     * and any other value, such as the default "cloud", gives iat only.
     */
    public void loadParams() {
        this.vadEnable = ConfigUtil.getBoolean("vad", "vad_enable", true);

        this.workMode = ConfigUtil.getString("speech", "work_mode", "intent");
        this.intentEngineType = ConfigUtil.getString("speech", "intent_engine_type", "cloud");

        this.iatEnabled = false;
        this.asrEnabled = false;
        // For "cloud" the early return skips asrEnabled; "mixed" falls through to it; "local"
        // skips the iat branch and reaches it directly.
        if (!"local".equals(this.intentEngineType)) {
            this.iatEnabled = true;
            if (!"mixed".equals(this.intentEngineType)) {
                return;
            }
        }
        this.asrEnabled = true;
    }

    /**
     * Restarts only if the unit was running; passing false keeps the dump files open and
     * elapsedFrames counting across the restart.
     */
    public void resetUnit() throws AiuiError {
        boolean isReset = this.ready;

        stopUnit(false);
        if (isReset) {
            startUnit(this.requestStreamId, false);
        } else {
            Logger2.warn("AiuiWrap_VadUnit", "reset | not start");
        }
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("AiuiWrap_VadUnit", "VadUnit reset.");
        }
    }

    public void setAsrUnit(AsrUnit asrUnit) {
        this.asrUnit = asrUnit;
    }

    public void setIatUnit(IatUnit iatUnit) {
        this.iatUnit = iatUnit;
    }

    /**
     * Does nothing when there is no engine; otherwise it sets each parameter in turn and throws on
     * the first nonzero code, leaving any later ones unset. The times go as decimal strings, so a
     * vadFrontTime of 5000 is sent as "5000".
     */
    public final void applyVadParams() throws AiuiError {
        if (vadEngine != null) {
            int ret = vadEngine.setParam("vad_time_out", "60000");
            if (ret != 0) {
                throw new AiuiError(ret, "VadEngine.setParam fail");
            }
            ret = vadEngine.setParam("vad_front_time", vadFrontTime + "");
            if (ret != 0) {
                throw new AiuiError(ret, "VadEngine.setParam fail");
            }
            ret = vadEngine.setParam("vad_end_time", vadEndTime + "");
            if (ret != 0) {
                throw new AiuiError(ret, "VadEngine.setParam fail");
            }

            ret = vadEngine.setParam("vad_wav_enable", "false");
            if (ret != 0) {
                throw new AiuiError(ret, "VadEngine.setParam fail");
            }

            ret = vadEngine.setParam("is_use_secret_codec", "false");
            if (ret != 0) {
                throw new AiuiError(ret, "VadEngine.setParam fail");
            }
        }
    }

    /**
     * Calling it while already ready only logs; a second onInput therefore keeps the running
     * handler and stream state.
     */
    public final void startUnit(String streamId, boolean isFromResetEvent) throws AiuiError {
        if (this.ready) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("AiuiWrap_VadUnit", "VadUnit is already started.");
            }
            return;
        }

        // Runs before ready is set, so an engine failure throws out of here with the unit still
        // stopped.
        initEngine();

        if (isFromResetEvent) {
            this.elapsedFrames = 0;

            startDumps();
        }

        // A new handler is built on each start, so speechStarted and the PendingQueue always begin
        // empty, and the VAD mode is fixed for this run.
        this.vadHandler = new VadHandler(vadThread.getLooper(), this.vadEnable, streamId);

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("AiuiWrap_VadUnit", "VadUnit started");
        }

        // ready is set before super.onInput, so audio the base class triggers from there is
        // already accepted by writeAudio.
        this.ready = true;

        super.onInput(streamId);
    }

    /**
     * Idempotent: only the first call after a start does the work. It holds the monitor so
     * detectVad cannot process audio half way through the stop.
     */
    public final void stopUnit(boolean isResetUnit) {
        synchronized (this) {
            if (!ready) {
                return;
            }
            ready = false;

            // Records where the session was cut off, using the frame count reached so far.
            appendVadPos(elapsedFrames, "force_eos", "");

            // Dump files are closed only on a full reset; resetUnit keeps them open.
            if (isResetUnit) {
                this.audioDump.close();
                this.vadPosDump.close();

                if (this.allPcmDumper != null) {
                    this.allPcmDumper.stop();
                }
            }

            if (vadHandler != null) {
                // Drops queued audio and reset messages so stale blocks are not processed after
                // the stop; a pending MSG_RELEASE is kept.
                vadHandler.cancelPendingMessages();

                // The handler answers with an empty last block that closes the current stream
                // downstream, and this Boolean decides whether that block also notifies the stream
                // store.
                vadHandler.obtainMessage(VadHandler.MSG_RESET, Boolean.valueOf(isResetUnit)).sendToTarget();
            }

            if (vadEngine != null) {
                vadEngine.stop();
            }
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("AiuiWrap_VadUnit", "VadUnit stopped.");
            }
        }
    }

    /**
     * Returns at once: the block is handled later on the detection thread. dts becomes the block
     * index, so a caller passing 4 marks the end of its audio.
     */
    public void writeAudio(byte[] audio, String tag, int dts, int sampleRate, int channel) {
        if (audio == null) {
            Logger2.error("AiuiWrap_VadUnit", "audio is null.");
            return;
        }
        if (!this.ready) {
            Logger2.error("AiuiWrap_VadUnit", "writeAudio | not start");
            return;
        }

        // The block index is set from dts before the block is posted.
        AudioBlock block = new AudioBlock(audio, tag);
        block.index = dts;

        Message.obtain(vadHandler, VadHandler.MSG_AUDIO_WRITE, block).sendToTarget();
    }


    /**
     * Runs on vadThread and owns the per-run speech state. speechStarted tells whether a stream is
     * open, and it decides how blocks are marked and whether an end is recorded or reported as "no
     * speech".
     */
    public class VadHandler extends Handler {
        static final int MSG_RELEASE = 4;
        static final int MSG_RESET = 2;
        static final int MSG_AUDIO_WRITE = 1;

        public boolean vadEnabled;
        public String sessionId;
        public PendingQueue frameBuffer;
        public boolean speechStarted;

        public VadHandler(Looper looper, boolean vadEnabled, String sessionId) {
            super(looper);
            this.frameBuffer = new PendingQueue(15);
            this.speechStarted = false;
            this.vadEnabled = vadEnabled;
            this.sessionId = sessionId;
        }

        public void flushBuffer() {
            if (frameBuffer != null) {
                frameBuffer.reset();
            }
        }

        /**
         * Removes message codes 1 and 2, MSG_AUDIO_WRITE and MSG_RESET; the loop stops before 3,
         * so MSG_RELEASE (4) is never removed.
         */
        public void cancelPendingMessages() {
            int i = 1;
            while (i < 3) {
                removeMessages(i);
                i++;
            }
        }

        /**
         * 语音检测
         */
        public final void detectVad(AudioBlock acb) {
            int ret;
            // Only the engine call is done under the monitor, so stopUnit cannot stop the engine
            // mid-call. An empty block is fed as 320 zero bytes so the engine still advances one
            // frame.
            synchronized (VadUnit.this) {
                if (VadUnit.this.vadEngine == null || !ready) {
                    Logger2.warn("AiuiWrap_VadUnit", "detectVad | VadDetector = null or !IsUnitStarted");
                    return;
                }
                if (acb.length() == 0) {
                    ret = VadUnit.this.vadEngine.processAudio(new byte[320], 320, VadUnit.this.vadData);
                } else {
                    ret = VadUnit.this.vadEngine.processAudio(acb.data, acb.length(), VadUnit.this.vadData);
                }
                if (ret != 0) {
                    Logger2.error("AiuiWrap_VadUnit", "VadEngine.processAudioData fail");
                    sendInfo(ret, "VadEngine.processAudioData fail");
                    return;
                }
            }

            // While a stream is open, each block is also handed to the engine's writeAudio, and
            // the id it returns is posted as message 16 with arg1 1.
            if (speechStarted) {
                // 加到原始音频list
                int writeId = vadEngine.writeAudio(acb.data, acb.length());
                Message vadMessage = Message.obtain();
                vadMessage.what = 16;
                vadMessage.arg1 = 1;
                vadMessage.arg2 = writeId;
                handler.sendMessage(vadMessage);
            }

            // the last block of the stream ends the speech
            if (4 == acb.index) {
                // This overrides the status the engine reported, so a last block always takes the
                // end branch below.
                VadUnit.this.vadData.status = 19;
            }
            switch (VadUnit.this.vadData.status) {
                // speech begin
                case 1025:
                    // Only the first begin status of a stream opens it; later ones are counted as
                    // continuing blocks.
                    if (!speechStarted) {
                        speechStarted = true;

                        Message speechMsg = Message.obtain();
                        speechMsg.what = 16;
                        speechMsg.arg1 = 0;
                        handler.sendMessage(speechMsg);

                        long elapsedFrames2 = VadUnit.this.elapsedFrames;
                        // Places the start in frames; for example, elapsedFrames 100 and a
                        // PendingQueue timestamp of 3200 bytes give 3200/320 = 10 and a logged
                        // frame_bos of 90.
                        long timestampInFrame = this.frameBuffer.getTimestamp() / VadUnit.this.bytesPerFrame;
                        VadUnit.this.curStreamId = UniqueIdGenerator.nextId("audio");

                        int actSize = VadUnit.this.audioBuffer.getSize();
                        // Earlier audio becomes the first block of the new stream, so listeners
                        // see audio from before the detected start.
                        byte[] tmpAudio = VadUnit.this.audioBuffer.read(actSize);

                        AudioBlock acb2 = new AudioBlock(tmpAudio, acb.params);
                        acb2.index = 1;
                        acb2.setParam("stream_id", VadUnit.this.curStreamId, true);

                        int bufferSize = acb2.length();
                        // With pre-speech audio the current block continues the stream; without
                        // it, the current block itself becomes the first block.
                        if (bufferSize > 0) {
                            if (3 >= Logger2.getLogLevel()) {
                                Logger2.debug("AiuiWrap_VadUnit", "audio before bos, length=" + bufferSize);
                            }
                            acb2.setParam("is_notify_error", "true", true);

                            writeToFollowingUnits(acb2);
                            acb.index = 2;
                        } else {
                            acb.index = 1;
                        }

                        VadUnit.this.appendVadPos(elapsedFrames2 - timestampInFrame, "frame_bos", curStreamId);

                        if (3 >= Logger2.getLogLevel()) {
                            Logger2.debug("AiuiWrap_VadUnit", "vad_bos found, stmid=" + VadUnit.this.curStreamId);
                        }
                    } else {
                        if (3 >= Logger2.getLogLevel()) {
                            Logger2.debug("AiuiWrap_VadUnit", "sub vad_bos found.");
                        }
                        acb.index = 2;
                    }
                    // Both the first and the continuing begin paths forward the current block
                    // under the current stream id.
                    acb.setParam("stream_id", VadUnit.this.curStreamId, true);
                    acb.setParam("is_notify_error", "true", true);

                    writeToFollowingUnits(acb);
                    break;
                // Status 18 forwards the block only while a stream is open; before that the audio
                // just goes into audioBuffer.
                case 18:
                    if (speechStarted) {
                        acb.index = 2;
                        acb.setParam("stream_id", VadUnit.this.curStreamId, true);
                        acb.setParam("is_notify_error", "true", true);

                        writeToFollowingUnits(acb);
                    }
                    break;
                // speech end or speech timeout
                case 19:
                case 21:
                    // A timeout (21) only logs; an end (19) logs a frame_eos position only if
                    // speech had started.
                    if (21 == VadUnit.this.vadData.status) {
                        if (3 >= Logger2.getLogLevel()) {
                            Logger2.debug("AiuiWrap_VadUnit", "speech timeout.");
                        }
                    } else if (19 == VadUnit.this.vadData.status
                            && speechStarted) {
                        if (3 >= Logger2.getLogLevel()) {
                            Logger2.debug("AiuiWrap_VadUnit", "vad_eos found.");
                        }

                        // elapsedFrames is not yet updated for this block, so its own frames are
                        // added; 100 plus a 1280-byte block gives 100 + 4 = 104.
                        long lastFrameElapse = acb.length() / VadUnit.this.bytesPerFrame;
                        long elapsedFrame = VadUnit.this.elapsedFrames;
                        VadUnit.this.appendVadPos(elapsedFrame + lastFrameElapse, "frame_eos", curStreamId);
                    }
                    // speechStarted is still true here, so the closing block below gets its end
                    // time and score in writeToFollowingUnits.
                    if (speechStarted) {
                        Message stopMsg = Message.obtain();
                        stopMsg.what = 16;
                        stopMsg.arg1 = 2;
                        handler.sendMessage(stopMsg);
                    }
                    acb.setParam("stream_id", VadUnit.this.curStreamId, true);
                    acb.setParam("confidence", String.valueOf(0.0f), true);

                    // If the engine ended the speech, the block is forwarded as a continuing block
                    // and a separate empty last block closes the stream. A caller-marked last
                    // block closes it itself.
                    if (4 != acb.index) {
                        acb.index = 2;
                        acb.setParam("is_notify_error", "true", true);

                        writeToFollowingUnits(acb);

                        // If no speech had started, this last block has is_notify_error true, so
                        // writeToFollowingUnits reports error 10118 "no speech".
                        AudioBlock audioBlock = new AudioBlock(new byte[0], "");
                        audioBlock.index = 4;
                        audioBlock.setParam("stream_id", VadUnit.this.curStreamId, true);
                        // setScore later parses this with Float.parseFloat, which accepts the
                        // trailing f and gives 1.0.
                        audioBlock.setParam("confidence", "1.0f", true);
                        audioBlock.setParam("is_notify_error", "true", true);

                        writeToFollowingUnits(audioBlock);
                    } else {
                        acb.setParam("is_notify_error", "true", true);
                        writeToFollowingUnits(acb);
                    }
                    // In oneshot mode the whole unit stops after one utterance instead of
                    // re-arming the engine.
                    if ("oneshot".equals(handler.getInteractMode())) {
                        VadUnit.this.onReset();
                        break;
                    }

                    // Restarting the engine with the same parameters re-arms detection for the
                    // next utterance.
                    try {
                        VadUnit.this.vadEngine.stop();

                        VadUnit.this.applyVadParams();

                        ret = VadUnit.this.vadEngine.start();
                        if (ret != 0) {
                            throw new AiuiError(ret, "VadEngine.start fail");
                        }
                    } catch (AiuiError ex) {
                        Logger2.error("AiuiWrap_VadUnit", "", ex);
                        sendInfo(ex.getErrorCode(), ex.getDescription());
                        // On failure it returns early, so speechStarted stays set and this block
                        // is neither buffered nor counted.
                        return;
                    }
                    // Cleared only after the closing block was forwarded, so the next begin status
                    // opens a new stream id.
                    speechStarted = false;
                    break;
                // no speech before the front timeout
                case 20:
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug("AiuiWrap_VadUnit", "vad_bos timeout.");
                    }
                    Message beginMsg = Message.obtain();
                    beginMsg.what = 16;
                    beginMsg.arg1 = 3;
                    handler.sendMessage(beginMsg);
                    try {
                        VadUnit.this.vadEngine.stop();

                        VadUnit.this.applyVadParams();

                        ret = VadUnit.this.vadEngine.start();
                        if (ret != 0) {
                            throw new AiuiError(ret, "VadEngine.start fail");
                        }
                    } catch (AiuiError ex2) {
                        Logger2.error("AiuiWrap_VadUnit", "", ex2);
                        sendInfo(ex2.getErrorCode(), ex2.getDescription());
                        return;
                    }
                    break;
                default:
                    Logger2.warn("AiuiWrap_VadUnit", "unsupported mVadData.status: " + VadUnit.this.vadData.status);
                    break;
            }

            // Buffered after the switch so that, at the next speech begin, the buffer holds only
            // earlier blocks.
            VadUnit.this.audioBuffer.write(acb.data, acb.length());
            // Integer division drops partial frames, so a 500-byte block adds 1 frame.
            VadUnit.this.elapsedFrames += (long) (acb.length() / VadUnit.this.bytesPerFrame);
        }

        /**
         * Used when VAD is off: every block not marked 4 opens a stream if none is open, or
         * continues it, and a caller-marked 4 block ends it.
         */
        public final void directWrite(AudioBlock acb) {
            if (vadEnable) {
                int ret = vadEngine.writeAudio(acb.data, acb.length());
                Message msg = Message.obtain();
                msg.what = 16;
                msg.arg1 = 1;
                msg.arg2 = ret;
                handler.sendMessage(msg);
            }

            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("AiuiWrap_VadUnit", "direcetWrite blcok.dts =" + acb.index);
            }
            // A 4 block keeps its index, so the caller decides where a stream ends.
            if (4 != acb.index) {
                if (!speechStarted) {
                    speechStarted = true;
                    curStreamId = UniqueIdGenerator.nextId("audio");
                    acb.index = 1;
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug("AiuiWrap_VadUnit", "audio_start found, stmid=" + curStreamId);
                    }
                } else {
                    acb.index = 2;
                }
            }
            acb.setParam("stream_id", curStreamId, true);
            acb.setParam("is_notify_error", "true", true);

            writeToFollowingUnits(acb);

            // speechStarted is cleared only after forwarding, so writeToFollowingUnits still sees
            // an open stream and records the end time and score.
            if (4 == acb.index) {
                speechStarted = false;
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("AiuiWrap_VadUnit", "audio_end found.");
                }
            }
        }

        /**
         * Does the bookkeeping for first and last blocks, then forwards the same block object to
         * each enabled unit.
         */
        public final void writeToFollowingUnits(AudioBlock acb) {
            int dts = acb.index;
            // A first block opens a StreamStats record stamped with the wall-clock time; a
            // non-empty tag param is stored as the record text.
            if (1 == dts) {
                long timestamp = System.currentTimeMillis();
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("AiuiWrap_VadUnit", "before addRecord mCurStreamId = " + curStreamId);
                }
                recordManager.addRecord(sessionId, curStreamId,
                        new StreamStats.Record(Long.valueOf(timestamp), null, null, new HashMap()));

                String textValue = acb.params.getString("tag", "");
                if (!TextUtils.isEmpty(textValue)) {
                    recordManager.setText(this.sessionId, curStreamId, textValue);
                }
            } else if (4 == dts) {
                // An open stream gets its end time and score; a score that does not parse is only
                // logged, and the score stays unset.
                if (speechStarted) {
                    long timestamp2 = System.currentTimeMillis();
                    recordManager.setEndTime(sessionId, curStreamId, timestamp2);

                    String strScore = acb.params.getString("confidence", "0");
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug("AiuiWrap_VadUnit", "stmid=" + curStreamId + ", confidence=" + strScore);
                    }

                    try {
                        recordManager.setScore(sessionId, curStreamId, Float.parseFloat(strScore));
                    } catch (NumberFormatException ex) {
                        Logger2.warn("AiuiWrap_VadUnit", "", ex);
                    }
                } else if (acb.params.getBoolean("is_notify_error", true)) {
                    // A last block without a first block is reported as "no speech" unless
                    // is_notify_error is false, as in the MSG_RESET block.
                    Logger2.warn("AiuiWrap_VadUnit", "write last but not wrote first");

                    sendInfo(10118, "no speech");
                }

                // Notifies the stream store unless the block carries false, which stopUnit(false)
                // sets for restarts.
                if (acb.params.getBoolean("is_check_and_notify_stream_end", true)) {
                    owner.getHub().getStreamStore().notifyStreamEnd(sessionId, curStreamId);
                }
            }

            // rec_only mode keeps the stats bookkeeping above but forwards nothing.
            if ("rec_only".equals(workMode)) {
                return;
            }

            // These flags only steer this method, so they are removed before other units see the
            // block.
            acb.params.remove("is_notify_error");
            acb.params.remove("is_check_and_notify_stream_end");

            // A missing unit is only logged, so one absent unit does not stop delivery to the
            // other.
            if (iatEnabled) {
                if (iatUnit == null) {
                    Logger2.error("AiuiWrap_VadUnit", "writeToFollowingUnits | IatUnit: null");
                } else {
                    iatUnit.write(acb);
                }
            }

            if (asrEnabled) {
                if (asrUnit == null) {
                    Logger2.error("AiuiWrap_VadUnit", "writeToFollowingUnits | AsrUnit: null");
                } else {
                    asrUnit.write(acb);
                }
            }
        }

        /* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message runs on vadThread, so speechStarted, curStreamId and the engine
            // restarts never race with each other.
            switch (msg.what) {
                case MSG_AUDIO_WRITE:
                    AudioBlock acb = (AudioBlock) msg.obj;
                    // Each block is tagged with the id UniqueIdGenerator.getLastId returns, when
                    // there is one.
                    String lyWakeId = UniqueIdGenerator.getLastId();
                    if (!TextUtils.isEmpty(lyWakeId)) {
                        acb.setParam("wake_id", lyWakeId, false);
                    }

                    // The mode comes from the flag captured when this handler was built, not from
                    // the current vadEnable.
                    if (!vadEnabled) {
                        directWrite(acb);
                    } else {
                        detectVad(acb);
                    }

                    // Dumps get every posted block after processing, including blocks that
                    // detectVad skipped because the unit had stopped.
                    audioDump.write(acb.data, false);
                    if (allPcmDumper != null) {
                        try {
                            allPcmDumper.write(acb.data, false);
                        } catch (IOException e) {
                            Logger2.error("AiuiWrap_VadUnit", "", e);
                        }
                    }
                    break;
                case MSG_RESET:
                    // Closes the current stream with an empty last block; is_notify_error false
                    // keeps a stop with no speech from being reported as "no speech".
                    AudioBlock emptyAcb = new AudioBlock(new byte[0], "");
                    emptyAcb.index = 4;
                    emptyAcb.setParam("stream_id", curStreamId, true);
                    emptyAcb.setParam("is_notify_error", "false", true);
                    // The Boolean from stopUnit becomes the flag that decides whether the stream
                    // store is notified.
                    if (msg.obj != null) {
                        emptyAcb.setParam("is_check_and_notify_stream_end", "" + ((Boolean) msg.obj), true);
                    }
                    writeToFollowingUnits(emptyAcb);
                    break;
                case MSG_RELEASE:
                    // Ends the looper and wakes stopAndWait; after this the handler processes no
                    // further messages.
                    releaseThread();
                    break;
                default:
                    break;
            }
        }
    }
}
