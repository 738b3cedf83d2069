/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): intention data request.
 */
package com.vivo.aisdk.scenesys.manager;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;
import com.vivo.aisdk.scenesys.request.SceneRequestDispatcher;

public final class IntentionManager {
    private static final IntentionManager INSTANCE = new IntentionManager();

    private IntentionManager() {
    }

    public static IntentionManager getInstance() {
        return INSTANCE;
    }

    public SceneApiRequest requestIntentionData(int intentionType, AISdkApiCallback callback, long timeOut) {
        SceneApiRequest request = new SceneApiRequest.Builder()
                .data("{\"intentionType\":" + intentionType + "}")
                .apiType("intention/data")
                .aisdkApiType(5101)
                .callback(callback)
                .timeout(timeOut)
                .priority(10)
                .build();
        SceneRequestDispatcher.getInstance().dispatch(request);
        return request;
    }
}
