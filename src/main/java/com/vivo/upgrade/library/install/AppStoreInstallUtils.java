/*
 * Exposes the app store's silent-install service through a lazily created singleton that builds an
 * AppStoreInstaller only when the store's installserver classes can be loaded. The static block
 * probes those classes once and records the result in hasAppStoreTool. Every public method checks
 * that flag and the installer before delegating, and otherwise returns false, does nothing, or
 * reports an idle state.
 */
package com.vivo.upgrade.library.install;

import com.vivo.appstore.installserver.ApkInfo;
import com.vivo.appstore.installserver.IApkInstallInterface;
import com.vivo.appstore.installserver.IApkInstallStatusCallback;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.data.AppUpdateInfo;

/**
 * 封装应用市场开放的内部静默安装能力
 */
public class AppStoreInstallUtils {
    /** 是否有静默安装工具类 */
    private static boolean hasAppStoreTool;

    static {
        // Comparing each simple name forces the class to resolve. If the store's library is
        // absent, the resulting Error is caught below as a Throwable, so the flag ends false
        // instead of class initialization failing.
        try {
            if (!ApkInfo.class.getSimpleName().equals("")) {
                SdkLog.debug("AppStoreInstallUtils", "com.vivo.appstore.installserver.ApkInfo ok ");
            }

            if (!IApkInstallInterface.class.getSimpleName().equals("")) {
                SdkLog.debug("AppStoreInstallUtils", "com.vivo.appstore.installserver.IApkInstallInterface ok ");
            }

            if (!IApkInstallStatusCallback.class.getSimpleName().equals("")) {
                SdkLog.debug("AppStoreInstallUtils", "com.vivo.appstore.installserver.IApkInstallStatusCallback ok ");
            }

            hasAppStoreTool = true;
        } catch (Throwable e) {
            hasAppStoreTool = false;
            SdkLog.debug("AppStoreInstallUtils", "mHasAppStoreTool error " + e);
        }
        SdkLog.debug("AppStoreInstallUtils", "mHasAppStoreTool is " + hasAppStoreTool);
    }

    private volatile AppStoreInstaller installer;

    public static AppStoreInstallUtils getInstance() {
        return InstallUtilsHolder.instance;
    }
    /**
     * Without the tool, a fresh state is returned with installing false and startTime 0, so
     * callers see no attempt in progress.
     */
    public AppStoreInstaller.InstallState getInstallState() {
        if (hasAppStoreTool && installer != null) {
            return installer.getState();
        }
        AppStoreInstaller.InstallState state = new AppStoreInstaller.InstallState();
        state.installing = false;
        return state;
    }

    public void disconnect() {
        if (hasAppStoreTool && installer != null) {
            installer.disconnect();
        }
    }

    private AppStoreInstallUtils() {
        if (hasAppStoreTool) {
            installer = new AppStoreInstaller();
        }
    }

    /**
     * The holder is initialized only on the first getInstance call, and JVM class initialization
     * makes that single creation thread-safe.
     */
    private static class InstallUtilsHolder {
        private static AppStoreInstallUtils instance = new AppStoreInstallUtils();
    }

    public boolean bindInstallService(String apkPath, boolean doVerify, AppUpdateInfo listener) {
        if (hasAppStoreTool && installer != null) {
            return installer.bindInstallService(apkPath, doVerify, listener);
        }
        return false;
    }
}
