package com.solnetor.hpr.speechsdk.recognition;

/**
 * onPrepare is the only method here whose return value goes back to the caller.
 */
public interface WakeupCallback {
    /**
     * 会话开始的回调。
     *
     * @param config 该唤醒会话的配置内容。
     */
    void onStart(WakeupConfig config);

    /**
     * 会话准备时的回调。
     */
    int onPrepare(WakeupConfig config);

    /**
     * 会话异常的回调。
     *
     * @param result 该唤醒会话的异常内容。
     */
    void onError(VerifyResult result);

    /**
     * 会话结束的回调。
     *
     * @param config 该唤醒会话的配置内容。
     */
    void onEnd(WakeupConfig config);

}
