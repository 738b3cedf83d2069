package com.solnetor.speechsdk;

/**
 * 词典监听接口
 * <p>
 * 回调方法包括：词典构建结果回调
 * <p>
 */
public interface ILexiconListener {

    /**
     * 词典构建结果回调
     *
     * @param lexiconId
     *            词典ID
     * @param result
     *            构建结果
     * @param se
     *            错误信息
     */
    void onLexiconResult(String lexiconId, String result, SpeechException se);
}
