/*
 * Reads the app's label, APK path, package and version once in the constructor and returns them
 * through getters, while getOsProperty reads Build fields on each call. A failure while reading
 * package data is logged, not thrown, and leaves every field not yet read at null, or at -1 for
 * versionCode.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * The calling app and the OS it runs on, as the request parameters report them (app.* and os.*).
 */
public class AppInfo {
    public final Context context;
    public String appName = null;
    public String appPath = null;
    public String appPackage = null;
    public String versionName = null;
    public int versionCode = -1;

    public AppInfo(Context context) {
        this.context = context;
        // Read outside the try, so it is set even when the later lookups fail.
        appPackage = context.getPackageName();
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            appName = String.valueOf(ai.loadLabel(context.getPackageManager()));
            appPath = ai.sourceDir;
            // The steps run in order, so a failed package lookup keeps the name and path already
            // read.
            PackageInfo pi = context.getPackageManager().getPackageInfo(appPackage, 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (Throwable t) {
            Logger2.warn("AppInfo", t);
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPath() {
        return appPath;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * The OS value named by key (os.version, os.release, os.incremental, os.manufact, os.model,
     * os.product, os.display), or null for any other key.
     */
    public String getOsProperty(String key) {
        // A null key throws NullPointerException from the string switch.
        switch (key) {
            case "os.version":
                // The API level as a decimal string, for example "30".
                return String.valueOf(Build.VERSION.SDK_INT);
            case "os.release":
                return Build.VERSION.RELEASE;
            case "os.incremental":
                return Build.VERSION.INCREMENTAL;
            case "os.manufact":
                return Build.MANUFACTURER;
            case "os.model":
                return Build.MODEL;
            case "os.product":
                return Build.PRODUCT;
            case "os.display":
                return Build.DISPLAY;
            default:
                return null;
        }
    }
}
