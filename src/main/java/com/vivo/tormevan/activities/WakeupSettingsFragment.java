/*
 * Runs the voice-wakeup settings screen. It inflates a preference layout, prunes entries by what
 * the device supports, and keeps each checkbox, summary and enabled state in step with values read
 * from WakeupConfigManager. Clicks and toggles go through onPreferenceClick and
 * onPreferenceChange. These either write settings directly or launch training, word-selection or
 * agent-dialog activities, whose outcomes return through onActivityResult. Content observers
 * registered in onCreatePreferences and removed in onDetach repost setting changes to a
 * main-looper handler. Recording changes, focus and resume schedule a debounced status check that
 * adds or removes the tip entries.
 */
package com.vivo.tormevan.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.recyclerview.VRecyclerView;
import com.vivo.tormevan.R;
import com.vivo.tormevan.activities.custom.preference.DisableStatuesPreference;
import com.vivo.tormevan.activities.custom.preference.EnableJoviPreference;
import com.vivo.tormevan.app.TormeVanApp;

import app.util.AudioUtils;
import app.util.BuildVersionUtils;
import app.util.HeavyWorkHandler;
import app.util.PermissionUtils;
import app.util.SpecialStateUtil;
import app.util.ToastUtils;
import app.util.ViewSettingsUtils;
import app.util.VivoActivitySplitterUtils;
import app.util.VivoDataReportUtil;
import app.util.TormeVanLog;
import app.util.TormeVanUtils;
import app.wakeup.WakeupConfigManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tormevan.manager.AovManager;

import navigation.PreferenceNavigator;

/**
 * Serves as both click and change listener for the entries wired in initPreference, and the
 * preference key decides which branch handles an event.
 */
public class WakeupSettingsFragment
        extends PreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    private final String TAG = "WakeupSettingsFragment";
    /**
     * Keys of entries in R.xml.preferences_wakeup_layout; initPreference looks each one up by
     * these strings and both listeners switch on them, so they must match the keys in the XML.
     */
    public static final String WAKEUP_WORD = "wakeup_word";
    public static final String VOICE_WAKEUP = "voice_wakeup";
    public static final String KEY_WAKEUP_DIVIDE = "keywakeup_divide";
    public static final String CARMODE_TORMEVAN="carmode_tormevan";
    public static final String CARMODE_TORMEVAN_ENHANCE="carmode_wakeup_enhance";
    public static final String CARMODE_AUTO_OPEN="auto_open";
    public static final String SOFT_WAKEUP_WORD="soft_wakeup_word";
    public static final String CARE_MODE="care_mode";
    public static final String CARE_MODE_WAKEUP_WORD="care_mode_wakeup_word";
    public static final String CARE_MODE_SOFT_WAKEUP_WORD="soft_care_mode_wakeup_word";
    public static final String VOICE_TRAIN_AGAIN = "train_again";
    public static final String VOICE_TRAIN_APPEND = "train_append";
    public static final String KEY_WAKEUP_SETTING = "wakeup_settings";
    /**
     * Keys of the two tip entries that checkWakeupStatus and updateEnableJoviPreference add to and
     * remove from the screen at run time.
     */
    private final String DISABLE_STATUS_TIP = "disable_status_tip";
    private final String ENABLE_JOVI_TIP = "enable_jovi_tip";
    /**
     * Last intent handed to handlerIntentAction; onStart uses it instead of the activity intent
     * once onNewIntent has supplied one, and it is the reference for skipping an intent already
     * handled.
     */
    private Intent actionIntent = null;

    private final String OTHER_DIVIDER = "other_divider";
    private VRecyclerView mListView;
    /**
     * Entry source sent by reportEnterSetting; it is set only when the launching intent carries
     * extras.
     */
    private String mPath;
    private CheckBoxPreference tormeVanPreference, careMode,carmodeEnhancePref;
    private PreferenceCategory wakeupSettingPreference ,carmodePref ,keywakeupDivide, otherDivide;
    private PreferenceScreen wakeupWordPreference ,careModeWakeupWordPreference;
    private PreferenceScreen softWakeupWordPreference,careModeSoftWakeupWordPreference;
    private PreferenceScreen voiceTrainAgainPreference, voiceTrainAppendPreference;
    private DisableStatuesPreference disableStatusTip;
    private EnableJoviPreference enableJoviTip;
    private CheckBoxPreference autoOpenPref;

    /**
     * Values of the care_mode_action extra read by handlerIntentAction, where -1 means no action
     * was requested.
     */
    private final int CARE_MODE_ACTION_CLOSE = 0;
    private final int CARE_MODE_ACTION_OPEN = 1;
    private final int CARE_MODE_ACTION_QUERY_STATUS = 2;
    private int careModeAction;
    /**
     * Last configuration seen by onConfigurationChanged; it starts empty, so the first diff is
     * taken against default values.
     */
    private Configuration mCurrentConfig = new Configuration();

    /**
     * Toggle state held back when the agent dialog interrupts onPreferenceChange; mLastMode is the
     * mode that dialog was shown for, and onActivityResult replays mRequestPreference with mIsOpen
     * once the mode reads 0.
     */
    private boolean mIsOpen;
    private int mLastMode;
    private Preference mRequestPreference;

    /**
     * Time of the last accepted word-entry click; starting at -1 makes the first click's interval
     * far above the 500 ms guard.
     */
    private long mLastClickTime = -1;

    public static final int CLICK_TRAIN_AGAIN_INTERVAL_TIME = 500;

    /**
     * Dialog references are kept so each show method can dismiss a still-visible copy before
     * building a new one, and onPause can dismiss them all.
     */
    private Dialog wakeupWordDialog = null;

    private View wakeupWordDialogView;

    private Dialog carmodeDialog = null, careModeCloseDialog = null, brightenWakeupDialog = null;

    /**
     * Created on the main looper in onCreatePreferences; the observers below are built with a null
     * handler, so their onChange runs off the main thread and they post preference updates here.
     */
    private Handler mPreferenceHandler = null;

    /**
     * Request codes that onActivityResult switches on; each launcher passes the code matching the
     * follow-up work it needs.
     */
    private final int REQUEST_CODE_WAKEUP = 1;
    private final int REQUEST_CODE_CARMODE_ENHANCE = 3;
    private final int REQUEST_SOFT_WAKEUP_WORD_CHOOSE = 4;

    private final int REQUEST_CARE_MODE = 5;

    private final int REQUEST_SHOW_AGENT_BASE_DIALOG = 6;

    /**
     * Cached ct_peripheral_microphone secure setting; -1 means not yet read, and after the first
     * read micObserver keeps it current.
     */
    private int microphone = -1;
    /**
     * Set once registerMicObserver runs, so the mic observer is registered at most once and is
     * unregistered only if it was registered.
     */
    private boolean microphoneIsRegisted = false;
    private String KEY_MICROPHONE = "ct_peripheral_microphone";
    private int pullSource = 0;


    /**
     * Observers created lazily by registerSettingsObserver; a non-null field means that observer
     * has been registered.
     */
    private TormeVanBtnSwitchObserver mTormeVanBtnSwitchObserver;
    private TormeVanWordObserver mTormeVanWordObserver;
    private WakeupEnhanceObserver wakeupEnhanceObserver;
    private AutoOpenObserver autoOpenObserver;
    private AovEnabledObserver mAovEnabledObserver;
    private ForceCloseTormeVanObserver forceCloseTormeVanObserver;

    // 用户重新训练
    private NeedUserReTrainObserver needUserReTrainObserver;

    /**
     * Sends one entry event holding the launch path, 1 or 2 for trained or untrained, the stored
     * word type shifted to start at 1, and care mode as 1 or 0; for example word type 0 is
     * reported as 1.
     */
    private void reportEnterSetting() {
        Map<String, String> params = new HashMap<>();
        params.put("trian_source", mPath);
        params.put("is_trained", String.valueOf(WakeupConfigManager.hasVoiceprint()? 1 : 2));
        params.put("train_word", String.valueOf(WakeupConfigManager.getWakeupWordType() + 1));
        params.put("care_mode", String.valueOf(WakeupConfigManager.isCareModeOpen() ? 1 : 0));
        VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.event_enter_setting), params);
    }

    /**
     * Registers one observer per watched setting, each only while its field is null, so repeated
     * calls never register twice; every observer posts its work to mPreferenceHandler, which must
     * already exist.
     */
    private void registerSettingsObserver() {
        if(mTormeVanBtnSwitchObserver == null) {
            mTormeVanBtnSwitchObserver = new TormeVanBtnSwitchObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("tormevan_switch"),
                    true, mTormeVanBtnSwitchObserver);
        }
        if(mTormeVanWordObserver == null) {
            mTormeVanWordObserver = new TormeVanWordObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("display_wakeup_word"),
                    true, mTormeVanWordObserver);
        }
        if (wakeupEnhanceObserver == null) {
            wakeupEnhanceObserver = new WakeupEnhanceObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("wakeup_enhance_enabled"),
                    true, wakeupEnhanceObserver);
        }
        if (autoOpenObserver == null) {
            autoOpenObserver = new AutoOpenObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("wakeup_auto_enabled")
                    , true, autoOpenObserver);
        }
        // This switch lives in Settings.Secure, while the other watched switches are in
        // Settings.System.
        if (mAovEnabledObserver == null) {
            mAovEnabledObserver = new AovEnabledObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor("smart_voice_tws_aov_enabled")
                    , true, mAovEnabledObserver);
        }
        if (needUserReTrainObserver == null) {
            needUserReTrainObserver = new NeedUserReTrainObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("vivo_jovi_smart_voice_need_user_retraining")
                    , true, needUserReTrainObserver);
        }
        if (forceCloseTormeVanObserver == null) {
            forceCloseTormeVanObserver = new ForceCloseTormeVanObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("com_vivo_voicerecognition_force_close_tormevan_switch")
                    , true, forceCloseTormeVanObserver);
        }
    }

    /**
     * Unregisters each observer that registerSettingsObserver created, and the mic observer only
     * when registerMicObserver ran.
     */
    private void unregisterSettingsObserver() {
        if(mTormeVanBtnSwitchObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(mTormeVanBtnSwitchObserver);
        }
        if(mTormeVanWordObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(mTormeVanWordObserver);
        }
        if (wakeupEnhanceObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(wakeupEnhanceObserver);
        }
        if (autoOpenObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(autoOpenObserver);
        }
        if (mAovEnabledObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(mAovEnabledObserver);
        }
        if(microphoneIsRegisted){
            getApplicationContext().getContentResolver().unregisterContentObserver(micObserver);
        }
        if (needUserReTrainObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(needUserReTrainObserver);
        }
        if (forceCloseTormeVanObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(forceCloseTormeVanObserver);
        }
    }

    /**
     * Invokes a getRestrictionPolicy method looked up on DevicePolicyManager and returns its int
     * result; any failure, such as the method being absent on the device, is logged and yields 0.
     */
    private int getRestrictionPolicy(ComponentName admin, int which) {
        int ret = 0;
        try {
            final DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getApplicationContext()
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Vendor API that is not part of the public SDK, so it is looked up by reflection
            Method method = DevicePolicyManager.class.getMethod("getRestrictionPolicy",
                    new Class[]{ComponentName.class, int.class});
            ret = (int)method.invoke(mDevicePolicyManager, new Object[]{admin, which});
            TormeVanLog.logDebug(TAG, "getRestrictionPolicy = " + ret);
        } catch (Exception e) {
            TormeVanLog.logWarn(TAG, "excption " + e);
        }
        return ret;
    }

    /**
     * Returns true only when all three checks pass: the cached mic setting equals 1, the user has
     * no DISALLOW_UNMUTE_MICROPHONE restriction, and the restriction policy for 15 is not 1. For
     * example, setting 1, no restriction and policy 0 give true, while policy 1 alone makes it
     * false.
     */
    private boolean microphoneIsEnabled() {
        // The first call reads the setting with default 1 and starts observing it; later calls
        // rely on micObserver for the current value.
        if(microphone == -1){
            microphone = Settings.Secure.getInt(getApplicationContext().getContentResolver(), KEY_MICROPHONE, 1);
            if(!microphoneIsRegisted) {
                registerMicObserver();
            }
        }
        UserManager um = (UserManager) getApplicationContext().getSystemService(Context.USER_SERVICE);
		boolean microphoneUnMuteEnabled = true;
        Bundle bundle = um.getUserRestrictions();
        if (bundle != null) {
            microphoneUnMuteEnabled = !bundle.getBoolean(UserManager.DISALLOW_UNMUTE_MICROPHONE, false);
        }

        // getRestrictionPolicy returns 0 on failure, so a missing policy API leaves the microphone
        // counted as permitted.
        final int policy = getRestrictionPolicy(null, 15);

        boolean permitted = policy != 1;
        TormeVanLog.logDebug(TAG, "microphone " + microphone + ", " + microphoneUnMuteEnabled
                + ", policy " + policy);
        return microphone == 1 && microphoneUnMuteEnabled && permitted;
    }

    /**
     * The flag is set before registering, so microphoneIsEnabled never registers a second
     * observer.
     */
    private void registerMicObserver(){
        microphoneIsRegisted = true;
        getApplicationContext().getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(KEY_MICROPHONE),
                true, micObserver);
    }

    /**
     * Runs on the HeavyWorkHandler thread and only refreshes the cached value, using the same
     * default of 1 as the first read.
     */
    ContentObserver micObserver = new ContentObserver(HeavyWorkHandler.getHandler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            microphone = Settings.Secure.getInt(getApplicationContext().getContentResolver(), KEY_MICROPHONE, 1);
        }
    };

    /**
     * Sets mPath from the path extra and falls back to 01 when that extra is absent or reading it
     * throws; with no extras at all, mPath keeps whatever value it had.
     */
    private void initIntentParam() {
        if (getIntent().getExtras() != null) {
            try {
                Object obj = getIntent().getExtras().get("path");
                if (obj != null) {
                    mPath = obj.toString();
                } else {
                    mPath = "01";
                }
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable(TAG, "mPath exception", e);
                mPath = "01";
            }
        }
    }

    /**
     * Finds every entry by key and attaches the listeners; it needs setPreferencesFromResource to
     * have run, and most lookups are used without a null check, so those keys must exist in the
     * layout. It also picks the titles and summaries of the car entries by whether the soft
     * enhance switch is on.
     */
    @SuppressLint("StringFormatInvalid")
    private void initPreference() {

        wakeupSettingPreference = findPreference(KEY_WAKEUP_SETTING);

        tormeVanPreference = findPreference(VOICE_WAKEUP);
        tormeVanPreference.setOnPreferenceChangeListener(this);
        wakeupWordPreference = findPreference(WAKEUP_WORD);
        wakeupWordPreference.setOnPreferenceClickListener(this);
        voiceTrainAgainPreference = findPreference(VOICE_TRAIN_AGAIN);//语音复训
        voiceTrainAppendPreference = findPreference(VOICE_TRAIN_APPEND);//补录
        voiceTrainAppendPreference.setOnPreferenceClickListener(this);
        disableStatusTip = findPreference(DISABLE_STATUS_TIP);
        enableJoviTip = findPreference(ENABLE_JOVI_TIP);

        keywakeupDivide = findPreference(KEY_WAKEUP_DIVIDE);
        otherDivide = findPreference(OTHER_DIVIDER);

        carmodePref = findPreference(CARMODE_TORMEVAN);
        carmodeEnhancePref = findPreference(CARMODE_TORMEVAN_ENHANCE);
        softWakeupWordPreference = findPreference(SOFT_WAKEUP_WORD);
        softWakeupWordPreference.setOnPreferenceClickListener(this);
        carmodeEnhancePref.setOnPreferenceChangeListener(this);
        autoOpenPref = findPreference(CARMODE_AUTO_OPEN);
        autoOpenPref.setTitle(getString(R.string.mic_permission_inter_title));
        autoOpenPref.setOnPreferenceChangeListener(this);

        careModeSoftWakeupWordPreference = findPreference(CARE_MODE_SOFT_WAKEUP_WORD);
        careModeWakeupWordPreference = findPreference(CARE_MODE_WAKEUP_WORD);
        careModeWakeupWordPreference.setOnPreferenceClickListener(this);
        careMode = findPreference(CARE_MODE);
        careMode.setOnPreferenceChangeListener(this);
        careMode.setSummary(getString(R.string.care_mode_summary));

        // With the soft enhance switch on, the enhance summary embeds either the care-mode word
        // resource or the stored word for the current type.
        if(WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()){
            carmodeEnhancePref.setTitle(getString(R.string.car_auto_wakeup));
            carmodeEnhancePref.setSummary(getString(R.string.car_auto_wakeup_summary,
                    WakeupConfigManager.isCareModeOpen() ?
                            getString(R.string.wake_word_cn) : WakeupConfigManager
                            .getWakeupWordForType(getApplicationContext()
                                    , WakeupConfigManager.getWakeupWordType())));
            autoOpenPref.setSummary(getString(R.string.car_auto_wakeup_summary_v2));
        }else{
            voiceTrainAppendPreference.setSummary(getString(R.string.voice_train_append_summary));
            carmodeEnhancePref.setTitle(getString(R.string.cycle_carmode_tormevan_enhance));
            carmodeEnhancePref.setSummary(getString(R.string.carmode_wakeup_enhance_summary));
            autoOpenPref.setSummary(getString(R.string.car_auto_open_summary));
        }

        carmodePref.setTitle(getString(R.string.cycle_carmode_tormevan));
    }

    /**
     * Prunes the screen once after creation by device support; later code adds entries back with
     * addPreference as state changes. Removing an entry that is already gone just returns false,
     * so the overlapping removals here are harmless.
     */
    private void initTormeVanPref() {
        if(TormeVanApp.isLowPowerWakeupSupported()) {
            updateWakeupSettings(WakeupConfigManager.isTormeVanOn());
            // Low-power devices show the ordinary word entry, not the soft one, and hide even that
            // while the wakeup switch is off.
            getPreferenceScreen().removePreference(softWakeupWordPreference);
            if(!WakeupConfigManager.isTormeVanOn()) {
                getPreferenceScreen().removePreference(wakeupWordPreference);
            }
        } else {
            getPreferenceScreen().removePreference(tormeVanPreference);
            getPreferenceScreen().removePreference(wakeupWordPreference);
            getPreferenceScreen().removePreference(voiceTrainAppendPreference);
        }
        // The retrain entry and the wakeup_settings category are removed on every device.
        getPreferenceScreen().removePreference(voiceTrainAgainPreference);
        getPreferenceScreen().removePreference(wakeupSettingPreference);

        // Car entries stay only when the project supports wakeup enhance or the soft enhance
        // switch is on; with the switch on, the carmode category itself is still removed just
        // below.
        if(!(WakeupConfigManager.isSupportWakeupEnhanceProject() || WakeupConfigManager.isSoftWakeupEnhanceSwitchOn())){
            getPreferenceScreen().removePreference(carmodePref);
            getPreferenceScreen().removePreference(carmodeEnhancePref);
            getPreferenceScreen().removePreference(autoOpenPref);
            getPreferenceScreen().removePreference(softWakeupWordPreference);
        }
        if(WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()){
            getPreferenceScreen().removePreference(carmodePref);
        }
        // With care mode open, the ordinary word entry gives way to the care-mode word entry of
        // the matching kind; with it closed, both care-mode word entries go; without support, the
        // care-mode toggle and both dividers go too.
        if(WakeupConfigManager.isCareModeSupported()){
            if(WakeupConfigManager.isCareModeOpen()){
                if (TormeVanApp.isLowPowerWakeupSupported()) {
                    getPreferenceScreen().removePreference(wakeupWordPreference);
                    getPreferenceScreen()
                            .removePreference(careModeSoftWakeupWordPreference);
                }else{
                    getPreferenceScreen().removePreference(softWakeupWordPreference);
                    getPreferenceScreen().removePreference(careModeWakeupWordPreference);
                }
            }else{
                getPreferenceScreen().removePreference(careModeWakeupWordPreference);
                getPreferenceScreen().removePreference(careModeSoftWakeupWordPreference);
            }
        } else{
            getPreferenceScreen().removePreference(careMode);
            getPreferenceScreen().removePreference(careModeWakeupWordPreference);
            getPreferenceScreen().removePreference(careModeSoftWakeupWordPreference);
            getPreferenceScreen().removePreference(keywakeupDivide);
            getPreferenceScreen().removePreference(otherDivide);
        }
    }

    /**
     * Re-reads stored wakeup state into the toggle, its summary, the dependent entries and the
     * care-mode checkbox, then refreshes the tips; onResume and cancelled results call it to
     * resync the screen.
     */
    private void initWakeupPreferencce() {
        boolean wakeup = WakeupConfigManager.isTormeVanOn();
        TormeVanLog.logDebug(TAG, "wakeup status is " + wakeup);
        tormeVanPreference.setEnabled(true);
        tormeVanPreference.setChecked(wakeup);
        // The retraining summary takes priority over the forced-close summary; when neither
        // applies, the current summary is left as it is.
        if (WakeupConfigManager.hasVoiceprint() && WakeupConfigManager.getNeedUserRetraining(TormeVanApp.getAppContext()) > 0) {
            tormeVanPreference.setSummary(getString(R.string.list_need_jovi_reword_summary));
        } else if (SpecialStateUtil.isForceCloseTormeVan()) {
            tormeVanPreference.setSummary(getString(R.string.tormevan_special_state_summary));
        }

        wakeupWordPreference.setEnabled(wakeup);
        voiceTrainAgainPreference.setEnabled(wakeup);
        voiceTrainAppendPreference.setEnabled(wakeup);
        String word = WakeupConfigManager.getDisplayWakeupWord(getApplicationContext());
        updateWakeupWord(word);
        // Care mode follows the enhance setting on soft enhance devices and the wakeup switch on
        // low-power devices; on other devices its enabled state is not changed here.
        if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()) {
            careMode.setEnabled(WakeupConfigManager.isWakeupEnhanceEnabled());
        } else if (TormeVanApp.isLowPowerWakeupSupported()){
            careMode.setEnabled(wakeup);
        }
        careMode.setChecked(WakeupConfigManager.isCareModeOpen());

        // Runs last, so updateEnableJoviPreference can override the enabled states set above.
        checkWakeupStatus();
    }

    /**
     * Enables the wakeup entries only when AOV is off, the wakeup switch is on and
     * isJoviUninstallEnabled is true; for example, AOV on disables them all even with wakeup on.
     * Nothing changes on devices without low-power wakeup.
     */
    private void enableChipWakeup() {
        boolean enable = false;
        if (!WakeupConfigManager.isAovEnabled() && WakeupConfigManager.isTormeVanOn() && WakeupConfigManager.isJoviUninstallEnabled()) {
            enable = true;
        }
        TormeVanLog.logDebug(TAG, "enableChipWakeup:" + enable);
        if (TormeVanApp.isLowPowerWakeupSupported()) {
            tormeVanPreference.setEnabled(enable);
            voiceTrainAgainPreference.setEnabled(enable);
            voiceTrainAppendPreference.setEnabled(enable);
            wakeupWordPreference.setEnabled(enable);
            if (WakeupConfigManager.isCareModeSupported()) {
                careMode.setEnabled(enable);
                careModeWakeupWordPreference.setEnabled(enable);
            }
        }
    }

    /**
     * Mirrors the wakeup switch into the checkbox and the enabled state of its dependents.
     */
    private void updateWakeupSettings(boolean isOpen) {
        tormeVanPreference.setChecked(isOpen);
        wakeupWordPreference.setEnabled(isOpen);
        carmodeEnhancePref.setEnabled(isOpen);
        autoOpenPref.setEnabled(isOpen);
        careMode.setEnabled(isOpen);
        careModeWakeupWordPreference.setEnabled(isOpen);
        // The append entry is shown only when wakeup is on, the device has low-power wakeup, and
        // both isQcomSolution and isAppendSupported hold; in every other case it is removed.
        if (isOpen && TormeVanApp.isLowPowerWakeupSupported()) {
            if (TormeVanUtils.isQcomSolution() && TormeVanApp.isAppendSupported()) {
                getPreferenceScreen().addPreference(voiceTrainAppendPreference);
                voiceTrainAppendPreference.setEnabled(true);
            } else {
                getPreferenceScreen().removePreference(voiceTrainAppendPreference);
            }
        } else {
            getPreferenceScreen().removePreference(voiceTrainAppendPreference);
        }
    }

    /**
     * Puts the word on the entry that fits the current mode and adds or removes word entries to
     * match. With care mode off, the argument is replaced by the stored word for the current type,
     * and the resolved word is the one saved as the display word at the end.
     */
    @SuppressLint("StringFormatInvalid")
    private void updateWakeupWord(String word) {
        wakeupWordPreference.setSummary(word);
        if (WakeupConfigManager.isCareModeOpen()){
            if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()) {
                careModeSoftWakeupWordPreference.setSummary(word);
                getPreferenceScreen().removePreference(softWakeupWordPreference);
                getPreferenceScreen().addPreference(careModeSoftWakeupWordPreference);
            } else {
                careModeWakeupWordPreference.setSummary(word);
                getPreferenceScreen().removePreference(wakeupWordPreference);
                // In this care-mode branch, the care-mode word entry is shown only while the
                // wakeup switch is on.
                if (!WakeupConfigManager.isTormeVanOn()) {
                    getPreferenceScreen().removePreference(careModeWakeupWordPreference);
                }else{
                    getPreferenceScreen().addPreference(careModeWakeupWordPreference);
                }
            }
        }else{
            word = WakeupConfigManager.getWakeupWordForType(getApplicationContext(),WakeupConfigManager.getWakeupWordType());
            getPreferenceScreen().removePreference(careModeWakeupWordPreference);
            getPreferenceScreen().removePreference(careModeSoftWakeupWordPreference);
            if(WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()){
                softWakeupWordPreference.setSummary(word);
                getPreferenceScreen().addPreference(softWakeupWordPreference);
                // Soft enhance devices also embed the word in the enhance summary.
                carmodeEnhancePref.setSummary(getString(R.string.car_auto_wakeup_summary,word));
            }else{
                if(!WakeupConfigManager.isTormeVanOn()){
                    getPreferenceScreen().removePreference(wakeupWordPreference);
                }else{
                    getPreferenceScreen().addPreference(wakeupWordPreference);
                }
            }
        }

        WakeupConfigManager.saveDisplayWakeupWord(TormeVanApp.getAppContext(),word);
    }

    /**
     * Both word entries share one path: with care mode open it launches care-mode training,
     * otherwise ordinary training for the current type. Returning true marks every click as
     * handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        switch (key) {
            case WAKEUP_WORD:
            case CARE_MODE_WAKEUP_WORD:
                // Drops double taps: a second tap 300 ms after an accepted one is ignored, while
                // one at 600 ms passes. The time is recorded only after a launch attempt, so
                // dropped taps do not extend the window.
                long interval = System.currentTimeMillis() - mLastClickTime;
                if (interval < CLICK_TRAIN_AGAIN_INTERVAL_TIME) {
                    TormeVanLog.logDebug(TAG, "Intercept double click event. mClickIntervalTime: "+ interval);
                    return true;
                }
                if (WakeupConfigManager.isCareModeOpen()) {
                    startCareMode();
                } else {
                    startWakeupTrain(WakeupConfigManager.getWakeupWordType(), 0, false, false);
                }
                mLastClickTime = System.currentTimeMillis();
                break;
            case VOICE_TRAIN_APPEND:
                // Append recording for the current type; unlike the word entries, it has no
                // double-tap guard.
                startWakeupTrain(WakeupConfigManager.getWakeupWordType(), 0, true, false);
                break;
            case SOFT_WAKEUP_WORD:
                startWordChoose(WakeupConfigManager.getWakeupWordType());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Each entry that registers this listener is a checkbox, so newValue is a Boolean. Returning
     * true lets the checkbox take the new value even when the setting is written later or not at
     * all, which is why cancel paths reset the checkbox themselves.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isOpen = (Boolean) newValue;
        int mode = WakeupConfigManager.getJoviBaseFunctionMode();
        // Turning anything on while the agent base mode is 1, 2 or -1 first shows the agent
        // dialog; the request is stored and replayed from onActivityResult once the mode reads 0.
        if(isOpen && SpecialStateUtil.isSupportShowAgentBaseDialog() && (mode == 1 || mode == 2 || mode == -1)){
            showAgentBaseFunctionDialog(mode);
            mRequestPreference = preference;
            mIsOpen = isOpen;
            return true;
        }
        String key = preference.getKey();
        switch (key) {
            case VOICE_WAKEUP:
                if ((boolean) newValue) {
                    // A stored voiceprint that needs no retraining lets the switch turn on at once
                    // and shows the word entry for the current mode; otherwise training is
                    // launched instead.
                    if (WakeupConfigManager.hasVoiceprint() && WakeupConfigManager.getNeedUserRetraining(TormeVanApp.getAppContext()) <= 0) {
                        WakeupConfigManager.switchTormeVan(true);
                        if (WakeupConfigManager.isCareModeSupported() && WakeupConfigManager.isCareModeOpen()){
                            getPreferenceScreen().addPreference(careModeWakeupWordPreference);
                            getPreferenceScreen().removePreference(wakeupWordPreference);
                        }else{
                            getPreferenceScreen().addPreference(wakeupWordPreference);
                            getPreferenceScreen().removePreference(careModeWakeupWordPreference);
                        }
                    } else {
                        // A type of -1 makes startWakeupTrain use the stored word type as the
                        // index.
                        startWakeupTrain(-1,0,false, false);
                        // When the mic is blocked, startWakeupTrain has already shown a toast
                        // without launching, so the stored switch is set off 100 ms later.
                        boolean microphoneIsEnabled = microphoneIsEnabled();
                        if (!microphoneIsEnabled) {
                            mPreferenceHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WakeupConfigManager.switchTormeVan(false);
                                }
                            }, 100);
                        }
                    }
                } else {
                    WakeupConfigManager.switchTormeVan(false);
                    getPreferenceScreen().removePreference(wakeupWordPreference);
                    getPreferenceScreen().removePreference(careModeWakeupWordPreference);
                }
                checkWakeupStatus();
                break;
            case CARMODE_TORMEVAN_ENHANCE:
                if ((boolean) newValue) {
                    // Enhance turns on directly with a voiceprint, or on soft enhance devices once
                    // the screen is on; with the screen off, the brighten dialog asks first.
                    // Without either condition, the car-mode dialog offers training.
                    if (WakeupConfigManager.hasVoiceprint() || WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()) {
                        if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()) {
                            //专属车机适配亮屏免唤醒规则
                            boolean isIlluminated = WakeupConfigManager.isScreenOn();
                            if (!isIlluminated) {//灭屏,提示
                                showBrightenWakeupDialog(false);
                            } else {
                                WakeupConfigManager.setWakeupEnhance(isOpen);
                            }
                        } else {
                            WakeupConfigManager.setWakeupEnhance(isOpen);
                        }
                    } else {
                        showCarModeDialog();
                    }
                    // The manual flag is set on every turn-on path, even before the user answers a
                    // dialog.
                    WakeupConfigManager.setEnhanceManual(true);
                } else {
                    WakeupConfigManager.setWakeupEnhance(isOpen);
                }
                break;
            case CARE_MODE:
                // Turning care mode on launches its setup, and the setting is written only on an
                // OK result; turning it off while it is open asks for confirmation first.
                if ((boolean) newValue) {
                    startCareMode();
                } else {
                    if (WakeupConfigManager.isCareModeOpen()){
                        showCareModeCloseDialog();
                    }
                }
                break;
            case CARMODE_AUTO_OPEN:
                if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()) {
                    //专属车机适配亮屏免唤醒规则
                    boolean isIlluminated = WakeupConfigManager.isScreenOn();
                    // On soft enhance devices, turning auto open on with the screen off goes
                    // through the brighten dialog; turning it off is always written directly.
                    if (!isIlluminated && isOpen) {//灭屏,提示
                        showBrightenWakeupDialog(true);
                    } else {
                        WakeupConfigManager.setAutoEnabled(isOpen);
                    }
                } else {
                    WakeupConfigManager.setAutoEnabled(isOpen);
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Launches VoiceprintTrainingActivity unless the mic is blocked, in which case it shows a long
     * toast and returns. key_wakeupword_type keeps the raw type, so -1 passes through, while
     * key_wakeupword_index gets the stored type in that case.
     */
    private void startWakeupTrain(int type, int mode, boolean append, boolean fromCarMode) {
        final boolean microphoneEnabled = microphoneIsEnabled();
        if (!microphoneEnabled) {
            ToastUtils.cancel();
            ToastUtils.show(getApplicationContext(), getString(R.string.microphone_permission), Toast.LENGTH_LONG);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), VoiceprintTrainingActivity.class);
        intent.putExtra("key_wakeupword_type", type);
        if (type == -1) {
            type = WakeupConfigManager.getWakeupWordType();
        }
        intent.putExtra("launchType", mode);
        intent.putExtra("key_wakeupword_index", type);

        intent.putExtra("path", "01");
        intent.putExtra("key_wakeupword_append", append);
        if (VivoActivitySplitterUtils.isActivityInBreakMode(getActivity())) {
            VivoActivitySplitterUtils.addCancelBreakFlag(intent);
            VivoActivitySplitterUtils.allowMultipleTfOrganizers();
        }
        try {
            // fromCarMode picks REQUEST_CODE_CARMODE_ENHANCE, so success turns enhance on;
            // otherwise REQUEST_CODE_WAKEUP updates the word and the switch.
            startActivityForResult(intent, fromCarMode ? REQUEST_CODE_CARMODE_ENHANCE : REQUEST_CODE_WAKEUP);
            setActivityOpenOverridePendingTransition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens WakeupWordSelectActivity with word_type 1; any result for this request refreshes the
     * word entries, whatever the result code.
     */
    private void startWordChoose(int type) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), WakeupWordSelectActivity.class);
        intent.putExtra("key_wakeupword_type", type);
        intent.putExtra("word_type", 1);
        try {
            startActivityForResult(intent, REQUEST_SOFT_WAKEUP_WORD_CHOOSE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early without a live activity. A showing copy is dismissed before a non-cancelable
     * one is built, so the user must pick a button: cancel unchecks enhance, and train again
     * starts training in the car-mode flow.
     */
    private void showCarModeDialog() {
        if (getActivity() == null) {
            return;
        }

        if (isDetached() || getActivity().isDestroyed()) {
            return;
        }

        if(carmodeDialog != null && carmodeDialog.isShowing()){
            carmodeDialog.dismiss();
            carmodeDialog = null;
        }

        carmodeDialog = ViewSettingsUtils.createDialogBuilder(getActivity())
                .setTitle(R.string.dialog_alert_carmode_title)
                .setMessage(R.string.dialog_alert_carmode_message).setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        carmodeEnhancePref.setChecked(false);
                    }
                })
                .setPositiveButton(R.string.train_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startWakeupTrain(-1, 0, false, true);
                    }
                }).create();
        carmodeDialog.show();
    }

    /**
     * Records which toggle triggered the dialog, because the shared listeners below read
     * isAutoClick to choose between auto open and enhance; the previous dialog is passed to the
     * helper and its return value replaces the field.
     */
    private void showBrightenWakeupDialog(boolean fromAutoOpen) {
        isAutoClick = fromAutoOpen;
        brightenWakeupDialog = PermissionUtils.showPermissionDialog(getActivity(), brightenWakeupDialog, positiveListener, negativeListener, mDismissListener, null);
    }

    private boolean isAutoClick = false;

    /**
     * Confirming records that the dialog was accepted, writes the pending toggle on, and resets
     * the interrupt state to 0.
     */
    private DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
        WakeupConfigManager.setBrightenWakeupDialog(true);
        if (isAutoClick) {
            WakeupConfigManager.setAutoEnabled(true);
        } else {
            WakeupConfigManager.setWakeupEnhance(true);
        }
        WakeupConfigManager.setInterruptState(0);

    };

    /**
     * Declining unchecks the toggle that was just switched on, since onPreferenceChange already
     * returned true for it.
     */
    private DialogInterface.OnClickListener negativeListener = (dialog, which) -> {

        if (isAutoClick) {
            autoOpenPref.setChecked(false);
        } else {
            carmodeEnhancePref.setChecked(false);
        }
    };
    /**
     * On any dismissal, the toggle is unchecked unless the screen is on by then; dismissing while
     * the screen is still off leaves auto open or enhance unchecked.
     */
    private DialogInterface.OnDismissListener mDismissListener = dialog -> {
        if (WakeupConfigManager.isScreenOn()) {
            return;
        }
        if (isAutoClick) {
            autoOpenPref.setChecked(false);
        } else {
            carmodeEnhancePref.setChecked(false);
        }
    };

    /**
     * Builds the confirmation shown before care mode closes. Each call reports an exposure event
     * and replaces any showing copy, which is how onConfigurationChanged rebuilds it with fresh
     * layout.
     */
    private void showCareModeCloseDialog() {
        if (getActivity() == null) {
            return;
        }

        if (isDetached() || getActivity().isDestroyed()) {
            return;
        }

        reportCloseCareModeDialogExpose();

        if (careModeCloseDialog != null && careModeCloseDialog.isShowing()) {
            careModeCloseDialog.dismiss();
            careModeCloseDialog = null;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.dialog_layout_care_mode, null, false);

        TextView dialogTxt = view.findViewById(R.id.dialog_txt);
        // At a font scale of 1.25 or more, the text is fixed at 15 dip, which does not grow with
        // the font setting; otherwise it is 14 sp.
        boolean largeMode = SpecialStateUtil.isFontScaleAtLeast(1.25f);
        dialogTxt.setTextSize(largeMode ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP,
                largeMode ? 15 : 14);

        careModeCloseDialog = ViewSettingsUtils.createDialogBuilder(getActivity())
                .setView(view)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    TormeVanLog.logDebug(TAG, "CareModeCloseDialog cancel");
                    careMode.setChecked(WakeupConfigManager.isCareModeOpen());
                    reportCloseCareModeDialogButtonClick(false);
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        TormeVanLog.logDebug(TAG, "CareModeCloseDialog onCancel");
                        careMode.setChecked(WakeupConfigManager.isCareModeOpen());
                    }
                })
                .setPositiveButton(R.string.exit_care_mode, (dialog, which) -> {
                    TormeVanLog.logDebug(TAG, "CareModeCloseDialog confirm");
                    WakeupConfigManager.updateCareModeOpen(false);
                    WakeupConfigManager.setInterruptState(0);
                    WakeupConfigManager.saveDisplayWakeupWord(getApplicationContext(), WakeupConfigManager.getWakeupWordForType(getApplicationContext(), 0));
                    updateWakeupWord(WakeupConfigManager.getDisplayWakeupWord(getApplicationContext()));
                    careMode.setChecked(false);
                    reportCloseCareModeDialogButtonClick(true);
                })
                .create();
        // Back cancels the dialog and goes through the cancel listener, while touches outside are
        // ignored.
        careModeCloseDialog.setCancelable(true);
        careModeCloseDialog.setCanceledOnTouchOutside(false);
        careModeCloseDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        careModeCloseDialog.show();
        TormeVanLog.logDebug(TAG, "showCareModeCloseDialog");
    }

    /**
     * Reports 1 for confirm and 2 for cancel, under the same event that the exposure report sends
     * with 7.
     */
    private void reportCloseCareModeDialogButtonClick(boolean isConfirm) {
        Map<String, String> params = new HashMap<>();
        params.put("btn_name", String.valueOf(isConfirm ? 1 : 2));
        VivoDataReportUtil.setTraceEvent(getString(R.string.close_care_mode_dialog_button_click), params);
    }

    private void reportCloseCareModeDialogExpose() {
        Map<String, String> params = new HashMap<>();
        params.put("btn_name", "7");
        VivoDataReportUtil.setTraceEvent(getString(R.string.close_care_mode_dialog_button_click), params);
    }

    /**
     * Launches care-mode training with launchType 3 and word index 0; REQUEST_CARE_MODE lets
     * onActivityResult open care mode on OK or resync the screen on cancel.
     */
    private void startCareMode() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), VoiceprintTrainingActivity.class);
        intent.putExtra("launchType", 3);
        intent.putExtra("key_wakeupword_index", 0);
        intent.putExtra("path", "01");
        if (VivoActivitySplitterUtils.isActivityInBreakMode(getActivity())) {
            VivoActivitySplitterUtils.addCancelBreakFlag(intent);
            VivoActivitySplitterUtils.allowMultipleTfOrganizers();
        }
        try {
            startActivityForResult(intent, REQUEST_CARE_MODE);
            setActivityOpenOverridePendingTransition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the recording callback and settings observers, so none of them keep posting work for
     * a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        AudioUtils.unregisterRecordingCallback(audioRecordingCallback);
        unregisterSettingsObserver();
    }

    /**
     * Order matters here: the layout must be inflated before initPreference looks up keys, and
     * mPreferenceHandler must exist before the observers and the recording callback are
     * registered, because their callbacks post to it.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        TormeVanLog.logInfo(TAG, "onCreatePreferences");
        setPreferencesFromResource(R.xml.preferences_wakeup_layout, s);
        initIntentParam();
        mPreferenceHandler = new Handler(Looper.getMainLooper());
        initPreference();
        initTormeVanPref();
        checkWakeupStatus();
        registerSettingsObserver();
        AudioUtils.registerRecordingCallback(audioRecordingCallback);
        reportEnterSetting();
    }

    /**
     * Not a fragment callback; the host passes window focus here, and gaining focus schedules the
     * same 200 ms debounced status check as onResume.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        TormeVanLog.logDebug(TAG, "onWindowFocusChanged " + hasFocus);
        if (hasFocus) {
            mPreferenceHandler.removeCallbacks(wakeupStatusCheckTask);
            mPreferenceHandler.postDelayed(wakeupStatusCheckTask, 200);
        }
    }


    /**
     * Acts on extras from the intent onNewIntent last delivered, or from the activity intent
     * before that; handlerIntentAction skips an intent it already handled, so a restart does not
     * repeat the action.
     */
    @Override
    public void onStart() {
        super.onStart();
        handlerIntentAction(actionIntent == null ? getIntent() : actionIntent);
    }

    /**
     * The list is a VRecyclerView, which onViewCreated takes it as.
     */
    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        VRecyclerView recyclerView = new VRecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(onCreateLayoutManager());
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast relies on onCreateRecyclerView having built a VRecyclerView.
        mListView = (VRecyclerView) getListView();
        PreferenceNavigator.navigate(getIntent(), getPreferenceScreen(), mListView);
    }

    /**
     * Called by the host with a new intent; it runs the intent's actions and navigation at once,
     * and because the intent is kept in actionIntent, the next onStart does not run it again.
     */
    public void onNewIntent(Intent intent) {
        TormeVanLog.logDebug(TAG, "onNewIntent");
        handlerIntentAction(intent);
        PreferenceNavigator.navigate(intent, getPreferenceScreen(), mListView);
    }

    /**
     * Resyncs every entry from stored state each time the screen returns, since training and other
     * activities change settings while it is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        TormeVanLog.logInfo(TAG, "onResume");
        initWakeupPreferencce();
        if (WakeupConfigManager.isSupportAov()) {
            enableChipWakeup();
        }
        updateCarEnhancePref();
        mPreferenceHandler.removeCallbacks(wakeupStatusCheckTask);
        mPreferenceHandler.postDelayed(wakeupStatusCheckTask, 200);

        int mode = WakeupConfigManager.getJoviBaseFunctionMode();
        // Here the agent dialog opens only for modes 2 and -1; mode 1 is handled when a toggle is
        // turned on in onPreferenceChange.
        if (SpecialStateUtil.isSupportShowAgentBaseDialog() && (mode == 2 || mode == -1)) {
            showAgentBaseFunctionDialog(mode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TormeVanLog.logDebug(TAG, "onConfigurationChanged orientation:" + newConfig.orientation);
        // A visible close dialog is rebuilt when the diff has any bit of this mask set; the new
        // configuration is stored either way, so the next diff compares against it.
        if ((mCurrentConfig.diff(newConfig) & 0x40001580) != 0) {
            if (careModeCloseDialog != null && careModeCloseDialog.isShowing()) {
                showCareModeCloseDialog();
            }
        }
        mCurrentConfig.setTo(newConfig);
    }

    /**
     * Refreshes the enable tip, then settles the disable tip in order. There is no tip when the
     * uninstall switch or wakeup availability is off, an operable tip when the AOV privacy status
     * is not 0, and otherwise a plain tip only while something records.
     */
    private void checkWakeupStatus() {
        updateEnableJoviPreference();
        boolean joviSwitchEnable = WakeupConfigManager.isJoviUninstallEnabled();
        if (!joviSwitchEnable) {
            //Jovi未打开, 不显示不可用提示
            updateDisableTipView(false, false);
            return;
        }

        boolean wakeupIsOpen = WakeupConfigManager.isWakeupAvailable();
        if (!wakeupIsOpen) {
            //Jovi里的语音唤醒总开关未打开, 不显示不可用提示
            updateDisableTipView(false, false);
            return;
        }

        boolean isAoVOff = AovManager.getInstance().getPrivacyStatus() == 0;
        if (!isAoVOff) {
            //aov开启，显示可操作的提示
            updateDisableTipView(true, true);
            return;
        }

        // Recording by voice recognition, or by this package while the agent window is open, shows
        // no tip; recording by any other app shows the plain tip.
        boolean isRecording = !AudioUtils.isEmpty(AudioUtils.getAudioManager().getActiveRecordingConfigurations());
        boolean isJoviRecording = AudioUtils.isRecordingOwnPkg();
        boolean isVoiceRecognizeRecording = AudioUtils.isVoiceRecognitionRecording();
        boolean isJoviFloatWindowShowing = SpecialStateUtil.isAgentWindowOpen();
        TormeVanLog.logDebug(TAG, "isRecording: " + isRecording +
                ", onlyJoviRecord: " + isJoviRecording + ", onlyVVRRecord: " + isVoiceRecognizeRecording +
                ", isJoviFloatWindowShowing: " + isJoviFloatWindowShowing);

        if (isRecording && ((isJoviRecording && isJoviFloatWindowShowing) || isVoiceRecognizeRecording)) {
            // 录音主体为jovi语音唤醒或者语音识别， 不显示不可用提示
            updateDisableTipView(false, false);
        } else {
            updateDisableTipView(isRecording, false);
        }
    }

    /**
     * The first argument decides whether the tip shows and the second whether it offers an action.
     * The tip is removed when hidden or when wakeup is unavailable, and added only if absent, so
     * it never appears twice.
     */
    private void updateDisableTipView(boolean isRecording, boolean isAovOn) {
        if (disableStatusTip == null) {
            TormeVanLog.logWarn(TAG, "disableStatusTip is null");
            return;
        }
        TormeVanLog.logDebug(TAG, "updateDisableTipView, isShow = " + isRecording + ", canOperate = " + isAovOn);
        if (!isRecording || !WakeupConfigManager.isWakeupAvailable()) {
            getPreferenceScreen().removePreference(disableStatusTip);
            return;
        }
        disableStatusTip.updateOperateStatus(isAovOn);
        if (getPreferenceScreen().findPreference(DISABLE_STATUS_TIP) == null) {
            getPreferenceScreen().addPreference(disableStatusTip);
        }
    }

    /**
     * Sets enabled states from stored flags. The wakeup toggle needs AOV off and the uninstall
     * switch on, and the training entries also need wakeup on. On soft enhance devices, entries
     * follow enhance and the switch, with the enhance toggle following the switch alone. For
     * example, AOV on greys out the low-power entries.
     */
    private void updateEnableJoviPreference() {
        if (enableJoviTip == null) {
            TormeVanLog.logWarn(TAG, "enableJoviTip is null");
            return;
        }
        boolean wakeupIsOpen = WakeupConfigManager.isTormeVanOn();
        boolean wakeupEnhance = WakeupConfigManager.isWakeupEnhanceEnabled();
        boolean joviSwitchEnable = WakeupConfigManager.isJoviUninstallEnabled();
        boolean shouldAllEnable = wakeupEnhance && joviSwitchEnable;
        boolean wakeupEnable = wakeupIsOpen && joviSwitchEnable;
        boolean isAoVOff = !WakeupConfigManager.isAovEnabled();
        TormeVanLog.logDebug(TAG, "updateEnableJoviPreference, joviUninstallSwitchEnable = " +
                joviSwitchEnable + ", wakeupIsOpen = " + wakeupIsOpen + ", wakeupEnhance = " + wakeupEnhance + ", aovOff:" + isAoVOff);
        tormeVanPreference.setEnabled(isAoVOff && joviSwitchEnable);
        voiceTrainAgainPreference.setEnabled(isAoVOff && wakeupEnable);
        voiceTrainAppendPreference.setEnabled(isAoVOff && wakeupEnable);
        if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()) {
            softWakeupWordPreference.setEnabled(shouldAllEnable);
            careMode.setEnabled(shouldAllEnable);
            careModeSoftWakeupWordPreference.setEnabled(shouldAllEnable);
            carmodeEnhancePref.setEnabled(joviSwitchEnable);
            autoOpenPref.setEnabled(shouldAllEnable);
        } else if (TormeVanApp.isLowPowerWakeupSupported()) {
            wakeupWordPreference.setEnabled(isAoVOff && wakeupEnable);
            careMode.setEnabled(isAoVOff && wakeupEnable);
            careModeWakeupWordPreference.setEnabled(isAoVOff && wakeupEnable);
            carmodeEnhancePref.setEnabled(isAoVOff && wakeupEnable);
            autoOpenPref.setEnabled(isAoVOff && wakeupEnable);
        }

        // When the uninstall switch is off but wakeup is available, the enable tip replaces the
        // disable tip; in every other case the enable tip is removed.
        if (!joviSwitchEnable && WakeupConfigManager.isWakeupAvailable()) {
            getPreferenceScreen().removePreference(disableStatusTip);
            if (getPreferenceScreen().findPreference(ENABLE_JOVI_TIP) == null) {
                getPreferenceScreen().addPreference(enableJoviTip);
            }
        } else {
            getPreferenceScreen().removePreference(enableJoviTip);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TormeVanLog.logVerbose(TAG, "the requestCode is " + requestCode + ", the resultCode is " + resultCode);
        switch (requestCode) {
            // Training launched from the car-mode dialog turns enhance on only when it succeeds.
            case REQUEST_CODE_CARMODE_ENHANCE:
                if (resultCode == Activity.RESULT_OK) {
                    WakeupConfigManager.setWakeupEnhance(true);
                }
                break;
            case REQUEST_CODE_WAKEUP:
                // Successful training may return the display word as an extra; when it is absent
                // or empty, the stored display word is used, then the entries are refreshed and
                // the switch turned on.
                if (resultCode == Activity.RESULT_OK) {
                    String word = null;
                    if (data != null) {
                        try {
                            word = data.getStringExtra("display_wakeup_word");
                        } catch (Exception e) {
                            e.printStackTrace();
                            word = WakeupConfigManager.getWakeupWordForType(getApplicationContext(), WakeupConfigManager.getWakeupWordType());
                        }
                    }
                    if(WakeupConfigManager.isCareModeSupported()){
                        if(TextUtils.isEmpty(word)){
                            word = WakeupConfigManager.getDisplayWakeupWord(getApplicationContext());
                        }
                        updateWakeupWord(word);
                        WakeupConfigManager.switchTormeVan(true);
                    }else{
                        if(TextUtils.isEmpty(word)){
                            word = WakeupConfigManager.getDisplayWakeupWord(getApplicationContext());
                        }
                        updateWakeupWord(word);
                        WakeupConfigManager.switchTormeVan(true);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    initWakeupPreferencce();
                }
                break;
            case REQUEST_SOFT_WAKEUP_WORD_CHOOSE:
                updateWakeupWord(WakeupConfigManager.getDisplayWakeupWord(getApplicationContext()));
                break;
            case REQUEST_CARE_MODE:
                // On OK, care mode is marked open and the word entries are refreshed for it.
                if (resultCode == Activity.RESULT_OK) {
                    if(WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()){
                        //专属车机适配直接开启
                        WakeupConfigManager.setWakeupEnhance(true);
                    }
                    WakeupConfigManager.updateCareModeOpen(true);
                    updateWakeupWord(WakeupConfigManager.getDisplayWakeupWord(getApplicationContext()));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    initWakeupPreferencce();
                }
                break;
            case REQUEST_SHOW_AGENT_BASE_DIALOG:
                // Replays the stored toggle once the agent mode reads 0. When the dialog was shown
                // for mode 2 or -1 and the mode is still not 0, the activity is finished; for
                // example, mLastMode 2 with mode 1 closes the screen.
                int mode = WakeupConfigManager.getJoviBaseFunctionMode();
                TormeVanLog.logDebug(TAG, "REQUEST_AGENT_BASE_FUNCTION_DIALOG mode:" + mode + ", mLastMode:" + mLastMode + ", preference:" + mRequestPreference + ",mIsOpen:" + mIsOpen);
                if (mode == 0 && mRequestPreference != null) {
                    onPreferenceChange(mRequestPreference, mIsOpen);
                }

                if ((mLastMode == 2 ||
                        mLastMode == -1) && mode != 0 && getActivity() != null) {
                    TormeVanLog.logDebug(TAG, "finish activity");
                    getActivity().finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Copies the enhance and auto-open settings into their checkboxes. On soft enhance devices,
     * the dependent entries follow enhance, and the enhance summary shows the special-state text
     * while the forced close is active and the current word otherwise.
     */
    private void updateCarEnhancePref() {
        boolean joviSwitchIsOpen = WakeupConfigManager.isWakeupEnhanceEnabled();
        boolean autoIsOpen = WakeupConfigManager.isWakeupAutoEnabled();
        carmodeEnhancePref.setChecked(joviSwitchIsOpen);
        autoOpenPref.setChecked(autoIsOpen);
        if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()) {
            softWakeupWordPreference.setEnabled(joviSwitchIsOpen);
            autoOpenPref.setEnabled(joviSwitchIsOpen);
            careMode.setEnabled(joviSwitchIsOpen);
            careModeSoftWakeupWordPreference.setEnabled(joviSwitchIsOpen);
            if (!SpecialStateUtil.isForceCloseTormeVan()) {
                carmodeEnhancePref.setSummary(getString(R.string.car_auto_wakeup_summary,
                        WakeupConfigManager.isCareModeOpen() ?
                                getString(R.string.wake_word_cn) :
                                WakeupConfigManager.getWakeupWordForType(getApplicationContext(),
                                        WakeupConfigManager.getWakeupWordType())));
            } else {
                carmodeEnhancePref.setSummary(getString(R.string.tormevan_special_state_summary));
            }
        }
    }


    /**
     * Reads care_mode_action and enable_soft_wakeup_action from a new intent and treats a repeat
     * of the last handled intent as no action. Close acts only when care mode is open and the
     * governing switch is on. Open launches setup when care mode is closed, or turns the governing
     * switch on when it is already open.
     */
    private void handlerIntentAction(Intent intent) {
        int enableSoftWakeupAction = -1;
        try {
            // A null intent would throw here and is treated by the catch as carrying no action.
            if (!intent.equals(actionIntent)) {
                actionIntent = intent;
                careModeAction = actionIntent.getIntExtra("care_mode_action", -1);
                enableSoftWakeupAction = actionIntent.getIntExtra("enable_soft_wakeup_action", -1);
                TormeVanLog.logDebug(TAG, "handlerIntentAction careModeAction:" + careModeAction + ", enableSoftWakeupAction:" + enableSoftWakeupAction);
            } else {
                TormeVanLog.logDebug(TAG, "same intent");
                careModeAction = -1;
                enableSoftWakeupAction = -1;
            }
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "handlerIntentAction", e);
            careModeAction = -1;
            enableSoftWakeupAction = -1;
        }

        if (careModeAction == -1 && enableSoftWakeupAction == -1) {
            return;
        }

        TormeVanLog.logDebug(TAG, "handlerIntentAction careModeAction:" + careModeAction + ", enableSoftWakeupAction:" + enableSoftWakeupAction);

        switch (careModeAction) {
            case CARE_MODE_ACTION_CLOSE:
                if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()) {
                    if (WakeupConfigManager.isWakeupEnhanceEnabled() && WakeupConfigManager.isCareModeOpen()) {
                        // The checkbox is unchecked before the confirmation; cancelling it
                        // restores the stored state.
                        careMode.setChecked(false);
                        showCareModeCloseDialog();
                    }
                } else if (WakeupConfigManager.isTormeVanOn() && WakeupConfigManager.isCareModeOpen()) {
                    careMode.setChecked(false);
                    showCareModeCloseDialog();
                }
                break;
            case CARE_MODE_ACTION_OPEN:
                if (!WakeupConfigManager.isCareModeOpen()) {
                    careMode.setChecked(true);
                    startCareMode();
                } else {
                    // When care mode is already open, soft enhance devices turn enhance on, and
                    // low-power devices turn the wakeup switch on if it is off.
                    if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOn() && WakeupConfigManager.isCareModeOpen()) {//专属车机需判断语音唤醒主开是否打开
                        if (!WakeupConfigManager.isWakeupEnhanceEnabled()) {
                            WakeupConfigManager.setWakeupEnhance(true);
                        }
                    } else if (TormeVanApp.isLowPowerWakeupSupported() && WakeupConfigManager.isCareModeOpen() && !WakeupConfigManager.isTormeVanOn()) {
                        WakeupConfigManager.switchTormeVan(true);
                    }
                }
                break;
            default:
                break;
        }

        // Action 1 shows the brighten dialog for enhance, but only on soft enhance devices with
        // the screen off.
        if (enableSoftWakeupAction == 1 && WakeupConfigManager.isSoftWakeupEnhanceSwitchOn() && !WakeupConfigManager.isScreenOn()) {
            showBrightenWakeupDialog(false);
        }

        careModeAction = -1;
    }

    /**
     * Shows a single-choice list of display words with the stored type preselected; picking
     * another index starts training for it with launchType 1, while picking the current one only
     * closes the dialog.
     */
    public void setWakeupWordDialog() {
        if (getActivity() == null) {
            return;
        }

        if (isDetached() || getActivity().isDestroyed()) {
            return;
        }

        if (wakeupWordDialog != null && wakeupWordDialog.isShowing()) {
            wakeupWordDialog.dismiss();
            wakeupWordDialog = null;
        }

        wakeupWordDialog = ViewSettingsUtils.createDialogBuilder(getActivity())
                .setTitle(R.string.train_wakeupword)
                .setSingleChoiceItems(TormeVanApp.getAppContext().getResources().getStringArray(R.array.wakeupWordDisplay), WakeupConfigManager.getWakeupWordType(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (wakeupWordDialog != null && wakeupWordDialog.isShowing()) {
                            wakeupWordDialog.dismiss();
                            wakeupWordDialog = null;
                        }
                        TormeVanLog.logDebug(TAG, "onChanged pos = " + which);
                        if (which != WakeupConfigManager.getWakeupWordType()) {
                            startWakeupTrain(which, 1, false, false);
                        }
                    }
                })
                .setCancelable(true)
                .create();
        wakeupWordDialog.setCanceledOnTouchOutside(true);
        wakeupWordDialog.show();
    }

    /**
     * Dismisses every dialog so none outlives the visible screen; the flows that need them build
     * them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        TormeVanLog.logDebug(TAG, "onPause");
        ViewSettingsUtils.dismissDialog(careModeCloseDialog);
        ViewSettingsUtils.dismissDialog(carmodeDialog);
        ViewSettingsUtils.dismissDialog(brightenWakeupDialog);
        ViewSettingsUtils.dismissDialog(wakeupWordDialog);
    }

    /**
     * Any change in active recordings can change whether the disable tip shows.
     */
    private android.media.AudioManager.AudioRecordingCallback audioRecordingCallback = new AudioManager.AudioRecordingCallback() {
        @Override
        public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
            super.onRecordingConfigChanged(configs);
            // Remove redundant msgs, delay 200ms to re-check the wakeup status.
            mPreferenceHandler.removeCallbacks(wakeupStatusCheckTask);
            mPreferenceHandler.postDelayed(wakeupStatusCheckTask, 200);
        };
    };

    /**
     * Kept as one shared runnable so removeCallbacks can cancel a pending check before a new one
     * is posted.
     */
    private Runnable wakeupStatusCheckTask = new Runnable() {
        @Override
        public void run() {
            checkWakeupStatus();
        }
    };

    /**
     * Applies the platform activity-open animations after a launch; in break mode on Tiramisu or
     * later they go to the task fragment instead. getIdentifier yields 0 when a resource is
     * missing.
     */
    private void setActivityOpenOverridePendingTransition() {
        if (getActivity() == null) {
            return;
        }

        if (isDetached() || getActivity().isDestroyed()) {
            return;
        }
        try {
            int open_enter = getResources().getIdentifier("activity_open_enter", "anim", "android");
            int open_exit = getResources().getIdentifier("activity_open_exit", "anim", "android");
            if (VivoActivitySplitterUtils.isActivityInBreakMode(getActivity()) && BuildVersionUtils.isAndroidTiramisuOrLater()) {
                VivoActivitySplitterUtils.setTaskFragmentOpenAnimation(open_enter, open_exit);
            } else {
                getActivity().overridePendingTransition(open_enter, open_exit);
            }
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "error is ", e);
        }
    }

    /**
     * Settings, services and launches read through the application context returned here, not the
     * activity.
     */
    public Context getApplicationContext() {
        return TormeVanApp.getAppContext();
    }

    /**
     * Returns an empty intent when detached, so callers never get null and its extras read as
     * their defaults.
     */
    public Intent getIntent() {
        return getActivity() != null ? getActivity().getIntent() : new Intent();
    }

    /**
     * Records the mode for onActivityResult, then opens the agent dialog in the agent package,
     * adding showBaseFunction for mode 1. If the launch fails, it is logged and no result comes
     * back, so a stored toggle is not replayed.
     */
    public void showAgentBaseFunctionDialog(int mode) {
        TormeVanLog.logDebug(TAG, "showAgentBaseFunctionDialog:" + mode);
        mLastMode = mode;
        Intent intent = new Intent("com.vivo.intent.action.AGENT_BASE_DIALOG");
        intent.setPackage(WakeupConfigManager.getAgentPackageName(TormeVanApp.getAppContext()));
        if (mode == 1) {
            intent.putExtra("showBaseFunction", true);
        }
        try {
            startActivityForResult(intent, REQUEST_SHOW_AGENT_BASE_DIALOG);
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "showAgentBaseFunctionDialog exception", e);
        }
    }

    /**
     * Watches tormevan_switch; refreshSwitchStatus runs before the word and settings updates that
     * read the switch state.
     */
    class TormeVanBtnSwitchObserver extends ContentObserver{
        private TormeVanBtnSwitchObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mPreferenceHandler.post(new Runnable() {
                @Override
                public void run() {
                    WakeupConfigManager.refreshSwitchStatus();
                    updateWakeupWord(WakeupConfigManager.getDisplayWakeupWord(getApplicationContext()));
                    updateWakeupSettings(WakeupConfigManager.isTormeVanOn());
                }
            });
        }
    }

    /**
     * Refreshes the word entries on the main thread whenever display_wakeup_word changes.
     */
    class TormeVanWordObserver extends ContentObserver{
        private TormeVanWordObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mPreferenceHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateWakeupWord(WakeupConfigManager.getDisplayWakeupWord(getApplicationContext()));
                }
            });
        }
    }

    /**
     * Turns changes to the enhance setting into a full refresh of the car entries on the main
     * thread.
     */
    class WakeupEnhanceObserver extends ContentObserver{
        private WakeupEnhanceObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mPreferenceHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateCarEnhancePref();
                }
            });
        }
    }

    /**
     * Resyncs only the auto-open checkbox; its enabled state is left to the other refreshes.
     */
    class AutoOpenObserver extends ContentObserver{
        private AutoOpenObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mPreferenceHandler.post(new Runnable() {
                @Override
                public void run() {
                    autoOpenPref.setChecked(WakeupConfigManager.isWakeupAutoEnabled());
                }
            });
        }
    }

    /**
     * AOV changes re-run enableChipWakeup, which acts only on low-power devices.
     */
    class AovEnabledObserver extends ContentObserver{
        public AovEnabledObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mPreferenceHandler.post(new Runnable() {
                @Override
                public void run() {
                    enableChipWakeup();
                }
            });
        }
    }

    /**
     * A positive retraining count shows the retraining summary, and zero or less clears the
     * summary.
     */
    class NeedUserReTrainObserver extends ContentObserver {
        private NeedUserReTrainObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mPreferenceHandler.post(new Runnable() {
                @Override
                public void run() {
                    int needUserReTrain = WakeupConfigManager.getNeedUserRetraining(TormeVanApp.getAppContext());
                    TormeVanLog.logDebug(TAG, "NeedUserReTrainObserver " + needUserReTrain);
                    if (needUserReTrain > 0) {
                        tormeVanPreference.setSummary(getString(R.string.list_need_jovi_reword_summary));
                    } else {
                        tormeVanPreference.setSummary(null);
                    }
                }
            });
        }
    }

    /**
     * On low-power devices, the toggle shows the special-state text only while no retraining is
     * pending, and clears it when the state ends and a voiceprint exists. Other devices show the
     * state on the enhance entry instead and restore the word summary afterwards.
     */
    class ForceCloseTormeVanObserver extends ContentObserver{
        public ForceCloseTormeVanObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mPreferenceHandler.post(() -> {
                boolean isSpecialState = SpecialStateUtil.isForceCloseTormeVan();
                int needUserReTrain = WakeupConfigManager.getNeedUserRetraining(TormeVanApp.getAppContext());

                TormeVanLog.logInfo(TAG, "ForceCloseTormeVanObserver onchange " +
                        isSpecialState + ", needUserRetraining = " + needUserReTrain);

                if (TormeVanApp.isLowPowerWakeupSupported()) {
                    if (isSpecialState && needUserReTrain == 0) {
                        tormeVanPreference.setSummary(getString(R.string.tormevan_special_state_summary));
                    } else if (!isSpecialState && WakeupConfigManager.hasVoiceprint()) {
                        tormeVanPreference.setSummary(null);
                    }
                } else {
                    if (isSpecialState) {
                        carmodeEnhancePref.setSummary(getString(R.string.tormevan_special_state_summary));
                    } else {
                        carmodeEnhancePref.setSummary(getString(R.string.car_auto_wakeup_summary,
                                WakeupConfigManager.isCareModeOpen() ?
                                        getString(R.string.wake_word_cn) :
                                        WakeupConfigManager.getWakeupWordForType(getApplicationContext(),
                                                WakeupConfigManager.getWakeupWordType())));
                    }
                }
            });
        }
    }
}
