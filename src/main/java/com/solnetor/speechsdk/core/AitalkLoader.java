/*
 * Holds process-wide, lazily built speech engine instances in static fields, one per kind, with
 * every obtain and release method synchronized on the class. An obtain method builds its engine
 * only when the field is null and otherwise returns the existing instance, so arguments passed on
 * later calls are ignored. A release method shuts the engine down and nulls the field, and for the
 * wake and ASR engines also the config built with it, so the next obtain creates a fresh pair. The
 * getters read the fields without taking the lock and return null before the first obtain or after
 * a release.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;

public class AitalkLoader {
    public final static String TAG = VersionConstants.version;

    //TTS
    public static AisoundEngine wakeEngine = null;
    
    //ASR
    public static AitalkEngine asrEngine = null;
	
    //IVW
    public static SpeechEngine4 ivwEngine = null;

    //ICW
    public static SpeechEngine3 icwEngine = null;

    //UD
    public static KwsLogSink userDefineEngine = null;

    //config
    public static TtsConfig wakeConfig = null;
    public static AitalkConfig asrConfig = null;
	
    /**
     * Example: a first call with appId A builds the engine and its TtsConfig; a later call with
     * appId B returns that same engine, still configured for A.
     */
    public static SpeechEngine obtainWakeEngine(Context context, String appId, StorageInterface storage) {
        synchronized (AitalkLoader.class) {
            if (wakeEngine == null) {
                wakeEngine = new AisoundEngine();
                wakeConfig = new TtsConfig(context, appId, storage);
                wakeEngine.setConfig(wakeConfig);
            }
            return wakeEngine;
        }
    }

    public static AitalkEngine obtainAsrEngine(Context context, String appId, String engineType, StorageInterface storage) {
        synchronized (AitalkLoader.class) {
            if (asrEngine == null) {
                asrEngine = new AsrEngineImpl();
                asrConfig = new AitalkConfig(context,appId,engineType,storage);
                asrEngine.setConfig(asrConfig);
            }
            return asrEngine;
        }
    }
	
    public static SpeechEngine3 obtainIcwEngine(Context context, String tag) {
        synchronized (AitalkLoader.class) {
            if (icwEngine == null) {
                // The ICW and IVW engines each wrap an engine from EngineFactory3, created with
                // the type string of that engine kind.
                ResourceVersionChecker checker = new ResourceVersionChecker(EngineFactory3.create(context, "icw"));
                icwEngine = new IcwEngine(context, tag, checker);
            }
            return icwEngine;
        }
    }

    public static SpeechEngine4 obtainIvwEngine(Context context, String tag) {
        synchronized (AitalkLoader.class) {
            if (ivwEngine == null) {
                ResPathManager resManager = new ResPathManager(EngineFactory3.create(context, "ivw"));
                ivwEngine = new IvwEngine(context, tag, resManager);
            }
            return ivwEngine;
        }
    }

    public static KwsLogSink obtainUserDefineEngine() {
        synchronized (AitalkLoader.class) {
            if (userDefineEngine == null) {
                userDefineEngine = new KwsLogSink();
            }
            return userDefineEngine;
        }
    }


    public static void releaseWakeEngine() {
        synchronized (AitalkLoader.class) {
            if (wakeEngine != null) {
                wakeEngine.getStatus();
                wakeEngine.destroy(true);
                wakeEngine = null;
				wakeConfig = null;
            }
        }
    }
    public static void releaseAsrEngine() {
        synchronized (AitalkLoader.class) {
            if (asrEngine != null) {
                asrEngine.setContentCallback(null);
                asrEngine.stop();
                asrEngine = null;
				asrConfig = null;
            }
        }
    }
    public static void releaseIcwEngine() {
        synchronized (AitalkLoader.class) {
            if (icwEngine != null) {
                icwEngine.release();
                icwEngine = null;
            }
        }
    }

    public static void releaseIvwEngine() {
        synchronized (AitalkLoader.class) {
            if (ivwEngine != null) {
                ivwEngine.release();
                ivwEngine = null;
            }
        }
    }

    /**
     * Only drops the reference; the IvwUserDefineAccessor inside KwsLogSink gets no release call
     * here.
     */
    public static void releaseUserDefineEngine() {
        synchronized (AitalkLoader.class) {
            if (userDefineEngine != null) {
                userDefineEngine = null;
            }
        }
    }

    /**
     * These getters never create anything; they return null until the matching obtain has run.
     */
    public static SpeechEngine getWakeEngine() {
        return wakeEngine;
    }
    public static AitalkEngine getAsrEngine() {
        return asrEngine;
    }
    public static SpeechEngine4 getIvwEngine() {
        return ivwEngine;
    }

    public static KwsLogSink getUserDefineEngine() {
        return userDefineEngine;
    }
}
