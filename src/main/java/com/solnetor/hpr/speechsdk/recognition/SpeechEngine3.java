/*
 * Contract for a speech engine. It is set up through init with an EngineApi, listener and Bundle,
 * and takes parameters by key or as a ParamMap. It starts a recognition session and accepts
 * written audio. Results come back as bytes or are read into a caller buffer, and state, progress
 * and error codes can be queried.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Bundle;

public interface SpeechEngine3 {
    void setListener(WakeupCallback listener);

    String getVersion();

    int setOption(String key, String value);

    String getParam(String key);

    int updateParams(ParamMap params);

    boolean isAvailable(Context context);

    /**
     * 初始化
     */
    void init(EngineApi engineApi, AsrListener listener, Bundle bundle);

    int startRecognition(ParamMap params);

    int getLastError();

    int setLogLevel(int level);

    int getState();

    int setParam(String key, String value);

    int getSessionId();

    int setRecordParam(int audioSource, String pcmPath);

    byte[] getResultBytes();

    int writeAudio(byte[] audioData, int length);

    int getResultCount();

    int readResult(byte[] result, int size);

    int getBufferSize();

    int getProgress();

    int getErrorCode();
}
