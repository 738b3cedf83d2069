/*
 * Single-method callback that hands a ScoreHolder to the implementer.
 */
package com.solnetor.speechsdk.core;

public interface StatusCallback {

	void onStatus(ScoreHolder data);
}
