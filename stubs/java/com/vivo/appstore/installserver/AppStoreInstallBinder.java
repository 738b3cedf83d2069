/*
 * Stand-in for the app store's install service (another app on the maker's phones, bound with
 * action com.vivo.appstore.action.INSTALL_SERVICE). It answers as for a caller the store has not
 * admitted: checkPermission() is false until a test's own call setCallerAdmitted(true). An admitted
 * install checks the file, then installs it through the platform PackageInstaller and reports the
 * stages 1000 (verify), 1001 (installing), 1002 (installed) or an error code.
 */
package com.vivo.appstore.installserver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppStoreInstallBinder extends IApkInstallInterface.Stub {
    public static final int ERROR_FILE_MISSING = 1;
    public static final int ERROR_INSTALL = 2;

    private static boolean callerAdmitted = false;

    private final Context context;
    private IApkInstallStatusCallback callback;

    public AppStoreInstallBinder(Context context) {
        this.context = context;
    }

    public static void setCallerAdmitted(boolean admitted) {
        callerAdmitted = admitted;
    }

    @Override
    public boolean checkPermission() {
        return callerAdmitted;
    }

    @Override
    public void registerInstallStatusCallBack(IApkInstallStatusCallback callback) throws RemoteException {
        if (!callerAdmitted) {
            throw new SecurityException("caller not admitted by the store");
        }
        this.callback = callback;
        callback.onRegisterJoin();
    }

    @Override
    public void installApk(ApkInfo info) throws RemoteException {
        if (!callerAdmitted || callback == null) {
            throw new SecurityException("caller not admitted by the store");
        }
        callback.onInstallStatusChanged(info.packageName, 1000, 0);
        File apk = new File(info.apkPath);
        if (!apk.isFile() || apk.length() == 0) {
            callback.onInstallError(info.packageName, ERROR_FILE_MISSING, 0);
            return;
        }
        callback.onInstallStatusChanged(info.packageName, 1001, 0);
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(info.packageName);
            int sessionId = installer.createSession(params);
            PackageInstaller.Session session = installer.openSession(sessionId);
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite("base.apk", 0, apk.length())) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                session.fsync(out);
            }
            Intent status = new Intent("com.vivo.appstore.action.INSTALL_STATUS").setPackage(context.getPackageName());
            session.commit(PendingIntent.getBroadcast(context, sessionId, status,
                    PendingIntent.FLAG_IMMUTABLE).getIntentSender());
            session.close();
        } catch (IOException | RuntimeException e) {
            callback.onInstallError(info.packageName, ERROR_INSTALL, 0);
            return;
        }
        callback.onInstallStatusChanged(info.packageName, 1002, 0);
    }

    @Override
    public String transformError(int code) {
        switch (code) {
            case ERROR_FILE_MISSING:
                return "apk file missing";
            case ERROR_INSTALL:
                return "install failed";
            default:
                return "unknown error " + code;
        }
    }

    @Override
    public boolean isVerifyFailed(int code) {
        return code == ERROR_FILE_MISSING;
    }

    @Override
    public boolean isInstallFailed(int code) {
        return code == ERROR_INSTALL;
    }
}
