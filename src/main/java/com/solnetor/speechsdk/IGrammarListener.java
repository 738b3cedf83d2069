package com.solnetor.speechsdk;

/**
 * 语法监听接口
 * <p>
 * 回调方法包括：语法构建结果回调
 * <p>
 */
public interface IGrammarListener {

    /**
     * 语法构建结果回调
     *
     * @param grammarId
     *            语法ID
     * @param text
     *            构建结果
     * @param error
     *            错误信息
     */
    void onGrammarResult(String grammarId, String text, SpeechException error);
}
