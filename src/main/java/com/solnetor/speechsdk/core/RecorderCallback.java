package com.solnetor.speechsdk.core;

/**
 * 告知当前什么时候可以开始进行数据读取，读取的数据如何用
 */
public interface RecorderCallback {
    /**
     * 录音状态
     */
    void onStatus(int recorderState);

    /**
     * 收到来自录音器返回的音频数据
     */
    void onData(byte[] meta, int offset, int countUsed, long tick);

}
