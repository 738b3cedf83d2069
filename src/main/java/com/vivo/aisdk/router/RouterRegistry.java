/*
 * Maps a type string to one of five routers by its prefix and forwards init, release and frame
 * creation to that router. One registry is created on demand through double-checked locking. Each
 * router is built the first time a type with its prefix arrives, then cached and reused, so later
 * calls for the same prefix share one router. A type with no known prefix makes initRouter and
 * releaseRouter do nothing and createFrame return null.
 */
package com.vivo.aisdk.router;

import com.vivo.aisdk.scenesys.SceneRouter;
import com.vivo.aisdk.support.LogUtils;

public class RouterRegistry {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed registry.
     */
    private static volatile RouterRegistry instance;

    public static final String CV_PREFIX = "cv/";
    public static final String NLP_PREFIX = "nlp/";
    public static final String AWARENESS_PREFIX = "awareness/";
    public static final String NMT_PREFIX = "nmt/";
    public static final String SCENESYS_PREFIX = "scenesys/";

    /**
     * Cached routers, null until getRouter first builds them; nothing here ever clears them.
     */
    private IRouter cvRouter;
    private IRouter nlpRouter;
    private IRouter awarenessRouter;
    private IRouter nmtRouter;
    private IRouter sceneRouter;

    private RouterRegistry() {
    }

    public static RouterRegistry getInstance() {
        if (instance == null) {
            synchronized (RouterRegistry.class) {
                if (instance == null) {
                    instance = new RouterRegistry();
                }
            }
        }

        return instance;
    }

    /**
     * Picks the router by prefix, for example "nlp/parse" selects the NLP router. Its class is
     * loaded by name and instantiated on first use. A missing class or failed construction is
     * logged and gives null, as does an unmatched prefix. A null type throws NullPointerException
     * from startsWith, and nothing here catches it.
     */
    private IRouter getRouter(String type) {
        IRouter router = null;
        try {
            if (type.startsWith(CV_PREFIX)) {
                if (cvRouter == null) {
                    cvRouter = (IRouter) Class.forName("com.vivo.aisdk.cv.CVRouter").newInstance();
                }
                router = cvRouter;
            } else if (type.startsWith(NLP_PREFIX)) {
                if (nlpRouter == null) {
                    nlpRouter = (IRouter) Class.forName("com.vivo.aisdk.nlp.NLPRouter")
                            .newInstance();
                }
                router = nlpRouter;
            } else if (type.startsWith(NMT_PREFIX)) {
                if (nmtRouter == null) {
                    nmtRouter = (IRouter) Class.forName("com.vivo.aisdk.nmt.NmtRouter")
                            .newInstance();
                }
                router = nmtRouter;
            } else if (type.startsWith(SCENESYS_PREFIX)) {
                if (sceneRouter == null) {
                    // Built from a directly referenced class, unlike the other routers, which are
                    // looked up by class name.
                    sceneRouter = SceneRouter.class.newInstance();
                }
                router = sceneRouter;
            } else if (type.startsWith(AWARENESS_PREFIX)) {
                if (awarenessRouter == null) {
                    awarenessRouter = (IRouter) Class.forName("com.vivo.aisdk.awareness" +
                            ".AwarenessRouter").newInstance();
                }
                router = awarenessRouter;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.e("class not found! " + e);
        } catch (IllegalAccessException e) {
            LogUtils.e("getRouter error: " + e);
        } catch (InstantiationException e) {
            LogUtils.e("getRouter error: " + e);
        }
        return router;
    }

    public void initRouter(String type) {
        IRouter router = getRouter(type);
        if (router == null) {
            return;
        }

        router.initFrame();
    }

    public void releaseRouter(String type) {
        IRouter router = getRouter(type);
        if (router == null) {
            return;
        }

        router.releaseFrame();
    }

    /**
     * Returns null when no router matches, so callers must null-check the frame.
     */
    public IFrame createFrame(String type) {
        IRouter router = getRouter(type);
        if (router == null) {
            return null;
        }

        return router.createFrame();
    }
}
