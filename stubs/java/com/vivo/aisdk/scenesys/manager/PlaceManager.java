/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): home and office queries.
 */
package com.vivo.aisdk.scenesys.manager;

import com.vivo.aisdk.scenesys.model.base.Bool;
import com.vivo.aisdk.scenesys.model.response.PlaceInfo;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;

public final class PlaceManager {
    private static final PlaceManager INSTANCE = new PlaceManager();

    private PlaceManager() {
    }

    public static PlaceManager getInstance() {
        return INSTANCE;
    }

    public PlaceInfo getHomeInfo() {
        return new PlaceInfo(SceneServiceClient.getInstance().requestSync("place/homeInfo", "{}"));
    }

    public PlaceInfo getOfficeInfo() {
        return new PlaceInfo(SceneServiceClient.getInstance().requestSync("place/officeInfo", "{}"));
    }

    public Bool isAtHome() {
        return new Bool(SceneServiceClient.getInstance().requestSync("place/isAtHome", "{}"));
    }

    public Bool isAtOffice() {
        return new Bool(SceneServiceClient.getInstance().requestSync("place/isAtOffice", "{}"));
    }
}
