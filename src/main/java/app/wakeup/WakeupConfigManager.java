/*
 * Keeps the voice-wakeup feature's settings in one static class with no instances. Values are read
 * from and written to the Android Settings tables (System, Secure, Global) and to app preferences,
 * and several of them are cached in static fields. A server XML config goes through
 * parseWakeupWordConfigFromStream, which updates the cached fields and persists them to Settings.
 * loadConfig reads them back, and isNeedRestart calls it lazily until it has once succeeded. The
 * class also starts and stops the wakeup service through intents, moves training audio on disk,
 * checks Bluetooth for car kits and earphones, posts the enhanced-wakeup notification and pushes
 * settings-search index keys. The cached switches (switchOpen, wakeupEnhanceSwitch,
 * softWakeupEnhanceSwitch, aovConfig) are only as fresh as the last refresh or setter call.
 */
package app.wakeup;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.tormevan.R;
import com.vivo.tormevan.activities.WakeupSettingsActivity;
import com.vivo.tormevan.app.TormeVanApp;
import com.vivo.tormevan.receiver.WakeupWordUpdataReceiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import voice.files.DefaultTrainingFileFilter;
import voice.files.TrainingUttFilter;

import app.util.ArrayUtils;
import app.util.AsyncHandlerUtils;
import app.util.BuildVersionUtils;
import app.util.TormeVanUtils;
import app.util.FileUtil;
import app.util.TormeVanLog;
import app.util.PathUtils;
import app.util.PreferencesUtils;
import app.util.AudioUtils;
import app.util.SvaPrefUtil;
import app.util.SystemPropertiesUtils;

import app.wakeup2.DeviceInfo;
import tormevan.manager.TwsStatusManager;
import app.earstatus.EarStatusConverter;

import syrorio.WakeupIntents;

import app.voice.WakeupChecker;

/**
 * All members are static, so every caller in the process shares one copy of each cached value. The
 * volatile fields give cross-thread visibility of single reads and writes, but check-then-set
 * sequences such as the -1 caches are not atomic.
 */
public class WakeupConfigManager {
    private static String TAG = "WakeupConfig";

    /**
     * These defaults hold until loadConfig or parseWakeupWordConfigFromStream overwrites them.
     * loadConfig and the parser's fallbacks use the same numbers, so a missing setting and an
     * unparsable config value end in the same state.
     */
    private static volatile boolean needRestart = true;
    private static volatile boolean needResetChip = true;
    /**
     * Set to true only on the last step of loadConfig's try block. If any read throws first, the
     * flag stays false and the next isNeedRestart call tries the whole load again.
     */
    private static volatile boolean configLoaded = false;
    /**
     * Milliseconds, so 600000 is ten minutes. loadConfig also tests for this exact value to tell
     * whether any config has ever been persisted.
     */
    private static volatile long resetTimeInterval = 600000L;
    /**
     * Written by updateSwitchStatus and switchTormeVan. isTormeVanOn and isSwitchOpen refresh it
     * from Settings before returning it, so direct field reads elsewhere would see whatever the
     * last refresh left.
     */
    private static volatile boolean switchOpen = false;
    private static volatile boolean modelUpdateEnable = true;
    private static volatile boolean secondTrainEnable = true;
    private static volatile boolean updateFailNotify = true;
    private static volatile boolean audioUpload = true;
    /**
     * The fallbacks in the parser match these initial values for V and J. The three thresholds are
     * sent to the log by the parser and by loadConfig, and the parser persists V and J.
     */
    private static volatile int scoreThresholdV = 25;
    private static volatile int scoreThresholdJ = 10;
    private static volatile int scoreThresholdFp = 10;
    //V-asr
    private static volatile int asrXvxv = TormeVanUtils.isQcomSolution() ? 0 : 1;
    //J-asr
    private static volatile int asrHj =  TormeVanUtils.isQcomSolution() ? 0 : 1;
    private static volatile int userXvxv = 1;
    private static volatile int userHj = 1;
    /**
     * Starts at 9, the same value the parser uses when the text is not a number. The parser
     * compares each new value with this field to decide whether the wakeup service must be
     * restarted.
     */
    private static volatile int carAlgorithmType = 9;
    /**
     * -1 means no value has come from config. It is persisted to preferences rather than Settings
     * and can also be changed in memory through setBrightScreenDay.
     */
    private static volatile int brightScreenDay = -1;
    private static volatile boolean agentFullScreenShowing;
    /**
     * -1 is the "not read yet" sentinel for isWakeupEnhanceSwitchOnForContext. Once the setting
     * exists, the cached 0 or 1 is kept until setWakeupEnhancementSwitch writes a new value.
     */
    private static int wakeupEnhanceSwitch = -1;
    /**
     * Read from the system property once, at class initialization. Later changes only come through
     * setSuperSavePower, so isSuperSavePowerState can lag behind isSuperSavePower, which reads the
     * property on every call.
     */
    private static volatile boolean superSavePower = isSuperSavePower();
    private static volatile boolean ignoreErrSps = false;

    /**
     * Tracks whether a car kit was connected, so that a later Bluetooth-off event can tell whether
     * enhanced wakeup was switched on because of the car. Only the Bluetooth handlers below read
     * and write it.
     */
    private static boolean carBluetoothState = false;
    /**
     * The starting return code of moveAudioFiles. The negative codes -1, -2 and -3 replace it on
     * the failure paths.
     */
    private static int defaultResult = 1;
    /**
     * A cached copy of Settings.System "tormevan_aov_config". getAovConfig reloads it using the
     * cached value as the default, and updateAovConfig writes through only when the value changes.
     */
    private static int aovConfig = 0;
    private static boolean aovEnabled = false;
    /**
     * Same -1 "not read yet" sentinel as wakeupEnhanceSwitch, but for the per-user soft
     * enhancement setting.
     */
    private static int softWakeupEnhanceSwitch = -1;
    /**
     * Returns true when the agent package is installed, or when the uninstall switch reads 0,
     * which is also its default when unset. It is false only when the package is absent and the
     * switch holds some other value, such as 1.
     */
    public static boolean isJoviUninstallEnabled(){
        boolean isInstalled = isPackageInstalledForAgent("com.vivo.agent");
        int joviUninstallSwitch = Settings.Secure.getInt(TormeVanApp.getAppContext().getContentResolver(), "jovi_voice_uninstall_switch",0);
        boolean sw = (joviUninstallSwitch == 0);
        TormeVanLog.logDebug(TAG, "getJoviUninstallSwitchEnable isInstalled:" + isInstalled + ", switch:" + sw);
        return isInstalled || sw;
    }

    /**
     * Used as the forEach target in notifyIndexKeyChanges. It appends the key unchanged, so
     * duplicates in the input stay duplicated in the JSON array.
     */
    private static void appendIndexKey(JSONArray indexJson, String key) {
        indexJson.put(key);
    }

    public static int getUserHj() {
        return userHj;
    }

    public static boolean isInstructionDialogShown() {
        // The setting counts as shown only when it holds exactly 1; a missing setting reads as 0.
        int instractionDialogShowFlag = Settings.Secure.getInt(TormeVanApp.getAppContext().getContentResolver(), "smart_voice_instraction_dialog_show", 0);
        return (instractionDialogShowFlag == 1);
    }

    private static void appendNonIndexKey(JSONArray nonIndexJson, String key) {
        nonIndexJson.put(key);
    }

    public static int getUserXvxv() {
        return userXvxv;
    }

    /**
     * Only types 1 and 2 have a Settings key; any other type returns the empty string without a
     * lookup. For types 1 and 2 the result is whatever Settings.System.getString returns, which is
     * null when nothing was ever saved.
     */
    public static String getModelFileName(Context context, int wakeupType) {
        String prefKey = "";
        if (wakeupType == 1) {
            prefKey = "com_vivo_agent_wakeup_model_filename";
        } else if (wakeupType == 2) {
            prefKey = "com_vivo_agent_wakeup_model_filename2";
        }
        String modelFileName = "";
        if (!TextUtils.isEmpty(prefKey)) {
            modelFileName = Settings.System.getString(context.getContentResolver(), prefKey);
        }
        TormeVanLog.logDebug(TAG, "get #model file name is " + modelFileName + ", kwid " + wakeupType);
        return modelFileName;
    }

    /**
     * Rotates three training folders, oldest first: aVoiceQtwo is deleted, aVoiceQone is renamed
     * to aVoiceQtwo, then aVoiceQ to aVoiceQone. Deleting before each rename frees the target name
     * for the folder that moves into it.
     */
    private static void migrateTrainingData() {
        String tempTraining = PathUtils.getStorageRoot() + File.separator + "Training" + File.separator + "aVoiceQtwo";
        File tempDirectory = new File(tempTraining);
        if (tempDirectory.exists()) {
            FileUtil.deleteRecursively(tempDirectory);
        }

        String toNameFolder = PathUtils.getStorageRoot()  + File.separator + "Training" + File.separator + "aVoiceQone";
        if (new File(toNameFolder).exists()) {
            renameFile(toNameFolder, tempTraining);
        }

        String qFolder  = PathUtils.getStorageRoot()+ File.separator
                + "Training" + File.separator + "aVoiceQ";
        // This rename runs without an existence check. If aVoiceQ is missing, renameTo returns
        // false and nothing moves.
        renameFile(qFolder, toNameFolder);

        File qFolderPath = new File(qFolder);
        // A successful rename leaves nothing at this path; if the rename failed, this removes
        // aVoiceQ so the next rotation starts from an empty slot.
        FileUtil.deleteRecursively(qFolderPath);
    }

    public static boolean isTormeVanOn() {
        // Refreshes switchOpen from Settings through the app context before returning it, so the
        // caller gets the stored value and not a stale cache.
        refreshSwitchStatus();
        return switchOpen;
    }

    public static int getMtkCommandStatus() {
        final String MTK_VOICE_WAKEUP_COMMAND_STATUS_EXT = " MtkSettingsExt.System.VOICE_WAKEUP_COMMAND_STATUS;";
        // A missing setting reads as 0; updateMtkCommandStatus writes 1 or 2 under this key.
        int status = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), MTK_VOICE_WAKEUP_COMMAND_STATUS_EXT, 0);
        TormeVanLog.logInfo(TAG, "getMtkCommandStatus " + status);
        return status;
    }

    public static int getNeedUserRetraining(Context context) {
        // -1 is returned when saveNeedUserRetraining has never stored a value.
        int needUserRetraining = Settings.System.getInt(context.getContentResolver(), "vivo_jovi_smart_voice_need_user_retraining", -1);
        TormeVanLog.logDebug(TAG, "needUserRetraining status is " + needUserRetraining);
        return needUserRetraining;
    }

    public static boolean isSwitchOpen(Context context) {
        // Same as isTormeVanOn, except that the Settings read goes through the given context's
        // resolver.
        updateSwitchStatus(context);
        return switchOpen;
    }

    public static boolean isSoftWakeupEnhanceSwitchOn() {
        return isSoftWakeupEnhanceSwitchOnForContext(TormeVanApp.getAppContext());
    }

    /**
     * Publishes which wakeup settings keys the system settings search may index. It returns early
     * for a null context and for ROM versions below 14.0. The indexable set is a fixed list of
     * nine keys minus every key the settings activity's provider reports as non-indexable. Both
     * lists are wrapped in JSON with the package name and passed as the selection string of a
     * content-provider update. Any Throwable, including a missing provider, is logged and dropped.
     */
    public static void notifyIndexKeyChanges(Context context) {
        if (context == null) {
            return;
        }

        if (BuildVersionUtils.getRomVersion() < 14.0F) {
            return;
        }

        try {
            List<String> nonIndexableKeys = WakeupSettingsActivity.SEARCH_INDEX_DATA_PROVIDER.getNonIndexableKeys(TormeVanApp.getAppContext());
            String[] nonsearchKeys = nonIndexableKeys.toArray(new String[0]);

            // Example: if the provider reports "care_mode" and "auto_open" as non-indexable, the
            // other seven keys go into index_keys and those two go into nonindex_keys.
            List<String> indexables = Arrays.stream(new String[]{
                    "voice_wakeup",
                    "wakeup_word",
                    "care_mode_wakeup_word",
                    "train_append",
                    "carmode_wakeup_enhance",
                    "soft_wakeup_word",
                    "soft_care_mode_wakeup_word",
                    "auto_open",
                    "care_mode"}).collect(Collectors.toList());
            indexables.removeIf(key -> nonIndexableKeys.contains(key));
            String[] indexableKeys = indexables.toArray(new String[0]);
            TormeVanLog.logDebug(TAG, "indexKeys:" + Arrays.toString(indexableKeys) + "\n" + "nonIndexKeys:" + Arrays.toString(nonsearchKeys));

            JSONObject providerObj = new JSONObject();
            JSONObject apps = new JSONObject();
            JSONArray indexJson = new JSONArray();
            if (indexableKeys != null) {
                Arrays.stream(indexableKeys).forEach(key -> appendIndexKey(indexJson, key));
            }

            JSONArray nonIndexJson = new JSONArray();
            if (nonsearchKeys != null) {
                Arrays.stream(nonsearchKeys).forEach(key -> appendNonIndexKey(nonIndexJson, key));
            }

            apps.put("index_keys", indexJson);
            apps.put("nonindex_keys", nonIndexJson);
            apps.put("package", "com.vivo.tormevan");
            // The resulting payload has the shape
            // {"update_apps_search_index_keys":{"index_keys":[...],"nonindex_keys":[...],"package":"..."}}.
            providerObj.put("update_apps_search_index_keys", apps);

            TormeVanLog.logDebug(TAG, "notifyIndexKeyChanges index_keys:" + indexJson + ", nonindex_keys:" + nonIndexJson);
            ContentResolver contentResolver = context.getContentResolver();
            // The ContentValues are empty; the JSON string carries all the information, in the
            // selection argument.
            contentResolver.update(Uri.parse("content://com.android.settings.intelligence.SearchIndexDataProvider/"), new ContentValues(), providerObj.toString(), null);
        } catch (Throwable e) {
            TormeVanLog.logDebug(TAG, "notifyIndexKeyChanges exception " + e.getMessage());
        }
    }

    public static boolean hasVoiceprint() {
        // Reports only the general trained flag, not the per-type flags that
        // setVoiceprintTrainedByType also writes.
        return isVoiceprintTrained(TormeVanApp.getAppContext());
    }

    /**
     * Reads the setting for the current foreground user. If the setting is absent, the read gives
     * -1 and the cache stays at the sentinel, so every call queries again until a value exists. An
     * exception also leaves the cache unchanged and the method returns false.
     */
    public static boolean isSoftWakeupEnhanceSwitchOnForContext(Context context) {
        try {
            // read once and cache
            if (softWakeupEnhanceSwitch == -1) {
                softWakeupEnhanceSwitch = Settings.System.getIntForUser(context.getContentResolver(), "soft_wakeup_enhance_enabled", -1, ActivityManager.getCurrentUser());
            }
        } catch (Exception e) {}

        TormeVanLog.logDebug(TAG, "getSoftWakeupEnhanceSwitch:" + softWakeupEnhanceSwitch);
        return softWakeupEnhanceSwitch == 1;
    }

    /**
     * Walks the XML with a pull parser and matches each start tag by exact, case-sensitive name.
     * For a known tag it advances one event and takes the text of that event, so the value must be
     * the element's first content. Unknown tags are skipped, and the root tag only advances. Parse
     * and IO errors end the loop early, but the finally block still closes the stream and persists
     * every field. A partly read config therefore saves new values for the tags it reached and the
     * old ones for the rest.
     */
    public static void parseWakeupWordConfigFromStream(Context context, InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(stream, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    TormeVanLog.logInfo(TAG, "parseWakeupWordConfigFromStream: " + name);
                    if ("TormeVanConfig".equals(name)) {
                        // The single parser.next() here consumes the event after the root tag
                        // before the loop's own next(), so whatever event follows the root is
                        // never examined as a start tag.
                        parser.next();
                    } else if ("version".equals(name)) {
                        parser.next();
                        TormeVanLog.logDebug(TAG, "version " + parser.getText());
                    } else if ("needRestart".equals(name)) {
                        parser.next();
                        // Only the exact text "true" sets the flag. "TRUE", " true" or an empty
                        // element, whose next event is an end tag with null text, all give false.
                        needRestart = "true".equals(parser.getText());
                    } else if ("needReset".equals(name)) {
                        parser.next();
                        needResetChip = "true".equals(parser.getText());
                    } else if ("resetTimeInterval".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "time " + text);
                        // A null or non-numeric text makes Long.parseLong throw, and the
                        // ten-minute default replaces any earlier value.
                        try {
                            resetTimeInterval = Long.parseLong(text);
                        } catch (Exception e) {
                            resetTimeInterval = 600000L;
                        }
                    } else if ("modelUpdateEnable".equals(name)) {
                        parser.next();
                        modelUpdateEnable = "true".equals(parser.getText());
                    } else if ("secondTrainEnable".equals(name)) {
                        parser.next();
                        secondTrainEnable = "true".equals(parser.getText());
                    } else if ("updateFailNotify".equals(name)) {
                        parser.next();
                        updateFailNotify = "true".equals(parser.getText());
                    } else if ("scoreThreshold_v".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "score " + text);
                        try {
                            scoreThresholdV = Integer.parseInt(text);
                        } catch (Exception e) {
                            // The fallback resets to the default instead of keeping the previous
                            // value, so one bad config entry undoes an earlier good one.
                            scoreThresholdV = 25;
                        }
                    } else if ("scoreThreshold_j".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "score " + text);
                        try {
                            scoreThresholdJ = Integer.parseInt(text);
                        } catch (Exception e) {
                            scoreThresholdJ = 10;
                        }
                    } else if ("scoreThreshold_fp".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "score " + text);
                        try {
                            scoreThresholdFp = Integer.parseInt(text);
                        } catch (Exception e) {
                            scoreThresholdFp = 15;
                        }
                    } else if ("audioUpload".equals(name)) {
                        parser.next();
                        audioUpload = "true".equals(parser.getText());
                    } else if ("asr_v".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "asr_v " + text);
                        try {
                            asrXvxv = Integer.parseInt(text);
                        } catch (Exception e) {
                            // Uses the same platform-dependent default as the field initializer
                            // and loadConfig.
                            asrXvxv = TormeVanUtils.isQcomSolution() ? 0 : 1;
                        }
                    } else if ("asr_j".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "asr_j " + text);
                        try {
                            asrHj = Integer.parseInt(text);
                        } catch (Exception e) {
                            asrHj = TormeVanUtils.isQcomSolution() ? 0 : 1;
                        }
                    } else if ("user_v".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "user_v " + text);
                        try {
                            userXvxv = Integer.parseInt(text);
                        } catch (Exception e) {
                            userXvxv = 1;
                        }
                    } else if ("user_j".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "user_j " + text);
                        try {
                            userHj = Integer.parseInt(text);
                        } catch (Exception e) {
                            userHj = 1;
                        }
                    } else if ("gmm_keyphrase_v".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "gmm_keyphrase_v " + text);
                        // The keyphrase and VOP thresholds are not kept in fields. Each is parsed,
                        // falls back to its default (45 here) on bad text, and is handed straight
                        // to SvaPrefUtil with index 0 for V and 1 for J.
                        int threshold = 45;
                        try {
                            threshold = Integer.parseInt(text);
                        } catch (Exception e) {}
                        SvaPrefUtil.setKeyphraseGmmThreshold(0, false, threshold);
                    } else if ("gmm_keyphrase_j".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "gmm_keyphrase_j " + text);
                        int threshold = 50;
                        try {
                            threshold = Integer.parseInt(text);
                        } catch (Exception e) {}
                        SvaPrefUtil.setKeyphraseGmmThreshold(1, false, threshold);
                    } else if ("cnn_keyphrase_v".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "cnn_keyphrase_v " + text);
                        int threshold = 50;
                        try {
                            threshold = Integer.parseInt(text);
                        } catch (Exception e) {}
                        SvaPrefUtil.setKeyphraseCnnThreshold(0, false, threshold);
                    } else if ("cnn_keyphrase_j".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "cnn_keyphrase_j " + text);
                        // Defaults differ per entry: GMM 45 for V and 50 for J, CNN 50 and 70, VOP
                        // 36 for both.
                        int threshold = 70;
                        try {
                            threshold = Integer.parseInt(text);
                        } catch (Exception e) {}
                        SvaPrefUtil.setKeyphraseCnnThreshold(1, false, threshold);
                    } else if ("vop_user_v".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "vop_user_v " + text);
                        int threshold = 36;
                        try {
                            threshold = Integer.parseInt(text);
                        } catch (Exception e) {}
                        SvaPrefUtil.setUserVopThreshold(0, false, threshold);
                    } else if ("vop_user_j".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "vop_user_j " + text);
                        int threshold = 36;
                        try {
                            threshold = Integer.parseInt(text);
                        } catch (Exception e) {}
                        SvaPrefUtil.setUserVopThreshold(1, false, threshold);
                    } else if ("car_algorithm_type".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "car_algorithm_type " + text);
                        // Bad text gives 9. When the current type is already 9, a bad value
                        // therefore changes nothing and causes no restart.
                        int type = 9;
                        try {
                            type = Integer.parseInt(text);
                        } catch (Exception e) {}
                        // a changed algorithm type needs the wakeup service restarted
                        if (type != carAlgorithmType) {
                            carAlgorithmType = type;
                            // isTormeVanOn re-reads the switch from Settings, so a restart happens
                            // only when the feature is currently on. The training check is
                            // repeated inside startWakeupService.
                            if (!TormeVanUtils.getTrainingActive() && isTormeVanOn()) {
                                startWakeupService();
                            }
                        }
                    } else if ("bright_screen_day".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "bright_screen_day " + text);
                        try {
                            brightScreenDay = Integer.parseInt(text);
                        } catch (Exception e) {
                            brightScreenDay = -1;
                        }
                    } else if ("record_write_list".equals(name)) {
                        parser.next();
                        String text = parser.getText();
                        TormeVanLog.logDebug(TAG, "record_write_list = " + text);
                        try {
                            // The raw text is stored unparsed, and AudioUtils then reloads its
                            // list from that preference. A failure in either step is printed and
                            // ignored, and parsing goes on.
                            PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "record_write_list", text);
                            AudioUtils.updateRecordWhiteList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // After a handled tag this moves past the value's text event, usually to the
                // element's end tag, which the loop then passes over.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            TormeVanLog.logErrorWithThrowable(TAG, "", e);
        } catch (IOException e) {
            TormeVanLog.logErrorWithThrowable(TAG, "", e);
        } finally {
            // The stream is closed before any Settings write, so a failing write cannot leave it
            // open. The keys written below are the ones loadConfig reads back. The two ASR values
            // go to the System table, the other flags to Global, and brightScreenDay and
            // audioUpload to app preferences.
            FileUtil.closeQuietly(stream);
            try {
                Settings.Global.putInt(context.getContentResolver(), "TormeVan_needRestart", needRestart ? 1 : 0);
                Settings.Global.putInt(context.getContentResolver(), "TormeVan_needResetChip", needResetChip ? 1 : 0);
                Settings.Global.putLong(context.getContentResolver(), "TormeVan_needResetChip_timeInterval", resetTimeInterval);
                Settings.Global.putInt(context.getContentResolver(), "TormeVan_modelUpdate_enable", modelUpdateEnable ? 1 : 0);
                Settings.Global.putInt(context.getContentResolver(), "TormeVan_secondTrain_enable", secondTrainEnable ? 1 : 0);
                Settings.Global.putInt(context.getContentResolver(), "TormeVan_updateFail_notify", updateFailNotify ? 1 : 0);
                Settings.Global.putInt(context.getContentResolver(), "TormeVan_score_threshold_v", scoreThresholdV);
                Settings.Global.putInt(context.getContentResolver(), "TormeVan_score_threshold_j", scoreThresholdJ);
                Settings.System.putInt(context.getContentResolver(), "TormeVan_asr_xvxv", asrXvxv);
                Settings.System.putInt(context.getContentResolver(), "TormeVan_asr_hj", asrHj);
                Settings.Global.putInt(context.getContentResolver(), "TormeVan_user_xvxv", userXvxv);
                Settings.Global.putInt(context.getContentResolver(), "TormeVan_user_hj", userHj);
                Settings.Global.putInt(context.getContentResolver(), "TormeVan_car_algorithm_type", carAlgorithmType);
                PreferencesUtils.putPreference(context, "TormeVan_bright_screen_day", brightScreenDay);
                TormeVanLog.logDebug(TAG, "configUpdate needRestart" + needRestart + ", needReset " + needResetChip
                        + ",interval " + resetTimeInterval + ",modelUpdateEnable " + modelUpdateEnable + ", secondTrainEnable "
                        + secondTrainEnable + ", updateFailNotify " + updateFailNotify + ", tv " + scoreThresholdV
                        + ", tj " + scoreThresholdJ + ", tfp " + scoreThresholdFp + ", audioUpload " + audioUpload
                        + " , asrXVXV " + asrXvxv + " , asrHJ " + asrHj + " , userXVXV " + userXvxv + " , userHJ " + userHj
                        + " , carAlgorithmType " + carAlgorithmType + " , brightScreenDay " + brightScreenDay);
                PreferencesUtils.putPreference(context, "audioUpload", audioUpload);
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable(TAG, "", e);
            }
        }
    }

    public static boolean isVoiceprintTrained(Context context) {
        // Exactly 1 means trained; an unset flag reads as 0.
        boolean trained = (Settings.System.getInt(context.getContentResolver(), "com_vivo_agent_wakeup_voiceprint_trained", 0) == 1);
        TormeVanLog.logInfo(TAG, "voiceprintIsTrained = " + trained);
        return trained;
    }

    /**
     * Looks up the word by index in the resource array. A null context or an index outside 0 to
     * length-1 gives the empty string instead of an exception.
     */
    public static String getWakeupWordFromArray(Context context, int wordArrayId) {
        if (context == null) {
            return "";
        }
        String wakeupWord = "";
        String[] wakeupWordArray = context.getResources().getStringArray(R.array.jovi_wakeup_word_array);
        if (wakeupWordArray != null && wordArrayId >= 0 && wordArrayId < wakeupWordArray.length) {
            wakeupWord = wakeupWordArray[wordArrayId];
        }
        return wakeupWord;
    }

    public static void setBgTrainFailNotifyCount(int count) {
        PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "TormeVan_bgtrain_fail_notify_count", count);
    }

    /**
     * On devices with low-power wakeup, availability follows the main switch. Otherwise the soft
     * enhancement switch must be on, and then the "wakeup_enhance_enabled" setting decides. With
     * neither, the result is false.
     */
    public static boolean isWakeupAvailable() {
        boolean isAvailable = false;
        if (TormeVanApp.isLowPowerWakeupSupported()) {
            isAvailable = isTormeVanOn();
        } else if (isSoftWakeupEnhanceSwitchOn()) {
            isAvailable = isWakeupEnhanceEnabled();
        }
        return isAvailable;
    }

    /**
     * Type 2 maps to the config path. Every other type, including 0 and 1, maps to the log path,
     * so resetRecLog and deleteSuccessAudio can touch the same directory.
     */
    public static String getTrainingDir(Context context, int wakeupType) {
        String trainingDir = "";
        if (wakeupType == 2) {
            trainingDir = PathUtils.getConfigPath();
        } else {
            trainingDir =  PathUtils.getLogPath();
        }
        return trainingDir;
    }

    public static void renameFile(String oldPath, String newPath) {
        // File.renameTo returns a boolean, and it is discarded here; the caller cannot tell
        // whether the move happened.
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        oldFile.renameTo(newFile);
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Returns the cached field, not a fresh property read; compare isSuperSavePower.
     */
    public static boolean isSuperSavePowerState() {
        TormeVanLog.logDebug(TAG, "getSuperSavePowerState:" + superSavePower);
        return superSavePower;
    }

    public static long getResetTimeInterval() {
        return resetTimeInterval;
    }

    private static boolean isXvxvVoiceprintTrained() {
        boolean trained = (Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "com_vivo_agent_wakeup_voiceprint_xvxv_trained", 0) == 1);
        TormeVanLog.logInfo(TAG, "xvxvVoiceprintIsTrained = " + trained);
        return trained;
    }

    public static int getAovSupportState() {
        int state = Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(),
                "tws_is_support_aov", -1);
        TormeVanLog.logDebug(TAG, "getSupportAov " + state);
        return state;
    }

    public static void saveDisplayWakeupWord(Context context, String word) {
        TormeVanLog.logDebug(TAG, "saveDisplayWakeupWord word " + word);
        Settings.System.putString(context.getContentResolver(), "display_wakeup_word", word);
    }

    public static boolean isTalkbackEnabled(Context context) {
        // Both conditions must hold: accessibility globally on, and the named service component
        // present in this process user's enabled-services list.
        boolean accessibilityEnabled = (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1);
        Set<ComponentName> enabledServices = WakeupConfigManager.getEnabledAccessibilityServices(context, UserHandle.myUserId());
        boolean isTalkback = (accessibilityEnabled && enabledServices.contains(new ComponentName("com.google.android.marvin.talkback", "com.google.android.marvin.talkback.TalkBackService")));
        TormeVanLog.logInfo(TAG, "getTalkbackState: " + isTalkback);
        return isTalkback;
    }

    /**
     * Types other than 1 and 2 produce no key, so the call only logs. deleteModel relies on this
     * to clear the stored name for the supported types.
     */
    public static void saveModelFileName(String model, int wakeupType) {
        TormeVanLog.logDebug(TAG, "save #model file name is " + model + ", kwid = " + wakeupType);
        String prefKey = "";

        if (wakeupType == 1) {
            prefKey = "com_vivo_agent_wakeup_model_filename";
        } else if (wakeupType == 2) {
            prefKey = "com_vivo_agent_wakeup_model_filename2";
        }

        if (!TextUtils.isEmpty(prefKey)) {
            Settings.System.putString(TormeVanApp.getAppContext().getContentResolver(), prefKey, model);
        }
    }

    /**
     * Word type 1 uses the J lists and type 0 the V lists. For each, the server-delivered white
     * list comes first and the bundled resource array is the fallback when that list is null or
     * empty. The first entry is the default word; any other type, or an empty list, gives the
     * empty string.
     */
    public static String getDefaultWakeupWord(Context context) {
        int wakeupWordType = getWakeupWordType();
        String[] wakeupWordList = null;
        String defaultWakeupWord = "";
        if (wakeupWordType == 1) {
            wakeupWordList = WakeupWordUpdataReceiver.getWords("voice_wakeup_white_list_j");
            if (wakeupWordList == null || wakeupWordList.length <= 0) {
                wakeupWordList = context.getResources().getStringArray(R.array.jovi_epd_swt_array);
            }
        } else if (wakeupWordType == 0) {
            wakeupWordList = WakeupWordUpdataReceiver.getWords("voice_wakeup_white_list_v");
            if (wakeupWordList == null || wakeupWordList.length <= 0) {
                wakeupWordList = context.getResources().getStringArray(R.array.jovi_swt_array);
            }
        }

        if (wakeupWordList != null && wakeupWordList.length > 0) {
            defaultWakeupWord = wakeupWordList[0];
        }
        return defaultWakeupWord;
    }

    /**
     * Moves training audio from the record path (backup) or the model path into the training
     * directory for kwid. Results: -1 when the source directory is missing, or in checkPcm mode
     * when the target is missing. -2 when the utterance count differs from trainFileNumber, -3
     * when an exception interrupts a move, otherwise defaultResult. Each rename loop stops at its
     * first failed rename.
     */
    public static int moveAudioFiles(final Context context, final boolean isBackup, final int kwid, final int trainFileNumber, boolean checkPcm) {
        int result = defaultResult;
        File audioSrcDirectory = null;

        if (isBackup) {
            audioSrcDirectory = new File(PathUtils.getRecordPath());
        } else {
            audioSrcDirectory = new File(PathUtils.getModelPath());
        }

        if (!audioSrcDirectory.exists() || !audioSrcDirectory.isDirectory()) {
            return -1;
        }

        File trainingDir = new File(getTrainingDir(context, kwid));
        // In checkPcm mode the target must already exist. Its current files are first renamed with
        // a "Backup_" prefix, so the incoming files do not collide with them by name.
        if (checkPcm) {
            if (!trainingDir.exists()) {
                result = -1;
            } else {
                try {
                    // If listFiles returns null, the for-each throws and the empty catch skips the
                    // backup step; the move below still runs.
                    File[] targetFileList = trainingDir.listFiles(new DefaultTrainingFileFilter());
                    String targetFileNamePrefix = "Backup_";
                    for (File targetFile : targetFileList) {
                        File backupFile = new File(trainingDir.getAbsolutePath() + File.separator + targetFileNamePrefix + targetFile.getName());
                        if (targetFile.renameTo(backupFile)) {
                            TormeVanLog.logDebug(TAG, targetFile.getAbsolutePath() + File.separator + targetFile.getName() + " --SuccessAudio--> " + backupFile.getAbsolutePath());
                        } else {
                            break;
                        }
                    }
                } catch (Exception ex) {}

                try {
                    // Here a null listing or any other exception leads to the catch below: the
                    // target directory is removed if it is empty and the result becomes -3.
                    File[] srcFileList = audioSrcDirectory.listFiles(new DefaultTrainingFileFilter());
                    for (File srcFile : srcFileList) {
                        File destFile = new File(trainingDir.getAbsolutePath() + File.separator + srcFile.getName());
                        if (srcFile.renameTo(destFile)) {
                            TormeVanLog.logDebug(TAG, srcFile.getAbsolutePath() + File.separator + srcFile.getName() + " --> " + destFile.getAbsolutePath());
                        } else {
                            break;
                        }
                    }
                } catch (Exception ex) {
                    trainingDir.delete();
                    result = -3;
                }
            }
        } else {
            // This mode lists files with TrainingUttFilter instead of DefaultTrainingFileFilter,
            // and clears the target before the count check.
            File[] srcFileList = audioSrcDirectory.listFiles(new TrainingUttFilter());
            // When isQcomSolution() is true, deleteSuccessAudio removes the whole training
            // directory recursively. On other platforms File.delete only removes the directory if
            // it is already empty.
            if (TormeVanUtils.isQcomSolution()) {
                deleteSuccessAudio(context, kwid);
            } else if (trainingDir.exists()) {
                trainingDir.delete();
            }
            // Example: with trainFileNumber 5 and four matching files, nothing moves and -2 is
            // returned. A null listing also gives -2.
            if (srcFileList == null || srcFileList.length != trainFileNumber) {
                result = -2;
            } else {
                // Recreates the target directory, since the clearing step above may have removed
                // it.
                trainingDir.mkdirs();
                try {
                    for (File file : srcFileList) {
                        File destFile = new File(trainingDir.getAbsolutePath() + File.separator + file.getName());
                        if (file.renameTo(destFile)) {
                            TormeVanLog.logDebug(TAG, file.getAbsolutePath() + File.separator + file.getName() + " --> " + destFile.getAbsolutePath());
                        } else {
                            // A failed rename stops the loop. delete then succeeds only when no
                            // file has moved yet, since the directory is otherwise not empty.
                            trainingDir.delete();
                            break;
                        }
                    }
                } catch (Exception ex) {
                    trainingDir.delete();
                    result = -3;
                }
            }
        }
        return result;
    }

    public static String getWakeupWordForType(Context context, int wakeupType) {
        // Type 2 always uses the fixed description string; every other type goes through
        // getDefaultWakeupWord and the current word type.
        if (wakeupType == 2) {
            return context.getResources().getString(R.string.wakeup_word_description);
        }
        return getDefaultWakeupWord(context);
    }

    /**
     * Order matters. Loose files in the training folders are cleared first, so stale files cannot
     * mix with the copy. The base path is then copied into Training, the audio in its successAudio
     * and training subfolders is renamed, and finally the aVoiceQ folders are rotated.
     */
    public static void prepareTrainingFiles() {
        clearTrainingDirs();
        File trainingRoot = new File(PathUtils.getStorageRoot() + File.separator + "Training");
        FileUtil.copyRecursively(new File(PathUtils.getBasePath()), trainingRoot);
        FileUtil.renameAudioFilesInDir(trainingRoot.getAbsolutePath() + File.separator + "successAudio");
        FileUtil.renameAudioFilesInDir(trainingRoot.getAbsolutePath() + File.separator + "training");
        migrateTrainingData();
    }

    public static boolean isWakeupAutoEnabled() {
        boolean isAutoEnabled = (Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_auto_enabled", 0) == 1);
        return isAutoEnabled;
    }

    /**
     * Same-name files in the target are deleted before the copy so copied files replace them.
     * Zipping of the ASR files is then scheduled to run separately.
     */
    public static void saveDebugFilesToSdCard() {
        TormeVanLog.logInfo(TAG, "saveWakeupDebugFiles2SdCard");
        File sourceDir = new File(PathUtils.getCachePath());
        File targetDir = new File(PathUtils.getHijoviDirectory());
        FileUtil.deleteSameNameFiles(sourceDir, targetDir);
        FileUtil.copyRecursively(sourceDir, targetDir);
        WakeupChecker.scheduleZipAsrFiles();
    }

    /**
     * Type 1 takes the J black lists; every other value, not only 0, takes the V lists. That
     * differs from getDefaultWakeupWord, which returns nothing for unknown types.
     */
    public static String[] getBlackList(Context context, int wakeupType) {
        String[] blackList = null;
        TormeVanLog.logDebug(TAG, "type " + wakeupType);

        if (wakeupType == 1) {
            blackList = WakeupWordUpdataReceiver.getWords("voice_wakeup_black_list_j");
            if (blackList == null || blackList.length <= 0) {
                blackList = context.getResources().getStringArray(R.array.jovi_epd_black_array);
            }
        } else {
            blackList = WakeupWordUpdataReceiver.getWords("voice_wakeup_black_list_v");
            if (blackList == null || blackList.length <= 0) {
                blackList = context.getResources().getStringArray(R.array.jovi_black_array);
            }
        }
        return blackList;
    }

    /**
     * Deletes same-name files in the target first, then copies the temp directory, as
     * saveDebugFilesToSdCard does.
     */
    public static void backupDebugFiles() {
        File targetDir = new File(PathUtils.getXvxvDirectory());
        File sourceDir = new File(PathUtils.getTempPath());

        FileUtil.deleteSameNameFiles(sourceDir, targetDir);
        FileUtil.copyRecursively(new File(PathUtils.getTempPath()), targetDir);
    }

    public static boolean isWakeupEnhanceEnabled() {
        // This is the stored enable state of enhancement, separate from the
        // "wakeup_enhancement_switch" setting cached in wakeupEnhanceSwitch.
        boolean enabled = (Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_enhance_enabled", 0) == 1);
        return enabled;
    }

    /**
     * Builds and posts the enhanced-wakeup notification under id 1, which cancelWakeupNotification
     * later cancels. The notification's tap action and its single stop action both send
     * broadcasts. The channel, its importance and the ongoing flag depend on stopNoQuiet,
     * low-power support and isSolutionType0().
     */
    public static void updateNotification(boolean stopNoQuiet) {
        int smallId = R.drawable.ic_notification_small_sound;
        boolean isSolutionType0 = TormeVanUtils.isSolutionType0();
        // isSolutionType0() together with stopNoQuiet posts nothing at all, and does not cancel an
        // existing notification either.
        if (isSolutionType0 && stopNoQuiet)
            return;

        String content = TormeVanApp.isLowPowerWakeupSupported() ? TormeVanApp.getAppContext().getString(2131755477)
                : TormeVanApp.getAppContext().getString(2131755484);

        Intent openIntent = new Intent();
        String action = "android.intent.action.ENTER_WAKEUP_ENHANCE";
        openIntent.setAction(action);
        // Both PendingIntents use request code 0, but their actions differ, so the system keeps
        // them as two separate intents. FLAG_IMMUTABLE is required when targeting Android 12 and
        // later.
        PendingIntent openPendingIntent = PendingIntent.getBroadcast(TormeVanApp.getAppContext(), 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String stopActionName = "\u505c\u6b62";
        Intent stopIntent = new Intent();
        action = "android.intent.action.STOP_WAKEUP_ENHANCE";
        stopIntent.setAction(action);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(TormeVanApp.getAppContext(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bundle extras;
        try {
            extras = new Bundle();
            extras.putInt("vivo.summaryIconRes", R.drawable.svoice_util_accent_arrow_expand_night);
            // The keyguard extra is added only when the secure setting is exactly 1.
            int onlyFlag = Settings.Secure.getInt(TormeVanApp.getAppContext().getContentResolver(), "support_ongoing_notification_on_keyguard", 0);
            if (onlyFlag == 1) {
                extras.putBoolean("custom_ongoing_notification_on_keyguard", true);
            }

            NotificationChannel notificationChannel;
            String channelID;
            // Example: stopNoQuiet false on a low-power device whose solution type is not 0 gives
            // the sound channel at high importance and an ongoing notification. The same call on a
            // device without low-power wakeup uses the default channel, and the notification is
            // not ongoing.
            if (stopNoQuiet) {
                channelID = "com.vivo.tormevan.channelQuiet";
                notificationChannel = new NotificationChannel(channelID, TormeVanApp.getAppContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            } else if (TormeVanApp.isLowPowerWakeupSupported() && !isSolutionType0) {
                channelID = "com.vivo.tormevan.channelSound";
                notificationChannel = new NotificationChannel(channelID, TormeVanApp.getAppContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            } else {
                channelID = "com.vivo.tormevan.channelSoundDefault";
                notificationChannel = new NotificationChannel(channelID, TormeVanApp.getAppContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            }

            NotificationManager notificationManager = (NotificationManager) TormeVanApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Recreating a channel with an existing id does not change its importance, because
            // Android fixes a channel's importance once it has been created. Each of the three ids
            // therefore keeps the importance it was first created with.
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(TormeVanApp.getAppContext(), channelID);
            if (TormeVanApp.isLowPowerWakeupSupported() && !isSolutionType0) {
                builder.setOngoing(true);
            }

            // This replaces the icon set at the start of the method, so that earlier value only
            // holds if an exception comes first.
            if (BuildVersionUtils.isSupportedRom()) {
                smallId = R.drawable.ic_notification_small_sound;
            } else {
                smallId = R.drawable.ic_notification_icon;
            }

            builder.setSmallIcon(smallId).
                    setContentTitle(content).setContentIntent(openPendingIntent)
                    .setExtras(extras)
                    .addAction(new Notification.Action.Builder(null, stopActionName, stopPendingIntent).build());

            // Posting again under id 1 replaces the previous notification instead of adding a
            // second one.
            notificationManager.notify(1, builder.build());
        } catch (Exception e) {
            TormeVanLog.logDebug(TAG, "updateNotification e = " + e);
        }
    }

    public static boolean isWakeupEnhanceSwitchOn() {
        return isWakeupEnhanceSwitchOnForContext(TormeVanApp.getAppContext());
    }

    public static void setAgentFullScreenShowing(boolean show) {
        agentFullScreenShowing = show;
    }

    /**
     * Same caching as the soft switch, but against the System table without a user id.
     * setWakeupEnhancementSwitch writes both the setting and the cache, so they stay in step.
     */
    public static boolean isWakeupEnhanceSwitchOnForContext(Context context) {
        try {
            if (wakeupEnhanceSwitch == -1) {
                wakeupEnhanceSwitch = Settings.System.getInt(context.getContentResolver(), "wakeup_enhancement_switch", -1);
            }
        } catch (Exception e) {}

        TormeVanLog.logDebug(TAG, "getWakeupEnhanceSwitch:" + wakeupEnhanceSwitch);
        return wakeupEnhanceSwitch == 1;
    }

    public static void setBrightenWakeupDialog(boolean showFlag) {
        int brightenWakeupDialog = showFlag ? 1 : 0;
        Settings.Secure.putInt(TormeVanApp.getAppContext().getContentResolver(), "brighten_wakeup_dialog_show", brightenWakeupDialog);
    }

    /**
     * Both lists use the same server-first, resource-fallback lookup, and ArrayUtils.combine joins
     * them.
     */
    public static String[] mergeWhiteBlackList(Context context, int wakeupType)
    {
        String[] whiteArray = getWhiteList(context, wakeupType);
        String[] blackArray= getBlackList(context, wakeupType);
        String[] mergedStrArray = ArrayUtils.combine(whiteArray, blackArray);
        return mergedStrArray;
    }

    /**
     * Records whether enhancement was turned on by the user. Both Bluetooth handlers skip their
     * automatic turn-off while it reads 1, and setWakeupEnhance resets it to 0.
     */
    public static void setEnhanceManual(boolean isManu) {
        int enhanceManu = 0;
        if (isManu) {
            enhanceManu = 1;
        }
        Settings.Secure.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_enhance_open_manu", enhanceManu);
    }

    /**
     * Same lookup as getBlackList: type 1 takes the J lists, every other type the V lists, each
     * falling back to the resource array when the server list is null or empty.
     */
    public static String[] getWhiteList(Context context, int wakeupType) {
        String[] whiteList = null;
        TormeVanLog.logDebug(TAG, "type " + wakeupType);

        if (wakeupType == 1) {
            whiteList = WakeupWordUpdataReceiver.getWords("voice_wakeup_white_list_j");
            if (whiteList == null || whiteList.length <= 0) {
                whiteList = context.getResources().getStringArray(R.array.jovi_epd_swt_array);
            }
        } else {
            whiteList = WakeupWordUpdataReceiver.getWords("voice_wakeup_white_list_v");
            if (whiteList == null || whiteList.length <= 0) {
                whiteList = context.getResources().getStringArray(R.array.jovi_swt_array);
            }
        }

        return whiteList;
    }

    public static void setIgnoreErrSps(boolean bIgnoreErrSps) {
        ignoreErrSps = bIgnoreErrSps;
    }

    public static int getWakeupWordType() {
        // A missing setting reads as 0, which selects the V word lists elsewhere in this class.
        int wakeupWordType = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_word_type", 0);
        TormeVanLog.logInfo(TAG, "getWakeupWordType " + wakeupWordType);
        return wakeupWordType;
    }

    /**
     * Entering super power saving clears ignoreErrSps; leaving it keeps whatever value was set.
     */
    public static void setSuperSavePower(boolean superSavePowerStateLocal) {
        superSavePower = superSavePowerStateLocal;
        if (superSavePower) {
            ignoreErrSps = false;
        }
    }

    private static boolean isHjVoiceprintTrained() {
        boolean trained = (Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "com_vivo_agent_wakeup_voiceprint_hj_trained", 0) == 1);
        TormeVanLog.logInfo(TAG, "hjVoiceprintIsTrained = " + trained);
        return trained;
    }

    /**
     * Writes the per-user setting and the value cached in softWakeupEnhanceSwitch.
     */
    public static void setSoftWakeupEnhance(boolean enable) {
        Settings.System.putIntForUser(TormeVanApp.getAppContext().getContentResolver(), "soft_wakeup_enhance_enabled", enable ? 1 : 0, ActivityManager.getCurrentUser());
        softWakeupEnhanceSwitch = enable ? 1 : 0;
    }

    /**
     * Reads back every value that the parser persists, with defaults equal to the field
     * initializers. If a read throws, the fields read so far keep their new values, the rest keep
     * their old ones, and configLoaded stays false. The default check below runs in both cases.
     */
    public static void loadConfig(final Context context) {
        try {
            needRestart = Settings.Global.getInt(context.getContentResolver(), "TormeVan_needRestart", 1) == 1;
            int needReset = Settings.Global.getInt(context.getContentResolver(), "TormeVan_needResetChip", 1);
            needResetChip = needReset == 1;
            resetTimeInterval = Settings.Global.getLong(context.getContentResolver(), "TormeVan_needResetChip_timeInterval", 600000L);
            modelUpdateEnable = Settings.Global.getInt(context.getContentResolver(), "TormeVan_modelUpdate_enable", 1) == 1;
            secondTrainEnable = Settings.Global.getInt(context.getContentResolver(), "TormeVan_secondTrain_enable", 1) == 1;
            updateFailNotify = Settings.Global.getInt(context.getContentResolver(), "TormeVan_updateFail_notify", 1) == 1;
            // Unlike the other values, audioUpload and brightScreenDay come from app preferences,
            // matching where the parser stored them.
            audioUpload = (Boolean) PreferencesUtils.getPreference(context, "audioUpload", Boolean.TRUE);
            boolean isQcom = TormeVanUtils.isQcomSolution();
            //V-asr
            asrXvxv = Settings.System.getInt(context.getContentResolver(), "TormeVan_asr_xvxv",  isQcom ? 0 : 1);
            //J-asr
            asrHj = Settings.System.getInt(context.getContentResolver(), "TormeVan_asr_hj", isQcom ? 0 : 1);
            userXvxv = Settings.Global.getInt(context.getContentResolver(), "TormeVan_user_xvxv", 1);
            userHj = Settings.Global.getInt(context.getContentResolver(), "TormeVan_user_hj", 1);
            carAlgorithmType = Settings.Global.getInt(context.getContentResolver(), "TormeVan_car_algorithm_type", 9);
            brightScreenDay = (Integer) PreferencesUtils.getPreference(context, "TormeVan_bright_screen_day", -1);
            configLoaded = true;
            TormeVanLog.logDebug(TAG, "init resetConfig needRestart" + needRestart + ", needReset " + needReset
                    + "," + "interval " + resetTimeInterval + ",modelUpdateEnable " + modelUpdateEnable + ", secondTrainEnable "
                    + secondTrainEnable + " updateFailNotify " + updateFailNotify + ", tv " + scoreThresholdV
                    + ", tj " + scoreThresholdJ + ", tfp " + scoreThresholdFp + ", audioUpload " + audioUpload
                    + " , asrXVXV " + asrXvxv + " , asrHJ " + asrHj + " , userXVXV " + userXvxv + " , userHJ " + userHj
                    + " , carAlgorithmType " + carAlgorithmType + " , brightScreenDay " + brightScreenDay);
        } catch (Exception ex) {
            TormeVanLog.logErrorWithThrowable(TAG, "", ex);
        }
        // True only when every checked value still equals its default, which is what a device that
        // has never saved a config reads. In that case the receiver's loadResetConfig runs
        // asynchronously. Example: a stored interval of 300000 makes this false, and nothing is
        // posted.
        if ((WakeupConfigManager.needResetChip && WakeupConfigManager.resetTimeInterval == 600000L)
                        &&  WakeupConfigManager.modelUpdateEnable
                        &&  WakeupConfigManager.secondTrainEnable
                        &&  WakeupConfigManager.resetTimeInterval == 600000L
                        &&  WakeupConfigManager.updateFailNotify
                        && WakeupConfigManager.audioUpload) {
            AsyncHandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    WakeupWordUpdataReceiver.loadResetConfig(context);
                }
            });
        }
    }

    /**
     * The manual flag is cleared before the enable state is written. Any change made here,
     * including the automatic ones from the Bluetooth handlers, therefore counts as non-manual.
     */
    public static void setWakeupEnhance(boolean enable) {
        setEnhanceManual(false);
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_enhance_enabled", enable ? 1 : 0);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        // getPackageInfo throws NameNotFoundException for a missing package; the catch turns that
        // into false.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0 );
        } catch (Exception e) {
            TormeVanLog.logDebug(TAG, "isAppInstalled pkg: " + packageName + "; Exception e: " + e);
        }
        return packageInfo != null;
    }

    /**
     * Writes the setting and the value cached in wakeupEnhanceSwitch.
     */
    public static void setWakeupEnhancementSwitch(boolean enable) {
        // The local variable shadows the static field, so the cache is updated through the
        // class-qualified name below.
        int wakeupEnhanceSwitch = 0;
        if (enable) {
            wakeupEnhanceSwitch = 1;
        }
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_enhancement_switch", wakeupEnhanceSwitch);
        WakeupConfigManager.wakeupEnhanceSwitch = wakeupEnhanceSwitch;
    }

    public static boolean isPackageInstalledForAgent(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = TormeVanApp.getAppContext().getPackageManager().getPackageInfo(packageName,  0 );
        } catch (Exception e) {
            TormeVanLog.logDebug(TAG, "isAppInstalled pkg: " + packageName + "; Exception e: " + e);
        }
        return packageInfo != null;
    }


    public static void startWakeupService() {
        boolean isTrain = TormeVanUtils.getTrainingActive();
        // The getAovConfig call inside the log message also reloads the aovConfig field from
        // Settings.
        TormeVanLog.logDebug(TAG, "pelvalin self : startWakeupService aov " + getAovConfig() + ", isTrain : " + isTrain);
        // Nothing starts while training is active. Callers such as resumeWakeup and
        // applyWakeupWord rely on this check instead of testing training themselves.
        if (!isTrain) {
            TormeVanApp.getAppContext().startService(WakeupIntents.createStartIntent(TormeVanApp.getAppContext()));
        }
    }

    public static boolean isCarBluetoothTest() {
        int status = Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "tormevan_car_bluetooth_test", 0);
        return (status == 1);
    }

    /**
     * Uses the service intent instead of the start intent and does not check whether training is
     * active.
     */
    public static void startWakeupServiceOnly() {
        TormeVanLog.logDebug(TAG, "startWakeupServiceOnly");
        TormeVanApp.getAppContext().startService(WakeupIntents.createServiceIntent(TormeVanApp.getAppContext()));
    }

    /**
     * The test flag makes this true without any Bluetooth checks. Otherwise the adapter must be
     * on, the headset profile connected, and at least one bonded, connected device must pass
     * isCarKitDevice.
     */
    public static boolean isCarBluetoothConnected() {
        if (isCarBluetoothTest()) {
            TormeVanLog.logInfo(TAG, "in car bluetooth test, return true");
            return true;
        }

        boolean isBluetoothConnected = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean existAdapter = (adapter != null && adapter.isEnabled());
        if (existAdapter) {
            int state = adapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.HEADSET);
            if (state == android.bluetooth.BluetoothProfile.STATE_CONNECTED)
                isBluetoothConnected = true;
        }
        // isBluetoothConnected is only true when the adapter was non-null, so the adapter is
        // usable here.
        if (isBluetoothConnected) {
            Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device.isConnected() && WakeupConfigManager.isCarKitDevice(device)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void stopAllRecognitionService() {
        TormeVanLog.logDebug(TAG, "stopAllRecognitionService");
        // Sends the same stop intent as stopWakeupService, without the AOV logging.
        TormeVanApp.getAppContext().startService(WakeupIntents.createStopIntent(TormeVanApp.getAppContext()));
    }

    /**
     * Asks BluetoothDevice for a method named isCarKitDevice by reflection. If that method is
     * absent or the call throws, the exception is logged and the result is false. A null device
     * gives false unless the test flag is set.
     */
    public static boolean isCarKitDevice(BluetoothDevice bluetoothDevice) {
        if (isCarBluetoothTest()) {
            TormeVanLog.logInfo(TAG, "in car bluetooth test, return true");
            return true;
        }

        Class cl;
        Method method;
        boolean isCarDevice = false;
        if (bluetoothDevice != null) {
            try {
                cl = Class.forName("android.bluetooth.BluetoothDevice");
                if (cl != null && (method = cl.getMethod("isCarKitDevice")) != null) {
                    isCarDevice = (Boolean) method.invoke(bluetoothDevice);
                    TormeVanLog.logDebug(TAG, "isCarKitDevice " + isCarDevice);
                    return isCarDevice;
                }
            }catch(Exception e) {
                TormeVanLog.logErrorWithThrowable(TAG, "Invoke method exception: ", e);
            }
        }
        return isCarDevice;
    }

    public static void stopWakeupService() {
        TormeVanLog.logDebug(TAG, "pelvalin self : stopWakeupService aov " + getAovConfig());
        // Unlike startWakeupService, the stop is sent even while training is active.
        TormeVanApp.getAppContext().startService(WakeupIntents.createStopIntent(TormeVanApp.getAppContext()));
    }

    public static boolean isAgentFullScreenShowing() {
        return agentFullScreenShowing;
    }

    public static boolean isCareModeOpen() {
        return isCareModeOpenForContext(TormeVanApp.getAppContext());
    }

    public static void setAutoEnabled(boolean isEnabled) {
        int autoEnabled = 0;
        if (isEnabled) {
            autoEnabled = 1;
        }
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_auto_enabled", autoEnabled);
    }

    public static boolean isAovEnabled() {
        // Read from the Secure table on each call; the aovEnabled field is not consulted.
        boolean isAovEnabled = (Settings.Secure.getInt(TormeVanApp.getAppContext().getContentResolver(), "smart_voice_tws_aov_enabled",0) == 1);
        TormeVanLog.logDebug(TAG, "aovIsEnabled " + isAovEnabled);
        return isAovEnabled;
    }

    public static boolean isCareModeOpenForContext(Context context) {
        // Only 1 counts as open; an unset setting reads as -1.
        int careModeOpen = Settings.System.getInt(context.getContentResolver(), "com_vivo_vociewakeup_care_mode_status", -1);
        TormeVanLog.logInfo(TAG, "isCareModeOpen " + careModeOpen);
        return careModeOpen == 1;
    }

    /**
     * Writes the switch, updates the cache so later reads agree without a Settings round trip,
     * then republishes the search index keys for the settings that depend on the switch.
     */
    public static void switchTormeVan(boolean openHeyly) {
        TormeVanLog.logDebug(TAG, "switchTormeVan isOpen " + openHeyly);
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "tormevan_switch", openHeyly ? 1 : 0);
        switchOpen = openHeyly;
        notifyIndexKeyChanges(TormeVanApp.getAppContext());
    }

    /**
     * Support state 2 uses isSupportTwsWakeupDevice, which checks the connected earphones in
     * general and not the given device. State 1 means unsupported. Any other value, including the
     * unset -1, asks the given device through isTwsPlusDevice. A null device gives false.
     */
    public static boolean isAovSupported(BluetoothDevice device) {
        boolean isAovSupported = false;
        if (device != null) {
            int isSupportAov = getAovSupportState();
            if (isSupportAov == 2) {
                isAovSupported = isSupportTwsWakeupDevice();
            } else if (isSupportAov == 1) {
                isAovSupported = false;
            } else {
                isAovSupported = isTwsPlusDevice(device);
            }
        }
        TormeVanLog.logDebug(TAG, "aovIsSupport flag " + isAovSupported);
        return isAovSupported;
    }

    public static boolean isCareModeSupported() {
        return isCareModeSupportedForContext(TormeVanApp.getAppContext());
    }

    public static void updateAgentInstalledStatus() {
        // Stores 1 or 0 so getAgentPackageName can use the stored flag besides its own package
        // check.
        boolean isInstalled = isPackageInstalledForAgent("com.vivo.agent");
        TormeVanLog.logDebug(TAG, "updateAgentInstalledStatus isInstalled: " + isInstalled);
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "vivo_jovi_smart_voice_installed", isInstalled ? 1 : 0);
    }

    public static int getBrightScreenDay() {
        return brightScreenDay;
    }

    public static boolean isCareModeSupportedForContext(Context context) {
        // Only 1 counts as supported; updateCareModeSupport and disableCareMode write 1 and 0.
        int careModeSupport = Settings.System.getInt(context.getContentResolver(), "com_vivo_vociewakeup_care_mode_support", -1);
        return careModeSupport == 1;
    }

    /**
     * Writes only when the value differs from the cache, and updates the cache only after a
     * successful write, so a failed write is tried again on the next call.
     */
    public static void updateAovConfig(int config) {
        if (aovConfig != config) {
            boolean isSuccessful = Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "tormevan_aov_config", config);
            if (isSuccessful) {
                aovConfig = config;
            }
        }
        TormeVanLog.logDebug(TAG, "updateAovConfig " + aovConfig);
    }

    /**
     * Cancels notification id 1 first, then collapses the status bar panel through a reflective
     * collapsePanels call. Because of this order, a failed collapse still leaves the notification
     * cancelled; every exception is logged and dropped.
     */
    public static void cancelWakeupNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) TormeVanApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);

            Object mService = TormeVanApp.getAppContext().getSystemService("statusbar");
            Method collapse = mService.getClass().getMethod("collapsePanels");
            collapse.invoke(mService);
        } catch (Exception e) {
            TormeVanLog.logDebug(TAG, "updateNotification e = " + e);
        }
    }

    /**
     * Compares the user of the app context's content resolver with the foreground user. They
     * differ when this process runs for a background user.
     */
    public static boolean isCurrentUserActive() {
        int contextUId = TormeVanApp.getAppContext().getContentResolver().getUserId();
        int activeUId = ActivityManager.getCurrentUser();
        if (contextUId != activeUId) {
            TormeVanLog.logWarn(TAG, "current context uid is not active! contextUId = " + contextUId + ", activeUId = " + activeUId);
            return false;
        }
        return true;
    }

    public static void updateAovEnabled(boolean isEnabled) {
        final String TWSCONFIG = "smart_voice_tws_aov_enabled";
        // The field changes only when the Settings write reports success, so it never runs ahead
        // of the stored value.
        boolean isSuccessful = Settings.Secure.putInt(TormeVanApp.getAppContext().getContentResolver(), TWSCONFIG, isEnabled ? 1 : 0);
        TormeVanLog.logDebug(TAG, "updateAovEnabled enabled:" + isEnabled + ", flag:" + isSuccessful);
        if (isSuccessful) {
            aovEnabled = isEnabled;
        }
    }

    public static int getCarAlgorithmType() {
        return carAlgorithmType;
    }

    /**
     * Requires the adapter on and the headset profile connected. Each connected bonded device is
     * asked through the reflective getParameters("isEarphone"), and the first one answering "true"
     * ends the search. Any reflection exception ends the whole loop and gives false.
     */
    public static boolean isEarphoneConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean existAdapter = (adapter != null && adapter.isEnabled());
        if (existAdapter) {
            int state = adapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.HEADSET);
            if (state == android.bluetooth.BluetoothProfile.STATE_CONNECTED) {
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                try {
                    Class deviceCls = Class.forName("android.bluetooth.BluetoothDevice");
                    Method method = deviceCls.getDeclaredMethod("getParameters", new Class[]{String.class});
                    for (BluetoothDevice device : devices) {
                        if (device.isConnected()) {
                            boolean isEarphone = "true".equals(method.invoke(device,"isEarphone"));
                            TormeVanLog.logDebug(TAG, "isEarphone:" + isEarphone);
                            if (isEarphone)
                                return true;
                        }
                    }
                } catch (Exception e) {
                    TormeVanLog.logErrorWithThrowable(TAG, "isEarphoneDevice exception: ", e);
                }
            }
        }
        return false;
    }

    /**
     * Every state is read once up front, so the decision uses one consistent snapshot.
     * Intermediate states such as connecting change nothing.
     */
    public static void onBluetoothStateChanged(int bluetoothState) {
        boolean curSwitchState = isTormeVanOn();
        boolean curAutoSwitch = isWakeupAutoEnabled();
        boolean curEnhance = isWakeupEnhanceEnabled();
        boolean curEnhanceManu = isEnhanceManual();
        boolean curCarMode = isDriveModeEnabled();
        TormeVanLog.logDebug(TAG, "action bluetoothState = " + bluetoothState + ", switch: " + curSwitchState + ", autoSwitch: " + curAutoSwitch + ", enhance: "
                + curEnhance + ", enhanceManu: " + curEnhanceManu + ", carMode: " + curCarMode);
        if (bluetoothState == android.bluetooth.BluetoothProfile.STATE_CONNECTED) {
            TormeVanLog.logDebug(TAG, "action bluetoothState = car device connected");
            carBluetoothState = true;
            // Example: switch on, auto on, enhancement off: a car connection turns enhancement on
            // and clears the manual flag.
            if (curSwitchState && curAutoSwitch && !curEnhance) {
                WakeupConfigManager.setWakeupEnhance(true);
            }
        } else if (bluetoothState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED) {
            TormeVanLog.logDebug(TAG, "action bluetoothState = " + "car device disconnected" + ", carMode: " + isDriveModeEnabled());
            carBluetoothState = false;
            // Turning off also requires that enhancement was not switched on manually and that
            // drive mode is off. A user's manual choice, or a running drive mode, keeps
            // enhancement on after the car leaves.
            if (curSwitchState && curAutoSwitch && curEnhance && !curCarMode && !curEnhanceManu) {
                WakeupConfigManager.setWakeupEnhance(false);
            }
        }
    }

    /**
     * A device counts when any of its advertised service UUIDs matches one of the two fixed UUID
     * strings, ignoring case. A null device or a null UUID array gives false.
     */
    public static boolean isVivoDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return false;
        }
        ParcelUuid[] uuids = bluetoothDevice.getUuids();
        boolean isVivoDevice = false;
        if (uuids == null) {
            return false;
        }
        for (ParcelUuid parcelUuid : uuids) {
            UUID uuid = parcelUuid.getUuid();
            TormeVanLog.logDebug(TAG, "uuid " + uuid);
            if ("8486eb03-d102-11e1-9b23-00025b00a5a5".equalsIgnoreCase(uuid.toString())
                    || "00000837-D102-11E1-9B23-00025B00A5A5".equalsIgnoreCase(uuid.toString())) {
                isVivoDevice = true;
                break;
            }
        }
        TormeVanLog.logDebug(TAG, "isVivoDevice " + isVivoDevice);
        return isVivoDevice;
    }

    public static boolean isIgnoreErrSps() {
        TormeVanLog.logDebug(TAG, "isIgnoreErrSps:" + ignoreErrSps);
        return ignoreErrSps;
    }

    /**
     * The car state is re-read from the adapter only while it is on, so the Bluetooth-off check
     * sees whether a car kit was connected just before. The state is cleared afterwards.
     */
    public static void updateCarBluetoothState(int state) {
        if (state == BluetoothAdapter.STATE_ON) {
            // isCarBluetoothConnected needs the adapter enabled, so this is the only point where
            // the state is re-read.
            carBluetoothState = WakeupConfigManager.isCarBluetoothConnected();
        }
        TormeVanLog.logDebug(TAG, "Bluetooth is state : " + state + ", mCarBluetoothState:" + carBluetoothState);
        if (state == BluetoothAdapter.STATE_OFF) {
            // Same conditions as the disconnect branch of onBluetoothStateChanged, with the extra
            // need that a car kit was recorded before Bluetooth went off.
            if (carBluetoothState && isTormeVanOn() && isWakeupAutoEnabled() && !WakeupConfigManager.isEnhanceManual() && isWakeupEnhanceEnabled()
                    && !isDriveModeEnabled()) {
                WakeupConfigManager.setWakeupEnhance(false);
            }
            carBluetoothState = false;
        }
    }

    /**
     * Some settings are always reset: enhancement, auto mode, the AOV flag, the two dialog flags,
     * care mode and the AOV config, which goes to 1. With setMtk, MTK chip solutions also get
     * updateMtkCommandStatus(1). It runs before the voiceprint flags are cleared below, so it
     * still sees the trained state. Also with setMtk, a stored voiceprint clears the switch, all
     * trained flags, the word type and the type-1 model name.
     */
    public static void resetAllSettings(boolean setMtk) {
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_enhance_enabled", 0);
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_auto_enabled", 0);
        Settings.Secure.putInt(TormeVanApp.getAppContext().getContentResolver(), "smart_voice_tws_aov_enabled", 0);
        Settings.Secure.putInt(TormeVanApp.getAppContext().getContentResolver(), "smart_voice_tws_aov_enabled", 0);
        Settings.Secure.putInt(TormeVanApp.getAppContext().getContentResolver(), "brighten_wakeup_dialog_show", 0);
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "tormevan_aov_config", 1);
        // updateCareModeOpen also republishes the search index keys.
        updateCareModeOpen(false);
        updateInstructionDialogStatus(false);
        if (setMtk && TormeVanUtils.isMtkChipSolution()) {
            TormeVanLog.logDebug(TAG, "clearSetting reset mtk");
            updateMtkCommandStatus(1);
        }

        if (setMtk && hasVoiceprint()) {
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "tormevan_switch", 0);
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "com_vivo_agent_wakeup_voiceprint_trained", 0);
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "com_vivo_agent_wakeup_voiceprint_xvxv_trained", 0);
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "com_vivo_agent_wakeup_voiceprint_hj_trained", 0);
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_word_type", 0);
            Settings.System.putString(TormeVanApp.getAppContext().getContentResolver(), "display_wakeup_word", "");
            // Only the type-1 model file name key is cleared; the type-2 key keeps its value.
            Settings.System.putString(TormeVanApp.getAppContext().getContentResolver(), "com_vivo_agent_wakeup_model_filename", "");
        }
    }

    public static boolean isModelUpdateEnabled() {
        return modelUpdateEnable;
    }

    public static void setBrightScreenDay(int brightScreenDayVal) {
        brightScreenDay = brightScreenDayVal;
    }

    /**
     * Copies only on chip solutions where isMtkChipSolution() is true and only when the source
     * directory exists; each other case logs a warning and copies nothing.
     */
    public static void copyMtkTrainingFile() {
        TormeVanLog.logDebug(TAG, "copyMtkTrainingFile");
        if (TormeVanUtils.isMtkChipSolution()) {
            File destDir = new File(PathUtils.getStorageRoot() + File.separator + "voicecommand_training");
            File srcDir = new File("/data/data/com.mediatek.voicecommand/training");
            if (srcDir.exists()) {
                FileUtil.copyRecursively(srcDir, destDir);
            } else {
                TormeVanLog.logWarn(TAG, "src file not exist");
            }
        } else {
            TormeVanLog.logWarn(TAG, "Not mtk type");
        }
    }

    public static boolean isNavigationBarShown() {
        // A missing setting reads as 1, which counts as the navigation bar not shown; only 0 means
        // shown.
        int mode = Settings.Secure.getInt(TormeVanApp.getAppContext().getContentResolver(), "navigation_gesture_on", 1);
        TormeVanLog.logVerbose(TAG, "isNavigationBarShow " + mode);
        return mode == 0;
    }

    /**
     * care_mode keys are among the indexable keys, so the index is republished after every change.
     */
    public static void updateCareModeOpen(boolean open) {
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "com_vivo_vociewakeup_care_mode_status", open ? 1 : 0);
        TormeVanLog.logInfo(TAG, "updateCareModeOpen " + open);
        notifyIndexKeyChanges(TormeVanApp.getAppContext());
    }

    /**
     * Deletes only plain files in Training, in Training/aVoiceQ and in its refModel subfolder;
     * subdirectories are kept. refModel is listed on its own because the aVoiceQ loop skips
     * directories.
     */
    private static void clearTrainingDirs() {
        File trainingDir = new File(PathUtils.getStorageRoot() + File.separator + "Training");
        File[] trainingFiles;

        if (trainingDir.exists()) {
            trainingFiles = trainingDir.listFiles();
            if (trainingFiles != null) {
                for (File srcFile : trainingFiles) {
                    if (srcFile.isFile()) {
                        srcFile.delete();
                    }
                }
            }
        }
        File qTraining = new File(PathUtils.getStorageRoot() + File.separator
                + "Training" + File.separator + "aVoiceQ");
        if (qTraining.exists()) {
            trainingFiles = qTraining.listFiles();
            if (trainingFiles != null) {
                for (File srcFile : trainingFiles) {
                    if (srcFile.isFile()) {
                        srcFile.delete();
                    }
                }
            }
        }
        File refModel = new File(PathUtils.getStorageRoot() + File.separator
                + "Training" + File.separator + "aVoiceQ" + File.separator + "refModel");
        if (refModel.exists()) {
            trainingFiles = refModel.listFiles();
            if (trainingFiles != null) {
                for (File srcFile : trainingFiles) {
                    if (srcFile.isFile()) {
                        srcFile.delete();
                    }
                }
            }
        }
    }

    public static boolean isNeedResetChip(Context context) {
        return needResetChip;
    }

    /**
     * Writes only when the value is not already 1, so an unchanged setting is not written again.
     */
    public static void updateCareModeSupport()  {
        final String pkCareModeSupport = "com_vivo_vociewakeup_care_mode_support";
        int careModeSupport = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), pkCareModeSupport, -1);
        if (careModeSupport != 1) {
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), pkCareModeSupport, 1);
            TormeVanLog.logInfo(TAG, "updateCareModeSupport");
        }
    }

    /**
     * Deletes the whole directory that getTrainingDir returns for this type. For every type except
     * 2 that is the log path.
     */
    public static void deleteSuccessAudio(Context context, int wakeupType) {
        File successAudioFiles = new File(getTrainingDir(context, wakeupType));
        if (successAudioFiles.exists()) {
            FileUtil.deleteRecursively(successAudioFiles);
        }
        TormeVanLog.logDebug(TAG, "deleteSuccessAudio!");
    }

    /**
     * Loads the persisted config on first use. Until a load completes without an exception, every
     * call retries it.
     */
    public static boolean isNeedRestart(Context context) {
        if (!WakeupConfigManager.configLoaded) {
            WakeupConfigManager.loadConfig(context);
        }
        TormeVanLog.logDebug(TAG, "isNeedRestart " + needRestart);
        return needRestart;
    }

    /**
     * When care mode is open, it is closed, the word type is reset to 0 and the display word
     * becomes entry 0 of the word array, in that order. Support is then marked 0, but only if it
     * is not already 0.
     */
    public static void disableCareMode() {
        if (isCareModeOpen()) {
            updateCareModeOpen(false);
            setWakeupWordType(0);
            saveDisplayWakeupWord(TormeVanApp.getAppContext(), WakeupConfigManager.getWakeupWordFromArray(TormeVanApp.getAppContext(), 0));
        }

        final String pkCareModeSupport = "com_vivo_vociewakeup_care_mode_support";
        int careModeSupport = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), pkCareModeSupport, -1);
        if (careModeSupport != 0) {
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), pkCareModeSupport, 0);
            TormeVanLog.logInfo(TAG, "updateCareModeUnsupport");
        }
    }

    public static boolean isSoftWakeupEnhanceTest() {
        final String PREF_SOFT_WAKEUP_ENHANCE_TEST_KEY = "soft_wakeup_enhance_test";
        // A missing setting reads as 0, meaning the test mode is off.
        return Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), PREF_SOFT_WAKEUP_ENHANCE_TEST_KEY, 0) == 1;
    }

    public static boolean isSecondTrainEnabled() {
        return secondTrainEnable;
    }

    private static void updateHjVoiceprintTrained(boolean trained) {
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "com_vivo_agent_wakeup_voiceprint_hj_trained", trained ? 1 : 0);
        TormeVanLog.logInfo(TAG, "updateHjVoiceprintIsTrained = " + trained);
    }

    /**
     * A null context does nothing. Otherwise the model file at the type's full path is deleted and
     * its stored file name cleared, which writes only for types 1 and 2. Type 1 also clears the
     * general trained flag and the display word.
     */
    public static void deleteModel(Context context, int wakeupType) {
        if (context != null) {
            File modelFile = new File(PathUtils.getFullPath(wakeupType));
            if (modelFile.exists()) {
                modelFile.delete();
            }

            WakeupConfigManager.saveModelFileName("", wakeupType);

            if (wakeupType == 1) {
                WakeupConfigManager.setVoiceprintTrained(false);
                WakeupConfigManager.saveDisplayWakeupWord(context, "");
            }
        }
    }

    public static boolean isSuperSavePower() {
        final String KEY_SUPER_SAVING_POWER = "sys.super_power_save";
        // Read on every call; only the exact value "on" counts, and an unset property reads as
        // "off".
        String powerSaveFlag = SystemPropertiesUtils.getString(KEY_SUPER_SAVING_POWER, "off");
        boolean isSuperPowerSave = "on".equals(powerSaveFlag);
        TormeVanLog.logDebug(TAG, "isSuperSavePower:" + isSuperPowerSave);
        return isSuperPowerSave;
    }

    public static void updateInstructionDialogStatus(boolean showFlag) {
        int mode = showFlag ? 1 : 0;
        // Writes 1 or 0 under the same misspelled key that isInstructionDialogShown reads.
        Settings.Secure.putInt(TormeVanApp.getAppContext().getContentResolver(), "smart_voice_instraction_dialog_show", mode);
        TormeVanLog.logInfo(TAG, "updateInstructionDialogStatus " + showFlag);
    }

    /**
     * The agent package name is chosen when the stored installed flag is 1 or the package is found
     * now. Otherwise the base package name is returned.
     */
    public static String getAgentPackageName(Context context) {
        int isInstall = Settings.System.getInt(context.getContentResolver(), "vivo_jovi_smart_voice_installed", -1);
        String agentName = "com.vivo.base.agent";
        boolean agentInstall = isPackageInstalled(context, "com.vivo.agent");
        if (isInstall == 1 || agentInstall) {
            agentName = "com.vivo.agent";
        }
        return agentName;
    }

    /**
     * Uses the same state mapping as isAovSupported, but the fallback reads the twsplus system
     * property instead of asking a device.
     */
    public static boolean isSupportAov() {
        boolean isSupportAov = false;
        int isSupport = getAovSupportState();
        if (isSupport == 2) {
            isSupportAov = isSupportTwsWakeupDevice();
        } else if (isSupport == 1) {
            isSupportAov = false;
        } else {
            boolean isTwsplus = SystemProperties.getBoolean("persist.vendor.btstack.enable.twsplus", false);
            if (isTwsplus) {
                isSupportAov = true;
            } else {
                isSupportAov = false;
            }
        }
        TormeVanLog.logDebug(TAG, "isSupportAov flag " + isSupportAov);
        return isSupportAov;
    }

    public static void refreshAovEnabled() {
        aovEnabled = isAovEnabled();
    }

    /**
     * The cached value is the default, so with the setting absent the cache, initially 0, is
     * returned unchanged.
     */
    public static int getAovConfig() {
        aovConfig = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(),
                "tormevan_aov_config", aovConfig);
        TormeVanLog.logDebug(TAG, "getAovConfig " + aovConfig);
        return aovConfig;
    }

    /**
     * A device qualifies when its model string starts with any of the listed prefixes.
     */
    public static boolean isSupportCareModeProject() {
        boolean isSupported = false;
        final String project = DeviceInfo.getDeviceModel();
        TormeVanLog.logDebug(TAG, "isSupportCareModeProject? " + project);
        if (project.startsWith("PD2170")
                || project.startsWith("PD2190")
                || project.startsWith("PD2136")
                || project.startsWith("PD2229")
                || project.startsWith("PD2202")
                || project.startsWith("PD2220")
                || project.startsWith("PD2197")
                || project.startsWith("PD2166")
                || project.startsWith("PD2219")
                || project.startsWith("PD2178")
                || project.startsWith("PD2183")
                || project.startsWith("PD2186")
                || project.startsWith("PD2185")
                || project.startsWith("PD2217")
                || project.startsWith("PD2203")
                || project.startsWith("PD2188")) {
            isSupported = true;
        }
        return isSupported;
    }

    /**
     * Writes the voice-command settings for the current word type, with one set of values for
     * status 2 and another for every other status. Both paths store the word type as the last and
     * active command id, toggle the update flag and finish with the status key.
     */
    public static void updateMtkCommandStatus(int status) {
        TormeVanLog.logInfo(TAG, "updateMtkCommandStatus " + status);
        if (status == 2) {
            int lastSwitch = getWakeupWordType();
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "VOICE_LAST_SELECTED_SWITCH_COMMAND_ID", lastSwitch);
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "voice_wakeup_active_command_id", lastSwitch);
            String uiAction;
            String switchResult;
            if (lastSwitch == 0) {
                // The per-type trained flag picks between two fixed strings. Example: word type 0
                // with the hj voiceprint trained writes "2,1" as the status and "2,0," as the UI
                // action.
                switchResult = isHjVoiceprintTrained() ? "2,1" : "2,0";
                uiAction = "2,0,";
            } else {
                switchResult = isXvxvVoiceprintTrained() ? "1,2" : "0,2";
                uiAction = "0,2,";
            }
            Settings.System.putString(TormeVanApp.getAppContext().getContentResolver(), "voice_wakeup_command_ui_action_1enk", uiAction);
            Settings.System.putString(TormeVanApp.getAppContext().getContentResolver(), "VOICE_WAKEUP_COMMAND_STATUS_1ENK", switchResult);
            String mode = "1";
            Settings.System.putString(TormeVanApp.getAppContext().getContentResolver(), "MtkSettingsExt.System.VOICE_WAKEUP_USER_SWITCHED_MODE", mode);

            // toggled so that observers see a change
            int updateStatus = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "voice_wakeup_command_status_update", 1);
            // Any value other than 1 becomes 1. A missing setting reads as 1, so the first toggle
            // writes 0.
            int result = (updateStatus == 1) ? 0 : 1;
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "voice_wakeup_command_status_update", result);
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), " MtkSettingsExt.System.VOICE_WAKEUP_COMMAND_STATUS;", 2);
        } else {
            int lastSwitch = getWakeupWordType();
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "VOICE_LAST_SELECTED_SWITCH_COMMAND_ID", lastSwitch);
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "voice_wakeup_active_command_id", lastSwitch);
            String switchResult;
            if (lastSwitch == 0) {
                // Example: word type 1 with the xvxv voiceprint untrained gives "0,1,"; the check
                // below then replaces either value with "0,0," when no voiceprint is trained at
                // all.
                switchResult = isHjVoiceprintTrained() ? "1,1,"  : "1,0,";
            } else {
                switchResult = isXvxvVoiceprintTrained() ? "1,1,"  : "0,1,";
            }
            if (!hasVoiceprint()) {
                switchResult = "0,0,";
            }
            Settings.System.putString(TormeVanApp.getAppContext().getContentResolver(), "voice_wakeup_command_ui_action_1enk", "0,0,");
            Settings.System.putString(TormeVanApp.getAppContext().getContentResolver(), "VOICE_WAKEUP_COMMAND_STATUS_1ENK", switchResult);


            String mode = "0";
            Settings.System.putString(TormeVanApp.getAppContext().getContentResolver(), "MtkSettingsExt.System.VOICE_WAKEUP_USER_SWITCHED_MODE", mode);
            int updateStatus = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "voice_wakeup_command_status_update", 1);
            int result = (updateStatus == 1) ? 0 : 1;
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "voice_wakeup_command_status_update", result);
            Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), " MtkSettingsExt.System.VOICE_WAKEUP_COMMAND_STATUS;", 1);
        }
    }

    public static int getBgTrainFailNotifyCount() {
        // A missing preference reads as 0; setBgTrainFailNotifyCount stores the count.
        int notifyCount = (Integer) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), "TormeVan_bgtrain_fail_notify_count", 0);
        TormeVanLog.logInfo(TAG, "getBgTrainFailNotifyCount: " + notifyCount);
        return notifyCount;
    }

    /**
     * Requires the adapter on and the headset profile connected. A connected bonded device matches
     * when the reflective getParameters("isEarphone") answers "true" and its name equals one of
     * two fixed names, ignoring case. A reflection failure only disqualifies that device, and the
     * loop goes on to the next one.
     */
    public static boolean isSupportTwsWakeupDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean existAdapter = (adapter != null && adapter.isEnabled());
        if (existAdapter) {
            int state = adapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.HEADSET);
            if (state == android.bluetooth.BluetoothProfile.STATE_CONNECTED) {
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                for (BluetoothDevice device : devices) {
                    if (device.isConnected()) {
                        boolean isEarphone = false;
                        try {
                            Class deviceCls = Class.forName("android.bluetooth.BluetoothDevice");
                            Method method = deviceCls.getDeclaredMethod("getParameters",  new Class[]{String.class});
                            isEarphone = "true".equals(method.invoke(device,"isEarphone"));
                            TormeVanLog.logDebug(TAG, "isSupportTWSWakeupDevice isEarphone:" + isEarphone);
                        } catch (Exception e) {
                            TormeVanLog.logErrorWithThrowable(TAG, "isEarphoneDevice exception: ", e);
                        }
                        String name = device.getName();
                        TormeVanLog.logDebug(TAG, "isSupportTWSWakeupDevice name:" + name + ", alias:" + device.getAlias());
                        if (isEarphone && !TextUtils.isEmpty(name) &&
                            (name.equalsIgnoreCase("vivo TWS 3 Pro") ||
                                    name.equalsIgnoreCase("vivo TWS 1")))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the value it was given, whether or not the write succeeded; a failed write is only
     * logged.
     */
    public static int saveNeedUserRetraining(Context context, int needUserRetraining) {
        try {
            Settings.System.putInt(context.getContentResolver(), "vivo_jovi_smart_voice_need_user_retraining", needUserRetraining);
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "", e);
        }
        TormeVanLog.logDebug(TAG, "needUserRetraining status is " + needUserRetraining);
        return needUserRetraining;
    }

    public static boolean isBrightenWakeupDialogShown() {
        // Only 1 counts as shown; setBrightenWakeupDialog writes 1 or 0.
        int flag =  Settings.Secure.getInt(TormeVanApp.getAppContext().getContentResolver(), "brighten_wakeup_dialog_show", 0);
        TormeVanLog.logVerbose(TAG, "the brightenWakeupFlag flag is " + flag);
        return flag == 1;
    }

    /**
     * Same prefix matching as isSupportCareModeProject, with a separate model list.
     */
    public static boolean isSupportWakeupEnhanceProject() {
        boolean isSupported = false;
        final String project = DeviceInfo.getDeviceModel();
        TormeVanLog.logDebug(TAG, "isSupportWakeupEnhanceProject? " + project);
        if (project.startsWith("PD2046")
                || project.startsWith("PD2047")
                || project.startsWith("PD1938")
                || project.startsWith("PD2072")
                || project.startsWith("PD2085")
                || project.startsWith("PD2121")
                || project.startsWith("PD2133")
                || project.startsWith("PD2135")
                || project.startsWith("PD2162")
                || project.startsWith("PD2163")) {
            isSupported = true;
        }
        return isSupported;
    }

    @TargetApi(26)
    public static void updateNotificationState(boolean enhance, boolean stopNoQuiet) {
        TormeVanLog.logDebug(TAG, "updateNotification notify : " + enhance);
        // isSuperSavePower re-reads the system property here instead of using the cached field.
        // Any case other than enhancement on without super saving cancels the notification.
        if (enhance && !WakeupConfigManager.isSuperSavePower()) {
            WakeupConfigManager.updateNotification(stopNoQuiet);
        } else {
            WakeupConfigManager.cancelWakeupNotification();
        }
    }

    public static boolean isDriveModeEnabled() {
        // Only 1 counts as enabled; a missing setting reads as 0.
        return Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "drive_mode_enabled", 0) == 1;
    }

    public static boolean isUninstallableInLauncher() {
        final String UNINSTALLABLE_IN_LAUNCHER_PROP = "ro.vivo.uninstallable.in.launcher.support";
        // A missing property reads as false.
        boolean isSupported = SystemProperties.getBoolean(UNINSTALLABLE_IN_LAUNCHER_PROP, false);
        TormeVanLog.logDebug(TAG, "isSupportedUninstallProject result: " + isSupported);
        return isSupported;
    }

    public static void refreshSwitchStatus() {
        updateSwitchStatus(TormeVanApp.getAppContext());
    }

    /**
     * The same bounds-checked lookup as getWakeupWordFromArray, on the default command name array.
     */
    public static String getDefaultCommandName(Context context, int id) {
        if (context == null) {
            return "";
        }
        String commandName = "";
        String[] commandNameArray = context.getResources().getStringArray(R.array.DefaultCommandNameArray);
        if (commandNameArray != null && id >= 0 && id < commandNameArray.length) {
            commandName = commandNameArray[id];
        }
        return commandName;
    }

    /**
     * Unlike the headset-profile checks, this looks at every connected bonded device. A match
     * needs isVivoTwsDevice, which combines the UUID check with AOV support.
     */
    public static boolean isTwsConnected() {
        boolean isTwsConnect = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean existAdapter = (adapter != null && adapter.isEnabled());
        if (existAdapter) {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            for (BluetoothDevice device : devices) {
                if (device.isConnected() && WakeupConfigManager.isVivoTwsDevice(device)) {
                    isTwsConnect = true;
                    break;
                }
            }
        }
        TormeVanLog.logDebug(TAG, "isTwsConnect " + isTwsConnect);
        return isTwsConnect;
    }

    /**
     * Maps the stored value to the cached switchOpen: 1 is on, 0 or any other explicit value is
     * off. Example: an explicit 0 stays off even when a voiceprint is trained.
     */
    public static void updateSwitchStatus(Context context) {
        int isOn = Settings.System.getInt(context.getContentResolver(), "tormevan_switch", -1);
        final int SWITCH_ON = 1;
        boolean isSwitchOpen = (isOn == SWITCH_ON);
        // never set yet: follow whether a voiceprint has been trained
        if (isOn == -1 && isVoiceprintTrained(context))
            isSwitchOpen = true;
        TormeVanLog.logDebug(TAG, "updateSwitchStatus isOpen " + isSwitchOpen + ", status " + isOn);
        switchOpen = isSwitchOpen;
    }

    /**
     * Which key is read depends on TwsStatusManager.isOptimizationSupported(). getInt without a
     * default throws when the key is unset; mode then stays 0 and EarStatusConverter is skipped.
     */
    public static int getEarStatus() {
        int mode = 0;
        try {
            if (TwsStatusManager.isOptimizationSupported()) {
                mode = Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "key_earbud_status_origin");
            } else {
                mode = Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "vivo_earbud_status");
            }
            mode = EarStatusConverter.convert(mode);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        TormeVanLog.logDebug(TAG, "get earstatus mode " + mode + ", withWear true");
        return mode;
    }

    public static boolean isTwsPlus() {
        // The system property is checked first; the package lookup runs only when the property is
        // false or unset.
        boolean isTwsPlus = SystemProperties.getBoolean("persist.vendor.btstack.enable.twsplus", false);
        if (!isTwsPlus)
            isTwsPlus = WakeupConfigManager.isPackageInstalledForAgent("com.android.vivo.tws.vivotws");
        TormeVanLog.logDebug(TAG, "isTwsPlus result: " + isTwsPlus);
        return isTwsPlus;
    }

    /**
     * Writes only the general flag; setVoiceprintTrainedByType also updates the per-type flags.
     */
    public static void setVoiceprintTrained(boolean trained) {
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "com_vivo_agent_wakeup_voiceprint_trained", trained ? 1 : 0);
    }

    public static String getDisplayWakeupWord(Context context) {
        String wakeupWord = "";
        if (context != null) {
            wakeupWord = Settings.System.getString(context.getContentResolver(), "display_wakeup_word");
        }
        return wakeupWord;
    }

    /**
     * Calls isTwsPlusDevice through reflection, with setAccessible so the call works when the
     * method is not public. A null device makes invoke throw, and that is caught, giving false.
     */
    public static boolean isTwsPlusDevice(BluetoothDevice device) {
        boolean support = false;
        try {
            Method method = BluetoothDevice.class.getDeclaredMethod("isTwsPlusDevice", null);
            method.setAccessible(true);
            support = (boolean) method.invoke(device, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TormeVanLog.logDebug(TAG, "isTwsPlusDevice: " + support);
        return support;
    }

    /**
     * The general flag is always written. kwid 0 also updates the xvxv flag, kwid 1 the hj flag,
     * and any other kwid only the general flag.
     */
    public static void setVoiceprintTrainedByType(boolean trained,int kwid) {
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "com_vivo_agent_wakeup_voiceprint_trained", trained ? 1 : 0);
        if (kwid == 0) {
            updateXvxvVoiceprintTrained(trained);
        } else if (kwid == 1) {
            updateHjVoiceprintTrained(trained);
        }
    }

    /**
     * The stored value lists flattened component names separated by colons. Entries that
     * unflattenFromString cannot parse are dropped, and a null or unreadable setting gives the
     * immutable empty set.
     */
    public static Set<ComponentName> getEnabledAccessibilityServices(Context context, int userId) {
        String enabledServicesString = null;
        try {
            enabledServicesString = Settings.Secure.getStringForUser(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, userId);
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "getEnabledServicesFromSettings exception", e);
        }
        if (enabledServicesString == null) {
            return Collections.emptySet();
        }
        Set<ComponentName> enabledServices = new HashSet<>();
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesString);
        while (colonSplitter.hasNext()) {
            final String componentNameString = colonSplitter.next();
            final ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            if (enabledService != null) {
                enabledServices.add(enabledService);
            }
        }
        return enabledServices;
    }

    public static boolean isUpdateFailNotify() {
        // Returns the cached value that loadConfig or the parser last set.
        TormeVanLog.logDebug(TAG, "updateFailNotify " + updateFailNotify);
        return updateFailNotify;
    }

    public static void setWakeupWordType(int wakeupType) {
        TormeVanLog.logInfo(TAG, "updateWakeupWordType " + wakeupType);
        // Used by getDefaultWakeupWord and updateMtkCommandStatus through getWakeupWordType.
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_word_type", wakeupType);
    }

    public static boolean isEnhanceManual() {
        // Only 1 counts as manual; setEnhanceManual writes 1 or 0.
        int enhanceManu = Settings.Secure.getInt(TormeVanApp.getAppContext().getContentResolver(), "wakeup_enhance_open_manu", 0);
        TormeVanLog.logInfo(TAG, "getEnhanceManu " + enhanceManu);
        return enhanceManu == 1;
    }

    /**
     * A null device gives false. Otherwise both the UUID match and AOV support must hold.
     */
    public static boolean isVivoTwsDevice(BluetoothDevice device)  {
        if (device == null) {
            return false;
        }
        return isVivoDevice(device) && isAovSupported(device);
    }

    private static void updateXvxvVoiceprintTrained(boolean trained) {
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "com_vivo_agent_wakeup_voiceprint_xvxv_trained", trained ? 1 : 0);
        TormeVanLog.logInfo(TAG, "updateXvxvVoiceprintIsTrained = " + trained);
    }

    public static int getJoviBaseFunctionMode() {
        // -1 is returned when the setting is absent.
        int joviBaseMode = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "jovi_base_function_mode", -1);
        TormeVanLog.logDebug(TAG, "getJoviBaseFunctionMode:" + joviBaseMode);
        return joviBaseMode;
    }

    /**
     * Unlike updateSwitchStatus, an unset value counts as off here and switchOpen is left as it
     * is.
     */
    public static boolean isTormeVanSwitchOpen() {
        final String TORMEVAN_SWITCH_KEY = "tormevan_switch";
        int isOn = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), TORMEVAN_SWITCH_KEY, -1);
        boolean isOpen = (isOn == 1);
        TormeVanLog.logDebug(TAG, "isTormeVanSwitchOpen " + isOpen);
        return isOpen;
    }

    public static void updateAgentFullScreenShowing(Context context) {
        String AGENT_FULL_SCREEN_ISSHOWING_SETTINGS = "com_vivo_agent_fullscreen_isshowing";
        // Only 1 counts as showing; the field is then the value that isAgentFullScreenShowing
        // returns.
        final boolean isAgentFullScreenShow = (1 == Settings.System.getInt(context.getContentResolver(), AGENT_FULL_SCREEN_ISSHOWING_SETTINGS, 0));
        agentFullScreenShowing = isAgentFullScreenShow;
        TormeVanLog.logDebug(TAG, "updateagentFullScreenActivityIsShow=" + agentFullScreenShowing);
    }

    /**
     * Kept in memory only, so a process restart brings it back to false.
     */
    private static boolean wakeupPaused = false;

    public static boolean isScreenOn() {
        android.os.PowerManager powerManager = (android.os.PowerManager) TormeVanApp.getAppContext().getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as screen off.
        return powerManager != null && powerManager.isInteractive();
    }

    public static void setInterruptState(int state) {
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "tormevan_interrupt_state", state);
    }

    /**
     * Stops a running wakeup while a screen records or previews; only a wakeup that was available
     * is marked paused, so resumeWakeup restarts nothing else.
     */
    public static void pauseWakeup() {
        if (isWakeupAvailable()) {
            wakeupPaused = true;
            stopWakeupService();
        }
    }

    public static boolean isWakeupPaused() {
        return wakeupPaused;
    }

    public static void resumeWakeup() {
        wakeupPaused = false;
        // The paused flag is cleared whether or not a pause happened. startWakeupService still
        // does nothing while training is active.
        if (isWakeupAvailable()) {
            startWakeupService();
        }
    }

    /**
     * Shows the chosen word and restarts a running wakeup so that it listens for that word.
     */
    public static void applyWakeupWord(Context context, String word) {
        saveDisplayWakeupWord(context, word);
        // No restart happens while paused, so changing the word does not undo a pause. Stopping
        // first makes the start command begin from a stopped service.
        if (isWakeupAvailable() && !wakeupPaused) {
            stopWakeupService();
            startWakeupService();
        }
    }

    /**
     * Clears the recognition log files before the debug files are gathered again, so the copy
     * holds only the logs written after a log-config change.
     */
    public static void resetRecLog() {
        // getTrainingDir returns this same log path for every type except 2, so this also removes
        // training audio stored there. A missing directory gives a null listing, and nothing is
        // deleted.
        File[] logFiles = new File(PathUtils.getLogPath()).listFiles();
        if (logFiles != null) {
            for (File logFile : logFiles) {
                FileUtil.deleteRecursively(logFile);
            }
        }
        TormeVanLog.logDebug(TAG, "resetRecLog");
    }

    /**
     * Kept in memory only; it goes back to true whenever the process restarts.
     */
    private static boolean secondCheckEnabled = true;

    /**
     * 2 wakes through the low-power chip; a device without one wakes in software: 6 or 9 with the
     * Solnetor engine, 7 with KeyWordSpot (Settings.Global "tormevan_wakeup_type", default 6).
     */
    public static int getWakeupType() {
        if (TormeVanApp.isLowPowerWakeupSupported()) {
            return 2;
        }
        // The Settings value is returned as stored, without checking it against the listed types.
        return Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "tormevan_wakeup_type", 6);
    }

    public static boolean isSecondCheckEnabled() {
        return secondCheckEnabled;
    }

    public static void setSecondCheckEnabled(boolean enabled) {
        secondCheckEnabled = enabled;
    }

    /** Whether wake-up may use the local (on-device) scene recognition. */
    public static boolean isLocalSceneEnabled() {
        // A missing setting reads as 0, so local scene use is off until something writes 1.
        return Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "tormevan_local_scene", 0) == 1;
    }

    /** Whether wake-up may use the cloud scene recognition. */
    public static boolean isCloudSceneEnabled() {
        // A missing setting reads as 0, so cloud scene use is off until something writes 1.
        return Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), "tormevan_cloud_scene", 0) == 1;
    }
}
