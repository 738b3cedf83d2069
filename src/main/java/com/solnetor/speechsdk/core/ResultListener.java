package com.solnetor.speechsdk.core;

/**
 * <p>
 * Title: ResultListener
 * </p>
 * <p>
 * Description: 结果回调
 * </p>
 *
 */
public interface ResultListener {
    /**
     * 错误回调
     * 
     * @param error 错误码
     * @param info 错误信息
     */
    void onError(int error, String info);

    /**
     * 数据回调. <br>
     * 
     * @param data 获取到的数据
     * @param dataLen 获取数据的长度
     */
    void onData(byte[] data, int dataLen);
}
