/*
 * Static entry points that forward each upgrade call to the VivoUpgradeManager singleton, plus two
 * helpers that work on downloaded APK files directly. Nothing here checks whether init has run;
 * calls reach the manager in the order the caller makes them. Overloads taking a package name act
 * on that package instead of the host app. Overloads without showTip pass true, except
 * checkUpgrade(listener), which defers to the manager's own one-argument overload.
 */
package com.vivo.upgrade.library;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.data.ICountryCode;
import com.vivo.upgrade.library.data.Identifier;
import com.vivo.upgrade.library.install.CommonUtils;
import com.vivo.upgrade.library.install.SystemUtils;

import java.io.File;

public final class VivoUpgradeClient {
    private VivoUpgradeClient() {
    }

    /**
     * Removes both files SystemUtils reports for the package, the path for flag false and the path
     * for flag true; a null context makes this a no-op.
     */
    public static void deleteApk(Context context, String packageName) {
        if (context == null) {
            return;
        }
        String zipApk = SystemUtils.getApkPath(context, packageName, false);
        CommonUtils.deleteFile(zipApk);

        String apk = SystemUtils.getApkPath(context, packageName, true);
        CommonUtils.deleteFile(apk);
    }

    public static void init(Context context) {
        init(context, null);
    }

    /**
     * Always passes false as the manager's second init argument; init(context) arrives here with a
     * null identifier, which is forwarded unchanged.
     */
    public static void init(Context context, Identifier identifier) {
        VivoUpgradeManager.getInstance().init(context, false, identifier);
    }

    public static boolean isInited() {
        return VivoUpgradeManager.getInstance().isInitialized();
    }

    public static void checkUpgrade(OnCheckUpgradeListener listener) {
        VivoUpgradeManager.getInstance().checkUpgrade(listener);
    }

    public static void checkUpgrade(OnCheckUpgradeListener listener, boolean showTip) {
        VivoUpgradeManager.getInstance().checkUpgrade(listener, showTip);
    }

    public static void downloadApk(OnDownloadListener listener) {
        downloadApk(listener, true);
    }

    public static void downloadApk(OnDownloadListener listener, boolean showTip) {
        VivoUpgradeManager.getInstance().downloadApk(listener, showTip);
    }

    public static boolean cancelDownload() {
        return VivoUpgradeManager.getInstance().cancelDownload();
    }

    public static void installApk(OnInstallListener listener) {
        VivoUpgradeManager.getInstance().installApk(listener);
    }

    public static void installApk(String filepath, OnInstallListener listener) {
        VivoUpgradeManager.getInstance().installApk(filepath, listener);
    }

    public static void installSilent(OnInstallListener listener) {
        VivoUpgradeManager.getInstance().installSilent(listener);
    }

    public static void installSilent(String filepath, OnInstallListener listener) {
        VivoUpgradeManager.getInstance().installSilent(filepath, listener);
    }

    /**
     * Only SdkLog is affected; passing false here does not switch off logging that an earlier true
     * already enabled.
     */
    public static void setDebugMode(boolean isDebug) {
        SdkLog.setDebugMode(isDebug);
    }

    public static void setCountryCode(ICountryCode code) {
        VivoUpgradeManager.getInstance().setCountryCode((code));
    }

    public static void setOnInstallCallback(VivoUpgradeManager.InstallCallback callback) {
        VivoUpgradeManager.getInstance().setInstallCallback((callback));
    }

    /**
     * Writes the shared SdkConfig flag directly instead of going through the manager, so it
     * applies whether or not init has run.
     */
    public static void setSupportReportOverSea(boolean isReportBuried) {
        SdkConfig.sIsReportBuried = isReportBuried;
    }

    public static boolean cancelDownload(String packageName) {
        return VivoUpgradeManager.getInstance().cancelDownload(packageName);
    }

    public static void checkUpgrade(String packageName, OnCheckUpgradeListener listener) {
        checkUpgrade(packageName, listener, true);
    }

    public static void checkUpgrade(String packageName, OnCheckUpgradeListener listener, boolean showTip) {
        VivoUpgradeManager.getInstance().checkUpgrade(packageName, listener, showTip);
    }

    public static void downloadApk(String packageName, OnDownloadListener listener) {
        downloadApk(packageName, listener, true);
    }

    public static void downloadApk(String packageName, OnDownloadListener listener, boolean showTip) {
        VivoUpgradeManager.getInstance().downloadApk(packageName, listener, showTip);
    }

    /**
     *  安装系统升级包
     */
    public static void installSystemUidApk(OnInstallListener listener) {
        VivoUpgradeManager.getInstance().installSystemUidApk(listener);
    }

    /**
     * 判断APK是否存在
     * @param context Context
     * @param packageName 包名
     * @return true 存在 false 不存在
     */
    public static boolean isApkExists(Context context, String packageName) {
        // A null context or an empty path counts as absent, and otherwise
        // CommonUtils.isFileAvailable decides. Only the flag-false path is checked, not the
        // flag-true one that deleteApk also removes.
        if (context == null) {
            return false;
        }

        String path = SystemUtils.getApkPath(context, packageName, false);
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File apk = new File(path);
        return CommonUtils.isFileAvailable(apk);
    }
}
