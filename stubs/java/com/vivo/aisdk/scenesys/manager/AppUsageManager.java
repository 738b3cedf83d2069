/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): app usage query.
 */
package com.vivo.aisdk.scenesys.manager;

import com.vivo.aisdk.scenesys.model.response.AppUsageInfo;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;

public final class AppUsageManager {
    private static final AppUsageManager INSTANCE = new AppUsageManager();

    private AppUsageManager() {
    }

    public static AppUsageManager getInstance() {
        return INSTANCE;
    }

    public AppUsageInfo getAppUsageInfo(int hour) {
        return new AppUsageInfo(SceneServiceClient.getInstance().requestSync("appinfo/usage",
                "{\"hour\":" + hour + "}"));
    }
}
