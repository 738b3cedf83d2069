/*
 * Answers questions about the running system (property values, build type, API level, app edition
 * and region) and builds and prepares the paths that downloads are written to. Property reads go
 * through getSystemProperty, which never throws. Edition checks depend on SdkConfig.getAppType.
 * The path helpers depend on SdkConfig's download folder being initialised, and getApkPath does
 * that initialisation itself before reading the folder.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.vivo.upgrade.library.common.AppType;
import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgrade.library.common.log.SdkLog;

import java.io.File;

/**
 * System facts (properties, build, region) and the paths of downloaded packages.
 */
public class SystemUtils {
    /**
     * The property value, or def when it is unset, empty or unreadable.
     */
    public static String getSystemProperty(String key, String def) {
        try {
            // SystemProperties is a hidden platform class, so any Throwable, including a linkage
            // error where the class is unavailable, is caught below and yields def.
            String value = SystemProperties.get(key, def);
            return TextUtils.isEmpty(value) ? def : value;
        } catch (Throwable t) {
            return def;
        }
    }

    public static boolean isUserBuild() {
        // Only the release build type counts; userdebug and eng builds give false.
        return "user".equals(Build.TYPE);
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isOpenVersion() {
        // EX_OPEN counts as open here and as overseas in isOverseas below, so both checks can be
        // true at once.
        AppType type = SdkConfig.getAppType();
        return type == AppType.DOMESTIC_OPEN || type == AppType.EX_OPEN;
    }

    public static boolean isOverseas() {
        AppType type = SdkConfig.getAppType();
        return type == AppType.EX || type == AppType.EX_OPEN;
    }

    public static boolean isVivoRom() {
        // The ROM is recognised by the OS version property alone.
        return !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version", ""));
    }

    /**
     * Region of the build, such as "IN" or "RU"; "N" when the build names none.
     */
    public static String getRegionCode() {
        return getSystemProperty("ro.product.country.region", "N");
    }

    /**
     * Path of the downloaded package: the whole APK, or the patch when isPatch is true.
     */
    public static String getApkPath(Context context, String packageName, boolean isPatch) {
        // Initialises the download folder before reading it, so this works even when no earlier
        // call has done so.
        SdkConfig.initDownloadPath(context);
        String dir = SdkConfig.getDownloadPath();
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(packageName)) {
            return "";
        }
        // No separator is inserted, so the folder must end with one; for example, folder "/dl/"
        // and package "com.a" give "/dl/com.a.apk", or "/dl/com.a.patch" for a patch.
        return dir + packageName + (isPatch ? ".patch" : ".apk");
    }

    /**
     * Makes the folder of target and removes an old file there.
     */
    public static void prepareTargetFile(Context context, File target) {
        File parent = target.getParentFile();
        // A failure to create the folder is only logged and is not reported back to the caller.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            SdkLog.error("SystemUtils", "cannot create", parent);
        }
        // An existing file at target is deleted so the next write starts from an empty file; a
        // failed delete is only logged.
        if (target.exists() && !target.delete()) {
            SdkLog.error("SystemUtils", "cannot delete", target);
        }
    }

    /**
     * True when the download folder can be read by another app: internal storage, or shared storage
     * in its legacy mode from Android Q on.
     */
    public static boolean checkTarget29ExternalStorage() {
        // Internal storage, or any release before Q, needs no further check and passes.
        if (!CommonUtils.isDownloadPathExternal() || !isAndroidQ()) {
            return true;
        }
        // From Q on, shared storage counts as readable only while the app runs in legacy storage
        // mode.
        return Environment.isExternalStorageLegacy();
    }
}
