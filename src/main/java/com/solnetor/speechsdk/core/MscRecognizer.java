/*
 * Drives one speech recognition session at a time through a state machine whose work runs on a
 * dedicated HandlerThread. Caller-facing methods check the current state under the object lock and
 * post typed messages to MsgHandler. offerMessage sets the new state when it queues a message, so
 * the state shows what is pending, not what has finished. On the worker thread, begin opens an
 * engine session and queues RUN, each audio message feeds the engine and polls for results, wait
 * flushes cached frames and polls until the final result, and end closes the session and returns
 * to IDLE. Lexicon upload and text search run on a shared executor outside this state machine.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.LinkedList;

/**
 * Fields are public and are touched from both the caller thread and the handler thread. Only state
 * goes through synchronized accessors.
 */
public class MscRecognizer implements SpeechMarker, SpeechEngine2 {
    private static final String TAG = "SPEECH_MscRecognizer";
    /**
     * May be null. Its only use here is copying the client version into each new session in
     * handleBegin.
     */
    public DeviceInfo config = null;

    public MscEngine engine = null;
    public EngineEventListener listener = null;
    /**
     * Created lazily by setMode and set back to null by handleUninit. startEvaluation, writeAudio
     * and resume dereference it directly, so setMode must have run first.
     */
    public MsgHandler handler = null;
    /**
     * Passed to initEngine when INIT is handled. setMode overwrites it on every call.
     */
    public int timeoutMs = 10000;
    /**
     * Filled on failures and cleared at each begin. getSessionId returns this value.
     */
    public String lastError = null;

    public RecognizerState state;
    /**
     * Replaced by each begin. startSession also passes it to the search.
     */
    public int sampleRate = 16000;

    /**
     * Set by handleResult when the engine reports the final result. It ends the wait polling loop
     * and makes later audio writes no-ops. Reset at each begin.
     */
    public boolean recognitionOver = false;

    // Set when the audio encoding is "ict;-1": frames are batched before being written.
    public boolean cacheEnabled = false;
    /**
     * Cached frames in arrival order. cachedBytes is their summed length, and cacheFrameCount is
     * the number of frames that triggers a merged write.
     */
    public LinkedList<byte[]> cacheFrames = null;
    public int cachedBytes = 0;
    public int cacheFrameCount = 0;

    /**
     * Starts with token 0 so that timing marks called before any begin still have a target.
     * handleBegin replaces it.
     */
    public SessionInfo session = new SessionInfo(0);
    /**
     * Set before the search task is submitted and cleared inside the task, so a second
     * startSession in between is rejected.
     */
    public boolean running = false;

    /**
     * isRecording is true for BEGIN, RUN and WAIT. isInitialized is true only for UNINIT and IDLE.
     */
    public enum RecognizerState {
        UNINIT, INITING, UNINITING, IDLE, BEGIN, END, RUN, WAIT
    }

    /**
     * Message.what carries each constant's ordinal, and handleMessage maps it back with values().
     * A what outside 0..5 would throw ArrayIndexOutOfBoundsException.
     */
    public enum MsgType {
        INIT, BEGIN_ASR, END_ASR, RUN, WAIT, WRITE_AUDIO
    }

    /**
     * Only max combined with a zero delay jumps the queue. normal and min both go through
     * sendMessageDelayed.
     */
    public enum Priority {
        max, normal, min
    }

    /**
     * Meaning depends on the message: BEGIN_ASR carries a Bundle plus a ParamMap, WRITE_AUDIO a
     * byte array plus an Integer length, and END_ASR a possibly null SpeechException2 plus an
     * Integer abort reason.
     */
    public class MsgPayload {
        public Object payload;
        public Object extra;
    }

    /**
     * Runs on MsgProcThread. The exception is handleUninit, which uninitialize calls directly on
     * whatever thread invokes it.
     */
    public class MsgHandler extends Handler {

        public MsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // INIT and END_ASR are handled outside the try block. For all other types, any
            // exception ends the session with abort reason 0.
            switch (MsgType.values()[msg.what]) {
            case INIT:
                handleInit();
                break;

            case END_ASR:
                handleEnd(msg);
                break;

            default:
                try {
                    processMessage(msg);
                } catch (SpeechException2 e) {
                    Logger2.warn(TAG, "", e);
                    Logger2.warn(TAG, "occur Exception");
                    // A non-null exception makes endWithError drop queued messages before END_ASR
                    // is posted, so no further audio is processed.
                    endWithError(e, 0);
                } catch (Throwable e) {
                    Logger2.warn(TAG, "", e);
                    // Also catches the InterruptedException the wait loop's sleep can throw.
                    SpeechException2 exception = new SpeechException2(e);
                    Logger2.warn(TAG, "occur Exception");
                    endWithError(exception, 0);
                }
            }
        }

        // Moves the recognizer into the state matching the message, restoring the old one if queuing fails.
        public final int offerMessage(Message msg, Priority priority, int delay) {
            // Kept so that a rejected post can put the state back.
            RecognizerState oldState = getCurrentState();
            switch (MsgType.values()[msg.what]) {
            case INIT:
                setState(RecognizerState.INITING);
                break;
            case BEGIN_ASR:
                setState(RecognizerState.BEGIN);
                break;
            case END_ASR:
                setState(RecognizerState.END);
                break;
            case RUN:
                setState(RecognizerState.RUN);
                break;
            case WAIT:
                setState(RecognizerState.WAIT);
                break;
            // WRITE_AUDIO leaves the state as it is, so audio keeps the session in BEGIN, RUN or
            // WAIT.
            default:
                break;
            }

            boolean put;
            // BEGIN_ASR, RUN and INIT use this path so they run before anything already queued.
            if (Priority.max == priority && delay <= 0) {
                put = sendMessageAtFrontOfQueue(msg);
            } else {
                put = sendMessageDelayed(msg, delay);
            }
            if (!put) {
                setState(oldState);
                lastError = "offerMsg err";
                Logger2.error(TAG, lastError);
                // Callers forward this code to the listener.
                return 20999;
            }

            return 0;
        }

        public final int sendMessageByType(int type, Priority priority, int delay) {
            return offerMessage(obtainMessage(type), priority, delay);
        }

        /**
         * Registers this recognizer as the marker and initializes the engine. Both outcomes go to
         * IDLE first. On failure, uninitialize then sees IDLE, skips the abort and waiting, and
         * tears the thread down to UNINIT. In both cases the listener receives
         * engine.getErrorCode() through onVolume2.
         */
        public final int handleInit() {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "onInit");
            }
            MscEngine.onMarker(MscRecognizer.this);
            boolean inited = engine.initEngine(timeoutMs);

            if (inited) {
                setState(RecognizerState.IDLE);
            } else {
                setState(RecognizerState.IDLE);
                uninitialize();
            }
            if (null != listener) {
                listener.onVolume2(engine.getErrorCode());
            }
            return 0;
        }

        /**
         * Looper.quit discards any messages not yet handled. Clearing handler makes the next
         * setMode start a fresh thread.
         */
        public final int handleUninit() {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "onUninit");
            }
            engine.resetInitialized();
            MscEngine.onMarker(null);
            getLooper().quit();
            handler = null;
            setState(RecognizerState.UNINIT);
            return 0;
        }

        public final int handleBegin(Message msg) throws SpeechException2 {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "onBegin");
            }
            // Unpacks the Bundle and ParamMap that startEvaluation packed.
            MsgPayload msgObj = (MsgPayload) msg.obj;

            Bundle para = (Bundle) msgObj.payload;
            ParamMap params = (ParamMap) msgObj.extra;

            String focus = para.getString("focus");
            int sampleRate = para.getInt("sampleRate");
            int token = para.getInt("token");
            // Each begin gets a new SessionInfo, so timing marks from the previous session are not
            // carried over.
            session = new SessionInfo(token);

            session.startSession();
            if (config != null) {
                session.setClientVersion(config.getClientVersion());
            }
            String callerAppId = params.getValue("caller.appid");
            session.setCallerAppId(callerAppId);

            MscRecognizer.this.sampleRate = sampleRate;
            recognitionOver = false;

            String audioEncoding = params.getValue("aue");
            cacheEnabled = "ict;-1".equals(audioEncoding);
            if (cacheEnabled) {
                if (null == cacheFrames) {
                    cacheFrames = new LinkedList<byte[]>();
                } else {
                    cacheFrames.clear();
                }
                cachedBytes = 0;
                // The key is removed so it is not passed to sessionBegin. With the default of 3,
                // audio is written in groups of three frames.
                cacheFrameCount = params.getInt("cloud_write_cache_frames", 3);

                params.remove("cloud_write_cache_frames");
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "WriteCacheFrames = " + cacheFrameCount);
                }
            } else {
                // Dropping the list is harmless here, because cacheAudioFrame and drainCacheFrames
                // are only called when cacheEnabled is true.
                cacheFrames = null;
            }

            lastError = null;
            session.markStart();

            // A failed begin becomes a SpeechException2, which the handler turns into an END_ASR
            // with the error.
            if (!engine.sessionBegin(focus, sampleRate, params)) {
                throw new SpeechException2(engine.getErrorCode(), "sessionBegin failure");
            }

            if (null != listener) {
                listener.onEnd3();
            }
            // RUN has no work of its own in processMessage. Posting it only moves the state from
            // BEGIN to RUN ahead of any queued audio.
            int ret = sendMessageByType(MsgType.RUN.ordinal(), Priority.max, 0);

            if (0 != ret) {
                setState(RecognizerState.IDLE);
                if (null != listener) {
                    listener.onStatus(ret);
                }
            }
            return 0;
        }

        /**
         * END_ASR is kept so that a pending end still closes the engine session.
         */
        public int removeAllMessages() {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "clearAllMsg");
            }
            for (int ev = 0; ev < MsgType.values().length; ev++) {
                if (MsgType.END_ASR == MsgType.values()[ev]) {
                    continue;
                }
                removeMessages(ev);
            }
            return 0;
        }

        /**
         * Synchronized on the recognizer because it is called from both threads. An end that
         * arrives while the state is already END or IDLE is ignored, so an abort followed by the
         * wait loop's own end posts only one END_ASR. With a null exception, queued audio stays
         * ahead of the end message and is still processed.
         */
        public int endWithError(SpeechException2 e, int reason) {
            synchronized (MscRecognizer.this) {

                RecognizerState curState = getCurrentState();
                if (RecognizerState.END == curState || RecognizerState.IDLE == curState) {
                    Logger2.warn(TAG, "exit | state already is " + curState);
                    return 0;
                }
                if (null != e) {
                    removeAllMessages();
                }

                MsgPayload msgObj = new MsgPayload();
                msgObj.payload = e;
                msgObj.extra = reason;

                Message end = obtainMessage(MsgType.END_ASR.ordinal(), msgObj);

                return offerMessage(end, Priority.normal, 0);
            }
        }

        /**
         * Saves the session JSON as the "sessinfo" parameter before sessionEnd so the engine can
         * report it, then reports traffic counts. For example, abort reason 1 from uninitialize
         * closes with "user abort". Each close string carries an explicit terminating zero
         * character.
         */
        public final int handleEnd(Message msg) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "onEnd");
            }
            MsgPayload msgObj = (MsgPayload) msg.obj;
            SpeechException2 e = (SpeechException2) msgObj.payload;
            int reason = (Integer) msgObj.extra;

            String sess = session.toJson();
            engine.setSessionParam("sessinfo", sess);

            if (null != listener) {
                listener.onProgress(engine.getUpFlow(), engine.getDownFlow());
            }

            if(1 == reason){
                engine.sessionEnd("user abort\0");
            }else if(2 == reason){
                engine.sessionEnd("app abort\0");
            }else {
                engine.sessionEnd("\0");
            }

            // Clears anything queued after the end so that no stale audio reaches the next
            // session.
            removeAllMessages();

            setState(RecognizerState.IDLE);

            // A null exception means a normal finish or an abort, and the listener gets no status
            // for it.
            if (null != e) {
                lastError = e.getDescription();

                if (null != listener) {
                    listener.onStatus(e.getErrorCode());
                }
            }
            return 0;
        }

        /**
         * Caching applies only in RUN. The flush inside handleWait runs in WAIT, so its merged
         * data is written directly instead of being cached again.
         */
        public final int handleWriteAudio(Message msg) throws SpeechException2 {
            MsgPayload msgObj = (MsgPayload) msg.obj;
            byte[] audioData = (byte[]) msgObj.payload;
            int dataLen = (Integer) msgObj.extra;

            if (recognitionOver) {
                return 0;
            }
            if (RecognizerState.RUN.equals(getCurrentState()) && cacheEnabled) {
                audioData = cacheAudioFrame(audioData, dataLen);
                if (null == audioData) {
                    // The frame is held in the cache, and nothing is sent until the threshold is
                    // reached.
                    return 0;
                }
                dataLen = audioData.length;
            }

            session.markVadStart();

            if (!engine.putAudio(audioData, dataLen)) {
                int errCode = engine.getErrorCode();
                // The ids are recorded on the session before the error ends it, so the session
                // info sent at end includes them.
                syncSessionIds();
                throw new SpeechException2(errCode, "mAsrEngine.putAudioData err");
            }

            // A result poll follows every write, so partial results arrive while audio is still
            // streaming.
            if (!handleResult()) {
                int errCode = engine.getErrorCode();
                syncSessionIds();

                // Error 20008 is only reported when a listener exists, and the session then keeps
                // running. Any other error, or a missing listener, ends the session through the
                // exception.
                if (20008 != errCode || null == listener) {
                    throw new SpeechException2(errCode, "getResult err");
                }

                lastError = "getResult err";
                listener.onStatus(errCode);

            }

            return 0;
        }

        public final int handleWait(Message msg) throws SpeechException2, InterruptedException {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "onWait");
            }
            if (cacheEnabled) {
                // Leftover frames are written inline, not queued, so they reach the engine before
                // endAudio.
                byte[] cacheData = drainCacheFrames();
                if (null != cacheData) {
                    MsgPayload msgObj = new MsgPayload();
                    msgObj.payload = cacheData;
                    msgObj.extra = cacheData.length;

                    Message writeAudio = obtainMessage(MsgType.WRITE_AUDIO.ordinal(), msgObj);
                    handleWriteAudio(writeAudio);
                }
            }

            syncSessionIds();
            session.markVadEnd();

            if (!engine.endAudio()) {
                throw new SpeechException2(engine.getErrorCode(), "mAsrEngine.endPutData() err");
            }

            // Poll for results until the last one arrives or recognition stops.
            while (!recognitionOver && isRecording()) {
                if (!handleResult()) {
                    int errorCode = engine.getErrorCode();
                    syncSessionIds();

                    throw new SpeechException2(errorCode, "mAsrEngine.hasResult() err");
                }
                Thread.sleep(40);
            }

            // This posts the normal end. If an abort already set END, the call returns 0 without
            // posting a second end.
            int res = endWithError(null, 0);
            if (0 != res) {
                // This fallback applies only when posting END_ASR failed, and it returns straight
                // to IDLE without closing the engine session.
                setState(RecognizerState.IDLE);
                if (null != listener) {
                    listener.onStatus(res);
                }
            }

            return 0;
        }

        /**
         * RUN and any other type fall through with no action.
         */
        public final int processMessage(Message msg) throws SpeechException2, InterruptedException {
            switch (MsgType.values()[msg.what]) {
            case BEGIN_ASR:
                handleBegin(msg);
                break;

            case WAIT:
                handleWait(msg);
                break;

            case WRITE_AUDIO:
                handleWriteAudio(msg);
                break;

            default:
                break;
            }

            return 0;
        }
    }

    /**
     * Starts in UNINIT, so setMode must be called before a session can begin.
     */
    public MscRecognizer(UploadData uploadData, DeviceInfo config) {
        state = RecognizerState.UNINIT;
        engine = new MscEngine(uploadData);
        this.config = config;
    }

    public final RecognizerState getCurrentState() {
        synchronized (this) {
            return state;
        }
    }

    /**
     * Sets any state unconditionally. Callers are responsible for valid transitions.
     */
    public final int setState(RecognizerState newState) {
        synchronized (this) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "curAsrState = " + this.state + ", setAsrState = " + newState);
            }
            this.state = newState;
            return 0;
        }
    }

    /**
     * Returns the current session's type, or -1 if session is null.
     */
    @Override
    public int getState() {
        if (session != null) {
            return session.getType();
        } else {
            return -1;
        }
    }

    /**
     * Returns the current session's id.
     */
    @Override
    public String getVersion() {
        if (session != null) {
            return session.getSessionId();
        } else {
            return null;
        }
    }

    /**
     * Returns the last error description, not an id.
     */
    @Override
    public String getSessionId() {
        return lastError;
    }

    /**
     * Merges whatever is still cached into one array and empties the cache. For example, cached
     * frames of 640 and 320 bytes give a 960-byte array. It returns null when nothing is cached.
     */
    public final byte[] drainCacheFrames() {
        byte[] frameData;
        if (cachedBytes > 0) {
            frameData = new byte[cachedBytes];
            int offset = 0;
            for (byte[] cacheFrame : cacheFrames) {
                int frameLen = cacheFrame.length;
                System.arraycopy(cacheFrame, 0, frameData, offset, frameLen);
                offset += frameLen;
            }
            cacheFrames.clear();
            cachedBytes = 0;
        } else {
            frameData = null;
        }

        return frameData;
    }

    /**
     * Also true in UNINIT. Only the transitional and session states return false.
     */
    @Override
    public boolean isInitialized() {
        RecognizerState val = getCurrentState();
        return !(RecognizerState.INITING == val || RecognizerState.UNINITING == val
                || RecognizerState.BEGIN == val || RecognizerState.END == val
                || RecognizerState.RUN == val || RecognizerState.WAIT == val);

    }

    @Override
    public boolean isRecording() {

        RecognizerState val = getCurrentState();
        return RecognizerState.BEGIN == val || RecognizerState.RUN == val
                || RecognizerState.WAIT == val;
    }

    /**
     * Posts INIT only from UNINIT. IDLE reports 0 at once, and any other state reports 21005. All
     * outcomes reach the listener through onVolume2, either here or later in handleInit. Holding
     * the lock keeps two concurrent calls from creating two threads.
     */
    @Override
    public void setMode(int timeoutMs) {
        synchronized (this) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "initialize");
            }

            this.timeoutMs = timeoutMs;
            if (null == handler) {
                HandlerThread thread = new HandlerThread("MsgProcThread");
                thread.start();
                handler = new MsgHandler(thread.getLooper());
            }

            RecognizerState val = getCurrentState();
            if (RecognizerState.IDLE == val) {
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "already inited");
                }
                if (null != listener) {
                    listener.onVolume2(0);
                }
            } else if (RecognizerState.UNINIT != val) {
                lastError = "initialize, state = " + val;
                Logger2.error(TAG, lastError);
                if (null != listener) {
                    listener.onVolume2(21005);
                }
            } else {
                int ret = handler.sendMessageByType(MsgType.INIT.ordinal(), Priority.max, 0);
                if (0 != ret) {
                    if (null != listener) {
                        listener.onVolume2(ret);
                    }
                }
            }
        }
    }

    /**
     * Only records a timing mark on the current session. cancel, pause, stop, start and
     * stopSession follow the same pattern, and the three setters below pass their argument to the
     * session.
     */
    @Override
    public void release() {
        session.markUiFirstResult();
    }

    @Override
    public void cancel() {
        session.markUiLastResult();
    }

    @Override
    public void pause() {
        session.markRecordOpen();
    }

    /**
     * Ends audio input for an active session by posting WAIT at normal priority, so audio already
     * queued is written before the final flush and endAudio.
     */
    @Override
    public void resume() {

        synchronized (this) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "stopRecognize");
            }
            RecognizerState val = getCurrentState();
            if (RecognizerState.BEGIN == val || RecognizerState.RUN == val
                    || RecognizerState.WAIT == val) {
                session.markStop();
                int res = handler.sendMessageByType(MsgType.WAIT.ordinal(), Priority.normal, 0);
                if (0 != res) {
                    setState(RecognizerState.IDLE);
                    if (null != listener) {
                        listener.onStatus(res);
                    }
                }
            } else {
                Logger2.error(TAG, "stopRecognize | state = " + val);
            }
        }
    }

    @Override
    public void stop() {
        session.markRecordReady();
    }

    @Override
    public void setListener(EngineEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        session.markSessionEnd();
    }

    @Override
    public void stopSession() {
        session.markRecordStart();
    }

    @Override
    public void setSampleRate(int sampleRate) {
        session.markVadFirstAudio(sampleRate);
    }

    @Override
    public void setVadTimeout(int timeout) {
        session.markVadAudioPoint(timeout);
    }

    @Override
    public void setVolume(int volume) {
        session.setRecUserStop(volume);
    }

    /**
     * Returns true at once. The outcome arrives later through the listener passed in, not the
     * stored one. The type is stripped of angle brackets and trimmed, so "<contact>" matches
     * contact. Anything that matches neither contact nor userword is reported as 20012 without
     * calling the engine.
     */
    @Override
    public boolean startRecognition(String[] word, String type, int taskId, ParamMap params, EngineEventListener listener) {
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "uploadData2 begin.");
                }

                LexiconType lexType = null;
                if (!TextUtils.isEmpty(type)) {
                    String trimmedType = type.replaceAll("<", "").replaceAll(">", "").trim();
                    lexType = LexiconType.contact;
                    if (!lexType.toString().equals(trimmedType)) {
                        lexType = LexiconType.userword;
                        if (!lexType.toString().equals(trimmedType)) {
                            lexType = null;
                        }
                    }
                }
                if (null == lexType) {
                    Logger2.error(TAG, "uploadData2 invalid type = "
                            + type);
                    listener.onResult(null, type, 20012, taskId);
                    return;
                }

                String lexiconContent = buildLexiconString(word, lexType);
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "uploadData2 getUploadString ok");
                }

                int errorCode = engine.uploadMspData(lexiconContent, lexType, taskId, params);

                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "uploadData2 end");
                }

                if (0 == errorCode) {
                    // Only a successful upload passes the engine's grammar to the listener.
                    listener.onResult(engine.getGrammar(), type, errorCode, taskId);
                } else {
                    listener.onResult(null, type, errorCode, taskId);

                }
            }
        });
        return true;
    }

    /**
     * A null array is treated as one empty entry. Contacts become one line per entry. Userwords
     * are used as-is when there is a single entry starting with {", and otherwise wrapped into a
     * fixed JSON list. For example, ["a","b"] gives {"userword":[{"name":
     * "MyHotWords","words":["a","b"]}]}.
     */
    public final String buildLexiconString(String[] lexiconContents, LexiconType type) {
        StringBuilder lexiconString = new StringBuilder();
        if (null == lexiconContents) {
            lexiconContents = new String[]{""};
        }
        // Entries are logged only when debug logging and sensitive logging are both enabled.
        if (3 >= Logger2.getLogLevel() && LogUtils2.isSensitiveLogEnable()) {
            Logger2.debug(TAG, "lexiconContent begin");
            for (int i = 0; lexiconContents.length > i; i++) {
                Logger2.debug(TAG,
                        "lexiconContents[" + i + "] = " + lexiconContents[i]);
            }
            Logger2.debug(TAG, "lexiconContent end");
        }
        if (type == LexiconType.contact) {

            int contactsLen = lexiconContents.length;
            for (int i = 0; i < contactsLen; i++) {
                String contactItem = lexiconContents[i];
                lexiconString.append(contactItem).append('\n');
            }
        } else if (type == LexiconType.userword) {
            String userWordsJson = "";
            if (1 == lexiconContents.length && null != lexiconContents[0]
                    && lexiconContents[0].startsWith("{\"")) {
                userWordsJson = lexiconContents[0];
            } else {
                Logger2.warn(TAG, "userword not json");
                lexiconString.append("{\"userword\":[{\"name\": \"MyHotWords\",\"words\":[");
                int wordsLen = lexiconContents.length;
                for (int i = 0; i < wordsLen; i++) {
                    String word = lexiconContents[i];
                    lexiconString.append('"').append(word).append('"');
                    if (i < wordsLen - 1) {
                        lexiconString.append(',');
                    }
                }
                lexiconString.append("]}]}");
            }

            lexiconString.append(userWordsJson);
        }
        // "/M" and "/W" are removed before any bare "/", so "a/Mb" becomes "ab" rather than "aMb".
        // These removals also apply to JSON passed through unchanged.
        return lexiconString.toString().replace("/M", "").replace("/W", "").replace("/", "")
                .replace("?", "");
    }

    /**
     * A begin is accepted only from IDLE, and any other state reports 21005. The values are packed
     * for handleBegin, and the message is placed at the front of the queue.
     */
    @Override
    public void startEvaluation(String focus, int sampleRate, int token, ParamMap params) {
        synchronized (this) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "beginRecognize");
            }
            RecognizerState val = getCurrentState();
            if (RecognizerState.IDLE != val) {
                SpeechException2 exception = new SpeechException2(21005,
                        "beginRecognize, state = " + val);
                Logger2.error(TAG, exception.getMessage());

                if (null != listener) {
                    listener.onStatus(exception.getErrorCode());
                }
            } else {
                Bundle para = new Bundle();
                para.putString("focus", focus);
                para.putInt("sampleRate", sampleRate);
                para.putInt("token", token);

                MsgPayload msgObj = new MsgPayload();
                msgObj.payload = para;
                msgObj.extra = params;

                Message begin = handler.obtainMessage(MsgType.BEGIN_ASR.ordinal(), msgObj);
                int ret = handler.offerMessage(begin, Priority.max, 0);

                if (0 != ret && null != listener) {
                    listener.onStatus(ret);
                }
            }
        }
    }

    /**
     * Accepted only in BEGIN, RUN or WAIT. The array goes into the message by reference and is
     * read later on the handler thread.
     */
    @Override
    public void writeAudio(byte[] audioData, int dataSize) {
        synchronized (this) {
            if (isRecording()) {
                MsgPayload msgObj = new MsgPayload();
                msgObj.payload = audioData;
                msgObj.extra = dataSize;

                Message writeAudio = handler.obtainMessage(MsgType.WRITE_AUDIO.ordinal(), msgObj);

                int ret = handler.offerMessage(writeAudio, Priority.normal, 0);
                if (0 != ret && null != listener) {
                    listener.onStatus(ret);
                }
            } else {
                Logger2.warn(TAG, "putRecordData state = " + getCurrentState());
            }
        }
    }

    // Queues a frame and returns the merged data once enough frames are cached, otherwise null.
    public final byte[] cacheAudioFrame(byte[] rawData, int dataLen) {
        byte[] frameData;
        byte[] fullData = null;
        // A frame is copied only when dataLen is shorter than the buffer. Otherwise the caller's
        // array itself is cached.
        if (dataLen == rawData.length) {
            frameData = rawData;
        } else {
            frameData = new byte[dataLen];
            System.arraycopy(rawData, 0, frameData, 0, dataLen);
        }
        cacheFrames.offer(frameData);
        cachedBytes += dataLen;
        // The size is checked after adding the new frame. With a threshold of 3, the third frame
        // triggers the merge and returns the combined bytes.
        if (cacheFrameCount <= cacheFrames.size()) {
            fullData = new byte[cachedBytes];
            int offset = 0;
            for (byte[] cacheFrame : cacheFrames) {
                int frameLen = cacheFrame.length;
                System.arraycopy(cacheFrame, 0, fullData, offset, frameLen);
                offset += frameLen;
            }
            cacheFrames.clear();
            cachedBytes = 0;
        }
        return fullData;
    }

    /**
     * Aborts any active session with reason 1. It then polls every 50 ms, up to 100 times, or
     * about 5 seconds, for IDLE. After that it tears down on the calling thread. If it sees
     * UNINIT, it returns without tearing down.
     */
    public void uninitialize() {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "uninitialize");
        }
        if (null == handler || RecognizerState.UNINIT == getCurrentState()) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "uninitialize | already uninited");
            }
            return;
        }

        if (RecognizerState.UNINITING == getCurrentState()) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "UNINITING");
            }
            return;
        }

        setDebugLevel(1);

        for (int i = 0; 100 > i; i++) {
            if (RecognizerState.UNINIT == getCurrentState()) {
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "uninitialize | wait UNINIT");
                }
                return;
            }
            if (RecognizerState.IDLE == getCurrentState()) {
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "uninitialize | wait IDLE");
                }
                break;
            }
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "uninitialize | before wait");
            }
            SystemClock.sleep(50);
        }
        // Reached after IDLE or after the 100 tries run out. In the second case the teardown
        // proceeds in whatever state the recognizer is in.
        handler.handleUninit();
    }

    /**
     * Aborts the active session. Queued messages are dropped first, and the mode becomes the end
     * reason: 1 closes with "user abort" and 2 closes with "app abort". Outside BEGIN, RUN and
     * WAIT it only logs.
     */
    @Override
    public void setDebugLevel(int mode) {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "abortRecognize");
        }
        RecognizerState curState = getCurrentState();
        if (RecognizerState.BEGIN != curState && RecognizerState.RUN != curState
                && RecognizerState.WAIT != curState) {
            Logger2.error(TAG, "abortRecognize | state = " + curState);
            return;
        }

        handler.removeAllMessages();
        int ret = handler.endWithError(null, mode);
        if (0 != ret) {

            setState(RecognizerState.IDLE);

            if (null != listener) {
                listener.onStatus(ret);
            }
        }
    }

    /**
     * Runs one text search at a time on the executor. A call made while one is running gets 21005
     * through onAudioData. A successful search that yields no bytes is reported as 10118.
     */
    @Override
    public void startSession(final String text, final String type, final ParamMap params, final EngineEventListener listener) {
        if(running){
            lastError = "mspSearch-is running .";
            Logger2.error(TAG,lastError);
            if (null != listener) {
                listener.onAudioData(null, 21005);
            }
        }else {
            running = true;

            TaskExecutor.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug(TAG, "mspSearchText begin.");
                    }

                    int errorCode = engine.mspSearch(text, type, sampleRate, params);
                    byte[] audiData = null;
                    if (0 == errorCode) {
                        audiData = engine.takeMspResult();
                        if (null == audiData || 0 == audiData.length) {
                            Logger2.error(TAG, "result empty");
                            errorCode = 10118;
                        }
                    }

                    // Cleared before the callback, so the listener can start the next search from
                    // inside onAudioData.
                    running = false;

                    if (null != listener) {
                        listener.onAudioData(audiData, errorCode);
                    }
                    MscUtil.releaseIfUnused();
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug(TAG, "mspSearchText end");
                    }
                }
            });
        }
    }

    /**
     * Fills in only ids the session does not yet have. Values must be 2 to 64 characters long, so
     * a one-character sid is ignored.
     */
    public final void syncSessionIds() {
        if (StringUtils.isEmpty(session.getSessionId())) {
            String sessionId = engine.getSessionParam("sid");
            if (null != sessionId && 64 >= sessionId.length() && 1 < sessionId.length()) {
                session.setSessionId(sessionId);
            }
        }

        if (StringUtils.isEmpty(session.getEngineId())) {
            String engineId = engine.getSessionParam("loginid");
            if (null != engineId && 64 >= engineId.length() && 1 < engineId.length()) {
                session.setEngineId(engineId);
            }
        }
    }

    /**
     * Polls the engine without blocking. A partial result goes to onAudio with false. The final
     * result goes with true and sets recognitionOver. Only the error status returns false, and any
     * other status counts as success with nothing delivered.
     */
    public final boolean handleResult() {
        switch (engine.getResultIfReady()) {
        case hasResult:
            session.markFirstResultSafe();
            if (null != listener) {
                listener.onAudio(engine.getResult(), false);
            }
            break;

        case resultOver:
            syncSessionIds();
            session.markFirstResult();

            if (null != listener) {
                listener.onAudio(engine.getResult(), true);
            }

            recognitionOver = true;
            break;

        case error:
            return false;

        default:
            break;
        }

        return true;
    }
}
