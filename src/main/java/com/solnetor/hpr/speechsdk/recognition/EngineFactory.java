/*
 * Lazily creates one shared instance of each speech engine and keeps it in a public static field
 * until the matching release method clears it. Every create and release method locks on the
 * EngineFactory class, so concurrent callers build an engine only once. Once an engine exists, a
 * create call returns it and ignores its own arguments; only a release followed by a new create
 * builds one from fresh arguments. The getters read the fields without that lock and return null
 * before creation or after release.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;

public class EngineFactory {
    public static final String TAG = IvwConstants.versionCode;

    public static IvwUserDefineEngine ivwUserDefineEngine;

    public static AisoundEngine cae2Engine;

    public static EngineApi asrEngine;
    public static AsrEngineImpl asrEngineListener;

    public static WakeEngine ivwEngine;

    public static SpeechEngine4 icwEngine;

    public static CaeEngineConfig asrEngineConfig;


    /**
     * On the first call this builds the AisoundEngine and a CaeEngineConfig from the arguments and
     * keeps both. Later calls return the cached engine and ignore context, engineType and
     * recordSpUtil until releaseCae2Engine runs.
     */
    public static SpeechEngine6 createCae2Engine(Context context, String engineType, PrefStore recordSpUtil) {
        synchronized (EngineFactory.class) {
            if (cae2Engine == null) {
                cae2Engine = new AisoundEngine();
                asrEngineConfig = new CaeEngineConfig(context, engineType, recordSpUtil);
                cae2Engine.setConfig(asrEngineConfig);
            }
            return cae2Engine;
        }
    }

    /**
     * The returned AsrEngineRemote delegates to the AsrEngineImpl built here. asrEngineListener
     * keeps that inner object so releaseAsrEngine can clear it together with the wrapper.
     */
    public static EngineApi createAsrEngine(Context context, String engineType, String outFilePath, PrefStore recordSpUtil) {
        synchronized (EngineFactory.class) {
            if (asrEngine == null) {
                asrEngine = new AsrEngineRemote();
                asrEngineListener = new AsrEngineImpl(context, engineType, outFilePath, recordSpUtil);
                asrEngine.setEngine(asrEngineListener);
            }
            return asrEngine;
        }
    }

    public static SpeechEngine4 createIcwEngine(Context context, String engineType) {
        synchronized (EngineFactory.class) {
            if (icwEngine == null) {
                // The icw and ivw engines each get a resource loader built from
                // SpeechEngineFactory.create with their own type string, "icw" or "ivw".
                IcwResLoader resourceLoader = new IcwResLoader(SpeechEngineFactory.create(context, "icw"));
                icwEngine = new IcwEngine(context, engineType, resourceLoader);
            }
            return icwEngine;
        }
    }

    public static WakeEngine createIvwEngine(Context context, String engineType) {
        synchronized (EngineFactory.class) {
            if (ivwEngine == null) {
                IvwResLoader resourceLoader = new IvwResLoader(SpeechEngineFactory.create(context, "ivw"));
                ivwEngine = new IvwEngine(context, engineType, resourceLoader);
            }
            return ivwEngine;
        }
    }

    public static IvwUserDefineEngine createIvwUserDefineEngine() {
        synchronized (EngineFactory.class) {
            if (ivwUserDefineEngine == null) {
                ivwUserDefineEngine = new IvwUserDefineEngine();
            }
            return ivwUserDefineEngine;
        }
    }

    /**
     * release() runs before destroy(true). Both fields are then nulled, so the next
     * createCae2Engine builds a new CaeEngineConfig from its own arguments.
     */
    public static void releaseCae2Engine() {
        synchronized (EngineFactory.class) {
            if (cae2Engine != null) {
                cae2Engine.release();
                cae2Engine.destroy(true);
                cae2Engine = null;
                asrEngineConfig = null;
            }
        }
    }

    public static void releaseAsrEngine() {
        synchronized (EngineFactory.class) {
            if (asrEngine != null) {
                // The recognize callback is detached before release(), and both the wrapper and
                // its AsrEngineImpl are dropped together.
                asrEngine.setRecognizeCallback(null);
                asrEngine.release();
                asrEngine = null;
                asrEngineListener = null;
            }
        }
    }

    public static void releaseIcwEngine() {
        synchronized (EngineFactory.class) {
            if (icwEngine != null) {
                icwEngine.release();
                icwEngine = null;
            }
        }
    }

    public static void releaseIvwEngine() {
        synchronized (EngineFactory.class) {
            if (ivwEngine != null) {
                ivwEngine.release();
                ivwEngine = null;
            }
        }
    }

    /**
     * This only drops the reference and calls no teardown on the instance. A later
     * createIvwUserDefineEngine constructs a new object, which loads the native library again.
     */
    public static void releaseIvwUserDefineEngine() {
        synchronized (EngineFactory.class) {
            if (ivwUserDefineEngine != null) {
                ivwUserDefineEngine = null;
            }
        }
    }

    /**
     * These getters take no lock and do not create anything. They return null when the engine was
     * never created or has been released.
     */
    public static SpeechEngine6 getCae2Engine() {
        return cae2Engine;
    }

    public static EngineApi getAsrEngine() {
        return asrEngine;
    }

    public static WakeEngine getIvwEngine() {
        return ivwEngine;
    }

    public static IvwUserDefineEngine getIvwUserDefineEngine() {
        return ivwUserDefineEngine;
    }
}
