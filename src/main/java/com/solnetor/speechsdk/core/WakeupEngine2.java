/*
 * Declares a wakeup engine's operations: model, keyword and wake-resource setup, audio input
 * through writeAudio, recognition, parameters, version, state queries, reset and stop.
 */
package com.solnetor.speechsdk.core;

public interface WakeupEngine2 {

    int addWakeupWord(String filePath, String name, int index, String value, int mode);

    int generateWakeRes(byte[] data, String name, String path, int mode);

    int[] recognize(String grammar, String[] words, int wordCount, String[] extras, String params, int mode);

    boolean isIdle();

    boolean isRunning();

    int getState();

    void reset();

    void stop();

    int setParam(String key, String value);

    int setKeyword(String key, String value, int mode);

    int loadModel(String path, ContentCallback listener, String params, int mode);

    String getVersion();

    int writeAudio(byte[] audio, int length);
}
