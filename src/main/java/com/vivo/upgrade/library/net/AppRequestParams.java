/*
 * Reads the version data of one installed package and combines it with device, identity, locale
 * and network details into a string-keyed parameter map. The constructor loads PackageInfo at once
 * and throws ErrorCodeException with code 1 if the package is unknown. buildParams fills the map
 * by calling addDeviceInfo first and addNetworkInfo last, with CommonUtils helpers adding
 * identifiers in between. The static toQueryString encodes such a map as a URL query string.
 */
package com.vivo.upgrade.library.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.ErrorCodeException;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.data.ICountryCode;
import com.vivo.upgrade.library.install.CommonUtils;
import com.vivo.upgrade.library.install.OsInfoUtils;
import com.vivo.upgrade.library.install.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * @Description responsive for packageInfo, params for http request
 */
public class AppRequestParams {

    private String packageName;

    /**
     * Stays -1 only if no PackageInfo was loaded; it is sent as the versionCode parameter.
     */
    private int versionCode = -1;

    private String versionName;

    private String sourceDir;

    /**
     * Used for network lookups and device type; both helpers skip those parts when it is null.
     */
    private Context context;

    public String getPackageName() {
        return packageName;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    /**
     * Flag 0 asks the PackageManager for the basic package record only.
     */
    public AppRequestParams(Context context, String pkgName) {
        this.context = context;
        this.packageName = pkgName;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            loadPackageInfo(info);
        } catch (PackageManager.NameNotFoundException ex) {
            SdkLog.error("NetUtil", "parse apk error.", "UTF-8");
            throw new ErrorCodeException(1,
                    "parse " + packageName + " error. " + ex.getMessage());
        }
    }

    /**
     * packageName is replaced with the name from PackageInfo; sourceDir stays null when
     * applicationInfo is absent.
     */
    private void loadPackageInfo(PackageInfo info) {
        if (info == null) {
            return;
        }
        packageName = info.packageName;
        versionCode = info.versionCode;
        versionName = info.versionName;
        ApplicationInfo applicationInfo = info.applicationInfo;
        if (applicationInfo != null) {
            sourceDir = applicationInfo.sourceDir;
        }
    }

    /**
     * 设备信息参数
     */
    public Map buildParams() {
        Map params = new HashMap();

        // Each helper returns the map to keep using, so the result is reassigned at every step;
        // HashMap.put lets a later step overwrite an earlier entry with the same key.
        params = addDeviceInfo(params);
        // Overseas builds add guid and Gaid entries, and others add vaid; IMEI, serial and OS
        // entries are added in both cases.
        if (SystemUtils.isOverseas()) {
            params = CommonUtils.putGuid(params, "guid");
            params = CommonUtils.putGaidInfo(params);
        } else {
            params = CommonUtils.putVaid(params, "vaid");
        }
        params = CommonUtils.putImei(params, context);
        params = CommonUtils.putSerialNumber(params, context, "sn");
        params = CommonUtils.putOsInfo(params);

        // origin is always the string 2, while locale and country come from the default Locale,
        // for example en and US.
        params.put("origin", Integer.toString(2));
        params.put("locale", Locale.getDefault().getLanguage());
        params.put("country", Locale.getDefault().getCountry());

        params = addNetworkInfo(params);

        return params;
    }

    /**
     * Keys and values are URL-encoded as UTF-8, so a value a b becomes a+b. Pair order follows the
     * map's iteration order, which HashMap does not fix.
     */
    public static String toQueryString(final Map params) {
        final StringBuilder str = new StringBuilder();
        try {
            final Set<Map.Entry<String, String>> entries = params.entrySet();

            for (final Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null) {
                    key = URLEncoder.encode(key, "UTF-8");
                }
                // A null key or value skips encoding, and StringBuilder appends it as the text
                // null.
                if (value != null) {
                    value = URLEncoder.encode(value, "UTF-8");
                }
                // Every pair is written with a leading ampersand, and the replaceFirst below
                // removes the first one. So {x=1, y=2} gives x=1&y=2, and an empty map gives an
                // empty string.
                str.append("&");
                str.append(key);
                str.append("=");
                str.append(value);
            }
        } catch (UnsupportedEncodingException ex) {
            // If encoding fails, the pairs built so far are still returned.
            SdkLog.error("NetUtil", "not support encoding type", "UTF-8");
        }
        return str.toString().replaceFirst("&", "");
    }

    /**
     * 网络信息参数(网络类型)
     */
    public Map addNetworkInfo(Map params) {
        // Milliseconds since boot, including deep sleep.
        params.put("elapsedtime", Long.toString(SystemClock.elapsedRealtime()));
        String networktype = null;
        if (context != null) {
            NetworkInfo activeNetwork = CommonUtils.getActiveNetworkInfo(context);

            if (activeNetwork != null) {
                NetworkInfo.State state = activeNetwork.getState();
                // Only a connected network yields a type. Wi-Fi sends its type name, and mobile
                // sends extra info and subtype name joined by an underscore. Any other case leaves
                // nt null.
                if (state == NetworkInfo.State.CONNECTED) {
                    int type = activeNetwork.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        networktype = activeNetwork.getTypeName();
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        networktype = activeNetwork.getExtraInfo() + "_" + activeNetwork.getSubtypeName();
                    }
                }
            }
        }
        params.put("nt", networktype);
        params.put("s", "-1");

        return params;
    }

    /**
     * 设备信息参数
     */
    public Map addDeviceInfo(Map params) {
        String model;
        // 获取机型
        model = SystemUtils.getSystemProperty("ro.vivo.internet.name", "unknown");
        // Falls back from this property to the market name property, then to Build.MODEL. A
        // non-empty name other than unknown that lacks the brand word, in any letter case, gets
        // that word and a space prefixed.
        if (!TextUtils.isEmpty(model) && !"unknown".equals(model)) {
            if (!model.toLowerCase().contains("vivo")) {
                model = "vivo " + model;
            }
        } else {
            model = SystemUtils.getSystemProperty("ro.vivo.market.name", "unknown");
            if (!"unknown".equals(model) && !TextUtils.isEmpty(model)) {
                if (!model.toLowerCase().contains("vivo")) {
                    model = "vivo " + model;
                }
            } else {
                model = Build.MODEL;
            }
        }
        params.put("model", model);

        String rom = SystemUtils.getSystemProperty("ro.build.version.bbk", "unknown");
        params.put("romVersion", rom);

        params.put("av", String.valueOf(Build.VERSION.SDK_INT));

        params.put("an", Build.VERSION.RELEASE);

        params.put("versionName", versionName);

        params.put("sdkVersion", Integer.toString(10000330));

        params.put("versionCode", Integer.toString(versionCode));

        String mfr = Build.MANUFACTURER;
        // A null Build.MANUFACTURER is sent as an empty string.
        if (mfr == null) {
            mfr = "";
        }
        params.put("mfr", mfr);

        if (context != null) {
            // deviceType is sent only for non-overseas builds that have a context.
            if (!SystemUtils.isOverseas()) {
                String deviceType = OsInfoUtils.getDeviceType(context);
                params.put("deviceType", deviceType);
            }
        }

        if (SystemUtils.isOverseas()) {
            ICountryCode countryCode = VivoUpgradeManager.getInstance().getCountryCode();
            // Without a country code source this returns early, so such overseas requests carry no
            // countrycode entry.
            if(countryCode == null) {
                return params;
            }

            params.put("networkCountryCode",  countryCode.networkCountryCode());

            params.put("simCountryCode", countryCode.simCountryCode());

            params.put("userCountryCode", countryCode.userCountryCode());
        }

        // Reached by every non-overseas build and by overseas builds that have a country code
        // source.
        params.put("countrycode", SystemUtils.getRegionCode());
        return params;
    }

}
