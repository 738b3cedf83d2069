package com.solnetor.hpr.speechsdk.recognition;

/**
 * 初始化异步之后的回调。
 */
public interface InitCallback {

    /**
     * 初始化异步接口回调。
     *
     * @param error 异常描述。
     */
    void onResult(SpeechException2 error);
}
