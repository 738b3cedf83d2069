/*
 * Application subclass that prepares wake-up state when the process starts and exposes its context
 * and instance through static getters. The static flags come from system properties read once when
 * the class loads. onCreate runs a fixed sequence. On some low-RAM models it records pid -1 and
 * kills the process. Otherwise it records the pid, resets settings on the first run and reconciles
 * the enhancement and care-mode settings. It then creates the manager, registers broadcast
 * receivers, and, as configured, starts the Bluetooth service, the third-party SDK and an upgrade
 * check.
 */
package com.vivo.tormevan.app;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.tormevan.receiver.PackageReceiver;
import com.vivo.tormevan.receiver.TormeVanReceiver;
import com.vivo.tormevan.receiver.WakeupWordUpdataReceiver;
import com.vivo.tormevan.services.BluetoothWakeupService;

import app.wakeup2.DeviceInfo;

import syrorio.TormeVanManager;

import app.wakeup.WakeupConfigManager;

import app.util.ApkUpdateUtil;
import app.util.AudioUtils;
import app.util.PreferencesUtils;
import app.util.SpecialStateUtil;
import app.util.SystemPropertiesUtils;
import app.util.TormeVanLog;
import app.util.TormeVanUtils;

import tormevan.manager.SceneDetector;

public class TormeVanApp extends Application {
    private final String tag = "TormeVanApp";
    TormeVanManager wakeupManager;
    /**
     * Set only after the low-RAM check in onCreate, so getInstance returns null before onCreate
     * and in a process that kills itself there.
     */
    private static TormeVanApp instance;
    /**
     * Assigned at the very start of onCreate, so it is already set when the low-RAM check runs.
     */
    private static Context appContext;

    private static final String solutionType = SystemPropertiesUtils.getString("persist.vivo.tormevan.solution.type", "none");

    /**
     * True only for the values "chip" and "chip software"; the default "none" leaves it false.
     */
    private static final boolean lowPowerWakeupSupported =
            "chip".equals(solutionType) || "chip software".equals(solutionType);

    /**
     * True only when the property is exactly 1; a missing property reads as 0.
     */
    private static final boolean appendSupported =
            SystemPropertiesUtils.getInt("persist.vivo.tormevan.training.chip.type", 0) == 1;

    public static Context getAppContext() {
        return appContext;
    }

    public static Application getInstance() {
        return instance;
    }

    public static boolean isAppendSupported() {
        return appendSupported;
    }

    public static boolean isLowPowerWakeupSupported(){
        return lowPowerWakeupSupported;
    }

    private void savePid(int pid) {
        TormeVanLog.logDebug(tag, "com.vivo.tormevan pid = " + pid);
        // Stores the pid in system settings, where other processes can read it; onCreate writes -1
        // just before the process kills itself.
        Settings.System.putInt(getApplicationContext().getContentResolver(),"com_vivo_tormevan_pid", pid);
    }

    private void registerPackageReceiver(Context context) {
        PackageReceiver packageReceiver = new PackageReceiver();
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction(Intent.ACTION_PACKAGE_ADDED);
        filterIntent.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs as their data, so without this scheme the filter
        // would match none of them.
        filterIntent.addDataScheme("package");
        context.registerReceiver(packageReceiver, filterIntent);
    }

    private void registerTormeVanReceiver(Context context){
        TormeVanReceiver receiver = new TormeVanReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.tormevan.action_train_updata");
        filter.addAction("android.vivo.bbklog.action.CHANGED");
        filter.addAction(Intent.ACTION_USER_SWITCHED);
        filter.addAction("android.intent.action.STOP_WAKEUP_ENHANCE");
        filter.addAction("android.intent.action.ENTER_WAKEUP_ENHANCE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if(!WakeupConfigManager.isTwsPlus()){
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        }
        if(TormeVanUtils.getAutoTest()) {
            filter.addAction("action_play_pause_music");
            filter.addAction("action_adjust_volume");
        }
        // Only senders holding this permission reach the receiver, and the null handler makes
        // onReceive run on the main thread.
        context.registerReceiver(receiver,filter,"com.vivo.tormevan.permission.BROADCAST",null);
    }

    private void registerWakeupWordUpdateReceiver(Context context) {
        WakeupWordUpdataReceiver receiver = new WakeupWordUpdataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_TormeVan");
        context.registerReceiver(receiver, filter);
    }

    private void resetWakeupEnhance() {
        // Switches enhancement off when it is enabled on a project that does not support it.
        if (WakeupConfigManager.isWakeupEnhanceEnabled() && !WakeupConfigManager.isSupportWakeupEnhanceProject()) {
            WakeupConfigManager.setWakeupEnhance(false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // On low-RAM devices whose model starts with one of these prefixes, no settings, receivers
        // or manager are set up before the process ends.
        if (SpecialStateUtil.isLowRam(appContext)) {
            if (DeviceInfo.getDeviceModel().startsWith("PD2054") ||
                DeviceInfo.getDeviceModel().startsWith("PD2106") ||
                DeviceInfo.getDeviceModel().startsWith("PD2165") ||
                DeviceInfo.getDeviceModel().startsWith("PD2166") ||
                DeviceInfo.getDeviceModel().startsWith("PD2230")) {
                TormeVanLog.logInfo(tag, "low memory product! ");
                savePid(-1);
                Process.killProcess(Process.myPid());
                return;
            }
        }
        savePid(Process.myPid());
        TormeVanLog.logDebug(tag, "solutionType " + solutionType + " , appendIsSupport = " + appendSupported
                                                                    + " , lowPowerWakeupIsSupported = " + lowPowerWakeupSupported);
        // Read before the reset below, which is passed its inverse; the same value later decides
        // whether the upgrade check runs.
        boolean isFirstOpened = SpecialStateUtil.shouldShowInstructionDialog();
        instance = this;
        // The flag defaults to true, so on a fresh install or after cleared data resetAllSettings
        // runs once; storing false keeps later launches from repeating it.
        boolean clear = (boolean) PreferencesUtils.getPreference(getApplicationContext(),"clear",true);
        if(clear) {
            TormeVanLog.logInfo(tag, "TormeVanApp clear data,restore default!");
            WakeupConfigManager.resetAllSettings(!isFirstOpened);
            PreferencesUtils.putPreference(getApplicationContext(),"clear",false);
        }
        if (lowPowerWakeupSupported) {
            resetWakeupEnhance();
        }
        if(WakeupConfigManager.isSupportCareModeProject()) {
            WakeupConfigManager.updateCareModeSupport();
        } else {
            WakeupConfigManager.disableCareMode();
        }
        wakeupManager = new TormeVanManager(getApplicationContext());
        // Receivers are registered on the application context and are not unregistered in this
        // class, so they stay active for the life of the process.
        registerTormeVanReceiver(getApplicationContext());
        registerWakeupWordUpdateReceiver(getApplicationContext());
        if(WakeupConfigManager.isUninstallableInLauncher()) {
            registerPackageReceiver(getApplicationContext());
        }
        if (lowPowerWakeupSupported) {
            // On this path the enhancement switch follows project support and the software
            // enhancement flag is always cleared.
            WakeupConfigManager.setWakeupEnhancementSwitch(WakeupConfigManager.isSupportWakeupEnhanceProject());
            WakeupConfigManager.setSoftWakeupEnhance(false);
            if (WakeupConfigManager.isTormeVanOn() && WakeupConfigManager.isSupportWakeupEnhanceProject()
                    && WakeupConfigManager.isWakeupEnhanceEnabled()) {
                boolean isCarKitDevice = WakeupConfigManager.isCarBluetoothConnected();
                boolean isCarMode = WakeupConfigManager.isDriveModeEnabled();
                // Auto wake-up with no car Bluetooth kit, no drive mode and no manual setting
                // counts as a wrong enhancement state, so enhancement is turned off and the
                // notification updated with false; otherwise it is updated with true.
                if (WakeupConfigManager.isWakeupAutoEnabled() && !isCarKitDevice && !isCarMode && !WakeupConfigManager.isEnhanceManual()) {
                    TormeVanLog.logInfo(tag, "wakeup enhance status wrong! isCarKitDevice = "
                                                + isCarKitDevice + ", isCarMode = " + isCarMode);
                    WakeupConfigManager.setWakeupEnhance(false);
                    WakeupConfigManager.updateNotificationState(false, true);
                } else {
                    WakeupConfigManager.updateNotificationState(true, true);
                }
            }
        } else {
            // Runs on every model not starting with PD1921, and on those too from API level Q
            // onward.
            if (!DeviceInfo.getDeviceModel().startsWith("PD1921") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String pkgRecroding = AudioUtils.getPkgRecording();
                // When some package is recording audio, software enhancement is turned on, and if
                // the feature is off it is marked trained and switched on.
                if(!TextUtils.isEmpty(pkgRecroding)) {
                    WakeupConfigManager.setSoftWakeupEnhance(true);
                    if (!WakeupConfigManager.isTormeVanOn()) {
                        WakeupConfigManager.setVoiceprintTrained(true);
                        WakeupConfigManager.switchTormeVan(true);
                    }
                }
            }
        }
        if(WakeupConfigManager.isTwsPlus()) {
            Intent intent = new Intent(this, BluetoothWakeupService.class);
            intent.putExtra("wakeup_cmd", -1);
            startService(intent);
        }
        SceneDetector.getInstance().initThirdPartySdk();
        if(isFirstOpened){
            ApkUpdateUtil.checkUpgrade();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
