package com.solnetor.hpr.speechsdk.recognition;

import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

public interface SpeechListener {
    /**
     * 当录音设备开启并开始录音时回调。
     */
    void onRecordStart();

    /**
     * 当录音结束时回调，识别结果可能尚未返回。
     */
    void onRecordEnd();

    /**
     * 语音识别结果
     *
     * @param results 语音识别结果
     */
    void onResult(List<ViaAsrResult> results, boolean isLast);

    /**
     * 会话结束时回调。
     */
    void onEnd();

    /**
     * 会话过程中发生错误时回调。
     *
     * @param error 错误对象。
     */
    void onError(SpeechException2 error);

}
