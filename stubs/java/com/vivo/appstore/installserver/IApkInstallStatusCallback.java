/*
 * Stand-in for the app store's AIDL callback com.vivo.appstore.installserver.IApkInstallStatusCallback.
 * The store runs in another app; this stand-in is a local binder, so it serves callers in the same
 * process (the host of the tests).
 */
package com.vivo.appstore.installserver;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IApkInstallStatusCallback extends IInterface {
    void onInstallError(String id, int code, int source) throws RemoteException;

    void onInstallStatusChanged(String id, int status, int source) throws RemoteException;

    void onRegisterJoin() throws RemoteException;

    /**
     * Unlike AIDL-generated Stubs, it has no attachInterface call, asInterface or onTransact.
     */
    abstract class Stub extends Binder implements IApkInstallStatusCallback {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
