/*
 * Defines a Binder interface for moving audio bytes between processes, with five calls:
 * setListener, requestWriteData, writeData, readData and reset. Stub is the receiving side:
 * onTransact maps transaction codes 1 to 5 to those methods in that order and writes each reply.
 * Proxy2 is the calling side: it packs each call into a Parcel under the same descriptor and code
 * and unpacks the reply. asInterface chooses between the local Stub and a new Proxy2. Both sides
 * must keep the same code for each method, or calls reach the wrong method.
 */
package com.vivo.tormevan.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransferAudioDataService extends IInterface {

    void setListener(ITransferAudioDataListener iTransferAudioDataListener) throws RemoteException;

    void writeData(byte[] bArr) throws RemoteException;

    public static abstract class Stub extends Binder implements ITransferAudioDataService {
        /**
         * Every method takes two pooled Parcels (request and reply), writes the descriptor first,
         * and transacts with flags 0, so the call blocks until the reply arrives. readException
         * rethrows an exception sent back by the other side, and the finally block recycles both
         * Parcels even when that throws.
         */
        private static class Proxy2 implements ITransferAudioDataService {
            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void setListener(ITransferAudioDataListener listener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.tormevan.services.ITransferAudioDataService");
                    // Sends the listener as a binder, so the receiving side gets an object it can
                    // call back on.
                    obtain.writeStrongInterface(listener);
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void writeData(byte[] bArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.tormevan.services.ITransferAudioDataService");
                    obtain.writeByteArray(bArr);
                    // Code 3 lands in onTransact's writeData path, which rebuilds the array with
                    // createByteArray.
                    this.remote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public boolean requestWriteData() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.tormevan.services.ITransferAudioDataService");
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    // Stub writes 1 for true and 0 for false, so any nonzero value decodes as
                    // true.
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public byte[] readData() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.tormevan.services.ITransferAudioDataService");
                    this.remote.transact(4, obtain, obtain2, 0);
                    obtain2.readException();
                    // Rebuilds the array the Stub wrote with writeByteArray; a null array written
                    // there comes back as null.
                    return obtain2.createByteArray();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.tormevan.services.ITransferAudioDataService");
                    this.remote.transact(5, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * Registers this object under the descriptor, so queryLocalInterface in the same process
         * returns it directly.
         */
        public Stub() {
            attachInterface(this, "com.vivo.tormevan.services.ITransferAudioDataService");
        }

        /**
         * Returns null for a null binder, the local Stub when the binder lives in this process,
         * and otherwise a new Proxy2 that forwards each call through transact.
         */
        public static ITransferAudioDataService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.vivo.tormevan.services.ITransferAudioDataService");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof ITransferAudioDataService)) ? new Proxy2(iBinder) : (ITransferAudioDataService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Codes in the user transaction range must carry the matching descriptor;
            // enforceInterface throws SecurityException when they do not.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface("com.vivo.tormevan.services.ITransferAudioDataService");
            }
            // For this code the reply carries the descriptor string and no exception header.
            if (i == 1598968902) {
                parcel2.writeString("com.vivo.tormevan.services.ITransferAudioDataService");
                return true;
            }
            if (i == 5) {
                reset();
                parcel2.writeNoException();
                return true;
            }
            if (i == 4) {
                byte[] readData = readData();
                parcel2.writeNoException();
                parcel2.writeByteArray(readData);
                return true;
            }
            // Code 3 falls through to the writeData call at the end; codes 2 and 1 are checked
            // inside this branch.
            if (i != 3) {
                if (i == 2) {
                    boolean requestWriteData = requestWriteData();
                    parcel2.writeNoException();
                    parcel2.writeInt(requestWriteData ? 1 : 0);
                    return true;
                }
                if (i == 1) {
                    setListener(ITransferAudioDataListener.Stub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                }
                // Any code outside 1 to 5 goes to Binder's default handling.
                return super.onTransact(i, parcel, parcel2, i2);
            }
            writeData(parcel.createByteArray());
            parcel2.writeNoException();
            return true;
        }
    }

    /**
     * Transaction code 4; the byte array returned here is written back to the caller.
     */
    byte[] readData() throws RemoteException;

    /**
     * Transaction code 2; the result crosses as an int, 1 or 0.
     */
    boolean requestWriteData() throws RemoteException;

    /**
     * Transaction code 5, which sends no arguments and returns no result.
     */
    void reset() throws RemoteException;
}
