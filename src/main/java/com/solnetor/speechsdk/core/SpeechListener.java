package com.solnetor.speechsdk.core;

import android.os.Bundle;

/**
 * Callbacks for one speech session: begin, pause, resume, progress, end, events and the final
 * result or error.
 */
public interface SpeechListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    /**
     * The playback buffer progress 进度回调
     *
     * @param percent
     *        percentage of buffered data with respect to the whole utterance 缓存百分比
     * @param beginPos
     *        the begin position of currently played text within the whole utterance
     *        播放文本开始位置
     * @param endPos
     *        the end position of currently played text within the whole utterance
     *        播放文本结束位置
     * @param text
     *        the currently played text 播放文本
     */
    void onBufferProgress(int percent, int beginPos, int endPos, String text);

    /**
     * The playback progress 进度回调
     *
     * @param percent
     *        percentage of stream data 播放百分比
     * @param beginPos
     *        the begin position of currently played text within the whole utterance
     *        播放文本开始位置
     * @param endPos
     *        the end position of currently played text within the whole utterance
     *        播放文本结束位置
     * 
     */
    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onEnd();

    void onEvent(int eventType, int arg1, int arg2, Bundle bundle);

    /**
     * Receives the outcome of the session as a SpeechException2.
     */
    void onResult(SpeechException2 exception2);

}
