package com.solnetor.speechsdk;

/**
 * 语音引擎初始化监听接口
 * <p>
 * 回调方法包括：初始化结果回调
 * <p>
 */

public interface IInitListener {

    /**
     * 初始化结果回调
     *
     * @param se 错误信息，正常则为null
     */
    public void onInit(SpeechException se);
}
