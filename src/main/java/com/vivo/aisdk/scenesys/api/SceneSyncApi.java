/*
 * A generic entry point keyed by an api type string plus a parameter map. syncRequest returns an
 * ApiResponse directly. asyncRequest returns a SceneApiRequest and delivers the answer to the
 * callback, with a timeout.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;

import java.util.Map;

/**
 * Requests to the scene service by api type, answered at once or through the callback.
 */
public interface SceneSyncApi {
    ApiResponse syncRequest(String apiType, Map<String, Object> paramsMap);

    SceneApiRequest asyncRequest(String apiType, AISdkApiCallback callback, long timeout,
                                 Map<String, Object> paramsMap);
}
