/*
 * Stand-in for the app store's AIDL install service interface
 * com.vivo.appstore.installserver.IApkInstallInterface (bound with action
 * com.vivo.appstore.action.INSTALL_SERVICE in package com.vivo.appstore). asInterface serves a
 * binder of the same process only, as the test host has no second process.
 */
package com.vivo.appstore.installserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IApkInstallInterface extends IInterface {
    String DESCRIPTOR = "com.vivo.appstore.installserver.IApkInstallInterface";

    boolean checkPermission() throws RemoteException;

    void registerInstallStatusCallBack(IApkInstallStatusCallback callback) throws RemoteException;

    void installApk(ApkInfo info) throws RemoteException;

    String transformError(int code) throws RemoteException;

    boolean isVerifyFailed(int code) throws RemoteException;

    boolean isInstallFailed(int code) throws RemoteException;

    abstract class Stub extends Binder implements IApkInstallInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IApkInstallInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, where AIDL-generated code wraps it in
            // a Proxy; no onTransact dispatches remote calls either.
            return local instanceof IApkInstallInterface ? (IApkInstallInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
