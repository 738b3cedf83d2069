/*
 * Defines a one-way Binder callback that carries an AiuiEventIpc from one process to another. Stub
 * is the receiving side: it checks the interface token, rebuilds the event from the Parcel and
 * calls onEvent. Proxy2 is the sending side: it wraps a remote IBinder and writes the token, a
 * presence flag and the event, in the order Stub reads them. When a transaction returns false, the
 * proxy hands the event to the static defaultImpl, if one is set.
 */
package com.solnetor.speechsdk.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.solnetor.yd.speech.msc.ipc.AiuiEventIpc;

public interface AiuiListenerIpc extends IInterface {
    void onEvent(AiuiEventIpc e) throws RemoteException;

    public abstract static class Stub extends Binder implements AiuiListenerIpc {
        /**
         * Both sides must use this exact string: the proxy writes it as the interface token, and
         * enforceInterface rejects any Parcel whose token differs.
         */
        private static final String DESCRIPTOR = "com.solnetor.yd.speech.msc.ipc.IAiuiListenerIpc";
        static final int TRANSACTION_onEvent = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AiuiListenerIpc getDefaultImpl() {
            return Stub.Proxy2.defaultImpl;
        }

        /**
         * Returns null for a null binder. In the same process the Stub itself is returned, so
         * calls stay direct; otherwise the binder is wrapped in a new Proxy2.
         */
        public static AiuiListenerIpc asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (AiuiListenerIpc) (iin != null && iin instanceof AiuiListenerIpc ? (AiuiListenerIpc) iin : new Stub.Proxy2(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            AiuiEventIpc _arg0;
            switch(code) {
                case 1:
                    data.enforceInterface(descriptor);
                    _arg0 = null;
                    // The proxy writes 0 for a null event and 1 before a real one, so a 0 flag
                    // delivers null to onEvent.
                    if (data.readInt() != 0) {
                        _arg0 = AiuiEventIpc.CREATOR.createFromParcel(data);
                    }

                    this.onEvent(_arg0);
                    return true;
                // Answers the framework's descriptor query with the same descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy2 implements AiuiListenerIpc {
            /**
             * Static, so one fallback is shared by every proxy; it stays null unless assigned.
             */
            public static AiuiListenerIpc defaultImpl;
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onEvent(AiuiEventIpc e) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (e != null) {
                        _data.writeInt(1);
                        e.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // With FLAG_ONEWAY, transact returns without waiting for onEvent to run. A
                    // false result sends the same event to defaultImpl instead.
                    boolean _status = this.remote.transact(Stub.TRANSACTION_onEvent, _data, (Parcel) null, FLAG_ONEWAY);
                    if(!_status && AiuiListenerIpc.Stub.getDefaultImpl() != null) {
                        AiuiListenerIpc.Stub.getDefaultImpl().onEvent(e);
                    }
                } finally {
                    // Runs even if writing or transacting throws, so the obtained Parcel always
                    // goes back to the pool.
                    _data.recycle();
                }

            }
        }
    }
}
