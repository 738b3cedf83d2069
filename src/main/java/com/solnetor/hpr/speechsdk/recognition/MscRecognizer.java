/*
 * Runs a speech-recognition session as a state machine. Public calls post typed messages to a
 * handler on its own looper thread, and that handler drives the engine through begin, audio
 * writes, end of audio, result polling and session end. The state lives in a lock-guarded
 * RecognizerState that offerMessage updates as soon as a message is queued, so callers see the new
 * state before the thread acts on it. The usual order is setThreshold to start the thread and init
 * the engine, loadModel to begin, writeAudio repeatedly, then release to finish (or setVadLevel to
 * abort), then uninitialize. Lexicon upload and text search run separately on a shared executor,
 * and the remaining overrides only record session timing marks.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Speech recognizer that drives the engine through a message thread.
 */
public class MscRecognizer
        implements WakeupEngine, ResultMarker {
    /**
     * Shared between caller threads and the handler thread; the class reads and writes it through
     * getCurrentState and setState, which lock on this object.
     */
    public MscRecognizer.RecognizerState state = MscRecognizer.RecognizerState.UNINIT;


    /**
     * Created once per instance from the config and used both by the handler thread and by
     * executor tasks for uploads and searches.
     */
    public SpeechEngine2 engine = null;
    /**
     * Used only to copy the client version into each new session; may be null.
     */
    public DeviceInfo context = null;
    /**
     * Receives results, progress and stop codes, and every use of this field is null-checked;
     * enrollKeyword and startWakeup report through their own listener arguments instead.
     */
    public EngineCallback listener = null;
    /**
     * Created lazily by setThreshold on a new looper thread and set back to null by handleUninit
     * after the looper quits, so methods that dereference it assume initialization has happened.
     */
    public MscRecognizer.RecognizeHandler handler = null;
    /**
     * Passed to engine.init when INIT is handled; overwritten by every setThreshold call.
     */
    public int timeout = 10000;
    /**
     * Last failure text; cleared at each session begin and returned by getVersion.
     */
    public String lastError = null;
    /**
     * Per-session sample rate taken from loadModel; startWakeup searches also use it.
     */
    public int sampleRate = 16000;
    /**
     * Set when the engine reports the final result, which turns later audio writes into no-ops and
     * ends the wait loop in handleWait; reset at each begin.
     */
    public boolean finished = false;
    /**
     * True only when the session's "aue" parameter equals "ict;-1"; audio written in RUN state is
     * then batched through frameCache before it reaches the engine.
     */
    public boolean writeCache = false;
    /**
     * Queue of pending frames in arrival order; null when caching is off.
     */
    public LinkedList<byte[]> frameCache = null;
    /**
     * Total length of the queued frames, used to size the merged array.
     */
    public int cacheBytes = 0;
    /**
     * Number of frames merged into one engine write.
     */
    public int cacheFrames = 0;
    /**
     * Replaced at each begin with a new SessionInfo carrying the caller's token; the initial one
     * uses token 0, so marker calls made before any session still have a target.
     */
    public SessionInfo session = new SessionInfo(0);
    /**
     * Guards startWakeup against overlapping searches; set on the caller thread and cleared by the
     * executor task.
     */
    public boolean searching = false;

    public MscRecognizer(MscConfig param, DeviceInfo deviceInfo) {
        this.engine = new SpeechEngine2(param);
        this.context = deviceInfo;
    }

    /**
     * Copies the engine's "sid" and "loginid" values into the session only while each is still
     * empty, and only when the value is 2 to 64 characters long. The first accepted value
     * therefore sticks for the session, and a 1- or 65-character value is ignored. Called at the
     * final result, before end of audio and on every error path, so failures still carry the ids.
     */
    public final void loadSessionIds()
    {
        if (StringUtil2.isEmpty(this.session.getSessionKey()))
        {
            String sid = this.engine.getSessionParam("sid");
            if ((sid != null) && (sid.length() <= 64) && (sid.length() > 1)) {
                this.session.setSessionKey(sid);
            }
        }
        if (StringUtil2.isEmpty(this.session.getSessionTag()))
        {
            String loginId = this.engine.getSessionParam("loginid");
            if ((loginId != null) && (loginId.length() <= 64) && (loginId.length() > 1)) {
                this.session.setSessionTag(loginId);
            }
        }
    }

    /**
     * Polls the engine once and forwards any result bytes to the listener. The last flag is true
     * only for the final result, which also sets finished. Returns false only for the error
     * outcome, so the caller can read engine.getErrorCode(); other poll outcomes, such as nothing
     * ready, count as success.
     */
    public final boolean processResult()
    {
        switch (engine.pollResult())
        {
            default:
                return true;
            case hasResult:
                this.session.markFirstResult();
                if (this.listener != null) {
                    this.listener.onData(engine.getResultBytes(), false);
                }
                return true;
            case resultOver:
                loadSessionIds();
                this.session.markLastResult();
                if (this.listener != null) {
                    this.listener.onData(engine.getResultBytes(), true);
                }

                this.finished = true;
                return true;
            // Falls out of the switch to the false return.
            case error:
        }
        return false;
    }

    /**
     * Runs the upload on the shared executor and always returns true at once. The outcome is
     * reported only through argListener.onSentence: the grammar on success, or null plus the
     * engine code, or 20012 for an unknown type. argListener is called without a null check.
     */
    @Override
    public boolean enrollKeyword(final String[] argWords, final String argUpType, final int argUserId, final ParamMap argParam, final EngineCallback argListener)
    {
        ThreadPools.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("SPEECH_MscRecognizer", "uploadData2 begin.");
                }
                LexiconType upType = null;
                if (!TextUtils.isEmpty(argUpType))
                {
                    // Angle brackets are stripped and whitespace trimmed, so "<contact>" and "
                    // contact " both match LexiconType.contact; any other text leaves upType null.
                    String type = argUpType.replaceAll("<", "").replaceAll(">", "").trim();
                    if (LexiconType.contact.toString().equals(type)) {
                        upType = LexiconType.contact;
                    } else if (LexiconType.userword.toString().equals(type)) {
                        upType = LexiconType.userword;
                    }
                }
                if (upType == null)
                {
                    SpeechLog.error("SPEECH_MscRecognizer", "uploadData2 invalid type = " + argUpType);
                    argListener.onSentence(null, argUpType, 20012, argUserId);
                    return;
                }
                String uploadData = MscRecognizer.this.buildLexicon(argWords, upType);
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("SPEECH_MscRecognizer", "uploadData2 getUploadString ok");
                }
                // Blocks this executor thread until the engine returns; 0 means success.
                int ret = MscRecognizer.this.engine.uploadMspData(uploadData, upType, argUserId, argParam);
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("SPEECH_MscRecognizer", "uploadData2 end");
                }
                EngineCallback callback = argListener;
                if (ret == 0) {
                    callback.onSentence(MscRecognizer.this.engine.getGrammar(), argUpType, ret, argUserId);
                } else {
                    callback.onSentence(null, argUpType, ret, argUserId);
                }
            }
        });
        return true;
    }

    /**
     * Joins all queued frames into one array in queue order and empties the queue. Returns null
     * when nothing is queued (cacheBytes is 0), which handleWait uses to skip the extra write.
     * Example: frames of 640 and 320 bytes give a 960-byte array whose first 640 bytes come from
     * the older frame.
     */
    public final byte[] drainCache()
    {
        int total = this.cacheBytes;
        if (0 < total)
        {
            byte[] cache = new byte[total];
            int o = 0;
            Iterator i = this.frameCache.iterator();
            int plen;
            while (i.hasNext())
            {
                byte[] p = (byte[])i.next();
                plen = p.length;
                System.arraycopy(p, 0, cache, o, plen);
                o += plen;
            }
            this.frameCache.clear();
            this.cacheBytes = 0;
            return cache;
        }
        return null;
    }

    /**
     * Queues a frame and returns the merged batch once cacheFrames frames are held, otherwise
     * null. The frame is copied only when len differs from the array length; a full-length array
     * is queued as the caller's own object. With cacheFrames 3 and 640-byte frames, the first two
     * calls return null and the third returns 1920 bytes and resets the queue. A cacheFrames of 0
     * or 1 passes every frame through at once.
     */
    public final byte[] cacheAudio(byte[] audio, int len)
    {
        byte[] data = audio;
        if (len != audio.length)
        {
            data = new byte[len];
            System.arraycopy(audio, 0, data, 0, len);
        }
        this.frameCache.offer(data);
        this.cacheBytes += len;
        if (this.cacheFrames <= this.frameCache.size())
        {
            int total = this.cacheBytes;
            byte[] cache = new byte[total];
            int o = 0;
            for (byte[] p : this.frameCache)
            {
                int plen = p.length;
                System.arraycopy(p, 0, cache, o, plen);
                o += plen;
            }
            this.frameCache.clear();
            this.cacheBytes = 0;
            return cache;
        }
        return null;
    }

    /**
     * Starts a session only from IDLE. The grammar, sample rate and token go into a Bundle, the
     * ParamMap rides alongside, and BEGIN_ASR goes to the front of the queue, which also switches
     * the state to BEGIN. Any other state, or a failed post, is reported through onStop (21005 for
     * the wrong state) rather than thrown.
     */
    @Override
    public void loadModel(String argGrammar, int argSampleRate, int argSession, final ParamMap argParam)
    {
        synchronized (this)
        {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscRecognizer", "beginRecognize");
            }
            MscRecognizer.RecognizerState st = getCurrentState();
            if (MscRecognizer.RecognizerState.IDLE == st)
            {
                Bundle bundle = new Bundle();
                bundle.putString("focus", argGrammar);
                bundle.putInt("sampleRate", argSampleRate);
                bundle.putInt("token", argSession);

                MessageData data = new MessageData();
                data.payload = bundle;
                data.extra = argParam;

                Message msg = this.handler.obtainMessage(MscRecognizer.MessageType.BEGIN_ASR.ordinal(), data);
                int ret = this.handler.offerMessage(msg, MscRecognizer.Priority.max, 0);
                if (ret != 0) {
                    if (this.listener != null) {
                        this.listener.onStop(ret);
                    }
                }
            }
            else
            {
                SpeechException2 ex = new SpeechException2(21005, "beginRecognize, state = " + st);
                SpeechLog.error("SPEECH_MscRecognizer", ex.getMessage());
                if (this.listener != null) {
                    this.listener.onStop(ex.getErrorCode());
                }
            }
        }
    }

    /**
     * Finishes an active session normally. It records the app-stop mark and queues WAIT at normal
     * priority, behind audio already queued, so all written audio reaches the engine before end of
     * audio. Outside BEGIN, RUN or WAIT it only logs; if posting fails, the state drops back to
     * IDLE.
     */
    @Override
    public void release()
    {
        synchronized (this)
        {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscRecognizer", "stopRecognize");
            }
            MscRecognizer.RecognizerState st = getCurrentState();
            if ((MscRecognizer.RecognizerState.BEGIN == st) || (MscRecognizer.RecognizerState.RUN == st) || (MscRecognizer.RecognizerState.WAIT == st))
            {
                this.session.markAppStop();

                int ret = this.handler.sendMessageType(MscRecognizer.MessageType.WAIT.ordinal(), MscRecognizer.Priority.normal, 0);
                if (ret != 0)
                {
                    setState(MscRecognizer.RecognizerState.IDLE);
                    if (this.listener != null) {
                        this.listener.onStop(ret);
                    }
                }
            }
            else
            {
                SpeechLog.error("SPEECH_MscRecognizer", "stopRecognize | state = " + st);
            }
        }
    }

    /**
     * Aborts an active session. It drops every queued message except END_ASR, including pending
     * audio, and queues END_ASR carrying type as the abort flag; handleEnd turns 1 and 2 into an
     * abort reason. Unlike the other entry points, it does not lock this object before the state
     * check.
     */
    @Override
    public void setVadLevel(int type)
    {
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("SPEECH_MscRecognizer", "abortRecognize");
        }
        MscRecognizer.RecognizerState st = getCurrentState();
        if ((MscRecognizer.RecognizerState.BEGIN == st) || (MscRecognizer.RecognizerState.RUN == st) || (MscRecognizer.RecognizerState.WAIT == st))
        {
            this.handler.clearPendingMessages();
            int ret = this.handler.exitRecognize(null, type);
            if (ret != 0)
            {
                setState(MscRecognizer.RecognizerState.IDLE);
                if (this.listener != null) {
                    this.listener.onStop(ret);
                }
            }
        }
        else
        {
            SpeechLog.error("SPEECH_MscRecognizer", "abortRecognize | state = " + st);
        }
    }

    /**
     * Stores the engine timeout, starts the handler thread on the first call, and from UNINIT
     * posts INIT to the front of the queue, making the state INITING. Progress goes through
     * onBufferProgress: 0 at once if already IDLE, the post error if queuing fails, or 21005 for
     * any other state. The init result itself arrives later from handleInit.
     */
    @Override
    public void setThreshold(int timeout)
    {
        synchronized (this)
        {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscRecognizer", "initialize");
            }
            this.timeout = timeout;
            if (this.handler == null)
            {
                HandlerThread mThread = new HandlerThread("MsgProcThread");
                mThread.start();

                this.handler = new MscRecognizer.RecognizeHandler(mThread.getLooper());
            }
            MscRecognizer.RecognizerState st = getCurrentState();
            if (MscRecognizer.RecognizerState.IDLE == st)
            {
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("SPEECH_MscRecognizer", "already inited");
                }
                if (this.listener != null) {
                    this.listener.onBufferProgress(0);
                }
            }
            else if (MscRecognizer.RecognizerState.UNINIT == st)
            {
                int what = MscRecognizer.MessageType.INIT.ordinal();
                int ret = this.handler.sendMessageType(what, MscRecognizer.Priority.max, 0);
                if (ret != 0)
                {
                    if (this.listener != null) {
                        this.listener.onBufferProgress(ret);
                    }
                }
            }
            else
            {
                this.lastError = ("initialize, state = " + st);
                SpeechLog.error("SPEECH_MscRecognizer", this.lastError);
                if (this.listener != null) {
                    this.listener.onBufferProgress(21005);
                }
            }
        }
    }

    /**
     * Tears down from any initialized state. It aborts with flag 1, then polls every 50 ms, up to
     * 100 times (about five seconds), for the handler to reach IDLE or UNINIT. UNINIT means
     * teardown already happened, so it returns. IDLE or a timeout calls handleUninit directly on
     * the calling thread, which stops the engine and quits the looper. Does nothing if the handler
     * is null or the state is UNINIT.
     */
    public void uninitialize()
    {
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("SPEECH_MscRecognizer", "uninitialize");
        }
        if ((this.handler != null) && (MscRecognizer.RecognizerState.UNINIT != getCurrentState()))
        {
            if (MscRecognizer.RecognizerState.UNINITING == getCurrentState())
            {
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("SPEECH_MscRecognizer", "UNINITING");
                }
                return;
            }
            // In IDLE this abort only logs, so the loop below breaks on its first pass.
            setVadLevel(1);
            int count = 0;
            while (100 > count)
            {
                if (MscRecognizer.RecognizerState.UNINIT == getCurrentState())
                {
                    if (3 >= SpeechLog.getLogLevel()) {
                        SpeechLog.debug("SPEECH_MscRecognizer", "uninitialize | wait UNINIT");
                    }
                    return;
                }
                if (MscRecognizer.RecognizerState.IDLE == getCurrentState())
                {
                    if (3 >= SpeechLog.getLogLevel()) {
                        SpeechLog.debug("SPEECH_MscRecognizer", "uninitialize | wait IDLE");
                    }
                    break;
                }
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("SPEECH_MscRecognizer", "uninitialize | before wait");
                }
                SystemClock.sleep(50L);
                count++;
            }
            this.handler.handleUninit();
        }
        else
        {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscRecognizer", "uninitialize | already uninited");
            }
        }
    }

    /**
     * True only while a session is active (BEGIN, RUN or WAIT); writeAudio and the loop in
     * handleWait depend on this.
     */
    @Override
    public boolean isInitialized()
    {
        MscRecognizer.RecognizerState st = getCurrentState();
        return (MscRecognizer.RecognizerState.BEGIN == st) || (MscRecognizer.RecognizerState.RUN == st) || (MscRecognizer.RecognizerState.WAIT == st);
    }

    /**
     * Rejects every transitional and active state, so it returns true only in UNINIT or IDLE.
     */
    @Override
    public boolean isRunning()
    {
        MscRecognizer.RecognizerState st = getCurrentState();
        return (MscRecognizer.RecognizerState.INITING != st) && (MscRecognizer.RecognizerState.UNINITING != st) && (MscRecognizer.RecognizerState.BEGIN != st) && (MscRecognizer.RecognizerState.END != st) && (MscRecognizer.RecognizerState.RUN != st) && (MscRecognizer.RecognizerState.WAIT != st);
    }

    /**
     * Returns the last error text; null after a session begins cleanly.
     */
    @Override
    public String getVersion()
    {
        return this.lastError;
    }

    /**
     * Always returns 0, so callers that check the result never see a failure.
     */
    public final int setState(MscRecognizer.RecognizerState state)
    {
        synchronized (this)
        {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscRecognizer", "curAsrState = " + this.state + ", setAsrState = " + state);
            }
            this.state = state;
        }
        return 0;
    }

    /**
     * Synchronized read, so each thread sees the value last written under the same lock.
     */
    public final MscRecognizer.RecognizerState getCurrentState()
    {
        synchronized (this)
        {
            return this.state;
        }
    }

    /**
     * Builds the upload text. Contacts become one word per line. For userword, a single argument
     * beginning with {" is taken as ready JSON; otherwise the words are wrapped in a fixed JSON
     * list. Example: {"a","b"} as userword gives {"userword":[{"name":
     * "MyHotWords","words":["a","b"]}]}. A null array becomes one empty word, so contact yields a
     * single newline. Any other type yields an empty string, and words are appended unescaped.
     */
    public final String buildLexicon(String[] argWords, LexiconType argData)
    {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        if (argWords == null) {
            argWords = new String[] { "" };
        }
        if (3 >= SpeechLog.getLogLevel()) {
            // Word contents are logged only when debug logging and the sensitive-log switch are
            // both on.
            if (DeviceUtils2.isSensitiveLogEnabled())
            {
                SpeechLog.debug("SPEECH_MscRecognizer", "lexiconContent begin");
                for (int i = 0; argWords.length > i; i++) {
                    SpeechLog.debug("SPEECH_MscRecognizer", "lexiconContents[" + i + "] = " + argWords[i]);
                }
                SpeechLog.debug("SPEECH_MscRecognizer", "lexiconContent end");
            }
        }
        if (argData == LexiconType.contact) {
            for (String word : argWords) {
                builder.append(word).append('\n');
            }
        } else if (argData == LexiconType.userword) {
            if ((1 == argWords.length) && (argWords[0] != null) && (argWords[0].startsWith("{\"")))
            {
                builder.append(argWords[0]);
            }
            else
            {
                SpeechLog.warn("SPEECH_MscRecognizer", "userword not json");
                builder.append("{\"userword\":[{").append("\"name\": \"MyHotWords\",").append("\"words\":[");
                for (int i = 0, total = argWords.length; i < total; i++)
                {
                    builder.append('"').append(argWords[i]).append('"');
                    if (i < total - 1) {
                        builder.append(',');
                    }
                }
                builder.append("]}]}");
            }
        }
        // Removal runs on the whole text, JSON included, in this order. "/M" and "/W" drop the
        // following letter too, so "ab/Mc" becomes "abc" while "ab/Xc" becomes "abXc"; every "?"
        // is removed.
        return builder.toString().replace("/M", "").replace("/W", "").replace("/", "").replace("?", "");
    }

    /**
     * Runs one engine search at a time on the executor; a second call while a search runs gets
     * onAudioChunk(null, 21005) at once. On success the grammar bytes are returned, and an empty
     * or null result becomes error 10118. searching is cleared before the listener runs, so the
     * listener may start the next search.
     */
    @Override
    public void startWakeup(final String text, final String subject, final ParamMap mParam, final EngineCallback listener)
    {
        if (this.searching)
        {
            this.lastError = "mspSearch-is running .";
            SpeechLog.error("SPEECH_MscRecognizer", "mspSearch-is running .");
            if (listener != null) {
                listener.onAudioChunk(null, 21005);
            }
            return;
        }
        this.searching = true;
        ThreadPools.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                int errorCode = 0;
                byte[] result = null;

                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("SPEECH_MscRecognizer", "mspSearchText begin.");
                }
                errorCode = MscRecognizer.this.engine.mspSearch(text, subject, MscRecognizer.this.sampleRate, mParam);
                if (errorCode == 0)
                {
                    result = MscRecognizer.this.engine.takeGrammarBytes();
                    if ((result == null) || (result.length == 0))
                    {
                        SpeechLog.error("SPEECH_MscRecognizer", "result empty");
                        errorCode = 10118;
                    }
                }
                MscRecognizer.this.searching = false;
                if (listener != null) {
                    listener.onAudioChunk(result, errorCode);
                }
                // Called after every search, whether it succeeded or failed.
                MscFactory.notifyLogoutListeners();
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("SPEECH_MscRecognizer", "mspSearchText end");
                }
            }
        });
    }

    @Override
    public void stopWakeup()
    {
        this.session.markRecordClose();
    }

    /**
     * Runs on the looper thread created by setThreshold, so all message handlers run one at a time
     * in queue order. A long handler such as handleWait holds up every later message, END_ASR
     * included.
     */
    public class RecognizeHandler
            extends Handler
    {
        public RecognizeHandler(Looper looper)
        {
            super(looper);
        }

        /**
         * INIT and END_ASR run outside the try block. Every other type goes through dispatchWork,
         * where any exception or error becomes a SpeechException2 and ends the session with flag
         * 0. msg.what must be a MessageType ordinal.
         */
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (MscRecognizer.MessageType.values()[msg.what])
            {
                case INIT:
                    handleInit();
                    break;
                case END_ASR:
                    handleEnd(msg);
                    break;
                default:
                    try
                    {
                        dispatchWork(msg);
                    }
                    catch (SpeechException2 ex)
                    {
                        SpeechLog.errorThrowable("SPEECH_MscRecognizer", "", ex);
                        SpeechLog.warn("SPEECH_MscRecognizer", "occur Exception");
                        exitRecognize(ex, 0);
                    }
                    catch (Throwable ex)
                    {
                        SpeechLog.errorThrowable("SPEECH_MscRecognizer", "", ex);
                        SpeechException2 error = new SpeechException2(ex);
                        SpeechLog.warn("SPEECH_MscRecognizer", "occur Exception");
                        exitRecognize(error, 0);
                    }
            }
        }

        /**
         * RUN and any unlisted type fall to the default and do nothing; a RUN message exists only
         * so offerMessage can switch the state. Always returns 0.
         */
        public final int dispatchWork(Message msg)
                throws SpeechException2, InterruptedException
        {
            switch (MscRecognizer.MessageType.values()[msg.what])
            {
                case WAIT:
                    handleWait(msg);
                    break;
                case WRITE_AUDIO:
                    handleWriteAudio(msg);
                    break;
                case BEGIN_ASR:
                    handleBegin(msg);
                    break;
                default:
                    break;
            }
            return 0;
        }

        /**
         * Reached from INIT only. The state is set to IDLE whether or not engine.init succeeds; on
         * failure, that lets uninitialize skip its wait and tear down at once. In either case the
         * listener then gets the engine's error code.
         */
        public final int handleInit()
        {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscRecognizer", "onInit");
            }
            SpeechEngine2.release(MscRecognizer.this);
            MscRecognizer.RecognizerState st = RecognizerState.IDLE;
            if (engine.init(timeout))
            {
                setState(st);
            }
            else
            {
                setState(st);
                uninitialize();
            }
            if (listener != null) {
                listener.onBufferProgress(engine.getErrorCode());
            }
            return 0;
        }

        /**
         * Stops the engine, quits this looper, clears the handler field and then marks UNINIT.
         * After this, setThreshold must create a new thread before any other call works. It can
         * run on a caller thread through uninitialize.
         */
        public final int handleUninit()
        {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscRecognizer", "onUninit");
            }
            engine.unInit();
            SpeechEngine2.release(null);

            getLooper().quit();
            handler = null;

            setState(MscRecognizer.RecognizerState.UNINIT);
            return 0;
        }

        /**
         * Sets up a new session from the BEGIN_ASR data: a fresh SessionInfo, the sample rate, a
         * cleared finished flag and the optional frame cache. A failed sessionBegin throws, which
         * handleMessage turns into END_ASR. On success the listener's onFinish is called and RUN
         * is posted to the front, flipping the state to RUN so that writes start being cached.
         */
        public final int handleBegin(Message msg)
                throws SpeechException2
        {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscRecognizer", "onBegin");
            }
            MscRecognizer.MessageData data = (MscRecognizer.MessageData)msg.obj;
            Bundle bundle = (Bundle)data.payload;
            ParamMap param = (ParamMap)data.extra;
            String focus = bundle.getString("focus");
            int sampleRate = bundle.getInt("sampleRate");
            int token = bundle.getInt("token");

            session = new SessionInfo(token);
            session.startSession();
            if (context != null) {
                session.setClientVersion(context.getClientVersion());
            }
            // A null param fails here and ends the session through the catch in handleMessage.
            String appid = param.get("caller.appid");
            session.setCallerAppId(appid);

            MscRecognizer.this.sampleRate = sampleRate;
            MscRecognizer.this.finished = false;

            String mVadBos = param.get("aue");
            MscRecognizer.this.writeCache = "ict;-1".equals(mVadBos);
            if (MscRecognizer.this.writeCache)
            {
                if (MscRecognizer.this.frameCache == null) {
                    MscRecognizer.this.frameCache = new LinkedList<>();
                } else {
                    MscRecognizer.this.frameCache.clear();
                }
                MscRecognizer.this.cacheBytes = 0;

                // Defaults to 3 frames and is removed from param before sessionBegin, so the
                // engine never receives it.
                MscRecognizer.this.cacheFrames = param.getInt("cloud_write_cache_frames", 3);
                param.remove("cloud_write_cache_frames");
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("SPEECH_MscRecognizer", "WriteCacheFrames = " + MscRecognizer.this.cacheFrames);
                }
            }
            else
            {
                MscRecognizer.this.frameCache = null;
            }
            MscRecognizer.this.lastError = null;
            session.markRecordOpen();
            if (!engine.sessionBegin(focus, MscRecognizer.this.sampleRate, param)) {
                throw new SpeechException2(engine.getErrorCode(), "sessionBegin failure");
            }
            if (MscRecognizer.this.listener != null) {
                MscRecognizer.this.listener.onFinish();
            }
            int what = MscRecognizer.MessageType.RUN.ordinal();
            int ret = sendMessageType(what, Priority.max, 0);
            if (ret != 0)
            {
                setState(MscRecognizer.RecognizerState.IDLE);
                if (MscRecognizer.this.listener != null) {
                    MscRecognizer.this.listener.onStop(ret);
                }
            }
            return 0;
        }

        /**
         * Ends the engine session from END_ASR. It stores the session timing JSON, reports up and
         * down flow, ends with a reason chosen from the abort flag (0 none, 1 user, 2 app), drops
         * queued messages and returns to IDLE. onStop is called only when an exception was
         * carried, so a normal completion ends silently here after its results were delivered.
         */
        public final int handleEnd(Message msg)
        {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscRecognizer", "onEnd");
            }
            MscRecognizer.MessageData data = (MscRecognizer.MessageData)msg.obj;
            SpeechException2 exception = (SpeechException2) data.payload;
            int abort = (Integer)data.extra;
            engine.setSessionParam("sessinfo", session.toJsonString());
            if (MscRecognizer.this.listener != null) {
                MscRecognizer.this.listener.onPosition(engine.getUpFlow(), engine.getDownFlow());
            }
            // Each reason string ends with a NUL character.
            String abortStr = "\000";
            if (abort == 1) {
                abortStr = "user abort\000";
            } else if (abort == 2) {
                abortStr = "app abort\000";
            }
            engine.sessionEnd(abortStr);
            clearPendingMessages();

            setState(RecognizerState.IDLE);
            if (exception != null)
            {
                MscRecognizer.this.lastError = exception.getDescription();
                if (MscRecognizer.this.listener != null) {
                    MscRecognizer.this.listener.onStop(exception.getErrorCode());
                }
            }
            return 0;
        }

        /**
         * Drops audio once the final result has arrived. In RUN with caching on, frames are
         * batched and nothing is written until a batch is full; in any other state the data goes
         * straight to the engine, which is how handleWait writes the drained cache. After each
         * write the engine is polled once for results. A result error of 20008 with a listener set
         * only reports onStop and keeps the session; any other error throws and ends it.
         */
        public final int handleWriteAudio(Message msg)
                throws SpeechException2
        {
            MscRecognizer.MessageData data = (MscRecognizer.MessageData)msg.obj;
            byte[] writeData = (byte[])data.payload;
            int writeLen = ((Integer)data.extra).intValue();
            if (MscRecognizer.this.finished) {
                return 0;
            }
            if (MscRecognizer.RecognizerState.RUN.equals(getCurrentState())) {
                if (MscRecognizer.this.writeCache)
                {
                    writeData = MscRecognizer.this.cacheAudio(writeData, writeLen);
                    if (writeData == null) {
                        return 0;
                    }
                    writeLen = writeData.length;
                }
            }
            session.markFirstAudio();
            if (!engine.putAudio(writeData, writeLen))
            {
                int errorCode = engine.getErrorCode();
                loadSessionIds();
                throw new SpeechException2(errorCode, "mAsrEngine.putAudioData err");
            }
            if (!processResult())
            {
                int errorCode = engine.getErrorCode();
                loadSessionIds();
                if ((20008 == errorCode) && (MscRecognizer.this.listener != null))
                {
                    MscRecognizer.this.lastError = "getResult err";
                    MscRecognizer.this.listener.onStop(errorCode);
                }
                else
                {
                    throw new SpeechException2(errorCode, "getResult err");
                }
            }
            return 0;
        }

        /**
         * Flushes any partial batch, signals end of audio and polls for results every 40 ms until
         * the final result arrives or the state leaves BEGIN, RUN or WAIT. An abort from
         * setVadLevel sets END at once through offerMessage, which ends this loop even though its
         * END_ASR waits behind this handler. END_ASR is then queued; if an abort already set END,
         * exitRecognize only logs and no second end is queued.
         */
        public final int handleWait(Message msg)
                throws SpeechException2, InterruptedException
        {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscRecognizer", "onWait");
            }
            if (MscRecognizer.this.writeCache)
            {
                byte[] cache = MscRecognizer.this.drainCache();
                if (cache != null)
                {
                    MscRecognizer.MessageData data = new MscRecognizer.MessageData();

                    data.payload = cache;
                    data.extra = Integer.valueOf(cache.length);

                    Message message = obtainMessage(MscRecognizer.MessageType.WRITE_AUDIO.ordinal(), data);
                    // Called directly rather than posted, because the state is now WAIT and the
                    // data must skip the cache and reach the engine before endAudio.
                    handleWriteAudio(message);
                }
            }
            loadSessionIds();
            session.markLastAudio();
            if (!engine.endAudio()) {
                throw new SpeechException2(engine.getErrorCode(), "mAsrEngine.endPutData() err");
            }
            while ((!MscRecognizer.this.finished) && (MscRecognizer.this.isInitialized()))
            {
                if (!processResult())
                {
                    int errorCode = engine.getErrorCode();
                    loadSessionIds();
                    throw new SpeechException2(errorCode, "mAsrEngine.hasResult() err");
                }
                Thread.sleep(40L);
            }
            int ret = exitRecognize(null, 0);
            if (ret != 0)
            {
                setState(RecognizerState.IDLE);
                if (MscRecognizer.this.listener != null) {
                    MscRecognizer.this.listener.onStop(ret);
                }
            }
            return 0;
        }

        /**
         * Keeps END_ASR so that a queued end still runs and returns the state to IDLE; this relies
         * on message what values being MessageType ordinals.
         */
        public int clearPendingMessages()
        {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscRecognizer", "clearAllMsg");
            }
            for (int i = 0; i < MscRecognizer.MessageType.values().length; i++) {
                if (MscRecognizer.MessageType.END_ASR != MscRecognizer.MessageType.values()[i]) {
                    removeMessages(i);
                }
            }
            return 0;
        }

        /**
         * Queues END_ASR at normal priority unless the state is already END or IDLE, in which case
         * it returns 0 and does nothing. With an exception, pending messages are cleared first so
         * queued audio is dropped; on a normal exit they stay, but handleEnd clears them. Locks
         * the outer instance so the state check and the END transition happen together.
         */
        public int exitRecognize(SpeechException2 ex, int flag)
        {
            synchronized (MscRecognizer.this)
            {
                MscRecognizer.RecognizerState st = MscRecognizer.this.getCurrentState();
                if ((MscRecognizer.RecognizerState.END != st) && (MscRecognizer.RecognizerState.IDLE != st))
                {
                    if (ex != null) {
                        clearPendingMessages();
                    }
                    MscRecognizer.MessageData data = new MscRecognizer.MessageData();
                    data.payload = ex;
                    data.extra = Integer.valueOf(flag);

                    int what = MscRecognizer.MessageType.END_ASR.ordinal();
                    Message msg = obtainMessage(what, data);

                    return offerMessage(msg, Priority.normal, 0);
                }
                SpeechLog.warn("SPEECH_MscRecognizer", "exit | state already is " + st);
                return 0;
            }
        }

        public final int sendMessageType(int what, Priority pri, int delay)
        {
            return offerMessage(obtainMessage(what), pri, delay);
        }

        /**
         * Switches the state for the message type before posting, so the change is visible at
         * once. If the looper refuses the message, the earlier state is restored and 20999 is
         * returned. Only max priority with no delay jumps the queue; normal and min are queued the
         * same way, with the delay in milliseconds.
         */
        public final int offerMessage(Message msg, Priority pri, int delay)
        {
            MscRecognizer.RecognizerState curState = MscRecognizer.this.getCurrentState();
            switch (MscRecognizer.MessageType.values()[msg.what])
            {
                case BEGIN_ASR:
                    MscRecognizer.this.setState(MscRecognizer.RecognizerState.BEGIN);
                    break;
                case END_ASR:
                    MscRecognizer.this.setState(MscRecognizer.RecognizerState.END);
                    break;
                case RUN:
                    MscRecognizer.this.setState(MscRecognizer.RecognizerState.RUN);
                    break;
                case WAIT:
                    MscRecognizer.this.setState(MscRecognizer.RecognizerState.WAIT);
                    break;
                case INIT:
                    MscRecognizer.this.setState(MscRecognizer.RecognizerState.INITING);
                    break;
                default:
                    break;
            }
            boolean isOk = true;
            // Highest priority without delay goes to the front of the queue
            if ((pri == Priority.max) && (delay <= 0)) {
                isOk = sendMessageAtFrontOfQueue(msg);
            } else {
                isOk = sendMessageDelayed(msg, delay);
            }
            if (!isOk)
            {
                setState(curState);

                MscRecognizer.this.lastError = "offerMsg err";
                SpeechLog.error("SPEECH_MscRecognizer", MscRecognizer.this.lastError);
                return 20999;
            }
            return 0;
        }
    }

    /**
     * Ordinals double as Message.what values and are mapped back through values(), so the code
     * stays consistent as long as messages are only ever built from ordinals.
     */
    public static enum MessageType
    {
        INIT,
        BEGIN_ASR,
        END_ASR,
        RUN,
        WAIT,
        WRITE_AUDIO;
    }

    /**
     * Init is accepted only in UNINIT, and a begin only in IDLE; BEGIN, RUN and WAIT mark an
     * active session.
     */
    public static enum RecognizerState
    {
        UNINIT,
        INITING,
        UNINITING,
        IDLE,
        BEGIN,
        END,
        RUN,
        WAIT;
    }

    /**
     * Generic pair carried in Message.obj. For BEGIN_ASR it holds a Bundle and a ParamMap, for
     * WRITE_AUDIO the bytes and an Integer length, and for END_ASR the exception or null plus an
     * Integer abort flag.
     */
    public class MessageData
    {
        public Object payload;
        public Object extra;
    }

    /**
     * Only max changes behaviour, and only when there is no delay.
     */
    public static enum Priority
    {
        max,
        normal,
        min;
    }

    /**
     * Returns the current session's type value, or -1 when session is null.
     */
    @Override
    public int getState()
    {
        return this.session != null ? this.session.getType() : -1;
    }

    @Override
    public void setCallback(EngineCallback listener)
    {
        this.listener = listener;
    }

    /**
     * These marker calls forward to whatever session object is current. handleBegin replaces it,
     * so marks made before a begin is handled land on the previous session.
     */
    @Override
    public void reset()
    {
        this.session.markRecordReady();
    }

    @Override
    public void pause()
    {
        this.session.markSpeechStart();
    }

    @Override
    public void resume()
    {
        this.session.markRecordStart();
    }

    @Override
    public void setGain(int value)
    {
        this.session.markVadAudio(value);
    }

    @Override
    public void setSensitivity(int value)
    {
        this.session.setRecUserStop(value);
    }

    @Override
    public void setMode(int value)
    {
        this.session.addVadWait(value);
    }

    @Override
    public void endVerify()
    {
        this.session.markUiLastResult();
    }

    @Override
    public void startVerify()
    {
        this.session.markUiFirstResult();
    }

    /**
     * Queues the array itself, not a copy, at normal priority, so the caller must not reuse the
     * array until the handler has written it. Data is accepted only during BEGIN, RUN or WAIT;
     * otherwise it is dropped with a warning.
     */
    @Override
    public void writeAudio(byte[] bytes, int length) {
        synchronized (this) {
            if (isInitialized()) {
                MscRecognizer.MessageData msg = new MscRecognizer.MessageData();
                msg.payload = bytes;
                msg.extra = length;
                int what = MessageType.WRITE_AUDIO.ordinal();
                Message message = handler.obtainMessage(what, msg);
                int code = handler.offerMessage(message, Priority.normal, 0);
                if (code != 0) {
                    EngineCallback engineCallback = this.listener;
                    if (engineCallback != null) {
                        engineCallback.onStop(code);
                    }
                }
            } else {
                SpeechLog.warn("SPEECH_MscRecognizer", "putRecordData state = " + getCurrentState());
            }
        }
    }

    /**
     * Returns the session key captured by loadSessionIds rather than an error text.
     */
    @Override
    public String getErrorMessage() {
        return this.session != null ? this.session.getSessionKey() : null;
    }
}
