package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;

/**
 * Stand-in for the local recognition engine of the SDK's hpr copy (the Java side of its native
 * recognizer, which can't be had): it keeps its settings, and every start, grammar build, lexicon
 * update or audio write reports the engine as not available (21002) through the callback the
 * caller reads.
 */
public class AsrEngineRemote implements EngineApi {
    private static final int NOT_AVAILABLE = 21002;
    private AsrEngineImpl engine = null;
    private final ParamMap params = new ParamMap();

    @Override
    public void setEngine(AsrEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void startAsr(AsrCallback callback, Bundle params) {
        if (callback != null) {
            callback.onSessionStart(new SpeechException2(NOT_AVAILABLE, "local recognizer not available"));
        }
    }

    @Override
    public void startRecognize(Bundle params, AsrCallback callback) {
        if (callback != null) {
            callback.onEvent3(params == null ? null : params.getString("grammar_name"),
                    new SpeechException2(NOT_AVAILABLE, "local recognizer not available"), null);
        }
    }

    @Override
    public void startRecognizeWith(RecognizeCallback callback, Bundle params) {
        if (callback != null) {
            callback.onError(NOT_AVAILABLE);
        }
    }

    /** A lexicon update (buildLexGrammar) is answered through onResult, which its caller reads. */
    @Override
    public void startWakeup(Bundle params, AsrCallback callback) {
        if (callback != null) {
            callback.onResult(new SpeechException2(NOT_AVAILABLE, "local recognizer not available"),
                    params == null ? null : params.getString("lex_name"), -1,
                    params == null ? null : params.getString("grammar_path"));
        }
    }

    @Override
    public int stop() {
        return 0;
    }

    @Override
    public int writeAudio(byte[] data, int size) {
        return NOT_AVAILABLE;
    }

    @Override
    public int setParameter(String key, String value) {
        params.put(key, value);
        return 0;
    }

    @Override
    public String getParameter(String key) {
        String value = params.get(key);
        return value != null || engine == null ? value : engine.getParameter(key);
    }

    @Override
    public void setRecognizeCallback(RecognizeCallback callback) {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
