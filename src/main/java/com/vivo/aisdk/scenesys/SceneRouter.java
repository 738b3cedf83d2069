/*
 * Ties the frame lifecycle to the shared SceneServiceClient singleton. initFrame connects it and
 * releaseFrame disconnects it. Each createFrame call returns a new SceneFrame rather than a shared
 * one.
 */
package com.vivo.aisdk.scenesys;

import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.router.IRouter;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;

/**
 * Router of the "scenesys/" prefix: connects the scene service client and hands out SceneFrames.
 */
public class SceneRouter implements IRouter {
    @Override
    public void initFrame() {
        SceneServiceClient.getInstance().connect();
    }

    @Override
    public void releaseFrame() {
        SceneServiceClient.getInstance().disconnect();
    }

    @Override
    public IFrame createFrame() {
        return new SceneFrame();
    }
}
