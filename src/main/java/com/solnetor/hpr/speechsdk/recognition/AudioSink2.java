package com.solnetor.hpr.speechsdk.recognition;

public interface AudioSink2 {
    /**
     * 写入音频数据
     */
    boolean write(byte[] data, int length);

    /**
     * 当前状态
     *
     * @param status  状态
     * @param msgCode 消息码
     */
    void notifyStatus(int status, int msgCode);

    /**
     * 消息通知监听
     */
    void notifyText(String msg);
}
