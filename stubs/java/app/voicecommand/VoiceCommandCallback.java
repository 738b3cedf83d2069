/*
 * Stand-in for MediaTek's voice-command callback binder interface (the AIDL of the platform's
 * com.mediatek.voicecommand service, which ships only on MediaTek devices). Hand-written in the
 * shape aidl generates; the descriptor is this stand-in's own.
 */
package app.voicecommand;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VoiceCommandCallback extends IInterface {
    void onCallback(int mainAction, int subAction, Bundle b) throws RemoteException;

    abstract class Stub extends Binder implements VoiceCommandCallback {
        static final String DESCRIPTOR = "app.voicecommand.VoiceCommandCallback";
        static final int TRANSACTION_onCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VoiceCommandCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VoiceCommandCallback) {
                return (VoiceCommandCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onCallback) {
                data.enforceInterface(DESCRIPTOR);
                int mainAction = data.readInt();
                int subAction = data.readInt();
                Bundle b = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                onCallback(mainAction, subAction, b);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements VoiceCommandCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCallback(int mainAction, int subAction, Bundle b) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mainAction);
                    data.writeInt(subAction);
                    if (b != null) {
                        data.writeInt(1);
                        b.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
