package com.solnetor.speechsdk;

import android.os.Bundle;

/**
 * 唤醒监听接口
 * <p>
 * 回调方法包括：开始录音、停止录音、结束识别、识别控制、错误回调
 * <p>
 */
public interface IIvwListener {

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
     * 开始录音
     * <p>
     */
    public void onRecordStart();

    /**
     * 结束录音
     * <p>
     */
    public void onRecordEnd();

    /**
     * 显示录音振幅
     * <p>
     *
     * @param volume 音量大小
     */
    public void onVolume(int volume);

    /**
     * 返回唤醒结果
     * <p>
     *
     * @param id        唤醒结果
     * @param isTimeOut 是否超时
     * @param extra     附加数据
     */
    public void onResult(String id, boolean isTimeOut, Bundle extra);

    /**
     * 结束识别
     * <p>
     */
    public void onEnd();

    /**
     * 错误回调
     *
     * @param se 异常信息
     */
    public void onError(SpeechException se);
}
