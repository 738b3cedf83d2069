/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): intention data request.
 */
package com.vivo.aisdk.scenesys.manager;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.scenesys.SceneFrame;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;

import java.util.Collections;

public final class IntentionManager {
    private static final IntentionManager INSTANCE = new IntentionManager();

    private IntentionManager() {
    }

    public static IntentionManager getInstance() {
        return INSTANCE;
    }

    public SceneApiRequest requestIntentionData(int intentionType, AISdkApiCallback callback, long timeOut) {
        return new SceneFrame().asyncRequest("intention/data", callback, timeOut,
                Collections.<String, Object>singletonMap("intentionType", intentionType));
    }
}
