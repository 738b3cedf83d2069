/*
 * Keeps process-wide static state, namely the context, app id and key, global parameters, device
 * info and listener, and builds from it the parameter map that goes with a request.
 * createRequestParams copies the global map, strips transient keys, and then adds the app id, key,
 * server URL, proxy, network type, auth id and device, app and OS fields, each through
 * putIfAllowed. handleAppidParams settles appid, caller.appid and key inside a map it is given.
 * The setters must run first, because createRequestParams dereferences deviceInfo and passes
 * context to EnvironmentInfo.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.text.TextUtils;

public class UploadData {
    public static String defaultAppId=   "YOUR_APPID" ;
    public static  String appKey  ;
    /**
     * Each row pairs two parameter names. The code shown here does not read this table.
     */
    public static final String[][] paramAliases = new String[][]{{"web_action", "vaaction"}, {"web_language", "language"}, {"web_accent", "accent"}, {"web_domain", "domain"}, {"ext_longtitude", "valong"}, {"ext_latitude", "valat"}, {"ext_addressName", "vapos"}, {"ext_city", "vacity"}, {"ext_street", "vastreet"}};
    public static Context context ;
    public static ParamMap globalParams;
    public static ResourceConfig listener;
    public static DeviceInfo deviceInfo;
    public String process(String name, int action, ParamMap params) {
        throw null;
    }
    public static void addDeviceIds(ParamMap params) {
        // The imei, imsi and mac values are added only when EnvironmentInfo has no cached value.
        // Once that value exists, createRequestParams sends it as auth_id in their place.
        if (TextUtils.isEmpty(EnvironmentInfo.getInstance(context).getCachedValue())) {
            params.putIfAllowed("imei", deviceInfo.getImei(), false);
            params.putIfAllowed("imsi", deviceInfo.getImsi(), false);
            params.putIfAllowed("mac", deviceInfo.getMac(), false);
        }

    }

    /**
     * Numbers and OS properties become strings by concatenation with "", so a null property is
     * sent as the text "null" rather than being skipped.
     */
    public static void addAppAndOsInfo(ParamMap params) {
        AppInfo appInfo = EnvironmentInfo.getInstance(context);
        params.putIfAllowed("app.name", appInfo.getAppName(), false);
        params.putIfAllowed("app.path", appInfo.getAppPath(), false);
        params.putIfAllowed("app.pkg", appInfo.getAppPackage(), false);
        params.putIfAllowed("app.ver.name", appInfo.getVersionName(), false);
        params.putIfAllowed("app.ver.code", "" + appInfo.getVersionCode(), false);
        params.putIfAllowed("os.system", "Android", false);
        params.putIfAllowed("os.resolution", deviceInfo.getResolution(), false);
        params.putIfAllowed("os.density", deviceInfo.getDensity() + "", false);
        params.putIfAllowed("os.android_id", deviceInfo.getAndroidId(), false);
        params.putIfAllowed("os.version", appInfo.getOsProperty("os.version") + "", false);
        params.putIfAllowed("os.release", appInfo.getOsProperty("os.release") + "", false);
        params.putIfAllowed("os.incremental", appInfo.getOsProperty("os.incremental") + "", false);
        params.putIfAllowed("os.manufact", appInfo.getOsProperty("os.manufact") + "", false);
        params.putIfAllowed("os.model", appInfo.getOsProperty("os.model") + "", false);
        params.putIfAllowed("os.product", appInfo.getOsProperty("os.product") + "", false);
        params.putIfAllowed("os.display", appInfo.getOsProperty("os.display") + "", false);
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static ParamMap createRequestParams() {

        // Cloning keeps the stored globalParams unchanged by the puts below. When no global map
        // has been set, a new empty map is used.
        ParamMap params = globalParams == null ? new ParamMap() : globalParams.clone();
        clearTransientParams(params);
        String serverUrl = getServerUrl();
        // deviceInfo must be set before this call, and getWapProxy must not return null, because
        // toString is called on its result.
        String wapProxy = deviceInfo.getWapProxy().toString();
        params.putIfAllowed("appid", defaultAppId, false);
        params.putIfAllowed("key", appKey, false);
        params.putIfAllowed("server_url", serverUrl, false);
        params.putIfAllowed("wap_proxy", wapProxy, false);
        params.putIfAllowed("delay_init", "1", false);
        params.putIfAllowed("auth", "0", false);
        params.putIfAllowed("net_detect", "0", false);
        params.putIfAllowed("net_subtype", EnvironmentInfo.getNetworkTypeName(context), false);
        EnvironmentInfo wakeup = EnvironmentInfo.getInstance(context);
        String authId = wakeup.getCachedValue();
        // The same cached-value check decides in addDeviceIds whether hardware ids are sent, so a
        // request carries either auth_id or those ids, never both.
        if (!TextUtils.isEmpty(authId)) {
            params.putIfAllowed("auth_id", authId, false);
        }

        addDeviceIds(params);
        addAppAndOsInfo(params);
        params.putIfAllowed("channelid", wakeup.getLocale(), false);
        return params;
    }

    public static ParamMap getGlobalParams() {
        return globalParams;
    }

    public static String getServerUrl() {
        return ServerConfig.serverUrl;
    }

    public static ResourceConfig getListener() {
        return listener;
    }

    public static String getEmptyString() {
        return "";
    }

    public static String getNullString() {
        return null;
    }

    /**
     * Returns the appid it leaves in params. Example: appid empty, caller.appid "A", key "K" gives
     * appid "A" and key "K", with caller.appid removed. Example: appid "B" with no key gives appid
     * defaultAppId, removes key, and keeps caller.appid if it was set.
     */
    public static String handleAppidParams(ParamMap params) {
        String specifyAppId = params.getValue("caller.appid");
        String appid = params.getValue("appid");
        if (TextUtils.isEmpty(appid)) {
            if (TextUtils.isEmpty(specifyAppId)) {
                Logger2.warn("MscConfig", "handleAppidParams | appid is empty, caller.appid is empty, set default");
                appid = defaultAppId;
            } else {
                appid = specifyAppId;
            }
        }

        // An empty key replaces whatever appid was chosen above with defaultAppId. A present key
        // clears specifyAppId, which makes the step below remove caller.appid.
        String appKey = params.getValue("key");
        if (TextUtils.isEmpty(appKey)) {
            Logger2.warn("MscConfig", "handleAppidParams | appKey is empty, set default");
            appid = defaultAppId;
            appKey = null;
        } else {
            specifyAppId = null;
        }

        if (TextUtils.isEmpty(specifyAppId)) {
            params.remove("caller.appid");
        } else {
            params.put("caller.appid", specifyAppId);
        }

        params.put("appid", appid);
        if (TextUtils.isEmpty(appKey)) {
            params.remove("key");
        } else {
            params.put("key", appKey);
        }

        return appid;
    }

    public static void clearTransientParams(ParamMap map) {
        // Removes null and empty keys, plus per-request entries, so that a cloned global map does
        // not carry them into a new request.
        map.remove(null);
        map.remove("");
        map.remove("engine_type");
        map.remove("search_text");
        map.remove("params");
    }

    public static void setDeviceInfo(DeviceInfo deviceInfo) {
        UploadData.deviceInfo = deviceInfo;
    }

    public static void setDefaultAppId(String defaultAppId) {
        UploadData.defaultAppId = defaultAppId;
    }

    public static void setContext(Context context) {
        UploadData.context = context;
    }

    /**
     * Stores the map by reference, so later changes to it appear in later createRequestParams
     * results. Always returns 0.
     */
    public static int setGlobalParams(ParamMap globalParams) {
        UploadData.globalParams = globalParams;
        return 0;
    }

    public static void setListener(ResourceConfig listener) {
        UploadData.listener = listener;
    }
}
