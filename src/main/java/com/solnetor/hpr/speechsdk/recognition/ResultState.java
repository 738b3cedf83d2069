/*
 * Four recognition result states: error, noResult, hasResult and resultOver.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * 识别结果类型
 *
 */
public enum ResultState {
	error,
    noResult,
    hasResult,
    resultOver

}
