/*
 * Plain holder: public fields are set directly and the getters return them unchanged. Strings
 * default to empty instead of null and density to 0, so values that were never filled can be sent
 * or concatenated without null checks.
 */
package com.solnetor.speechsdk.core;

/**
 * Device identifiers and screen facts sent with requests. Identifiers the device does not give
 * stay empty.
 */
public class DeviceInfo {
    public String imei = "";
    public String imsi = "";
    public String mac = "";
    public String androidId = "";
    public String resolution = "";
    public float density = 0f;
    public String wapProxy = "";
    public String clientVersion = "";
    public String uid = "";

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

    public String getWapProxy() {
        return wapProxy;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getUid() {
        return uid;
    }
}
