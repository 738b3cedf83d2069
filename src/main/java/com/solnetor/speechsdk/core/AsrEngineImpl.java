/*
 * Adapts AsrEngineAccessor to AitalkEngine. The accessor only ever gets the private forwarder,
 * never a caller's callback, so start or setContentCallback can swap contentCallback later and
 * contents are redirected without reloading the model. ready is sampled from the accessor at init;
 * started records whether the last start loaded its model and is cleared by stop or endAudio.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.solnetor.yd.aitalk.AitalkContent;

import java.io.File;
import java.util.List;

/**
 * The local recognizer (AitalkEngine) over the aitalk accessor: init loads its library, start
 * begins a recognition of the scene with the grammars of the config's directory, audio is written
 * until endAudio or stop, and the recognized contents reach the content callback of the current
 * recognition. Grammars and lexicons are built into that directory.
 */
public class AsrEngineImpl implements AitalkEngine {
    private static final String TAG = "AsrEngineImpl";

    public final AsrEngineAccessor accessor = new AsrEngineAccessor();
    public AitalkConfig config = null;
    /**
     * The current recognition's receiver; while it is null the forwarder drops statuses and
     * contents.
     */
    public volatile ContentCallback contentCallback = null;
    public volatile boolean ready = false;
    public volatile boolean started = false;

    private final ContentCallback forwarder = new ContentCallback() {
        @Override
        public void onStatus(int status) {
            // Read once into a local so a concurrent change cannot null it between the check and
            // the call.
            ContentCallback callback = contentCallback;
            if (callback != null) {
                callback.onStatus(status);
            }
        }

        @Override
        public void onContent(List<AitalkContent> contents, boolean isLast) {
            ContentCallback callback = contentCallback;
            if (callback != null) {
                callback.onContent(contents, isLast);
            }
        }
    };

    @Override
    public void init(ResultCallback callback, Bundle command) {
        // Not rechecked later: a library that comes up after init leaves ready false.
        ready = accessor.isRunning();
        Logger2.info(TAG, "init | ready = " + ready);
        if (callback != null) {
            // A null error reports success; otherwise the error is 21002.
            callback.onBegin(ready ? null : new SpeechException2(21002, "aitalk library not loaded"));
        }
    }

    @Override
    public boolean isStarted() {
        return ready;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void start(ContentCallback callback, Bundle command) {
        contentCallback = callback;
        // With no command the scene is null and the rate 16000; a command with sample_rate 8000
        // gives 8000.
        String scene = command == null ? null : command.getString("focus");
        int sampleRate = command == null ? 16000 : command.getInt("sample_rate", 16000);
        // Without a config the model is loaded with a null grammar directory.
        String grammarDir = config == null ? null : config.getGrmDir();
        int status = accessor.loadModel(scene, forwarder, grammarDir, sampleRate);
        started = status == 0;
        // A failed load reports its status straight to the caller's callback; a successful one
        // reports nothing here.
        if (!started && callback != null) {
            callback.onStatus(status);
        }
    }

    @Override
    public boolean isRunning() {
        return started;
    }

    @Override
    public int setParam(String id, String param) {
        return accessor.setParam(id, param);
    }

    @Override
    public void stop() {
        // Repeated calls are harmless, because stopRecognition runs only for a started
        // recognition.
        if (started) {
            started = false;
            accessor.stopRecognition();
        }
    }

    @Override
    public void setContentCallback(ContentCallback callback) {
        contentCallback = callback;
    }

    @Override
    public String getResInfo(String id) {
        return config == null ? null : config.getParameter(id);
    }

    @Override
    public void setConfig(AitalkConfig config) {
        this.config = config;
    }

    @Override
    public int getStatus() {
        return accessor.getState();
    }

    /**
     * Writes "grm_data" as the grammar file "grammar_name" under "grammar_path" and loads it as
     * the keyword grammar; the callback gets the name, the error (null on success) and the path.
     */
    @Override
    public void buildGrammar(Bundle config, ResultCallback callback) {
        String name = config.getString("grammar_name");
        String path = config.getString("grammar_path");
        byte[] data = config.getByteArray("grm_data");
        int status;
        // Any missing input gives 23002 without touching the disk.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path) || data == null) {
            status = 23002;
        } else {
            File file = new File(path, name);
            file.getParentFile().mkdirs();
            // setKeyword runs only after the file is written, and its status becomes the result; a
            // failed write gives 20010.
            status = IoUtils.writeByteArray(file.getPath(), false, data)
                    ? accessor.setKeyword(name, path, config.getInt("sample_rate", 16000)) : 20010;
        }
        if (callback != null) {
            callback.onEvent2(name, status == 0 ? null : new SpeechException2(status), path);
        }
    }

    /**
     * Adds the "lex_item" words to the lexicon "lex_name", their ids from "lex_base_id"; the
     * callback gets the error (null on success), the name, the engine's lexicon id and the path.
     */
    @Override
    public void buildLexGrammar(Bundle config, ResultCallback callback) {
        String name = config.getString("lex_name");
        int base;
        try {
            // Example: "12" gives base 12; a missing value gives 0, and a non-number such as "x"
            // also gives 0.
            base = Integer.parseInt(config.getString("lex_base_id", "0"));
        } catch (NumberFormatException e) {
            base = 0;
        }
        // result[0] is the status and result[1] the lexicon id passed to the callback.
        int[] result = accessor.addLexiconItems(name, config.getStringArray("lex_item"), base, config.getInt("sample_rate", 16000));
        if (callback != null) {
            callback.onError(result[0] == 0 ? null : new SpeechException2(result[0]), name, result[1], config.getString("grammar_path"));
        }
    }

    @Override
    public int writeAudio(byte[] buffer, int size) {
        return accessor.writeAudio(buffer, size);
    }

    @Override
    public void endAudio() {
        stop();
    }
}
