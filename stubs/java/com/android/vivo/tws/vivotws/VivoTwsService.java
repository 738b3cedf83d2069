/*
 * Stand-in for the earbud (TWS) app's adapter service binder (com.android.vivo.tws.vivotws,
 * interface IVivoTws), another app that ships on the maker's phones only: the binder the host
 * serves when the app binds that service. It keeps the wakeup callback the app registers and the
 * AOV mode it sets, accepts the resets it asks for, answers the service state and a device's name, and
 * detect() plays the earbuds' part: a keyword detection with the offsets of the keyword in the
 * audio, then the audio itself in 20 ms chunks (stream() sends more).
 */
package com.android.vivo.tws.vivotws;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class VivoTwsService extends Binder {
    static final String DESCRIPTOR = "com.android.vivo.tws.vivotws.IVivoTws";
    static final String CALLBACK_DESCRIPTOR = "com.android.vivo.tws.vivotws.IVivoTwsWakeup";
    private static final int CHUNK = 640;

    private volatile IBinder callback;
    private volatile int mode;
    private volatile int state;

    public VivoTwsService(int state) {
        this.state = state;
        attachInterface(null, DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                callback = data.readStrongBinder();
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                mode = data.readInt();
                reply.writeNoException();
                if (callback != null) {
                    call(3, p -> p.writeInt(mode));
                }
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                return true;
            case 41: {
                data.enforceInterface(DESCRIPTOR);
                BluetoothDevice device = data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null;
                reply.writeNoException();
                reply.writeString(device != null ? device.getAddress() : null);
                return true;
            }
            case 46:
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    public boolean hasCallback() {
        return callback != null;
    }

    public int getMode() {
        return mode;
    }

    /** The earbuds heard a keyword at audio[kwStart, kwEnd) and send the audio. */
    public void detect(byte[] audio, int kwStart, int kwEnd) throws RemoteException {
        call(1, p -> {
            p.writeInt(1);
            p.writeInt(kwStart);
            p.writeInt(kwEnd);
        });
        stream(audio);
    }

    /** The earbuds send audio, in 20 ms chunks. */
    public void stream(byte[] audio) throws RemoteException {
        for (int offset = 0; offset < audio.length; offset += CHUNK) {
            byte[] chunk = new byte[Math.min(CHUNK, audio.length - offset)];
            System.arraycopy(audio, offset, chunk, 0, chunk.length);
            call(2, p -> p.writeByteArray(chunk));
        }
    }

    private interface Writer {
        void write(Parcel parcel);
    }

    private void call(int code, Writer writer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
            writer.write(data);
            callback.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
