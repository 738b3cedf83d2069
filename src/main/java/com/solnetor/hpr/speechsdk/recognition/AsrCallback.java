/*
 * A recognizer calls this contract to report three things: a session start, recognition results
 * with a message type and session id, and typed events, each with an exception value.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface AsrCallback {
    /**
     * 会话启动.
     *
     * @param sessionException 会话启动异常信息
     */
    public void onSessionStart(SpeechException2 sessionException);

    /**
     * 当asr结果返回时执行此操作.
     */
    void onResult(SpeechException2 exception, String result, int msgType, String sessionId);

    /**
     * 事件传递.
     */
    public void onEvent3(String type, SpeechException2 exception, String eventString);
}
