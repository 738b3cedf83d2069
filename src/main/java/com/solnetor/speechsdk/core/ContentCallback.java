/*
 * Callback that receives an integer status and lists of AitalkContent, with isLast marking the
 * final batch.
 */
package com.solnetor.speechsdk.core;

import com.solnetor.yd.aitalk.AitalkContent;

import java.util.List;

public interface ContentCallback {
	void onStatus(int status);

	void onContent(List<AitalkContent> contents, boolean isLast);
}
