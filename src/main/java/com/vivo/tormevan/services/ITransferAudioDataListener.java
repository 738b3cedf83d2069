/*
 * A hand-written binder interface in the style of AIDL. Stub receives transactions and dispatches
 * them to the four abstract callbacks. Proxy turns each callback into a one-way transaction that
 * carries only the interface token. asInterface chooses between them, so callers in the same
 * process call the Stub directly and others go through the Proxy.
 */
package com.vivo.tormevan.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that TransferAudioDataService uses to tell the earbud side about the state of
 * the audio transfer; transaction codes are onTwsConnecting 1, onTwsConnected 2,
 * onTwsDisconnected 3, onAovStopRequested 4.
 */
public interface ITransferAudioDataListener extends IInterface {
    String DESCRIPTOR = "com.vivo.tormevan.services.ITransferAudioDataListener";

    void onTwsConnecting() throws RemoteException;

    void onTwsConnected() throws RemoteException;

    void onTwsDisconnected() throws RemoteException;

    void onAovStopRequested() throws RemoteException;

    abstract class Stub extends Binder implements ITransferAudioDataListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransferAudioDataListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns the object that the Stub constructor registered with
            // attachInterface when the binder lives in this process, so no Parcel is used in that
            // case.
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransferAudioDataListener) {
                return (ITransferAudioDataListener) local;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1 to 4 go to Binder.onTransact, which handles the platform's own codes
            // such as the interface query. No reply is written for the four callbacks because they
            // return nothing.
            if (code >= 1 && code <= 4) {
                // Rejects a Parcel whose token is not DESCRIPTOR; this matches the
                // writeInterfaceToken call in Proxy.call.
                data.enforceInterface(DESCRIPTOR);
                if (code == 1) {
                    onTwsConnecting();
                } else if (code == 2) {
                    onTwsConnected();
                } else if (code == 3) {
                    onTwsDisconnected();
                } else {
                    onAovStopRequested();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITransferAudioDataListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply means the caller does not wait for the
                    // callback to run, and an exception thrown in the remote callback is not sent
                    // back.
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onTwsConnecting() throws RemoteException {
                call(1);
            }

            @Override
            public void onTwsConnected() throws RemoteException {
                call(2);
            }

            @Override
            public void onTwsDisconnected() throws RemoteException {
                call(3);
            }

            @Override
            public void onAovStopRequested() throws RemoteException {
                call(4);
            }
        }
    }
}
