/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): the SDK entry. init() keeps the
 * context and ids; useSceneSys() starts the scene router of the app's RouterRegistry and returns its
 * frame.
 */
package com.vivo.aisdk;

import android.content.Context;

import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.router.RouterRegistry;

public final class AISdkManager {
    private static Context context;
    private static String userId;
    private static String appId;

    private AISdkManager() {
    }

    public static Context getContext() {
        return context;
    }

    public static IFrame useSceneSys() {
        RouterRegistry.getInstance().initRouter(RouterRegistry.SCENESYS_PREFIX);
        return RouterRegistry.getInstance().createFrame(RouterRegistry.SCENESYS_PREFIX);
    }

    public static class Builder {
        private Context context;
        private String userId;
        private String appId;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public void init() {
            AISdkManager.context = context == null ? null : context.getApplicationContext();
            AISdkManager.userId = userId;
            AISdkManager.appId = appId;
        }
    }
}
