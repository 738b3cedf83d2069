/*
 * Two synchronous queries: app prediction from a free-form parameter map, and app usage for a
 * given hour.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.scenesys.model.response.AppPredictInfo;
import com.vivo.aisdk.scenesys.model.response.AppUsageInfo;

import java.util.Map;

public interface AppInfoApi {
    AppPredictInfo getAppPredictInfo(Map<String, Object> data);

    AppUsageInfo getAppUsageInfo(int hour);
}
