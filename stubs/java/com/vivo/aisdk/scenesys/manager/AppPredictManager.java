/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): app prediction query.
 */
package com.vivo.aisdk.scenesys.manager;

import com.vivo.aisdk.scenesys.model.response.AppPredictInfo;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;
import com.vivo.aisdk.scenesys.util.ParamConverter;

import java.util.Map;

public final class AppPredictManager {
    private static final AppPredictManager INSTANCE = new AppPredictManager();

    private AppPredictManager() {
    }

    public static AppPredictManager getInstance() {
        return INSTANCE;
    }

    public AppPredictInfo getAppPredictInfo(Map<String, Object> data) {
        return new AppPredictInfo(SceneServiceClient.getInstance().requestSync("appinfo/predict",
                ParamConverter.convert(data)));
    }
}
