/*
 * Answers device and system-state questions for the rest of the app, mostly by reading integer
 * flags from Settings.System and treating 1 as on, plus system properties, telephony call state,
 * memory, audio, package metadata and a device type fetched by reflection. The queries are static,
 * stateless reads except the force-close-recognition pair. setForceCloseRecognition writes its
 * setting and raises forceRecognitionHandled, a delayed task clears that flag three seconds later,
 * and hasHandlerForceRecognitionRecently reports it. Methods without a Context parameter use the
 * application context from TormeVanApp. Failures in reflection or package lookups are caught,
 * logged and turned into false or a default answer.
 */
package app.util;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FtDeviceInfo;
import android.view.View;

import com.vivo.tormevan.app.TormeVanApp;

import app.wakeup.WakeupConfigManager;

import java.lang.reflect.Method;

public class SpecialStateUtil {
    private static final String TAG = "SpecialStateUtil";
    /**
     * Read once at class load from a system property, falling back to 550; isFontWeightLarge
     * compares the live font size against it.
     */
    private static final int defaultSize = SystemPropertiesUtils.getInt("persist.vivo.defaultsize", 550);
    private static final String CHILDREN_MODE_SETTING = "vivo_children_mode_enable";
    /**
     * Declared volatile so that the clear done by the delayed task is seen by callers on any
     * thread.
     */
    private static volatile boolean forceRecognitionHandled = false;

    /**
     * Posted by setForceCloseRecognition and cancelled before each repost, so only the latest
     * call's timer clears the flag.
     */
    private static Runnable resetForceRecognitionTask =
            () -> resetForceRecognitionFlag();

    public static boolean isImprovedUserExperience() {
        int opined =  Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(),
                "user_experience_improve_plan", 0);
        return  opined == 1;
    }

    private static void resetForceRecognitionFlag() {
        forceRecognitionHandled = false;
    }

    public static void sendExitSleepModeBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.vivo.pem.action.EXIT_SLEEPMODE");
        intent.setPackage("com.vivo.pem");
        intent.putExtra("reason", "joviwakeup");
        TormeVanApp.getAppContext().sendBroadcast(intent);
    }

    /**
     * Disables night-mode rendering for the given view by invoking setNightMode(0) through
     * reflection. Below API 28 it only logs; on API 28 the method is looked up on a
     * platform-specific base view class, and above that on View itself. Any reflection failure,
     * including a missing method, is caught and logged, leaving the view unchanged.
     */
    public static void forbidNightMode(View view) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                TormeVanLog.logError(TAG, "setNightMode not support until Android P");
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                Class<?> mVivoBaseViewClass = Class.forName("android.view.VivoBaseView");
                Method m = mVivoBaseViewClass.getMethod("setNightMode", int.class);
                TormeVanLog.logVerbose(TAG, "P the method is not null" + m);
                if (m != null) {
                    m.invoke(view, 0);
                }
            } else {
                Class<?> viewClass = Class.forName("android.view.View");
                Method m = viewClass.getMethod("setNightMode", int.class);
                TormeVanLog.logVerbose(TAG, "Q the method is not null" + m);
                if (m != null) {
                    m.invoke(view, 0);
                }
            }

        } catch (Exception e) {
            TormeVanLog.logError(TAG, "Invoke method forbidNightMode exception:" + e.getMessage());
        }
    }

    public static boolean isInSleepMode() {
        int sleepModeOn =  Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(),
                "pem_in_sleepmode", 0);
        TormeVanLog.logDebug(TAG,  "sleepModeOn: " + sleepModeOn );
        return sleepModeOn == 1;
    }

    /**
     * Writes 1 or 0 to the force-close setting, then marks the change as recently handled for 3000
     * ms. Because the pending reset is cancelled first, two calls one second apart keep the flag
     * raised until three seconds after the second call.
     */
    public static void setForceCloseRecognition(boolean isOpen) {
        TormeVanLog.logDebug(TAG, "updateForceCloseRecognition isOpen " + isOpen);
        Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(),
                "com_vivo_tormevan_force_close_recognition_switch", isOpen ? 1 : 0);
        forceRecognitionHandled = true;
        AsyncHandlerUtils.cancel(resetForceRecognitionTask);
        AsyncHandlerUtils.postDelayed(resetForceRecognitionTask, 3000);
    }

    /**
     * A missing setting reads as -1 and counts as closed. When the switch is 1, the answer also
     * depends on isHaveVoiceRecognitionEnabled, so both settings must be 1 for true.
     */
    public static boolean isVoiceRecognitionOpen() {
        int status = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(),
                "voicerecognition_switch", -1);
        boolean isOpen = status == 1;
        TormeVanLog.logDebug(TAG, "voiceRecognitionIsOpen isOpen " + isOpen + ", status " + status);
        return isOpen ? isHaveVoiceRecognitionEnabled() : isOpen;
    }

    /**
     * Records the dialog as shown in both the default preferences file and WakeupConfigManager,
     * the two sources shouldShowInstructionDialog reads.
     */
    public static void markInstructionDialogShown() {
        PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "instraction_dialog_show", true);
        WakeupConfigManager.updateInstructionDialogStatus(true);
    }

    /**
     * Calls FtDeviceInfo's static getDeviceType reflectively; a thrown exception, a null or an
     * empty string all yield "phone", which isFoldable and isTablet then compare against.
     */
    public static String getDeviceType() {
        String type = "phone";
        try {
            Method method = SystemReflectUtils.getAccessibleMethod(FtDeviceInfo.class, "getDeviceType");
            type = (String) method.invoke(null);
        } catch (Exception e){
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(type) ? type : "phone";
    }

    /**
     * An unset setting reads as -1 and so reports false; only the exact value 1 counts as forced.
     */
    public static boolean isForceCloseRecognition() {
        int status =  Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(),
                "com_vivo_tormevan_force_close_recognition_switch", -1);
        boolean isForce = status == 1;
        TormeVanLog.logDebug(TAG, "getForceCloseRecognition isForce " + isForce + ", status " + status);
        return isForce;
    }

    /**
     * Reads a separate setting under the same rule: unset gives -1, and only 1 means forced.
     */
    public static boolean isForceCloseTormeVan() {
        int status =  Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(),
                "com_vivo_voicerecognition_force_close_tormevan_switch", -1);

        boolean isForce = status == 1;
        TormeVanLog.logDebug(TAG, "getForceCloseTormeVan isForce " + isForce + ", status " + status);
        return isForce;
    }

    /**
     * True only within three seconds of the most recent setForceCloseRecognition call.
     */
    public static boolean hasHandlerForceRecognitionRecently() {
        TormeVanLog.logDebug(TAG, "hasHandlerForceRecognitionRecently  " + forceRecognitionHandled);
        return forceRecognitionHandled;
    }

    public static boolean isHaveVoiceRecognitionEnabled() {
        int int1 = Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(),
                "com.vivo.voicerecognition.have_voice_enabled", 0);
        TormeVanLog.logDebug(TAG, "haveVoiceRecognitionTypeEnable status " + int1);
        return int1 == 1 ? true : false;
    }

    /**
     * True when either an alarm is sounding or the call state is anything but idle; the telephony
     * check uses the application context.
     */
    public static boolean isAlarmRingOrPhoneBusy() {
        boolean isAlarmRing = AlarmUtils.isAlarmOn();
        boolean isPhoneBusy = isPhoneBusy(TormeVanApp.getAppContext());
        TormeVanLog.logDebug(TAG, "isAlarmRing:" + isAlarmRing + ", isPhoneBusy:" + isPhoneBusy);
        return (isAlarmRing || isPhoneBusy) ? true : false;
    }


    /**
     * Reads the global configuration through ActivityManagerNative rather than this app's
     * resources; if that remote call fails, the freshly built Configuration keeps its defaults and
     * the comparison uses those. Example: a system font scale of 1.15 against an argument of 1.1
     * returns true.
     */
    public static boolean isFontScaleAtLeast(float fontScale) {
        Configuration configuration = new Configuration();
        try {
            configuration.updateFrom(ActivityManagerNative.getDefault().getConfiguration());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        TormeVanLog.logDebug(TAG, "fontScale: " + configuration.fontScale);
        return (configuration.fontScale >= fontScale) ? true : false;
    }

    /**
     * Example: a live value of 600 against the default 550 returns true, and an equal value
     * returns false; if the property is unset, both sides are the same default and the result is
     * false.
     */
    public static boolean isFontWeightLarge() {
        int fontWeight = SystemProperties.getInt("persist.system.vivo.fontsize", defaultSize);
        TormeVanLog.logDebug(TAG, "fontWeight: " + fontWeight );
        return fontWeight > defaultSize;
    }

    /**
     * The flag is first read from Settings.System; if the children-mode package declares the
     * secure-flag metadata, the Secure table's value replaces it. Boolean.parseBoolean turns null
     * or anything but "true" (any case) into false. If the package is not installed or has no
     * metadata, the exception is caught before parsing, so the answer is false whatever the
     * setting holds.
     */
    public static boolean isChildrenMode(Context context) {
        boolean isChildrenMode = false;
        try {
            String str = Settings.System.getString(context.getContentResolver(), CHILDREN_MODE_SETTING);
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.vivo.childrenmode", PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData.getBoolean("support_secure_childrenmode_flag")) {
                str = Settings.Secure.getString(context.getContentResolver(), CHILDREN_MODE_SETTING);
            }
            isChildrenMode = Boolean.parseBoolean(str);
        } catch (Exception e) {
            TormeVanLog.logError(TAG, "isChildrenMode " + e.getMessage());
        }
        if (isChildrenMode)
            TormeVanLog.logDebug(TAG, "isChildrenMode = true");
        return isChildrenMode;
    }

    public static boolean isFoldable() {
        return "foldable".equals(getDeviceType());
    }

    /**
     * Only foldable devices can qualify. The longer side is divided by the shorter in integer
     * arithmetic, so a near-square 2200x1900 screen gives 1 and counts as the main screen, while
     * 2520x1080 gives 2 and does not.
     */
    public static boolean isFoldMainScreen() {
        if (!isFoldable()) {
            return false;
        }
        DisplayMetrics displayMetrics = TormeVanApp.getAppContext().getResources().getDisplayMetrics();
        int h = displayMetrics.heightPixels;
        int w = displayMetrics.widthPixels;
        int ratio = Math.max(h, w) / Math.min(h, w);
        boolean isFoldMainScreen = ratio <= 1;
        TormeVanLog.logDebug(TAG, "isFoldMainScreenType: " + isFoldMainScreen);
        return isFoldMainScreen;
    }

    public static boolean isAgentWindowOpen() {
        return Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(),
                "agent_window_status", 0) == 1;
    }

    public static boolean isLowRam(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        // The 4L literal keeps the product in long arithmetic, because as an int, 4*1024*1024*1024
        // would overflow. Devices with total memory up to and including 4294967296 bytes count as
        // low-RAM.
        boolean result = (outInfo.totalMem <= (4L * 1024 *1024 * 1024));

        TormeVanLog.logInfo(TAG, "isLowRam " + result);
        return result;
    }

    public static boolean isMusicActive2(Context context) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        boolean result  = audioManager.isMusicActive();
        TormeVanLog.logInfo(TAG, "isMusicActive = " + result);
        return result;
    }

    public static boolean isNightModeUsed() {
        int mode =  Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(),
                "vivo_nightmode_used", 0);
        return mode == 1;
    }

    /**
     * True when AudioUtils reports recording either open or actively running.
     */
    public static boolean isAgentSupported(Context context){
        return AudioUtils.checkRecordingOpenState(context) || AudioUtils.checkRecordingActiveState(context);
    }

    public static boolean isTablet(){
        return "tablet".equals(getDeviceType());
    }

    /**
     * Call state 0 is TelephonyManager's idle state, so both ringing (1) and off-hook (2) count as
     * busy; a null context or missing service answers false.
     */
    public static boolean isPhoneBusy(Context context) {
        if (context == null) {
            TormeVanLog.logDebug(TAG, "[isPhoneBusy] context is null.");
            return false;
        }

        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return false;
        } else {
            int state = manager.getCallState();
            TormeVanLog.logDebug(TAG, "[isPhoneBusy] state: " + state);
            return state != 0;
        }
    }

    /**
     * Only call state 2 (off-hook) counts, so a phone that is merely ringing returns false.
     */
    public static boolean isPhoneOffHook(Context context) {
        if (context == null) {
            TormeVanLog.logDebug(TAG, "[isPhoneOffHook] context is null.");
            return false;
        }

        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return false;
        } else {
            int state = manager.getCallState();
            TormeVanLog.logDebug(TAG, "[isPhoneOffHook] state: " + state);
            return state == 2;
        }
    }

    /**
     * Only call state 1 (ringing) counts; an off-hook or idle phone returns false.
     */
    public static boolean isPhoneRinging(Context context) {
        if (context == null) {
            TormeVanLog.logDebug(TAG, "[isPhoneRinging] context is null.");
            return false;
        }

        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return false;
        } else {
            int state = manager.getCallState();
            TormeVanLog.logDebug(TAG, "[isPhoneRinging] state: " + state);
            return state == 1;
        }
    }

    /**
     * A null context, landscape or an undefined orientation all give false.
     */
    public static boolean isPortrait(Context context) {
        if (context == null) {
            return false;
        }
        boolean isPortrait =  context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        TormeVanLog.logDebug(TAG, "isPortrait " + isPortrait);
        return isPortrait;

    }


    /**
     * Returns true once the dialog has been marked shown. The local preference is checked first,
     * and WakeupConfigManager's record is consulted only when that is false and low-power wakeup
     * is unsupported.
     */
    public static boolean shouldShowInstructionDialog() {
        boolean showDialog = (boolean) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), "instraction_dialog_show", false);
        if (!showDialog && !TormeVanApp.isLowPowerWakeupSupported()) {
            showDialog = WakeupConfigManager.isInstructionDialogShown();
        }
        TormeVanLog.logVerbose(TAG, "the showDialog flag is " + showDialog);
        return showDialog;
    }

    /**
     * Read through the reflective property helper, so a failure to reach system properties reads
     * as false.
     */
    public static boolean isSuperPowerSaveOn() {
        boolean result;
        result = SystemPropertiesUtils.getBoolean("sys.super_power_save", false);
        if (result) {
            TormeVanLog.logError(TAG, "[checkSuperSavePower] result is true.");
        }

        return result;
    }

    /**
     * Reads a boolean metadata flag from the agent package named by WakeupConfigManager; a missing
     * package, missing metadata or absent flag all give false.
     */
    public static boolean isSupportNewScreenTitleAgent(Context context) {
        boolean newAgent = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(WakeupConfigManager.getAgentPackageName(context), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                newAgent = applicationInfo.metaData.getBoolean("support_new_search_title_agent");
            }
        } catch (Exception e) {
            TormeVanLog.logError(TAG, "isSupportNewScreenTitleAgent " + e.getMessage());
        }
        if (newAgent)
            TormeVanLog.logDebug(TAG, "isSupportNewScreenTitleAgent = true");
        return newAgent;
    }

    /**
     * Compares the agent package's version code, after the normalisation below, with 48902.
     * Example: 148902 loses its leading 1, becomes 48902 and passes, while 48901 is kept as is and
     * fails. A missing package leads to the catch and false.
     */
    public static boolean isSupportShowAgentBaseDialog() {
        boolean supportAgent = false;
        try {
            Context context=TormeVanApp.getAppContext();
            PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(WakeupConfigManager.getAgentPackageName(context),0);
            if(null!=mPackageInfo) {
                String versionName = mPackageInfo.versionName;
                int versionCode = mPackageInfo.versionCode;
                String verCodeStr = String.valueOf(versionCode);
                // Drop a leading "1" from version codes longer than two digits before comparing.
                if (verCodeStr.length() > 2 && verCodeStr.startsWith("1")) {
                    verCodeStr = verCodeStr.substring(1);
                }
                int newVerCode = Integer.parseInt(verCodeStr);
                TormeVanLog.logDebug(TAG, "isSupportShowAgentBaseDialog " + versionName + ",versionCode:" + versionCode+ ", newVerCode:"+newVerCode);
                if(newVerCode >= 48902) {
                    supportAgent = true;
                }
            }
        } catch (Exception e) {
            TormeVanLog.logError(TAG, "isSupportShowAgentBaseDialog " + e.getMessage());
        }
        TormeVanLog.logDebug(TAG, "isSupportShowAgentBaseDialog:" + supportAgent);
        return supportAgent;
    }
}
