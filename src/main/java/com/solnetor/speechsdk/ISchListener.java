package com.solnetor.speechsdk;

/**
 * Listener for query results; exactly which of the two callbacks fires is decided by the caller.
 */
public interface ISchListener {
    /**
     * 查询成功回调
     */
    void onResult(String result);

    /**
     * 查询失败回调
     *
     * @param se 错误信息
     */
    void onError(SpeechException se);
}
