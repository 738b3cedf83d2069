/*
 * Binder IPC contract for an agent that receives AiuiMessageIpc messages and a finish signal
 * across processes. Stub is the receiving side: onTransact checks the interface token, unmarshals
 * arguments and calls the implementation. Proxy2 is the sending side and marshals the same
 * arguments in the same order before calling transact. asInterface returns the local Stub when the
 * binder is in this process and wraps it in Proxy2 otherwise.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.solnetor.hpr.yd.speech.msc.ipc.AiuiMessageIpc;

public interface IAiuiAgentIpc extends IInterface {
    public void sendMessage(AiuiMessageIpc saIpc) throws RemoteException;

    public void onFinish() throws RemoteException;


    public static abstract class Stub extends Binder implements IAiuiAgentIpc {
        /**
         * Must equal the token Proxy2 writes; enforceInterface rejects a transaction that carries
         * a different token.
         */
        private static final String DESCRIPTOR = "com.solnetor.hpr.yd.speech.msc.ipc.IAiuiAgentIpc";

        /**
         * Transaction codes shared by Stub and Proxy2; both sides must use the same numbers for a
         * call to reach the right method.
         */
        static final int TRANSACTION_onFinish = 1;
        static final int TRANSACTION_sendMessage = 2;

        public static IAiuiAgentIpc getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAiuiAgentIpc asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process yields the Stub itself, so calls skip marshalling.
            if (((iin != null) && (iin instanceof IAiuiAgentIpc))) {
                return (IAiuiAgentIpc) iin;
            }
            return new IAiuiAgentIpc.Stub.Proxy2(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onFinish: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFinish();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    AiuiMessageIpc saIpc;
                    // An int flag comes before the message: 0 means null, any other value means an
                    // AiuiMessageIpc follows.
                    if ((0 != data.readInt())) {
                        saIpc = AiuiMessageIpc.CREATOR.createFromParcel(data);
                    } else {
                        saIpc = null;
                    }
                    this.sendMessage(saIpc);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy2 implements IAiuiAgentIpc {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public static IAiuiAgentIpc sDefaultImpl;

            public void onFinish() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solnetor.hpr.yd.speech.msc.ipc.IAiuiAgentIpc");
                    boolean _status = remote.transact(TRANSACTION_onFinish, data, reply, 0);
                    // When transact reports the call was not handled and a default implementation
                    // is set, the call goes to it and no reply is read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFinish();
                        return;
                    }
                    // Rethrows an exception that the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in every case, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void sendMessage(AiuiMessageIpc saIpc) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solnetor.hpr.yd.speech.msc.ipc.IAiuiAgentIpc");
                    // Writes 1 and then the message, or 0 for null, mirroring the read in
                    // onTransact.
                    if ((saIpc != null)) {
                        data.writeInt(1);
                        saIpc.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = remote.transact(TRANSACTION_sendMessage, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendMessage(saIpc);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
