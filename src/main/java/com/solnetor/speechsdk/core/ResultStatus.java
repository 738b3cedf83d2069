/*
 * Four result states: error, no result, result available, and results over.
 */
package com.solnetor.speechsdk.core;

public enum ResultStatus {
	error,
	noResult,
	hasResult,
	resultOver;
}
