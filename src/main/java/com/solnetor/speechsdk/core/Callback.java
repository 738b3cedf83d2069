package com.solnetor.speechsdk.core;

/**
 * 结果回调接口
 */
public interface Callback {

	/**
	 * 结果返回
	 *
	 * @param message 返回的AIUI消息
	 */
	void onResult(AiuiMessage message);
}
