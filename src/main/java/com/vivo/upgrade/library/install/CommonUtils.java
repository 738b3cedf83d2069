/*
 * Static helpers for the upgrade flow: file and storage checks, network state, an APK version
 * comparison, and filling request parameter maps with OS and device identifiers. The put methods
 * change the caller's map and return that same map, so calls can be chained. Identifier values
 * come from VivoUpgradeManager's identifier, and a missing identifier only logs and leaves the map
 * unchanged. isFileAvailable, used by deleteFile, ties file existence to whether the configured
 * download path lies on external storage.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.data.IIdentifierInter;

import java.io.File;
import java.security.MessageDigest;
import java.util.Map;

/**
 * 通用工具
 *
 */
public class CommonUtils {
    /**
     * 删除多余的文件
     */
    public static void deleteFile(String path) {
        // Null or empty paths return at once. Otherwise the file is deleted only when
        // isFileAvailable sees it, and the delete result is ignored.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (isFileAvailable(file)) {
            SdkLog.info("FileHelperUtils", "deleteFile:", path);
            file.delete();
        }
    }

    /**
     * 一些通用参数的存入
     */
    public static Map putOsInfo(Map params) {
        // osName is added only on a vivo ROM, while osVersion is always added as a String.
        if (SystemUtils.isVivoRom()) {
            params.put("osName", OsInfoUtils.getOsName());
        }
        params.put("osVersion", String.valueOf(OsInfoUtils.getOsVersion()));
        return params;
    }

    /**
     * 存储设备是否可用
     */
    public static boolean isExternalStorageMounted() {
        boolean isMounted = false;
        try {
            // Any exception from the storage query is logged and treated as not mounted.
            String externalStoragestate = Environment.getExternalStorageState();
            isMounted = Environment.MEDIA_MOUNTED.equals(externalStoragestate);
        } catch (Exception ex) {
            SdkLog.error(ex);
        }
        return isMounted;
    }

    /**
     * 获取vaid
     */
    public static Map putVaid(Map appInfoMap, String key) {
        if (VivoUpgradeManager.getInstance().identifier != null) {
            String vaid = VivoUpgradeManager.getInstance().identifier.getVaid();
            // A null vaid is stored as an empty string, so the key is always present whenever an
            // identifier exists.
            appInfoMap.put(key, vaid == null ? "" : vaid);
        } else {
            SdkLog.info("DeviceIdentifierUtil", "mIdentifierInter is null!");
        }
        return appInfoMap;
    }


    /**
     * 获取guid
     */
    public static Map putGuid(Map appInfoMap, String key) {
        if (VivoUpgradeManager.getInstance().identifier != null) {
            String guid = VivoUpgradeManager.getInstance().identifier.getGuid();
            appInfoMap.put(key, guid == null ? "" : guid);
        } else {
            SdkLog.info("DeviceIdentifierUtil", "mIdentifierInter is null!");
        }
        return appInfoMap;
    }

    /**
     * 下载路径是否在外部存储
     */
    public static boolean isDownloadPathExternal() {
        // A plain prefix test: a download path /storage/emulated/0/Download/app under external
        // directory /storage/emulated/0 counts as external.
        boolean saveExternal = SdkConfig.getDownloadPath().startsWith(Environment.getExternalStorageDirectory().getPath());
        if (saveExternal) {
            return true;
        }
        return false;
    }

    /**
     * 文件是否可以获取
     */
    public static boolean isFileAvailable(File file) {
        // 存在外部存储器里
        if (isDownloadPathExternal()) {
            // 存储器没有挂载，或者不存在
            return isExternalStorageMounted() && file.exists();
        }
        // Reached only for an internal download path, so existence alone decides; external paths
        // also required mounted storage above.
        return file.exists();
    }

    /**
     * 网络是否连接
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            if (networkInfo != null &&
                    networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                // A connected active network still counts only if its type is not -1.
                return networkInfo.getType() != -1;
            }
        }
        return false;
    }

    /**
     * 获取GAID信息
     */
    public static Map putGaidInfo(Map appInfoMap) {
        if (VivoUpgradeManager.getInstance().identifier != null) {
            String gaid = VivoUpgradeManager.getInstance().identifier.getGaid();
            appInfoMap.put("gaid", gaid == null ? "" : gaid);
            // id_limited holds the getGaidLimited result as a String, next to gaid, which is an
            // empty string when null.
            appInfoMap.put("id_limited", String.valueOf(VivoUpgradeManager.getInstance().identifier.getGaidLimited()));
        } else {
            SdkLog.info("DeviceIdentifierUtil", "mIdentifierInter is null!");
        }

        return appInfoMap;
    }

    /**
     * Returns true only when the archive at outPath parses and its version code is strictly higher
     * than that of the installed package with the same name. For example, installed 120 with
     * archive 121 gives true, and 121 with 121 gives false. A null context, an unreadable archive,
     * or a package that is not installed (getPackageInfo throws NameNotFoundException, caught
     * below) all give false.
     */
    public static boolean isApkSafe(Context context, String outPath) {
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(outPath, 0);
                if (info == null) {
                    return false;
                } else {
                    String apkPkgName = info.packageName;
                    long apkVersionCode = 0;
                    // API 28 and above read the long version code; older releases use the int
                    // versionCode field.
                    if (Build.VERSION.SDK_INT >= 28) {
                        apkVersionCode = info.getLongVersionCode();
                    } else {
                        apkVersionCode = info.versionCode;
                    }
                    PackageInfo appInfo = pm.getPackageInfo(apkPkgName, 0);
                    long appVersionCode = 0;
                    if (Build.VERSION.SDK_INT >= 28) {
                        appVersionCode = appInfo.getLongVersionCode();
                    } else {
                        appVersionCode = appInfo.versionCode;
                    }
                    SdkLog.info("isApkSafe", " apkPkgName:" + apkPkgName
                            , " apkVersion:" + apkVersionCode, " appVersion :" + appVersionCode);
                    if (appVersionCode < apkVersionCode) {
                        return true;
                    }
                }
            } catch (Exception e) {
                SdkLog.info("isApkSafe : error --", e.getMessage());
                SdkLog.error(e);
            }
        }
        return false;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Null means no active network; a failed system service lookup is reported as null
            // too.
            return cm.getActiveNetworkInfo();
        } catch (Exception ex) {
            SdkLog.error("getConnectionInfo error. " + ex.getMessage());
            return null;
        }
    }

    /**
     * 获取序列号
     */
    public static Map putSerialNumber(Map params, Context context, String key) {
        // The serial number is added only for non-vivo ROMs reporting the tablet device type, and
        // only when an identifier exists.
        if (!SystemUtils.isVivoRom() && "tablet".equals(OsInfoUtils.getDeviceType(context))) {
            IIdentifierInter identifier = VivoUpgradeManager.getInstance().identifier;
            if (identifier != null) {
                params.put(key, identifier.getSn());
            }
        }
        return params;
    }

    /**
     * 获取IMEI
     */
    public static Map putImei(Map params, Context context) {
        // For region IN the map is returned untouched, so no imei key is added at all. Tablets on
        // other ROMs get an empty imei.
        String region = SystemUtils.getRegionCode();
        if ("IN".equals(region)) {
            return params;
        }
        String deviceImei = "";
        if (SystemUtils.isVivoRom()) {
            // On a vivo ROM the id is replaced by its SHA-256 hex digest followed by its own last
            // character. A 15-character id becomes 64 hex digits plus 1 character, 65 in all.
            deviceImei = DeviceIdUtils.getDeviceId(context);
            if (deviceImei != null && deviceImei.length() != 0) {
                StringBuilder builder = new StringBuilder();
                String value = "";
                try {
                    MessageDigest instance = MessageDigest.getInstance("SHA-256");
                    instance.update(deviceImei.getBytes("UTF-8"));
                    byte[] digest = instance.digest();
                    if (digest != null) {
                        StringBuilder shaBuilder = new StringBuilder();
                        for (byte b : digest) {
                            // Masking with 255 maps a negative byte into 0..255, and single digits
                            // get a leading zero: byte 10 becomes 0a and byte -1 becomes ff, so
                            // each byte yields two characters.
                            String temp = Integer.toHexString(b & 255);
                            if (temp.length() == 1) {
                                shaBuilder.append("0");
                            }

                            shaBuilder.append(temp);
                        }

                        value = shaBuilder.toString();
                    }
                } catch (Exception e) {
                    SdkLog.info("获取字符串SHA256值出错， e={}", e);
                }

                // If hashing failed, value is still empty and the result is just the id's last
                // character.
                deviceImei = builder.append(value).append(deviceImei.charAt(deviceImei.length() - 1)).toString();
            }
        } else if ("tablet".equals(OsInfoUtils.getDeviceType(context))) {
            params.put("imei", "");
            return params;
        } else {
            IIdentifierInter identifier = VivoUpgradeManager.getInstance().identifier;
            if (identifier != null) {
                deviceImei = identifier.getImei();
            }
        }

        // The chosen id goes into imei only if DeviceIdUtils.isValidImei accepts it; otherwise
        // imei is set to an empty string.
        if (DeviceIdUtils.isValidImei(deviceImei)) {
            params.put("imei", deviceImei);
        } else {
            params.put("imei", "");
        }

        return params;
    }

    /**
     * 禁止exposure
     */
    public static void disableDeathOnFileUriExposure() {
        try {
            // The StrictMode method is looked up and invoked reflectively as a static method,
            // hence the null receiver. If it cannot be found or invoked, the stack trace is logged
            // and nothing else changes.
            Class.forName("android.os.StrictMode").getMethod("disableDeathOnFileUriExposure").invoke((Object)null);
        } catch (Exception e) {
            SdkLog.error("Upgrade.PackageUtils", Log.getStackTraceString(e));
        }
    }
}
