/*
 * Process-wide singleton on top of AppInfo that adds a DeviceInfo settings object, a label and a
 * cache directory, plus static helpers that read network state. getInstance creates it lazily from
 * the application context, so the stored context is never an Activity. The cache directory lives
 * in the inherited platformName field, so getCacheDir and setCacheDir share that field with any
 * base-class code that uses it.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class ConfigManager extends AppInfo {
    public static volatile ConfigManager instance = null;
    public String label = null;
    public DeviceInfo settings;

    /**
     * A Throwable from settings.init is logged and swallowed, so the instance is still created and
     * returned.
     */
    public ConfigManager(Context context) {
        super(context);
        this.settings = new DeviceInfo(context);
        try {
            this.settings.init(context);
        } catch (Throwable error) {
            SpeechLog.errorThrowable("Environment", "", error);
        }
    }

    /**
     * Double-checked locking on the volatile field means concurrent first calls build a single
     * instance. Later calls ignore their context argument.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void updateConfiguration(Configuration configuration, Context context) {
        super.updateConfiguration(configuration, context.getApplicationContext());
    }

    public DeviceInfo getSettings() {
        return this.settings;
    }

    public String getLabel() {
        return this.label;
    }

    public String getCacheDir() {
        return this.platformName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCacheDir(String cacheDir) {
        this.platformName = cacheDir;
    }

    /**
     * True only when there is an active network and its type is 1; no active network gives false.
     * The context must be non-null.
     */
    public static boolean isWifi(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null || activeNetworkInfo.getType() != 1) {
            return false;
        }
        return true;
    }

    /**
     * Returns the name of the telephony network type followed by ";" and the raw number, e.g. 13
     * gives "LTE;13". A null context gives "". A missing TelephonyManager is read as type 0, and
     * type 0 or any type above 15 gives "UNKNOWN;<n>".
     */
    public static String getNetworkTypeName(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService("phone");
        int networkType = telephonyManager != null ? telephonyManager.getNetworkType() : 0;
        String str = "UNKNOWN";
        switch (networkType) {
            case 1:
                str = "GPRS";
                break;
            case 2:
                str = "EDGE";
                break;
            case 3:
                str = "UMTS";
                break;
            case 4:
                str = "CDMA";
                break;
            case 5:
                str = "EVDO_0";
                break;
            case 6:
                str = "EVDO_A";
                break;
            case 7:
                str = "1xRTT";
                break;
            case 8:
                str = "HSDPA";
                break;
            case 9:
                str = "HSUPA";
                break;
            case 10:
                str = "HSPA";
                break;
            case 11:
                str = "IDEN";
                break;
            case 12:
                str = "EVDO_B";
                break;
            case 13:
                str = "LTE";
                break;
            case 14:
                str = "EHRPD";
                break;
            case 15:
                str = "HSPAP";
                break;
        }
        return str + ";" + networkType;
    }
}
