/*
 * Holds process-wide SDK settings in static fields: the app variant, the download directory and
 * two flags. The directory is filled lazily: getDownloadPath asks initDownloadPath to build it
 * from the manager's context. Once it is non-empty it stays fixed until setDownloadPath or
 * setIsForceUseFileAuthority replaces it. isStorageOk reads the field without filling it, so it
 * reports false until a path exists.
 */
package com.vivo.upgrade.library.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.install.CommonUtils;
import com.vivo.upgrade.library.install.SystemUtils;

public class SdkConfig {
    private static AppType sAppType = AppType.DOMESTIC;
    private static boolean sForceUseFileAuthority = false;
    private static String mDownloadPath = "";
    public static boolean sIsReportBuried = true;
    private static final String TAG = "SdkConfig";

    public static void initAppType(boolean openApp) {
        // Only the exact value "yes" marks an overseas device, and a missing property falls back
        // to "" and counts as domestic. openApp then picks the open variant, so openApp true on an
        // overseas device gives EX_OPEN.
        boolean isOverSea = "yes".equals(SystemUtils.getSystemProperty("ro.vivo.product.overseas", ""));
        if (openApp) {
            sAppType = isOverSea ? AppType.EX_OPEN : AppType.DOMESTIC_OPEN;
        } else {
            sAppType = isOverSea ? AppType.EX : AppType.DOMESTIC;
        }
    }

    public static AppType getAppType() {
        return sAppType;
    }

    public static String getDownloadPath() {
        // 内部存储: <filesDir>/Download/upgrade/
        // 外部存储: /storage/emulated/0/Download/upgrade

        initDownloadPath(VivoUpgradeManager.getInstance().getContext());
        // If no path could be built, for example because there is no context yet after
        // setDownloadPath(null), null becomes "" so callers never receive null.
        if (TextUtils.isEmpty(mDownloadPath)) {
            mDownloadPath = "";
        }
        return mDownloadPath;
    }

    public static void initDownloadPath(Context context) {
        try {
            // The first non-empty path wins; a later context or a change to the flag does not
            // rebuild it here.
            if (!TextUtils.isEmpty(mDownloadPath)) {
                return;
            }

            if (sForceUseFileAuthority) {
                mDownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Download/upgrade/";
                return;
            }

            // App 内部存储地址
            if (null != context) {
                mDownloadPath = context.getFilesDir() + "/Download/upgrade/";
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, leaving the path as it was, possibly empty.
            SdkLog.info("initDownloadPath", "initDownloadPath", e.getMessage());
        }
    }

    public static boolean isStorageOk() {
        if (CommonUtils.isDownloadPathExternal()) {
            // 升级存储位置为sd卡，需要判断外部存储是否存在
            return CommonUtils.isExternalStorageMounted() && !TextUtils.isEmpty(mDownloadPath);
        }

        return !TextUtils.isEmpty(mDownloadPath);
    }

    public static void setIsForceUseFileAuthority(boolean isForce) {
        SdkLog.info(TAG, "=============", "setIsForceUseFileAuthority :", isForce, "=============");

        sForceUseFileAuthority = isForce;
        // Turning the flag off leaves the current path as it is.
        if (sForceUseFileAuthority) {
            try {
                mDownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Download/upgrade/";
            } catch (Exception e) {
                SdkLog.info(TAG, "setIsForceUseFileAuthority :", e.getMessage());
            }
        }
    }

    public static boolean issForceUseFileAuthority() {
        return sForceUseFileAuthority;
    }

    public static void setDownloadPath(String downloadPath) {
        SdkLog.debug(TAG, "=============", "setDownloadPath :", downloadPath, "=============");
        SdkConfig.mDownloadPath = downloadPath;
    }
}
