/*
 * Contract for a local recognition engine: init with a result callback and Bundle command, grammar
 * builds reported through ResultCallback, start with a ContentCallback, then audio pushed by
 * writeAudio and closed by endAudio.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;

public interface AitalkEngine {

    void init(ResultCallback callback, Bundle command);

    boolean isStarted();

    boolean isReady();

    void start(ContentCallback callback, Bundle command);

    boolean isRunning();

    int setParam(String id, String param);

    void stop();

    void setContentCallback(ContentCallback callback);

    String getResInfo(String id);

    void setConfig(AitalkConfig config);

    int getStatus();

    void buildGrammar(Bundle config, ResultCallback callback);

    void buildLexGrammar(Bundle config, ResultCallback callback);

    int writeAudio(byte[] buffer, int size);

    void endAudio();
}
