/*
 * Fills in display size, Android ID, uid, app version name and network type when init runs. The
 * constructor stores nothing, so until init is called every field keeps its empty default. The
 * setters only change the three caller-supplied identifiers.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Device identifiers and screen facts sent with requests. Identifiers the device does not give
 * stay empty; setImei/setImsi/setMac put the caller's values in their place.
 */
public class DeviceInfo {
    public String imei = "";
    public String imsi = "";
    public String mac = "";
    public String androidId = "";
    public String resolution = "";
    public float density = 0f;
    public String apn = "";
    public String wapProxy = "";
    public String clientVersion = "";
    public String uid = "";

    public DeviceInfo(Context context) {
    }

    public void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width then height in pixels joined by '*', e.g. 1080 by 2340 gives "1080*2340".
        resolution = dm.widthPixels + "*" + dm.heightPixels;
        density = dm.density;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may come back null, which is stored as an empty string, so getAndroidId never
        // returns null.
        androidId = id == null ? "" : id;
        uid = "" + Process.myUid();
        // A failed package lookup is only logged; clientVersion then keeps its previous value,
        // which is empty on the first init.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            clientVersion = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            SpeechLog.warnException("DeviceInfo", e);
        }
        apn = ConfigManager.getNetworkTypeName(context);
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMac() {
        return mac;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getResolution() {
        return resolution;
    }

    public float getDensity() {
        return density;
    }

    public String getApn() {
        return apn;
    }

    public String getWapProxy() {
        return wapProxy;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getUid() {
        return uid;
    }

    /**
     * The setters store the value as given, null included, so getImei can return null after
     * setImei(null).
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /** The device gives apps no imei, so none is sent. */
    public void useDefaultImei() {
        this.imei = "";
    }

    /**
     * Like useDefaultImei, this and useDefaultMac restore the empty value the field had before any
     * setter ran.
     */
    public void useDefaultImsi() {
        this.imsi = "";
    }

    public void useDefaultMac() {
        this.mac = "";
    }
}
