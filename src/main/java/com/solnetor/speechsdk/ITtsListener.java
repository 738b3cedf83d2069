package com.solnetor.speechsdk;

import android.os.Bundle;

/**
 * 语音合成监听接口
 * <p>
 * 回调方法包括：合成开始、可拖动进度回调、合成过程回调、合成结束回调
 * <p>
 */
public interface ITtsListener {

    /**
     * 通讯手段的事件
     *
     * @param eventType
     *            事件类型
     * @param arg1
     *            参数1
     * @param arg2
     *            参数2
     * @param obj
     *            参数bundle
     */
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    /**
     * 合成开始
     * <p>
     */
    public void onSpeakBegin();

    /**
     * 可拖动进度回调
     *
     * @param percent
     *            当前合成进度
     * @param beginPos
     *            此次合成的文字在全部文字中开始位置
     * @param endPos
     *            当前合成播放的音频在全部音频中末尾位置
     * @param info
     *            附加信息
     */
    public void onBufferProgress(int percent, int beginPos, int endPos,
                                 String info);

    /**
     * 合成过程回调
     *
     * @param percent
     *            当前合成进度
     * @param beginPos
     *            此次合成的文字在全部文字中开始位置
     * @param endPos
     *            当前合成的文字在全部文字中结束位置
     */
    public void onSpeakProgress(int percent, int beginPos, int endPos);

    /**
     * 暂停合成
     * <p>
     */
    public void onSpeakPaused();

    /**
     * 恢复合成
     * <p>
     */
    public void onSpeakResumed();

    /**
     * 合成结束
     *
     * @param se 合成结果
     */
    public void onCompleted(SpeechException se);

    /**
     * 结束
     */
    public void onEnd();
}
