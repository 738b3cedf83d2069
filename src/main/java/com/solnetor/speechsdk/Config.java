/*
 * Holds the SDK identity and work directory in static fields. Callers set them through setParam,
 * init publishes them once to UploadData, SpeechFactory, ResultsAnalyser and AudioLogger, and
 * applyGlobalParams and getDir read them on each call. Values changed after a successful init
 * therefore reach those two helpers but not the copies init made.
 */
package com.solnetor.speechsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.solnetor.base.speech.factory.SpeechFactory;
import com.solnetor.speechsdk.core.AudioLogger;
import com.solnetor.speechsdk.core.Logger2;
import com.solnetor.speechsdk.core.ParamMap;
import com.solnetor.speechsdk.core.ResourceConfig;
import com.solnetor.speechsdk.core.ResultsAnalyser;
import com.solnetor.speechsdk.core.ResultsAnalyser2;
import com.solnetor.speechsdk.core.UploadData;

import java.io.File;

/**
 * Process-wide static SDK settings. setParam fills these fields, and init copies them into the
 * engine layer once.
 */
public final class Config {
    private static final String TAG = "Config";

    public static final int VERSION_CODE = 3350;
    public static String workDirPath = null;
    public static String appId = "YOUR_APP_ID";
    public static String key = "YOUR_APP_KEY";
    /**
     * When left null, init keeps SpeechFactory.sDid as it was.
     */
    public static String authId = null;

    /** Set only at the end of a successful init. */
    public static boolean initialized = false;

    /**
     * Only the first successful call applies the current fields. An empty workDirPath throws 20012
     * and leaves initialized false, so a later call can retry.
     */
    public static void init(Context context) throws SpeechException {
        // The class lock makes concurrent inits run the setup once; the later callers see
        // initialized and return.
        synchronized (Config.class) {
            if (initialized) {
                return;
            }
            Logger2.info(TAG, "SDK VERSION_CODE: " + VERSION_CODE);
            if (TextUtils.isEmpty(workDirPath)) {
                throw new SpeechException(20012, "WorkDirPath is empty");
            }
            ResourceConfig caller = new ResourceConfig();
            caller.name = "speech_sdk";
            caller.appid = appId;
            // This ResourceConfig becomes the caller identity that applyGlobalParams later reads
            // back from UploadData.
            caller.pkg = context.getPackageName();
            // A failed package lookup is logged and leaves the version unset instead of aborting.
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(caller.pkg, 0);
                // Stored as a decimal string, e.g. versionCode 42 gives "42".
                caller.ver = "" + info.versionCode;
                caller.verName = info.versionName;
            } catch (Throwable t) {
                Logger2.warn(TAG, t);
            }
            UploadData.setListener(caller);
            UploadData.setDefaultAppId(appId);
            SpeechFactory.sAppid = appId;
            // A null or empty authId leaves sDid unchanged.
            if (!TextUtils.isEmpty(authId)) {
                SpeechFactory.sDid = authId;
            }
            ParamMap globalParams = new ParamMap();
            globalParams.put("work_dir", workDirPath);
            UploadData.setGlobalParams(globalParams);
            ResultsAnalyser.implClass = ResultsAnalyser2.class;
            // Example: workDirPath "/w" gives the audio log directory "/w/log".
            AudioLogger.setBaseDir(workDirPath + File.separator + "log");
            // Set last, so any exception thrown above leaves initialized false.
            initialized = true;
        }
    }

    /**
     * The directory of one kind of generated data under the work dir, created on first use. For
     * example, workDirPath "/w" and "vpr" give "/w/vpr".
     */
    public static String getDir(String name) {
        // While workDirPath is still null, the parent is ignored and the name resolves against the
        // process's current directory.
        File dir = new File(workDirPath, name);
        // A failed mkdirs is only logged; the path is returned anyway.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger2.error(TAG, "getDir | mkdirs failed: " + dir);
        }
        return dir.getAbsolutePath();
    }

    /**
     * Adds the caller's identity to a session's parameters without overwriting the keys it sets.
     * A null argument does nothing.
     */
    public static void applyGlobalParams(ParamMap params) {
        if (params == null) {
            return;
        }
        ResourceConfig caller = UploadData.getListener();
        params.putIfAllowed("appid", appId, false);
        params.putIfAllowed("key", key, false);
        // Before init there is no listener, so only appid and key are added.
        if (caller != null) {
            params.putIfAllowed("caller.name", caller.name, false);
            params.putIfAllowed("caller.pkg", caller.pkg, false);
            params.putIfAllowed("caller.ver.code", caller.ver, false);
            params.putIfAllowed("caller.ver.name", caller.verName, false);
        }
    }

    /**
     * Returns 0 on success, and 20012 for an empty key, an unsupported key or a rejected value.
     */
    public static int setParam(String key, String value) {
        // The value of "key" is logged as "xxx"; every other value is logged as given.
        Logger2.info(TAG, "setParam | key = " + key + ", value = " + ("key".equals(key) ? "xxx" : value));
        if (TextUtils.isEmpty(key)) {
            Logger2.error(TAG, "setParam | key is empty");
            return 20012;
        }
        if ("log_lvl".equals(key)) {
            try {
                // A non-number keeps the old level and returns 20012.
                Logger2.setLogLevel(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                Logger2.error(TAG, "", e);
                return 20012;
            }
            return 0;
        }
        if ("work_dir_path".equals(key)) {
            // Only work_dir_path rejects an empty value; appid, key and auth_id accept null or
            // empty.
            if (TextUtils.isEmpty(value)) {
                Logger2.error(TAG, "setParam | value is empty");
                return 20012;
            }
            // Reaches init only if set before it, but getDir reads it directly on every call.
            workDirPath = value;
            return 0;
        }
        if ("appid".equals(key)) {
            appId = value;
            return 0;
        }
        if ("key".equals(key)) {
            Config.key = value;
            return 0;
        }
        if ("auth_id".equals(key)) {
            authId = value;
            return 0;
        }
        Logger2.error(TAG, "setParam | unsupported key = " + key);
        return 20012;
    }
}
