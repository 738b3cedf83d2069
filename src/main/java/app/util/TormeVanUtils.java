/*
 * Keeps process-wide wakeup state in static fields and moves settings between them and
 * Settings.Global, Settings.System and system properties. The update* methods read a setting into
 * a cached field, and the getters, isSetupWizardFinished and buildModelParams return those cached
 * values, so an update must run first for a stored setting to take effect. The increment*, set*
 * and notify methods write counters, training state and test status to Settings.System or
 * Settings.Global, or send a broadcast. The solution and mode checks classify the device from
 * DeviceInfo.getSysType and system properties.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.tormevan.app.TormeVanApp;

import app.wakeup2.DeviceInfo;

import java.io.FileInputStream;
import java.nio.ByteBuffer;

/**
 * Voice wakeup utility hub — feature flags, audio config, setup wizard check,
 * and Settings.Global/System persistence.
 */
public class TormeVanUtils {

    private static boolean sCaptureAudio = true;
    private static boolean sAutoTest = false;
    /**
     * Starts true, but the first updateIsHwTest call sets it to false unless voice.wakeup.hwtest
     * is exactly 1.
     */
    private static boolean sHwTest = true;
    /**
     * Written big-endian into bytes 12 to 15 of buildModelParams; nothing in this class changes
     * it.
     */
    private static int sSampleRate = 16000;
    private static boolean sTrainingActive = false;
    private static boolean sTrainingPending = false;
    /**
     * The sDeviceConfigByte fields fill slots 3 to 6 and 9 to 11 of buildModelParams and keep
     * these initial values, because no method shown here assigns them.
     */
    private static byte sDeviceConfigByte10 = 0;
    private static byte sDeviceConfigByte11 = 0;
    private static byte sDeviceConfigByte3 = 0;
    private static byte sDeviceConfigByte4 = 0;
    private static byte sDeviceConfigByte5 = 0;
    private static byte sDeviceConfigByte6 = 5;
    private static byte sDeviceConfigByte9 = 0;
    private static boolean sSetupWizardRan = false;
    /**
     * Both sensitivities stay 0 until updateUtkSensitivity or updateVidSensitivity has run.
     */
    private static byte sUtkSensitivity = 0;
    private static byte sVidSensitivity = 0;
    /**
     * Read once when the class loads, so later changes to the property are not seen by
     * isMtkSolution.
     */
    private static String sProductSolution = SystemPropertiesUtils.getString("ro.vivo.product.solution", "");

    public static boolean isSpecialModel() {
        // Matches by prefix, so any model string beginning with one of these six codes counts,
        // whatever follows it.
        return (DeviceInfo.getDeviceModel().startsWith("PD2132") || DeviceInfo.getDeviceModel().startsWith("PD2134")
                || DeviceInfo.getDeviceModel().startsWith("PD2046") || DeviceInfo.getDeviceModel().startsWith("PD2047")
                || DeviceInfo.getDeviceModel().startsWith("PD1938") || DeviceInfo.getDeviceModel().startsWith("PD2059"));
    }

    public static boolean getAutoTest() {
        return sAutoTest;
    }

    public static boolean getCaptureAudio() {
        return sCaptureAudio;
    }

    public static boolean getHwTest() {
        return sHwTest;
    }

    public static boolean getTrainingActive() {
        return sTrainingActive;
    }

    public static boolean getTrainingPending() {
        return sTrainingPending;
    }

    public static void incrementWakeupAsrCount() {
        // A missing key reads as 0, so the first call stores 1; the other increment methods follow
        // the same read, add one, write pattern on their own keys.
        int currentCount = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_asr_count", 0);
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_asr_count", currentCount + 1);
        TormeVanLog.logDebug("TormeVanUtils", "setWakeupAsrCount " + (currentCount + 1));
    }

    public static void incrementWakeupCount() {
        int currentCount = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_count", 0);
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_count", currentCount + 1);
        TormeVanLog.logDebug("TormeVanUtils", "setWakeupCount " + (currentCount + 1));
    }

    public static void incrementWakeupKeywordCount() {
        int currentCount = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_keyword_count", 0);
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_keyword_count", currentCount + 1);
        TormeVanLog.logDebug("TormeVanUtils", "setWakeupKeywordCount " + (currentCount + 1));
    }

    public static void incrementWakeupSucCount() {
        int currentCount = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_suc_count", 0);
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_suc_count", currentCount + 1);
        TormeVanLog.logDebug("TormeVanUtils", "setWakeupSucCount " + (currentCount + 1));
    }

    public static void incrementWakeupUserCount() {
        int currentCount = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_user_count", 0);
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_user_count", currentCount + 1);
        TormeVanLog.logDebug("TormeVanUtils", "setWakeupUserCount " + (currentCount + 1));
    }

    public static boolean isSetupWizardEnabled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int setting = packageManager.getComponentEnabledSetting(new ComponentName("com.vivo.setupwizard", "com.vivo.setupwizard.LaunchActivity"));
            TormeVanLog.logDebug("TormeVanUtils", "getComponentEnabledSetting " + setting);
            // Any state other than 2 (disabled), including 0 (default), counts as enabled.
            return 2 != setting;
        } catch (Exception e) {
            TormeVanLog.logDebug("TormeVanUtils", "getComponentEnabledSetting " + e.getMessage());
            // A lookup that throws, for example because the setup wizard package is not installed,
            // is treated as enabled, the same as the default state.
            return true;
        }
    }

    public static boolean isFalseWakeTest() {
        int isTest = Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_false_wake_test", 0);
        // Only the exact value 1 counts as on; a missing key reads as 0.
        return isTest == 1;
    }

    public static boolean isSolutionType0() {
        // getSysType returns one value, so at most one of the four isSolutionType0/1,
        // isQcomSolution and isMtkChipSolution checks is true at a time.
        return DeviceInfo.getSysType() == 0;
    }

    public static boolean isSolutionType1() {
        return DeviceInfo.getSysType() == 1;
    }

    public static boolean isQcomSolution() {
        return DeviceInfo.getSysType() == 2;
    }

    public static boolean isMtkChipSolution() {
        return DeviceInfo.getSysType() == 3;
    }

    public static boolean isMtkSolution() {
        // Case-sensitive exact match against the property cached in sProductSolution.
        return "MTK".equals(sProductSolution);
    }

    public static void setFalseWakeTest(boolean isTest) {
        // Stored as 1 or 0 so that isFalseWakeTest reads it back with its "== 1" test.
        Settings.Global.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_false_wake_test", isTest ? 1 : 0);
    }

    public static void setTrainStatus(String status) {
        Settings.System.putString(TormeVanApp.getAppContext().getContentResolver(), "wakeup_train_status", status);
    }

    public static void setTrainingActive(boolean active) {
        sTrainingActive = active;
    }

    public static void setTrainingPending(boolean pending) {
        sTrainingPending = pending;
    }

    public static void setWakeupData(String data) {
        Settings.System.putString(TormeVanApp.getAppContext().getContentResolver(), "wakeup_data", data);
    }

    public static void setWakeupStage(int stage) {
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_stage", stage);
    }

    public static void setWakeupStatus(String status) {
        Settings.System.putString(TormeVanApp.getAppContext().getContentResolver(), "wakeup_status", status);
    }

    public static void updateIsAutoTest() {
        int isTest = Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_set_auto_test", 0);
        // getAutoTest returns this cached flag, so it stays false until this method has run at
        // least once.
        sAutoTest = (isTest == 1);
        TormeVanLog.logDebug("TormeVanUtils", "updateIsAutoTest " + sAutoTest);
    }

    public static void updateIsHwTest() {
        int isTest = Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "voice.wakeup.hwtest", 0);
        sHwTest = (isTest == 1);
        TormeVanLog.logDebug("TormeVanUtils", "updateIsHwTest " + sHwTest);
    }

    public static void updateSetupWizardStatus(Context context) {
        // isSetupWizardFinished returns only the value cached here and ignores its own context
        // argument.
        int ran = Settings.System.getInt(context.getContentResolver(), "setup_wizard_has_run", 0);
        sSetupWizardRan = (1 == ran);
        TormeVanLog.logDebug("TormeVanUtils", "updateSetupWizardStatus hasRun=" + sSetupWizardRan);
    }

    public static void updateUtkSensitivity(Context context) {
        int temp = Settings.System.getInt(context.getContentResolver(), "vivo_jovi_smart_voice_utk_us", 2);
        // Accepts only 0 to 126; anything else becomes 0, not the default of 2. For example, a
        // stored 200 gives 0, and a missing key gives 2.
        if (temp < 127 && temp >= 0) {
            sUtkSensitivity = (byte) temp;
        } else {
            sUtkSensitivity = 0;
        }
        TormeVanLog.logDebug("TormeVanUtils", "update utk us to " + ((int) sUtkSensitivity) + " , temp = " + temp);
    }

    public static void updateVidSensitivity(Context context) {
        int temp = Settings.System.getInt(context.getContentResolver(), "vivo_jovi_smart_voice_vid_us", 3);
        // Same range rule as the UTK value, but a missing key gives a default of 3.
        if (temp < 127 && temp >= 0) {
            sVidSensitivity = (byte) temp;
        } else {
            sVidSensitivity = 0;
        }
        TormeVanLog.logDebug("TormeVanUtils", "update vid us to " + ((int) sVidSensitivity) + " , temp = " + temp);
    }

    public static int getWakeupCmd(Intent intent) {
        if (intent != null) {
            // -100 means the intent carried no wakeup_cmd extra; a null intent gives 1 instead.
            return intent.getIntExtra("wakeup_cmd", -100);
        }
        return 1;
    }

    // 16-byte parameter block: 12 config bytes followed by the big-endian sample rate
    public static byte[] buildModelParams(byte passThreshold, byte verifyThreshold, byte strictness) {
        byte[] modelParams = new byte[16];
        // Bytes 0 to 2 come from the caller, bytes 7 and 8 from the cached sensitivities, the
        // other config bytes from the static fields, and bytes 12 to 15 from the sample rate.
        TormeVanLog.logDebug("TormeVanUtils", "vidSen=" + ((int) sVidSensitivity) + ", utkSen=" + ((int) sUtkSensitivity) + ", isCaptureAudio=" + sCaptureAudio);
        modelParams[0] = passThreshold;
        modelParams[1] = verifyThreshold;
        modelParams[2] = strictness;
        modelParams[3] = sDeviceConfigByte3;
        modelParams[4] = sDeviceConfigByte4;
        modelParams[5] = sDeviceConfigByte5;
        modelParams[6] = sDeviceConfigByte6;
        modelParams[7] = sUtkSensitivity;
        modelParams[8] = sVidSensitivity;
        modelParams[9] = sDeviceConfigByte9;
        modelParams[10] = sDeviceConfigByte10;
        modelParams[11] = sDeviceConfigByte11;
        // ByteBuffer is big-endian by default: 16000 is 0x00003E80, so bytes 12 to 15 become 0x00,
        // 0x00, 0x3E, 0x80.
        byte[] rateBytes = ByteBuffer.allocate(4).putInt(sSampleRate).array();
        System.arraycopy(rateBytes, 0, modelParams, 12, rateBytes.length);
        return modelParams;
    }

    public static int getDefaultSolution() {
        // Each later check overrides the earlier one, but only one can match. Sys type 1 gives 7,
        // type 2 gives 1, type 3 gives 3, and type 0 or any other value keeps 2.
        int defaultSolution = 2;
        if (isSolutionType1()) {
            defaultSolution = 7;
        }
        if (isQcomSolution()) {
            defaultSolution = 1;
        }
        if (isMtkChipSolution()) {
            defaultSolution = 3;
        }
        TormeVanLog.logDebug("TormeVanUtils", "getDefaultSolution " + defaultSolution);
        return defaultSolution;
    }

    public static FileInputStream openModelInputStream(String path) {
        TormeVanLog.logDebug("TormeVanUtils", "getModelInpuStream path = " + path);
        // Returns null for a null or empty path and also when opening fails (after logging), so
        // callers must check for null before reading.
        if (!TextUtils.isEmpty(path)) {
            try {
                return new FileInputStream(path);
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable("TormeVanUtils", "", e);
            }
        }
        return null;
    }

    public static int getPackageVersionCode(Context context, String packageName) {
        int version = 0;
        try {
            // Any failure, such as a package that is not installed, leaves the version at 0.
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            // ignore
        }
        return version;
    }

    /** Whether the device's setup wizard has run, as updateSetupWizardStatus last read it. */
    public static boolean isSetupWizardFinished(Context context) {
        return sSetupWizardRan;
    }

    /** Chip detections are checked a second time by the recognizer (device config). */
    public static boolean isSecondCheckSupported() {
        // These device-config checks read Settings.Global on every call rather than caching, and a
        // missing key reads as 0, which means false.
        return Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_second_check_support", 0) == 1;
    }

    /** Chip resets keep the minimum interval between them (device config). */
    public static boolean isResetIntervalLimited() {
        return Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_reset_interval_limit", 0) == 1;
    }

    /** The agent does not reuse the capture session of the detection (device config). */
    public static boolean isSessionDisabled() {
        return Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_session_disable", 0) == 1;
    }

    /** Trigger audio comes with its two channels swapped (device config). */
    public static boolean needTransChannel() {
        return Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_trans_channel", 0) == 1;
    }

    /** Recognizer mode while the earbuds are off; 1 checks the recognized word (device config). */
    public static int getRecognizerMode() {
        // Unlike the flags above, a missing key here defaults to 1.
        return Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_recognizer_mode", 1);
    }

    /** Marks whether the running auto test picked its wakeup word at random. */
    public static void setAutoTestRandom(boolean random) {
        TormeVanLog.logDebug("TormeVanUtils", "setAutoTestRandom " + random);
    }

    /**
     * In auto test, tells the test driver how voiceprint training goes: a broadcast of
     * action_wakeup_training_state with the state (init, ready, singleDone, allDone, errorInit ...).
     */
    public static void notifyTestState(String state) {
        android.content.Intent intent = new android.content.Intent("action_wakeup_training_state");
        // Receivers of action_wakeup_training_state read the state text from the "state" string
        // extra.
        intent.putExtra("state", state);
        com.vivo.tormevan.app.TormeVanApp.getAppContext().sendBroadcast(intent);
    }

    /**
     * The product mode of the device (persist.vivo.tormevan.mode): lite, secure, m1 or simple
     * builds change how training prompts and calls are handled.
     */
    private static boolean isProductMode(String mode) {
        // The property is read again on every call, and the match is exact and case-sensitive; an
        // empty property matches none of lite, secure, m1 or simple.
        return mode.equals(SystemPropertiesUtils.getString("persist.vivo.tormevan.mode", ""));
    }

    public static boolean isLiteMode() {
        return isProductMode("lite");
    }

    public static boolean isSecureMode() {
        return isProductMode("secure");
    }

    public static boolean isM1Mode() {
        return isProductMode("m1");
    }

    public static boolean isSimpleMode() {
        return isProductMode("simple");
    }
}
