/*
 * Client side of a Binder interface for a remote wireless-earbud service: it queries a device name
 * and a version number, registers a wakeup callback, sets a mode and resets. Stub.asInterface
 * turns an IBinder into a TwsService, either the in-process object or a Proxy2. Each Proxy2 method
 * writes the interface token and its arguments into a Parcel and sends them with a fixed
 * transaction code. It then rethrows any exception reported by the remote side and reads the
 * result. The codes and the argument order must match what the serving process expects.
 */
package tws.remote;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface TwsService extends IInterface {
    void registerCallback(TwsWakeupCallback wakeupCallback) throws RemoteException;

    void reset() throws RemoteException;

    void setMode(int mode) throws RemoteException;

    class ParcelWriter {
        /**
         * Writes a presence flag so the reader can tell null from an object. A non-null value
         * gives 1 followed by the object's own flattening, and null gives only 0. The reader must
         * read the int first and only then read the object.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel out, T parcel, int flags) {
            if (parcel != null) {
                out.writeInt(1);
                parcel.writeToParcel(out, flags);
                return;
            }
            out.writeInt(0);
        }
    }

    abstract class Stub extends Binder implements TwsService {
        /**
         * A null binder gives null. If the binder belongs to this process and was attached under
         * the same descriptor, the local TwsService is returned and calls skip marshalling.
         * Otherwise the binder is wrapped in a Proxy2.
         */
        public static TwsService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.android.vivo.tws.vivotws.IVivoTws");
            return (localInterface == null || !(localInterface instanceof TwsService)) ? new Proxy2(iBinder) : (TwsService) localInterface;
        }

        /**
         * Keeps only the remote binder, and every call goes through transact. Both parcels are
         * recycled in finally, so they go back to the pool even when transact or readException
         * throws.
         */
        private static class Proxy2 implements TwsService {
            private IBinder binder;

            Proxy2(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public String queryDeviceName(BluetoothDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must equal the descriptor the receiving side checks, or the call
                    // is rejected there.
                    data.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTws");
                    ParcelWriter.writeParcelable(data, device, 0);
                    // Code 41 selects the name query on the remote side. The device's presence
                    // flag and data follow the token in that order.
                    this.binder.transact(41, data, reply, 0);
                    // Must come before reading the result. A failure recorded by the remote side
                    // is rethrown here, and the reply is not read as a string.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTws");
                    this.binder.transact(46, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(TwsWakeupCallback wakeupCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTws");
                    // Sends the callback's binder, so the remote process can later call its
                    // methods through TwsWakeupCallback.Stub.onTransact.
                    data.writeStrongInterface(wakeupCallback);
                    this.binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTws");
                    // The mode goes out unchanged, and any range check is left to the receiving
                    // side.
                    data.writeInt(mode);
                    this.binder.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTws");
                    this.binder.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    String queryDeviceName(BluetoothDevice bluetoothDevice) throws RemoteException;

    int getVersion() throws RemoteException;
}
