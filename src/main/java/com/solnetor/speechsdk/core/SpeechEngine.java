/*
 * Engine contract: start runs text with TtsParams and reports through ResultListener; status and
 * parameter calls.
 */
package com.solnetor.speechsdk.core;

public interface SpeechEngine {
    // 启动服务，结果由提供的listener返回
    int start(final String synText, final TtsParams params, final ResultListener listener);

    int getStatus();

    boolean isReady();

    boolean isRunning();

    int setParam(final String key, final String value);
}
