/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): car mode query.
 */
package com.vivo.aisdk.scenesys.manager;

import com.vivo.aisdk.scenesys.model.base.Bool;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;

public final class CarModeManager {
    private static final CarModeManager INSTANCE = new CarModeManager();

    private CarModeManager() {
    }

    public static CarModeManager getInstance() {
        return INSTANCE;
    }

    public Bool isInCarMode() {
        return new Bool(SceneServiceClient.getInstance().requestSync("carmode/isInCarMode", "{}"));
    }
}
