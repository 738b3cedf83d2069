/*
 * Static configuration shared by speech sessions. Setters store the app context, app id, device
 * info, default params and a CallerInfo, and buildParams turns them into a ParamMap for a session.
 * buildParams starts from a clone of the defaults and strips keys that must not carry over. It
 * then adds the app id, key, server and network settings, either an auth id or device identifiers,
 * and app and OS details. setAppContext and setDeviceInfo must be called before buildParams, since
 * both values are used there, while handleAppidParams settles appid, key and caller.appid in a map
 * the caller supplies.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.text.TextUtils;

/**
 * 配置
 */
public class MscConfig {
    /**
     * Each row pairs two parameter names: one with a web_ or ext_ prefix and a short one.
     */
    public static final String[][] paramAliases = { { "web_action", "vaaction" },
            { "web_language", "language" }, { "web_accent", "accent" },
            { "web_domain", "domain" }, { "ext_longtitude", "valong" },
            { "ext_latitude", "valat" }, { "ext_addressName", "vapos" },
            { "ext_city", "vacity" }, { "ext_street", "vastreet" } };
    public static CallerInfo sessionListener = null;
    public static DeviceInfo deviceInfo = null;
    public static Context appContext = null;
    public static String appId = "YOUR_APP_ID";
    public static String appKey = null;
    public static ParamMap defaultParams = null;

    /**
     * Adds app identity from the ConfigManager instance, and display, density and Android id from
     * deviceInfo. The version code and the os.* lookups are turned into text with + "", so a null
     * lookup becomes the word null.
     */
    public static void addAppAndOsInfo(ParamMap params) {
        AppInfo airb = ConfigManager.getInstance(appContext);
        params.putValue("app.name", airb.getAppLabel(), false);
        params.putValue("app.path", airb.getDataDir(), false);
        params.putValue("app.pkg", airb.getPackageName(), false);
        params.putValue("app.ver.name", airb.getVersionName(), false);
        params.putValue("app.ver.code", airb.getVersionCode() + "", false);

        params.putValue("os.system", "Android", false);
        params.putValue("os.resolution", deviceInfo.getResolution(), false);
        params.putValue("os.density", deviceInfo.getDensity() + "", false);
        params.putValue("os.android_id", deviceInfo.getAndroidId(), false);
        params.putValue("os.version",
                airb.getDeviceInfo("os.version") + "", false);
        params.putValue("os.release",
                airb.getDeviceInfo("os.release") + "", false);
        params.putValue("os.incremental",
                airb.getDeviceInfo("os.incremental") + "", false);
        params.putValue("os.manufact",
                airb.getDeviceInfo("os.manufact") + "", false);
        params.putValue("os.model",
                airb.getDeviceInfo("os.model") + "", false);
        params.putValue("os.product",
                airb.getDeviceInfo("os.product") + "", false);
        params.putValue("os.display",
                airb.getDeviceInfo("os.display") + "", false);
    }

    public static void addDeviceIds(ParamMap params) {
        ConfigManager airb = ConfigManager.getInstance(appContext);
        // Device identifiers are added only when ConfigManager has no label; buildParams sends
        // that label as auth_id instead, so each built map carries one or the other.
        if (TextUtils.isEmpty(airb.getLabel())) {
            params.putValue("imei", deviceInfo.getImei(), false);
            params.putValue("imsi", deviceInfo.getImsi(), false);
            params.putValue("mac", deviceInfo.getMac(), false);
        }
    }

    public static void clearParams(ParamMap params) {
        // Removes entries with a null or empty key, plus engine_type, search_text and params, so
        // none of these pass from the defaults into a built map.
        params.remove(null);
        params.remove("");

        params.remove("engine_type");
        params.remove("search_text");
        params.remove("params");

    }

    public static CallerInfo getListener() {
        return sessionListener;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static ParamMap getDefaultParams() {
        return defaultParams;
    }

    public static ParamMap buildParams() {
        // Starts from a clone of the defaults when they are set, otherwise from an empty map.
        ParamMap params = defaultParams == null ? new ParamMap() : defaultParams
                .clone();
        clearParams(params);

        String server = getServerUrl();
        // Requires setDeviceInfo to have run, since deviceInfo is used here without a check.
        String proxy = deviceInfo.getWapProxy().toString();
        params.putValue("appid", appId, false);
        params.putValue("key", appKey, false);
        params.putValue("server_url", server, false);
        params.putValue("wap_proxy", proxy, false);
        // 延迟初始化
        params.putValue("delay_init", "1", false);
        params.putValue("auth", "0", false);
        params.putValue("net_detect", "0", false);
        params.putValue("net_subtype", ConfigManager.getNetworkTypeName(appContext),
                false);

        ConfigManager airb = ConfigManager.getInstance(appContext);

        String authId = airb.getLabel();
        if (!TextUtils.isEmpty(authId)) {
            params.putValue("auth_id", authId, false);
        }
        addDeviceIds(params);
        addAppAndOsInfo(params);
        params.putValue("channelid", airb.getCacheDir(), false);
        return params;
    }

    public String unsupported(String old, int arg, ParamMap params) {
        throw null;
    }

    public static String getPlaceholder() {
        return "";
    }

    public static String getUnusedValue() {
        return null;
    }

    public static String getServerUrl() {
        String server = IvwDefaults.blank;
        return server;
    }

    /**
     * Resolves appid. An empty appid falls back to caller.appid, then to the static appId. A
     * non-empty key keeps that appid and drops caller.appid, while an empty key removes key and
     * sets the static appId. For example, appid empty, caller.appid X and key K give appid X, key
     * K and no caller.appid. The same map with no key gives the static appId, no key and
     * caller.appid X. The appid that was written is returned.
     */
    public static String handleAppidParams(ParamMap params) {
        String appid = null;
        String key = null;
        String uappid = params.get("caller.appid");

        appid = params.get("appid");
        if (TextUtils.isEmpty(appid)) {
            if (TextUtils.isEmpty(uappid)) {
                SpeechLog.warn("MscConfig", "handleAppidParams | appid is empty, caller.appid is empty, set default");
                appid = appId;
            } else {
                appid = uappid;
            }
        }

        key = params.get("key");
        if (TextUtils.isEmpty(key)) {
            SpeechLog.warn("MscConfig", "handleAppidParams | appKey is empty, set default");
            key = null;
            appid = appId;
        } else {
            uappid = null;
        }

        if (TextUtils.isEmpty(uappid)) {
            params.remove("caller.appid");
        } else {
            params.put("caller.appid", uappid);
        }
        params.put("appid", appid);
        if (TextUtils.isEmpty(key)) {
            params.remove("key");
        } else {
            params.put("key", key);
        }
        return appid;
    }
    
    public static void setAppContext(Context appContext) {
        MscConfig.appContext = appContext;
    }

    public static void setAppId(String appId) {
        MscConfig.appId = appId;
    }

    public static void setDeviceInfo(DeviceInfo deviceInfo) {
        MscConfig.deviceInfo = deviceInfo;
    }

    public static int setDefaultParams(ParamMap params) {
        MscConfig.defaultParams = params;
        return 0;
    }

    public static void setListener(CallerInfo sessionListener) {
        MscConfig.sessionListener = sessionListener;
    }

}
