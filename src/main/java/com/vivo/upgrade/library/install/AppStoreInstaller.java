/*
 * Drives one silent install through the app store's bound service. bindInstallService stores the
 * APK path, install flag and update info, then binds. onServiceConnected checks permission and
 * registers the status callback, onRegisterJoin submits the APK, and the status and error
 * callbacks end the attempt by unbinding. apkPath, needInstall, listener and installService are
 * shared between the caller's thread and the service and binder callbacks, while state records
 * whether the store accepted the file and when the attempt began. Each new bindInstallService call
 * resets that state and unbinds the previous connection before binding again.
 */
package com.vivo.upgrade.library.install;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.appstore.installserver.ApkInfo;
import com.vivo.appstore.installserver.IApkInstallInterface;
import com.vivo.appstore.installserver.IApkInstallStatusCallback;
import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.data.AppUpdateInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 封装应用市场开放的静默安装能力
 */
public class AppStoreInstaller {
    /** 安装服务接口 */
    private IApkInstallInterface installService;

    private AppUpdateInfo listener;

    /** 是否需要校验安装 */
    private boolean needInstall;

    private String apkPath;

    private InstallState state = new InstallState();

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    AppStoreInstaller() {
    }

    /** 服务连接 */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SdkLog.info("AppStoreImpl", "onServiceConnected-----" + needInstall);
            // A null result skips both the permission check and the callback registration.
            installService = IApkInstallInterface.Stub.asInterface(service);
            if (installService == null) {
                SdkLog.info("mApkInstallInterface is null!!");
                return;
            }

            // 权限检查
            boolean hasPermission = false;
            // A RemoteException, any other exception, or a denied permission below all end the
            // handling here without registering the callback; a SecurityException also gets its
            // own log line.
            try {
                hasPermission = installService.checkPermission();
                SdkLog.info("mApkInstallInterface.checkPermission:", hasPermission);
            } catch (RemoteException ex) {
                SdkLog.info("调用权限检查时异常", ex.getMessage());
                return;
            } catch (Exception ex) {
                if (ex instanceof SecurityException) {
                    SdkLog.info("不是系统应用或没有加入白名单, SecurityException:", ex.getMessage());
                }
                return;
            }
            if (!hasPermission) {
                return;
            }

            // 注册安装状态回调
            try {
                installService.registerInstallStatusCallBack(callback);
                SdkLog.info(" 安装状态回调: 注册成功");
            } catch (RemoteException ex) {
                SdkLog.info("安装状态回调: 注册异常", ex.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SdkLog.info("ServiceConnection ", "onServiceDisconnected----------------------------");
            installService = null;
        }
    };

    /**
     * 校验和安装结果回调
     */
    private final IApkInstallStatusCallback.Stub callback =
            new IApkInstallStatusCallback.Stub() {
                @Override
                public void onInstallError(String id, int code, int source) {
                    // Each remote lookup is wrapped on its own, so one failing call leaves only
                    // that value at its fallback (a fixed message or false) while the other
                    // lookups still run.
                    String errorMsg = "";
                    boolean isVerifyFailed = false;
                    boolean isInstallFailed = false;
                    // code 转换
                    if (installService == null) {
                        errorMsg = "远程服务可能已经断开连接";
                    } else {
                        try {
                            errorMsg = installService.transformError(code);
                        } catch (RemoteException ex) {
                            SdkLog.info("AppStoreImpl", ex.getMessage());
                            errorMsg = "调用远程服务异常";
                        }

                        try {
                            isVerifyFailed = installService.isVerifyFailed(code);
                        } catch (RemoteException ex) {
                            SdkLog.info("AppStoreImpl", ex.getMessage());
                        }

                        try {
                            isInstallFailed = installService.isInstallFailed(code);
                        } catch (RemoteException ex) {
                            SdkLog.info("AppStoreImpl", ex.getMessage());
                        }
                    }
                    SdkLog.info(id, "\nsource: " + source + "\n错误码: " + errorMsg
                            + "\n校验阶段失败: " + isVerifyFailed + "\n安装阶段失败: " + isInstallFailed);

                    // Any error ends the attempt. installing is cleared before the connection is
                    // released, so getState reports idle even if unbinding fails.
                    state.installing = false;
                    disconnect();
                }

                @Override
                public void onInstallStatusChanged(String id, int status, int source) {
                    String str = null;
                    // Only 1000, 1001 and 1002 get a label; any other status is logged with a null
                    // label and otherwise ignored.
                    switch(status) {
                        case 1000:
                            str = "安装前校验";
                            break;
                        case 1001:
                            str = "安装中";
                            break;
                        case 1002:
                            str = "安装成功";
                    }

                    SdkLog.info(id, "source: " + source + "\n安装状态: " + str);
                    // Status 1002 is the only status that ends the attempt here, by clearing
                    // installing and unbinding; 1000 and 1001 keep the connection open.
                    if (status == 1002) {
                        state.installing = false;
                        disconnect();
                    }
                }

                @Override
                public void onRegisterJoin() {
                    // If storage is not ready, no install was requested, the service is gone, or
                    // installApk throws, control falls through to disconnect and installing stays
                    // false.
                    boolean storageOk = SystemUtils.checkTarget29ExternalStorage();
                    SdkLog.info("AppStoreImpl", "isTarget29ExternalStorageOk:",
                            storageOk, " needInstall:" , needInstall, " apkPath:", apkPath);
                    // The store installs the file once the callback has joined.
                    if (storageOk && needInstall && installService != null) {
                        try {
                            // Package name and version code come from the update info when it is
                            // present. With listener null, the host app's own package name is sent
                            // with version code 0.
                            installService.installApk(new ApkInfo(listener != null ? listener.pkgName
                                    : VivoUpgradeManager.getInstance().getContext().getPackageName(),
                                    apkPath, listener != null ? listener.versionCode : 0));
                            // installing turns true only after installApk returns without a
                            // RemoteException. The early return keeps the connection open for the
                            // status callbacks.
                            state.installing = true;
                            return;
                        } catch (RemoteException ex) {
                            SdkLog.info("AppStoreImpl", ex.getMessage());
                        }
                    }

                    // 解绑服务
                    disconnect();
                }
            };

    /** 断开连接 */
    void disconnect() {
        // unbindService throws IllegalArgumentException when the connection is not bound. Catching
        // it lets bindInstallService call this unconditionally before each new bind.
        try {
            Context context = VivoUpgradeManager.getInstance().getContext();
            context.unbindService(connection);
        } catch (Exception ex) {
            SdkLog.info("AppStoreImpl", ex.getMessage());
        }
    }

    InstallState getState() {
        return state;
    }

    /**
     * 绑定安装服务
     * @param apkPath 准备安装的apk路径
     * @param needInstall 是否需要校验安装
     * @param updateInfo 更新信息
     * @return 绑定服务是否成功
     */
    boolean bindInstallService(String apkPath, boolean needInstall, AppUpdateInfo updateInfo) {
        // Resets the state for a new attempt; installing turns true once the store takes the file.
        state.installing = false;
        // startTime is stamped on every attempt, whether or not the bind succeeds, so callers can
        // measure how long the current attempt has run.
        state.startTime = System.currentTimeMillis();
        this.apkPath = apkPath;
        this.needInstall = needInstall;
        this.listener = updateInfo;

        Intent intent = new Intent();
        // Setting both the action and the package restricts the match to that package's service;
        // bindService returns false when no such service resolves.
        intent.setAction("com.vivo.appstore.action.INSTALL_SERVICE");
        intent.setPackage("com.vivo.appstore");
        try {
            // 尝试解绑之前的连接
            disconnect();
            Context context = VivoUpgradeManager.getInstance().getContext();
            // BIND_AUTO_CREATE starts the service if needed. A true result means binding was
            // started, and onServiceConnected follows asynchronously.
            return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            SdkLog.info("bindService failed : ", ex.getMessage());
        }
        return false;
    }

    /**
     * getState hands out the same instance that the callbacks update, so holders of it see later
     * changes without calling again.
     */
    public static class InstallState {
        boolean installing = false;
        long startTime = 0;

        public long getStartTime() {
            return startTime;
        }

        public boolean isInstalling() {
            return installing;
        }
    }
}
