/*
 * Supplies wake-word detection thresholds and durations, each an integer stored in the default
 * preferences file under a key chosen by voice type and purpose, with a built-in default when
 * nothing is stored. Getters pick a key ending in _fp when useForFp is set, which takes priority,
 * _j for voice type 1, and _v otherwise, then read through readIntPref. The setters choose keys
 * the same way, so a stored value replaces the getter's default. Boolean options and a sound-model
 * library version check complete the detector settings.
 */
package app.util;

import android.text.TextUtils;

import com.qualcomm.listen.ListenSoundModel;
import com.qualcomm.listen.ListenTypes;
import com.vivo.tormevan.app.TormeVanApp;

import app.wakeup.WakeupConfigManager;

public class SvaPrefUtil {
    private static final String TAG = "SVAPrefUtil";

    /**
     * Hold the last loaded values, refreshed on every call of their loader and starting at the
     * same values as the read defaults.
     */
    private static int snrThreshold = 16;
    private static boolean captureRequest = true;
    private static boolean opaqueEnabled = true;

    /**
     * Example: voice type 1 without useForFp reads gmm_keyphrase_j and returns 50 when that key
     * was never written; with useForFp the type is ignored and gmm_keyphrase_fp defaults to 30.
     */
    public static int getKeyphraseGmmThreshold(int voiceType, boolean useForFp) {
        int default_threshold = 45;
        String key = "gmm_keyphrase_v";
        if (useForFp) {
            default_threshold = 30;
            key = "gmm_keyphrase_fp";
        } else if (voiceType == 1) {
            default_threshold = 50;
            key = "gmm_keyphrase_j";
        }
        int ret = readIntPref(key, default_threshold);
        TormeVanLog.logDebug(TAG, "type:" + voiceType + ", GMM KW threshold " + ret);
        return ret;
    }

    public static int getUserGmmThreshold(int voiceType, boolean useForFp) {
        int default_threshold = 10;
        String key = "gmm_user_v";
        if (useForFp) {
            default_threshold = 50;
            key = "gmm_user_fp";
        } else if (voiceType == 1) {
            default_threshold = 30;
            key = "gmm_user_j";
        }
        int ret = readIntPref(key, default_threshold);
        TormeVanLog.logDebug(TAG, "type:" + voiceType + ", GMM UV threshold " + ret);
        return ret;
    }

    public static int getKeyphraseCnnThreshold(int voiceType, boolean useForFp) {
        int default_threshold = 50;
        String key = "cnn_keyphrase_v";
        if (useForFp) {
            default_threshold = 5;
            key = "cnn_keyphrase_fp";
        } else if (voiceType == 1) {
            default_threshold = 70;
            key = "cnn_keyphrase_j";
        }
        int ret = readIntPref(key, default_threshold);
        TormeVanLog.logDebug(TAG, "type:" + voiceType + ", CNN KW threshold " + ret);
        return ret;
    }

    /**
     * Voice type 1 changes only the key here, so vop_user_j falls back to the same 36 as
     * vop_user_v.
     */
    public static int getUserVopThreshold(int voiceType, boolean useForFp) {
        int default_threshold = 36;
        String key = "vop_user_v";
        if (useForFp) {
            default_threshold = 1;
            key = "vop_user_fp";
        } else if (voiceType == 1) {
            key = "vop_user_j";
        }
        int ret = readIntPref(key, default_threshold);
        TormeVanLog.logDebug(TAG, "type:" + voiceType + ", VOP UV threshold " + ret);
        return ret;
    }

    /**
     * As with the VOP threshold, voice type 1 changes only the key and keeps the default of 50.
     */
    public static int getTrainingGmmThreshold(int voiceType, boolean useForFp) {
        int default_threshold = 50;
        String key = "gmm_training_v";
        if (useForFp) {
            default_threshold = 40;
            key = "gmm_training_fp";
        } else if (voiceType == 1) {
            key = "gmm_training_j";
        }
        int ret = readIntPref(key, default_threshold);
        TormeVanLog.logDebug(TAG, "type:" + voiceType + ", GMM Training threshold " + ret);
        return ret;
    }

    /**
     * Reason 2 selects the _fp key with a 1700 default; every other reason reads
     * hist_duration_auth, which defaults to 0.
     */
    public static int getHistDuration(int reason) {
        int default_duration = 0;
        String key = "hist_duration_auth";
        if (reason == 2) {
            default_duration = 1700;
            key = "hist_duration_fp";
        }
        int duration = readIntPref(key, default_duration);
        TormeVanLog.logDebug(TAG, "hist duration  " + duration);
        return duration;
    }

    /**
     * All three keys share the 1000 default.
     */
    public static int getPreRollDuration(int voiceType, boolean useForFp) {
        String key = "preroll_duration_v";
        if (useForFp) {
            key = "preroll_duration_fp";
        } else if (voiceType == 1) {
            key = "preroll_duration_j";
        }
        int duration = readIntPref(key, 1000);
        TormeVanLog.logDebug(TAG, "PreRoll Duration " + duration);
        return duration;
    }

    /**
     * An empty key skips the read. If the key holds a non-int value, SharedPreferences throws
     * ClassCastException, which is logged here, and the default is returned instead.
     */
    private static int readIntPref(String key, int defaultValue) {
        int value = defaultValue;
        if (!TextUtils.isEmpty(key)) {
            try {
                value = (int) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), key, defaultValue);
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable(TAG, "", e);

            }
        }
        return value;
    }


    public static int loadSnrTrainingThreshold() {
        snrThreshold = readIntPref("snr_training", 16);
        TormeVanLog.logDebug(TAG, "SNR Training threshold " + snrThreshold);
        return snrThreshold;
    }

    public static boolean isCaptureRequest() {
        captureRequest = (boolean) PreferencesUtils.getPreference(TormeVanApp.getAppContext(),
                "captureRequest", true);
        TormeVanLog.logDebug(TAG, "isCaptureRequest  " + captureRequest);
        return captureRequest;
    }

    public static boolean isOpaqueEnabled() {
        opaqueEnabled = (boolean) PreferencesUtils.getPreference(TormeVanApp.getAppContext(),
                "opaque_data", true);
        TormeVanLog.logDebug(TAG, "isOpaqueEnable  " + opaqueEnabled);
        return opaqueEnabled;
    }

    /**
     * ret starts at a nonzero value, so an exception from the library call yields false. Otherwise
     * the result needs both a zero status and a version whose hex text compares, ignoring case, at
     * or above the fixed hex string.
     */
    public static boolean isSupportImprovedTraining() {
        ListenTypes.SMLVersion smlVersion = new ListenTypes.SMLVersion();
        int ret = -31;
        boolean isAvalibleVersion = false;
        try {
            ret = ListenSoundModel.getSMLVersion(smlVersion);
            isAvalibleVersion = Long.toHexString(smlVersion.version).compareToIgnoreCase("601010000000000") >= 0;
            TormeVanLog.logDebug(TAG, "isSupportImprovedTraining: SML version: ret " + ret + ", version 0x" + Long.toHexString(smlVersion.version)
                    + ", isAvalibleVersion " + isAvalibleVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret == 0 && isAvalibleVersion;
    }

    public static boolean isAlwaysSupported() {
        return true;
    }

    /**
     * Word type 0 checks getUserXvxv and type 1 checks getUserHj, each needing the value 1; any
     * other word type enables user verification outright.
     */
    public static boolean isUserVerificationEnabled() {
        boolean uv = false;
        int word_type = WakeupConfigManager.getWakeupWordType();
        if (word_type == 0) {
            uv = WakeupConfigManager.getUserXvxv() == 1;
        } else {
            if (WakeupConfigManager.getWakeupWordType() == 1) {
                uv = WakeupConfigManager.getUserHj() == 1;
            } else {
                uv = true;
            }
        }
        TormeVanLog.logDebug(TAG, "isUserVerificationEnabled " + uv);
        return uv;
    }

    /**
     * Setters use the same key rule as the getters, with useForFp overriding the type.
     * putPreference applies at once in memory, so the matching getter sees the new value
     * immediately.
     */
    public static void setKeyphraseGmmThreshold(int voiceType, boolean useForFp, int value) {
        String key = voiceType == 1 ? "gmm_keyphrase_j" : "gmm_keyphrase_v";
        if (useForFp) {
            key = "gmm_keyphrase_fp";
        }
        PreferencesUtils.putPreference(TormeVanApp.getAppContext(), key, value);
    }

    public static void setKeyphraseCnnThreshold(int voiceType, boolean useForFp, int value) {
        String key = voiceType == 1 ? "cnn_keyphrase_j" : "cnn_keyphrase_v";
        if (useForFp) {
            key = "cnn_keyphrase_fp";
        }
        PreferencesUtils.putPreference(TormeVanApp.getAppContext(), key, value);
    }

    public static void setUserVopThreshold(int voiceType, boolean useForFp, int value) {
        String key = voiceType == 1 ? "vop_user_j" : "vop_user_v";
        if (useForFp) {
            key = "vop_user_fp";
        }
        PreferencesUtils.putPreference(TormeVanApp.getAppContext(), key, value);
    }

}
