/*
 * Callback interface through which the remote service drives wakeup behaviour: model data, gain,
 * timeout and wakeup configuration. Stub is the receiving end. Its constructor attaches it under a
 * descriptor, and onTransact unpacks each incoming code into a call to one of the four abstract
 * methods, which a subclass supplies.
 */
package tws.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TwsWakeupCallback extends IInterface {
    void loadModelData(byte[] data);

    void setGain(int gainValue);

    void setTimeout(int timeout);

    void setWakeupConfig(boolean isCloseWakeup, int delayWakeupTime, int delayRegTime);

    abstract class Stub extends Binder implements TwsWakeupCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, "com.android.vivo.tws.vivotws.IVivoTwsWakeup");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the user transaction range must carry the matching interface token.
            // enforceInterface throws a SecurityException when it differs.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsWakeup");
            }
            // interface descriptor query
            if (code == 1598968902) {
                reply.writeString("com.android.vivo.tws.vivotws.IVivoTwsWakeup");
                return true;
            }
            // Transaction codes map as follows: 1 is setWakeupConfig, 2 is loadModelData, 3 is
            // setGain and 4 is setTimeout. Any other code falls through to Binder's default
            // handling, which returns its own result.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        setTimeout(data.readInt());
                        reply.writeNoException();
                    } else {
                        setGain(data.readInt());
                        reply.writeNoException();
                    }
                } else {
                    // The array is written back into the reply after the status. Whatever
                    // loadModelData left in it goes back to the caller.
                    byte[] bytes = data.createByteArray();
                    loadModelData(bytes);
                    reply.writeNoException();
                    reply.writeByteArray(bytes);
                }
            } else {
                // Java evaluates arguments left to right, so the three ints are read in order: the
                // close flag (non-zero means true), the wakeup delay, and then the registration
                // delay. The sender must write them in this order.
                setWakeupConfig(data.readInt() != 0, data.readInt(), data.readInt());
                reply.writeNoException();
            }
            return true;
        }
    }
}
