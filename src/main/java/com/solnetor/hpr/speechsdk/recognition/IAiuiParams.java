/*
 * Runs speech recognition on top of SpeechModule by holding up to four engines: a VAD engine
 * acquired at construction, a local grammar engine made by initLocalEngine, a search accessor made
 * lazily by initSearchEngine, and an optional CAE engine enabled by the "is_use_cae" parameter.
 * Public entry points lock the inherited stateLock, so engine setup, session creation and teardown
 * never interleave. startListening builds a RecognizerSession on a new worker thread and hands it
 * the current engines; writeAudio and stopRecording then act on that session through the inherited
 * controller field. Each caller listener is wrapped by an inner adapter that reposts every
 * callback onto the main looper. destroy releases all engines, so any later use must set them up
 * again.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solnetor.yd.speech.ViaAsrResult;

import java.util.ArrayList;
import java.util.List;

public class IAiuiParams extends SpeechModule {

    /**
     * Acquired in the constructor and released and nulled in destroy; while it is null, setParam
     * for "vad_res_infos" does nothing and returns false.
     */
    public VadEngine vadEngine = null;

    /**
     * Null until initLocalEngine runs; while it is null, both grammar builders report code 22001
     * instead of building, and new sessions receive null.
     */
    public EngineApi aitalkEngine = null;

    /**
     * Created once by initSearchEngine and shared by web search, lexicon search and sessions that
     * report MSC as enabled; nulled in destroy so the next use builds a new accessor.
     */
    public WakeupEngine searchEngine = null;

    /**
     * Set only by initCae, and only when the "is_use_cae" parameter is true; it is then reused by
     * every later session until destroy.
     */
    public CaeEngine caeEngine;

    public IAiuiParams(Context context) {
        super(context);
        // Paired with VadEngine.release in destroy, so each constructed instance should be
        // destroyed to give the VAD engine back.
        vadEngine = VadEngine.acquire(context);
    }

    @Override
    public boolean destroy() {
        synchronized (stateLock) {
            SpeechLog.info("SpeechRecognizer", "destroy");
            boolean bDestroyed = false;
            // Retry until the base module manages to release the active session.
            for (int i = 0; i < 40; ++i) {
                if (bDestroyed = super.destroy()) break;
                // With 40 tries and a 40 ms pause after each failure, a base module that never
                // succeeds keeps the caller blocked for about 1.6 s while stateLock is held.
                SystemClock.sleep(40L);
            }
            // Engine release continues whether or not the base destroy succeeded, so the returned
            // flag reflects only the base module, not the engines.
            if (caeEngine != null) {
                CaeEngine.releaseInstance();
                caeEngine = null;
            }
            if (vadEngine != null) {
                VadEngine.release();
                vadEngine = null;
            }
            // The search accessor is released through its factory before the field is cleared, so
            // initSearchEngine cannot keep using a released instance.
            MscFactory.releaseAiuiAccessor();
            searchEngine = null;
            EngineFactory.releaseAsrEngine();
            aitalkEngine = null;
            return bDestroyed;
        }
    }

    @Override
    public boolean setParam(final String key, final String value) {
        synchronized (stateLock) {
            boolean bChanged = false;
            // This key is routed to the VAD engine rather than the base parameters; it returns
            // true only while the VAD engine exists, so after destroy it returns false.
            if ("vad_res_infos".equals(key)) {
                if (vadEngine != null) {
                    vadEngine.setResource(value);
                    bChanged = true;
                }
            } else {
                bChanged = super.setParam(key, value);
            }
            return bChanged;
        }
    }

    /**
     * Not locked itself; startListening calls it while holding stateLock. It reads the inherited
     * params, so "is_use_cae" must be set before listening starts.
     */
    public final void initCae() {

        if (caeEngine==null && params.getBoolean("is_use_cae", false)) {
            caeEngine = CaeEngine.getInstance();
        }
    }

    /**
     * The params argument hides the inherited field, so "web_scene" and "search_text" come from
     * the argument. If the wrapper listener cannot be built, the error is only logged and the
     * caller hears nothing.
     */
    public void startWebSearch(final ParamMap params, final SpeechResultListener listener) {
        synchronized (stateLock) {
            MainThreadSearchListener mainThreadListener = null;
            try {
                mainThreadListener = new MainThreadSearchListener(listener);
            }
            catch (Throwable e) {
                SpeechLog.errorThrowable("SpeechRecognizer", "", e);
            }
            if (mainThreadListener != null) {
                if (!NetworkState.isNetworkConnected(appContext)) {
                    // With no connection, errCode 20001 is non-zero, so onAudioChunk skips its
                    // reclassification and posts onFinalResult with a SpeechException2(20001) to
                    // the caller on the main thread.
                    mainThreadListener.onAudioChunk(null, 20001);
                    return;
                }
                initSearchEngine();
                final String webScene = params.get("web_scene");
                final String searchText = params.get("search_text");
                // The scene is set on this wrapper's own parser before the search starts, so
                // results that arrive later are parsed with it.
                mainThreadListener.resultParser.setAppId(webScene);
                searchEngine.startWakeup(webScene, searchText, params,mainThreadListener);
            }
        }
    }

    /**
     * Both numeric ids are stored as strings in the bundle (lex id 5 becomes "5"), while the
     * sample rate stays an int; results come back through the main-thread grammar wrapper.
     */
    public void buildLexGrammar(final int viaLexId, final String lexName, final String[] lexItem, final int viaLexBaseId, final String[] lexDepGrm, final int sampleRate, final AsrCallback listener, final String grammarPath) {
        synchronized (stateLock) {
            MainThreadGrammarListener mainTreadListener = new MainThreadGrammarListener(listener);
            if (this.aitalkEngine == null) {
                SpeechLog.error("SpeechRecognizer", "buildGrammar | mAitalk is null");
                // Without a local engine, the caller gets onResult with code 22001, the lexicon
                // name as the grammar uri and session id -1, posted to the main thread.
                mainTreadListener.onResult(new SpeechException2(22001), lexName, -1, grammarPath);
            } else {
                final Bundle grmParam2 = new Bundle();
                grmParam2.putString("lex_id", viaLexId+"");
                grmParam2.putString("lex_base_id", viaLexBaseId+"");
                grmParam2.putString("lex_name", lexName);
                grmParam2.putInt("sample_rate", sampleRate);
                grmParam2.putString("grammar_path", grammarPath);
                grmParam2.putStringArray("lex_item", lexItem);
                grmParam2.putStringArray("lex_depend_grm", lexDepGrm);
                this.aitalkEngine.startWakeup(grmParam2, mainTreadListener);
            }
        }
    }

    /**
     * Same guard as buildLexGrammar, but the failure arrives through onEvent3 with a null type,
     * and the build itself goes through startRecognize rather than startWakeup.
     */
    public void buildGrammar(final byte[] grammar, final int sampleRate, final AsrCallback listener, final String grammarInfo, final String grammarName, final boolean viaGrmIsPreBuilt) {
        synchronized (stateLock) {
            MainThreadGrammarListener mainTreadListener = new MainThreadGrammarListener(listener);
            if (this.aitalkEngine == null) {
                SpeechLog.error("SpeechRecognizer", "buildGrammar | mAitalk is null");
                mainTreadListener.onEvent3(null, new SpeechException2(22001), grammarInfo);
            } else {
                SpeechLog.info("SpeechRecognizer", "buildGrammar");
                Bundle grmParam = new Bundle();
                grmParam.putByteArray("grm_data", grammar);
                grmParam.putInt("sample_rate", sampleRate);
                grmParam.putString("grammar_path", grammarInfo);
                grmParam.putString("grammar_name", grammarName);
                grmParam.putBoolean("is_grm_prebuild", viaGrmIsPreBuilt);
                this.aitalkEngine.startRecognize(grmParam, mainTreadListener);
            }
        }
    }

    /**
     * Like startWebSearch, a failure to build the wrapper is only logged; the caller is not
     * notified.
     */
    public void startLexiconSearch(final String[] keywords, final String keywordsId, final String appId, final int viaLocalLexiconType, final ParamMap params, final SpeechResultListener listener) {
        synchronized (stateLock) {
            MainThreadSearchListener mainThreadSearchListener = null;
            try {
                mainThreadSearchListener = new MainThreadSearchListener(listener);
            }
            catch (Throwable e) {
                SpeechLog.errorThrowable("SpeechRecognizer", "", e);
            }
            if (mainThreadSearchListener != null) {
                if (!NetworkState.isNetworkConnected(appContext)) {
                    // The arguments are sessionId, text, code, type, so keywordsId arrives at the
                    // caller as the sentence, paired with SpeechException2(20001) and the lexicon
                    // type.
                    mainThreadSearchListener.onSentence(null, keywordsId, 20001, viaLocalLexiconType);
                    return;
                }
                this.initSearchEngine();
                try {
                    // A fresh wrapper is passed here; the one built above serves only the
                    // no-network report. A Throwable from enrollment is logged and swallowed, so
                    // the caller gets no callback in that case.
                    this.searchEngine.enrollKeyword(keywords, keywordsId, viaLocalLexiconType, params, new MainThreadSearchListener(listener));
                }
                catch (Throwable e) {
                    SpeechLog.errorThrowable("SpeechRecognizer", "", e);
                }
            }
        }
    }

    public void startListening(final SpeechResultListener listener) {
        synchronized (stateLock) {
            // A null listener is only logged; no session is created and no callback can be sent.
            if (listener == null) {
                SpeechLog.error("SpeechRecognizer", "startListening | listener: null");
            } else {
                // cancel(false) is sent only when the existing controller reports idle.
                if (controller != null && controller.isIdle()) {
                    controller.cancel(false);
                }
                MainThreadRecognizerListener mainThreadRecogListener = new MainThreadRecognizerListener(listener);
                // Each call gets its own worker thread; if it cannot be made, the caller gets code
                // 10101 and then onEnd, in that order, both on the main thread.
                HandlerThread thread = this.createWorkerThread(RecognizerSession.class.getSimpleName());
                if (thread == null) {
                    mainThreadRecogListener.onResult(new SpeechException2(10101, "create session thread failed"));
                    mainThreadRecogListener.onEnd();
                } else {
                    controller = new RecognizerSession(appContext, params, thread);
                    // The search engine is created only for MSC-enabled sessions, so otherwise
                    // setMscSession may receive null.
                    if (((RecognizerSession) controller).isMscEnabled()) {
                        this.initSearchEngine();
                    }
                    ((RecognizerSession) controller).setVadEngine(vadEngine);
                    ((RecognizerSession) controller).setAitalkEngine(aitalkEngine);
                    ((RecognizerSession) controller).setMscSession(searchEngine);
                    // initCae runs before setCaeEngine so the first session with "is_use_cae" set
                    // already gets the CAE engine; all engines are attached before startListening.
                    initCae();
                    ((RecognizerSession) controller).setCaeEngine(caeEngine);
                    ((RecognizerSession) controller).startListening(mainThreadRecogListener);
                }
            }
        }
    }

    /**
     * Returns 21004 when no session has been created; otherwise it returns the session's own code.
     * The controller field is not cleared here, so writes keep going to the last session.
     */
    public int writeAudio(final byte[] audio, final int offset, final int len) {
        synchronized (stateLock) {
            int errorType = 0;
            if (controller == null) {
                SpeechLog.warn("SpeechRecognizer", "writeAudio | no active session");
                errorType = 21004;
            } else {
                errorType = ((RecognizerSession) controller).writeAudio(audio, offset, len);
            }
            return errorType;
        }
    }

    /**
     * Ends the current session through endListening(true); it does nothing when no session exists.
     */
    public void stopRecording() {
        synchronized (stateLock) {
            if (controller != null) {
                ((RecognizerSession) controller).endListening(true);
            }
        }
    }

    public void initLocalEngine(final String resPath, final int sampleRate, final boolean isUseVera, final AsrCallback listener) {
        synchronized (stateLock) {
            SpeechLog.info("SpeechRecognizer", "initLocalRecogEngine | sampleRate = " + sampleRate);
            // The engine is rebuilt only when a non-empty resPath differs from the loaded
            // "res_info": loaded "/a" plus a call with "/b" rebuilds, while a call with "" or "/a"
            // keeps it.
            if (this.aitalkEngine != null && !TextUtils.isEmpty(resPath) && !this.aitalkEngine.getParameter("res_info").equals(resPath)) {
                SpeechLog.info("SpeechRecognizer", "aitalk change res");
                EngineFactory.releaseAsrEngine();
                this.aitalkEngine = null;
            }
            if (this.aitalkEngine == null) {
                // The base directory is the parent of the app's files directory plus a trailing
                // slash, which is the app's data directory.
                this.aitalkEngine = EngineFactory.createAsrEngine(this.appContext, this.appContext.getFilesDir().getParent() + "/", resPath, SpeechEngineFactory.create(this.appContext, "aitalk"));
            }
            Bundle asrParams = new Bundle();
            asrParams.putInt("sample_rate", sampleRate);
            asrParams.putBoolean("is_only_ver_ctrl", isUseVera);
            // startAsr runs on every call, including when the existing engine was kept.
            this.aitalkEngine.startAsr(listener, asrParams);
        }
    }

    /**
     * Just the inverse of the inherited idle check, with no stateLock held.
     */
    public boolean isListening() {
        return !this.isControllerIdle();
    }

    /**
     * Not locked itself, so it relies on callers holding stateLock; once created, the accessor is
     * reused. The config's getTimeoutMs value is passed to setGain.
     */
    public final void initSearchEngine() {
        if (this.searchEngine == null) {
            final AsrMscConfig ttsCfg = AsrMscConfig.peekInstance();
            this.searchEngine = MscFactory.getAiuiAccessor(ttsCfg, MscConfig.getDeviceInfo());
            this.searchEngine.setGain(ttsCfg.getTimeoutMs());
        }
    }

    /**
     * Reposts every recognizer callback to the main looper through one Handler, so callbacks reach
     * the caller in the order they were raised. There is no null check; startListening never wraps
     * a null listener.
     */
    public final class MainThreadRecognizerListener implements SpeechResultListener {

        public Handler handler;
        public SpeechResultListener listener;

        public MainThreadRecognizerListener(final SpeechResultListener listener) {
            // The Handler is bound to the main looper explicitly, so the wrapper can be built on
            // any thread, including one without a looper.
            handler = new Handler(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void onVolume(final int vol) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onVolume(vol);
                }
            });
        }

        @Override
        public void onSpeechStart() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onSpeechStart();
                }
            });
        }

        @Override
        public void onSpeechEnd() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onSpeechEnd();
                }
            });
        }

        @Override
        public void onResult(final SpeechException2 error) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onResult(error);
                }
            });
        }

        @Override
        public void onRecordStart() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onRecordStart();
                }
            });
        }

        @Override
        public void onRecordEnd() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onRecordEnd();
                }
            });
        }

        @Override
        public void onPartialResult(final List<ViaAsrResult> results, final boolean isFinalResult) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onPartialResult(results, isFinalResult);
                }
            });
        }

        @Override
        public void onEvent(final int type, final int arg1, final int arg2, final Bundle obj) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onEvent(type, arg1, arg2, obj);
                }
            });
        }

        @Override
        public void onEnd() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onEnd();
                }
            });
        }

        @Override
        public void onSentence(final String sentence, final SpeechException2 error,
                               final int quotientId) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onSentence(sentence, error, quotientId);
                }
            });
        }

        @Override
        public void onResultList(final List<ViaAsrResult> results, final SpeechException2 error) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onResultList(results, error);
                }
            });
        }

        @Override
        public void onFinalResult(final List<ViaAsrResult> results, final SpeechException2 error) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onFinalResult(results, error);
                }
            });
        }
    }

    /**
     * Unlike the recognizer wrapper, this one tolerates a null listener: each callback is then
     * dropped without posting anything.
     */
    public final class MainThreadGrammarListener implements AsrCallback {

        public Handler handler;
        public AsrCallback listener;

        public MainThreadGrammarListener(final AsrCallback listener) {
            handler = new Handler(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void onSessionStart(final SpeechException2 error) {
            if (this.listener != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onSessionStart(error);
                    }
                });
            }
        }

        @Override
        public void onEvent3(final String type, final SpeechException2 error, final String logText) {
            if (this.listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent3(type, error, logText);
                    }
                });
            }
        }

        @Override
        public void onResult(final SpeechException2 error, final String grammarUri,
                             final int sessionId, final String logText) {
            if (this.listener != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onResult(error, grammarUri, sessionId, logText);
                    }
                });
            }
        }
    }

    /**
     * Adapts engine search callbacks to a SpeechResultListener on the main thread. Only onSentence
     * and onAudioChunk are forwarded; the other callbacks are ignored.
     */
    public final class MainThreadSearchListener implements EngineCallback {

        public Handler handler;
        public SpeechResultListener listener;
        /**
         * Each wrapper owns its parser, so the app id set by startWebSearch applies only to that
         * search's results.
         */
        public BaseResultAnalyser resultParser;

        public MainThreadSearchListener(final SpeechResultListener listener) {
            this.handler = new Handler(Looper.getMainLooper());
            this.resultParser = null;
            this.listener = listener;
            this.resultParser = BaseResultAnalyser.createInstance();
        }

        @Override
        public void onSentence(final String sessionId, final String text, final int errCode,
                               final int viaLocalLexiconType) {
            if (this.listener != null) {
                this.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onSentence(text, (errCode == 0) ? null : new SpeechException2(
                                errCode), viaLocalLexiconType);
                    }
                });
            }
        }

        @Override
        public void onAudioChunk(final byte[] buffer, int errCode) {
            // Parsing runs even when errCode is already non-zero, so whatever results it fills are
            // still delivered with that error.
            final List<ViaAsrResult> results = new ArrayList<ViaAsrResult>();
            final int retCode = this.resultParser.parseMscResults(buffer, results);
            // Only a success code is reclassified. For example, a 12-byte buffer whose parse
            // returns 0 becomes 10109; if parsing returns non-zero but yields no results, the code
            // becomes 10118; otherwise it stays 0.
            if (errCode == 0) {
                if (retCode == 0 && buffer != null && buffer.length > 0) {
                    SpeechLog.error("SpeechRecognizer", "onSearchResult get Results error.");
                    errCode = 10109;
                } else if (results.isEmpty()) {
                    SpeechLog.error("SpeechRecognizer", "onSearchResult get Results empty.");
                    errCode = 10118;
                }
            }
            SpeechLog.info("SpeechRecognizer", "onSearchResult | errorCode = " + errCode);
            if (this.listener != null) {
                // errCode may have been reassigned above, so it and the other values are copied
                // into finals that the Runnable can capture.
                final SpeechResultListener recognizerListener = this.listener;
                final Handler handler = this.handler;
                final int errorCode = errCode;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        recognizerListener.onFinalResult(results,
                                (errorCode == 0) ? null : new SpeechException2(errorCode));
                    }
                });
            }
        }

        @Override
        public void onData(final byte[] data, final boolean isPsrFinish) {
        }

        @Override
        public void onPosition(final int lastPosition, final int position) {
        }

        @Override
        public void onBufferProgress(final int state) {
        }

        @Override
        public void onStop(final int status) {
        }

        @Override
        public void onFinish() {
        }
    }
}
