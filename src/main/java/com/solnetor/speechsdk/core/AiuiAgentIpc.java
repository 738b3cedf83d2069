/*
 * Defines a two-call Binder contract, stop and deliverMessage, with a service-side stub and a
 * client-side proxy. A caller gets an instance from asInterface, which returns the local object
 * when the binder lives in the same process and otherwise wraps it in Proxy. Proxy writes the
 * descriptor token and arguments into a Parcel and transacts with code 1 or 2. The stub's
 * onTransact checks the token, rebuilds the arguments and calls the abstract method. Both calls
 * are synchronous: the proxy waits for the reply and rethrows any exception written into it.
 */
package com.solnetor.speechsdk.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.solnetor.yd.speech.msc.ipc.AiuiMessageIpc;

/**
 * AIUI服务IPC接口
 */
public interface AiuiAgentIpc extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class AiuiAgentIpcStub extends Binder implements AiuiAgentIpc {
        /**
         * Construct the stub at attach it to the interface.
         */
        public AiuiAgentIpcStub() {
            // Registering under the descriptor is what lets queryLocalInterface in asInterface
            // find this object in-process, so same-process callers skip parceling.
            attachInterface(this, "com.solnetor.yd.speech.msc.ipc.IAiuiAgentIpc");
        }

        /**
         * Cast an IBinder object into an com.solnetor.yd.speech.msc.ipc.IAiuiAgentIpc interface,
         * generating a proxy if needed.
         */
        public static AiuiAgentIpc asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null match means the binder is a local stub; a remote binder returns null here
            // and gets a Proxy instead.
            IInterface iin = obj.queryLocalInterface("com.solnetor.yd.speech.msc.ipc.IAiuiAgentIpc");
            if (((iin != null) && (iin instanceof AiuiAgentIpc))) {
                return (AiuiAgentIpc) iin;
            }
            return new AiuiAgentIpc.AiuiAgentIpcStub.Proxy(obj);
        }

        /**
         * Reads the static fallback held on Proxy; it is null unless something assigns
         * Proxy.sDefaultImpl.
         */
        public static AiuiAgentIpc getDefaultImpl() {
            return AiuiAgentIpc.AiuiAgentIpcStub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the descriptor query by writing the interface name, with no
                // enforceInterface check, since the caller is asking which interface this is.
                case 1598968902: {
                    reply.writeString("com.solnetor.yd.speech.msc.ipc.IAiuiAgentIpc");
                    return true;
                }
                case 1: {
                    // enforceInterface throws if the token written by the proxy does not match
                    // this descriptor, so a call meant for another interface never reaches stop().
                    data.enforceInterface("com.solnetor.yd.speech.msc.ipc.IAiuiAgentIpc");
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.solnetor.yd.speech.msc.ipc.IAiuiAgentIpc");
                    AiuiMessageIpc _arg0;
                    // The leading int is a presence flag written by Proxy.deliverMessage: 0 means
                    // a null message, and any other value means a parceled AiuiMessageIpc follows.
                    if ((0 != data.readInt())) {
                        _arg0 = AiuiMessageIpc.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.deliverMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Unknown codes go to Binder's default handling, which returns false, so the proxy
                // side sees a failed transact.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements AiuiAgentIpc {

            public static AiuiAgentIpc sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.solnetor.yd.speech.msc.ipc.IAiuiAgentIpc");
                    boolean _status =
                            mRemote.transact(1, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a fallback was set, is the call repeated on it locally
                    // instead of reading a reply.
                    if (!_status && AiuiAgentIpcStub.getDefaultImpl() != null) {
                        AiuiAgentIpcStub.getDefaultImpl().stop();
                        return;
                    }
                    // Rethrows any exception the stub recorded; a clean reply carries the marker
                    // written by writeNoException.
                    _reply.readException();
                } finally {
                    // Both parcels come from the pool and are returned in finally, so they are
                    // recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deliverMessage(AiuiMessageIpc msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.solnetor.yd.speech.msc.ipc.IAiuiAgentIpc");
                    // Must mirror the stub's read order: 1 followed by the message, or 0 alone for
                    // null.
                    if ((msg != null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status =
                            mRemote.transact(2, _data,
                                    _reply, 0);
                    if (!_status && AiuiAgentIpcStub.getDefaultImpl() != null) {
                        AiuiAgentIpcStub.getDefaultImpl().deliverMessage(msg);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    void stop() throws RemoteException;

    void deliverMessage(AiuiMessageIpc msg) throws RemoteException;
}
