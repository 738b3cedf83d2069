/*
 * Recognition engine contract: parameter access, a ResultCallback listener, start, writeAudio and
 * stop for audio input, release, and recognize with an IInitCallback.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * 识别引擎接口
 */
public interface SpeechEngine4 {
    int initialize(ParamMap params);

    void setListener(ResultCallback listener);

    int setParam(String item, String value);

    String getParam(String item);

    int start();

    int writeAudio(byte[] audio, int length);

    int stop();

    void release();

    void recognize(ParamMap params, IInitCallback captureCallback);
}
