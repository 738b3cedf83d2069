/*
 * Front end for speech recognition that coordinates a cloud session, a local grammar engine, a VAD
 * engine and an optional CAE engine. The public operations hold the inherited lock, except
 * isListening and the helpers ensureSession and initCae, which are called from inside locked
 * methods. startListening creates a RecognizerSession worker on a fresh HandlerThread and hands it
 * the engines, after which writeAudio and setRecordingPaused forward to that worker; search and
 * updateLexicon go straight to the cloud session after a network check; the grammar methods go to
 * the local engine. The inner proxies repost callbacks through a Handler on the main looper, so
 * client callbacks run on the UI thread.
 */
package com.solnetor.speechsdk.core;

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

public class SpeechRecognizer extends SpeechModuleBase {
    /**
     * Acquired lazily by initCae when the config flag is_use_cae is true, and released in destroy.
     */
    public CaeEngine caeHelper;
    /**
     * Shared VAD instance taken in the constructor; setParam routes vad_res_infos here, and it is
     * null after destroy.
     */
    public VadEngine vadEngine = null;
    public AitalkEngine aitalkEngine = null;
    /**
     * Cloud session created lazily by ensureSession and shared by search, updateLexicon and
     * cloud-enabled workers.
     */
    public SpeechEngine2 session = null;

    public SpeechRecognizer(Context context) {
        super(context);
        this.vadEngine = VadEngine.getInstance(context);
    }

    @Override
    public boolean destroy() {
        synchronized (lock) {
            Logger2.info("SpeechRecognizer", "destroy");
            boolean destroyed = false;
            // Retries the base destroy up to 40 times with 40 ms pauses, so this can block for
            // about 1.6 s while holding the lock.
            for (int i = 0; i < 40; i++) {
                destroyed = super.destroy();
                if (destroyed) {
                    break;
                }
                SystemClock.sleep(40);
            }
            // Engines are released whether or not the base destroy succeeded; the return value
            // reports only that base result.
            if (caeHelper != null) {
                CaeEngine.releaseInstance();
                caeHelper = null;
            }
            if (this.vadEngine != null) {
                VadEngine.releaseInstance();
                this.vadEngine = null;
            }
            MscUtil.releaseAiuiAgent();
            // Clearing session makes the next ensureSession build a fresh agent.
            this.session = null;
            // Clearing aitalkEngine makes the next initLocalEngine obtain a new engine.
            AitalkLoader.releaseAsrEngine();
            this.aitalkEngine = null;
            return destroyed;
        }
    }

    @Override
    public boolean setParam(String param, String value) {
        synchronized (lock) {
            boolean success = false;
            // Returns false for vad_res_infos once destroy has cleared vadEngine; every other key
            // goes to the base class.
            if ("vad_res_infos".equals(param)) {
                if (this.vadEngine != null) {
                    this.vadEngine.setRes(value);
                    success = true;
                }
            } else {
                success = super.setParam(param, value);
            }
            return success;
        }
    }

    public void updateLexicon(String[] contents, String name, String grammarId, int sampleRate, ParamMap params, RecognizeCallback callback) {
        synchronized (lock) {
            SearchCallbackProxy proxy = null;
            try {
                proxy = new SearchCallbackProxy(callback);
            } catch (Throwable e) {
                Logger2.error("SpeechRecognizer", "", e);
            }
            // proxy is null only when constructing it threw; then the call ends without any
            // callback.
            if (proxy != null) {
                if (!NetworkUtil.isNetworkConnected(context)) {
                    // Offline, the callback gets onResponse(name, SpeechException2(20001),
                    // sampleRate) on the main thread, with the sample rate filling the last int
                    // argument.
                    proxy.onResult(null, name, 20001, sampleRate);
                    return;
                }
                ensureSession();
                try {
                    // The session receives its own new SearchCallbackProxy around the same
                    // callback, not the proxy built above.
                    this.session.startRecognition(contents, name, sampleRate, params, new SearchCallbackProxy(callback));
                } catch (Throwable e2) {
                    Logger2.error("SpeechRecognizer", "", e2);
                }
            }
        }
    }

    public void search(ParamMap searchParam, RecognizeCallback callback) {
        synchronized (lock) {
            SearchCallbackProxy proxy = null;
            try {
                proxy = new SearchCallbackProxy(callback);
            } catch (Throwable e) {
                Logger2.error("SpeechRecognizer", "", e);
            }
            if (proxy != null) {
                if (!NetworkUtil.isNetworkConnected(context)) {
                    SearchCallbackProxy finalProxy = proxy;
                    // Offline, code 20001 is nonzero, so onAudioData skips its reclassification
                    // and the callback receives onFinalResult with SpeechException2(20001).
                    finalProxy.onAudioData(null, 20001);
                    return;
                }
                ensureSession();
                String scene = searchParam.getValue("web_scene");
                String strHotString = searchParam.getValue("search_text");
                // The parser is given the scene before the session starts, so later onAudioData
                // calls parse replies for that result type.
                proxy.resultParser.setResultType(scene);
                this.session.startSession(scene, strHotString, searchParam, proxy);
            }
        }
    }

    /**
     * Not synchronized because callers already hold lock; the configured timeout is passed to
     * setMode, and the session is built only once until destroy clears it.
     */
    public final void ensureSession() {
        if (this.session == null) {
            AsrMscConfig conf = AsrMscConfig.peekInstance();
            this.session = MscUtil.getAiuiAgent(conf, UploadData.getDeviceInfo());
            this.session.setMode(conf.getTimeout());
        }
    }

    public void startListening(RecognizeCallback callback) {
        synchronized (lock) {
            if (callback == null) {
                Logger2.error("SpeechRecognizer", "startListening | listener: null");
                return;
            }
            // An unfinished earlier worker is stopped, passing false, before the field is
            // replaced.
            if (this.worker != null && !this.worker.isFinished()) {
                this.worker.stop(false);
            }
            RecognizerCallbackProxy proxy = new RecognizerCallbackProxy(callback);
            HandlerThread thread = createHandlerThread(RecognizerSession.class.getSimpleName());
            // Without a thread, the client gets error 10101 followed by onEnd, both posted to the
            // main thread.
            if (thread == null) {
                proxy.onError(new SpeechException2(10101, "create session thread failed"));
                proxy.onEnd();
            } else {
                this.worker = new RecognizerSession(this.context, this.config, thread);
                // The cloud session is created only when the worker needs it; otherwise
                // setMscEngine receives whatever session exists, possibly null.
                if (((RecognizerSession) this.worker).isCloudEnabled()) {
                    ensureSession();
                }
                ((RecognizerSession) this.worker).setVadEngine(this.vadEngine);
                ((RecognizerSession) this.worker).setAitalkEngine(this.aitalkEngine);
                ((RecognizerSession) this.worker).setMscEngine(this.session);
                // initCae must run before setCaeEngine so the worker receives the engine when
                // is_use_cae is on.
                initCae();
                ((RecognizerSession) this.worker).setCaeEngine(this.caeHelper);
                ((RecognizerSession) this.worker).startListening(proxy);
            }
        }
    }

    /**
     * Once acquired the engine is kept across sessions until destroy, even if is_use_cae later
     * turns false.
     */
    public final void initCae() {
        if (this.caeHelper == null && this.config.getBoolean("is_use_cae", false)) {
            this.caeHelper = CaeEngine.acquireInstance();
        }
    }

    public void setRecordingPaused() {
        synchronized (lock) {
            // Does nothing when no worker has been created; otherwise passes true to endListening.
            if (this.worker != null) {
                ((RecognizerSession) this.worker).endListening(true);
            }
        }
    }

    /**
     * True when the worker is not stopped.
     */
    public boolean isListening() {
        return !isWorkerStopped();
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        synchronized (lock) {
            // Returns 21004 when no worker exists; otherwise returns the worker's own result, even
            // if that worker has already finished.
            if (this.worker == null) {
                Logger2.warn("SpeechRecognizer", "writeAudio | no active session");
                return 21004;
            }
            return ((RecognizerSession) this.worker).writeAudio(buffer, offset, length);
        }
    }

    public void initLocalEngine(String resInfo, int sampleRate, boolean isOnlyVerCtrl, ResultCallback callback) {
        synchronized (lock) {
            Logger2.info("SpeechRecognizer", "initLocalRecogEngine | sampleRate = " + sampleRate);
            // The engine is reloaded only when a non-empty resInfo differs from its current
            // res_info; an empty resInfo keeps the loaded engine.
            if (this.aitalkEngine != null && !TextUtils.isEmpty(resInfo) && !this.aitalkEngine.getResInfo("res_info").equals(resInfo)) {
                Logger2.info("SpeechRecognizer", "aitalk change res");
                AitalkLoader.releaseAsrEngine();
                this.aitalkEngine = null;
            }
            if (this.aitalkEngine == null) {
                // The base directory is the parent of getFilesDir plus a slash, that is, the app's
                // data directory.
                this.aitalkEngine = AitalkLoader.obtainAsrEngine(this.context, this.context.getFilesDir().getParent() + "/", resInfo, EngineFactory3.create(this.context, "aitalk"));
            }
            Bundle args = new Bundle();
            args.putInt("sample_rate", sampleRate);
            args.putBoolean("is_only_ver_ctrl", isOnlyVerCtrl);
            // init runs on every call, including when the existing engine was kept, with the
            // sample rate and version-control flag in the Bundle.
            this.aitalkEngine.init(callback, args);
        }
    }

    public void buildLexGrammar(int id, String sessionId, String[] dependencies, int base, String[] extras, int sampleRate, ResultCallback callback, String filters) {
        synchronized (lock) {
            GrammarCallbackProxy proxy = new GrammarCallbackProxy(callback);
            if (this.aitalkEngine == null) {
                Logger2.error("SpeechRecognizer", "buildGrammar | mAitalk is null");
                // With no local engine the callback gets error 22001 with id -1 and the filters
                // string in the path slot.
                proxy.onError(new SpeechException2(22001), sessionId, -1, filters);
            } else {
                // Argument names map to Bundle keys unevenly: sessionId goes to lex_name,
                // dependencies to lex_item, extras to lex_depend_grm and filters to grammar_path;
                // id and base become decimal strings.
                Bundle params = new Bundle();
                params.putString("lex_id", "" + id);
                params.putString("lex_base_id", "" + base);
                params.putString("lex_name", sessionId);
                params.putInt("sample_rate", sampleRate);
                params.putString("grammar_path", filters);
                params.putStringArray("lex_item", dependencies);
                params.putStringArray("lex_depend_grm", extras);
                this.aitalkEngine.buildLexGrammar(params, proxy);
            }
        }
    }

    public void buildGrammarData(byte[] data, int sampleRate, ResultCallback callback, String path, String name, boolean isPrebuild) {
        synchronized (lock) {
            GrammarCallbackProxy proxy = new GrammarCallbackProxy(callback);
            if (this.aitalkEngine == null) {
                Logger2.error("SpeechRecognizer", "buildGrammar | mAitalk is null");
                // With no local engine the callback gets onEvent2 with a null json, error 22001
                // and the grammar path.
                proxy.onEvent2((String) null, new SpeechException2(22001), path);
                return;
            }
            Logger2.info("SpeechRecognizer", "buildGrammar");
            Bundle params = new Bundle();
            params.putByteArray("grm_data", data);
            params.putInt("sample_rate", sampleRate);
            params.putString("grammar_path", path);
            params.putString("grammar_name", name);
            params.putBoolean("is_grm_prebuild", isPrebuild);
            this.aitalkEngine.buildGrammar(params, proxy);
        }
    }

    /**
     * Receives cloud-session events; only onResult and onAudioData reach the client, and the other
     * events are dropped.
     */
    public final class SearchCallbackProxy implements EngineEventListener {
        public RecognizeCallback callback;
        /**
         * Posting to the main looper means client callbacks run later on the UI thread rather than
         * inside the engine's call.
         */
        public Handler mainHandler = new Handler(Looper.getMainLooper());
        public ResultsAnalyser resultParser = null;

        public SearchCallbackProxy(RecognizeCallback callback) {
            this.callback = callback;
            this.resultParser = ResultsAnalyser.createInstance();
        }

        @Override
        public void onStatus(int w) {

        }

        @Override
        public void onAudio(byte[] buffer, boolean status) {

        }

        @Override
        public void onResult(String text, final String format, final int code, final int errorCode) {
            if (this.callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A code of 0 becomes a null exception; any other code is wrapped in
                        // SpeechException2.
                        callback.onResponse(format, code == 0 ? null : new SpeechException2(code), errorCode);
                    }
                });
            }

        }

        @Override
        public void onAudioData(byte[] bytes, int errorCode) {
            // The list is filled on the calling thread and only read afterward by the posted
            // Runnable.
            final List<ViaAsrResult> results = new ArrayList<ViaAsrResult>();
            final int parseResult = this.resultParser.analyseMscResults(bytes, results);
            // A zero errorCode is rechecked against the parse: non-empty bytes that parse to 0
            // become 10109, and otherwise an empty result list becomes 10118. For example, an
            // empty byte array with code 0 fails the first test and, if no results were added,
            // reports 10118. Nonzero codes pass through unchanged.
            if (errorCode == 0) {
                if (parseResult == 0 && bytes != null && bytes.length > 0) {
                    Logger2.error("SpeechRecognizer", "onSearchResult get Results error.");
                    errorCode = 10109;
                } else if (results.isEmpty()) {
                    Logger2.error("SpeechRecognizer", "onSearchResult get Results empty.");
                    errorCode = 10118;
                }
            }
            Logger2.info("SpeechRecognizer", "onSearchResult | errorCode = " + errorCode);
            if (this.callback != null) {
                // A final copy is needed because errorCode was reassigned and the Runnable can
                // only capture effectively final locals.
                final int code = errorCode;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinalResult(results, code == 0 ? null : new SpeechException2(code));
                    }
                });
            }
        }

        @Override
        public void onProgress(int w, int error) {

        }

        @Override
        public void onVolume2(int volume) {

        }

        @Override
        public void onEnd3() {

        }
    }

    /**
     * Reposts every recognizer event to the main thread unchanged; it has no null check because
     * startListening rejects a null callback before building it.
     */
    public final class RecognizerCallbackProxy implements RecognizeCallback {
        public RecognizeCallback callback;
        public Handler mainHandler = new Handler(Looper.getMainLooper());

        public RecognizerCallbackProxy(RecognizeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(final SpeechException2 exception) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(exception);
                }
            });
        }

        @Override
        public void onResult(final List<ViaAsrResult> result, final boolean isLast) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result, isLast);
                }
            });
        }

        @Override
        public void onFinalResult(final List<ViaAsrResult> result, final SpeechException2 exception) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinalResult(result, exception);
                }
            });
        }

        @Override
        public void onPartialResult(final List<ViaAsrResult> result, final SpeechException2 exception) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPartialResult(result, exception);
                }
            });
        }

        @Override
        public void onResponse(final String juanResult, final SpeechException2 exception, final int juanFlag) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(juanResult, exception, juanFlag);
                }
            });
        }

        @Override
        public void onEnd() {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onEnd();
                }
            });
        }

        @Override
        public void onEvent(final int id, final int p1, final int p2, final Bundle bundle) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onEvent(id, p1, p2, bundle);
                }
            });
        }

        @Override
        public void onRecordEnd() {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecordEnd();
                }
            });
        }

        @Override
        public void onRecordStart() {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecordStart();
                }
            });
        }

        @Override
        public void onSpeechEnd() {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSpeechEnd();
                }
            });
        }

        @Override
        public void onSpeechStart() {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSpeechStart();
                }
            });
        }

        @Override
        public void onVolume(final int volume) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onVolume(volume);
                }
            });
        }
    }

    /**
     * Same main-thread reposting for grammar results, but a null callback silently drops each
     * event.
     */
    public final class GrammarCallbackProxy implements ResultCallback {
        public ResultCallback callback;
        public Handler mainHandler = new Handler(Looper.getMainLooper());

        public GrammarCallbackProxy(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onBegin(final SpeechException2 exception) {
            if (this.callback != null) {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBegin(exception);
                    }
                });
            }
        }

        @Override
        public void onError(final SpeechException2 exception, final String sessionId, final int id, final String path) {
            if (this.callback != null) {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(exception, sessionId, id, path);
                    }
                });
            }
        }

        @Override
        public void onEvent2(final String json, final SpeechException2 exception, final String path) {
            if (this.callback != null) {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEvent2(json, exception, path);
                    }
                });
            }
        }
    }
}
