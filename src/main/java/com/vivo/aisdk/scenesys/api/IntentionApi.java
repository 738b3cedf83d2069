/*
 * Asynchronous only: the answer reaches the callback, and the returned SceneApiRequest is the
 * handle of that request.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;

public interface IntentionApi {
    SceneApiRequest requestIntentionData(int intentionType, AISdkApiCallback callback, long timeOut);
}
