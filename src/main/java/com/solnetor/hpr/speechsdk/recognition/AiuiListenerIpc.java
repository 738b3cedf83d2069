/*
 * Binder interface that carries AiuiEventIpc events between processes. A receiver extends Stub,
 * whose onTransact unpacks transaction code 1 and calls onEvent. A sender gets a Proxy2 from
 * asInterface, and the proxy's onEvent writes the event into a one-way transaction. When the
 * binder belongs to the same process, asInterface returns the local object, so no parceling
 * happens.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.solnetor.hpr.yd.speech.msc.ipc.AiuiEventIpc;

public interface AiuiListenerIpc extends IInterface {
	void onEvent(AiuiEventIpc paramAiuiEventIpc) throws RemoteException;

	public static abstract class Stub extends Binder implements AiuiListenerIpc {
		public Stub() {
			attachInterface(this,
					"com.solnetor.hpr.yd.speech.msc.ipc.IAiuiListenerIpc");
		}

		/**
		 * The fallback is a static field shared by every proxy and is null until something assigns
		 * it.
		 */
		public static AiuiListenerIpc getDefaultImpl() {
			return Proxy2.sDefaultImpl;
		}

		public static AiuiListenerIpc asInterface(IBinder paramIBinder) {
			if (paramIBinder == null) {
				return null;
			}
			IInterface iInterface = paramIBinder
					.queryLocalInterface("com.solnetor.hpr.yd.speech.msc.ipc.IAiuiListenerIpc");
			if ((iInterface != null)
					&& ((iInterface instanceof AiuiListenerIpc))) {
				return (AiuiListenerIpc) iInterface;
			}
			return new Proxy2(paramIBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			if (code != 1) {
				// Codes other than 1 and this one go to Binder's default handling; this one
				// answers with the descriptor string.
				if (code != 1598968902) {
					return super.onTransact(code, data, reply, flags);
				}
				reply.writeString("com.solnetor.hpr.yd.speech.msc.ipc.IAiuiListenerIpc");
				return true;
			}
			data.enforceInterface("com.solnetor.hpr.yd.speech.msc.ipc.IAiuiListenerIpc");
			// A leading int flag says whether a parceled event follows (nonzero) or the event is
			// null (zero), matching the order Proxy2.onEvent writes.
			onEvent((data.readInt() != 0) ? (AiuiEventIpc.CREATOR
					.createFromParcel(data)) : null);
			return true;
		}

		public static class Proxy2 implements AiuiListenerIpc {

			public static AiuiListenerIpc sDefaultImpl;

			public IBinder remote;

			public Proxy2(IBinder paramIBinder) {
				remote = paramIBinder;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onEvent(AiuiEventIpc paramAiuiEventIpc)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.solnetor.hpr.yd.speech.msc.ipc.IAiuiListenerIpc");
					if (paramAiuiEventIpc != null) {
						_data.writeInt(1);
						paramAiuiEventIpc.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Flag 1 is FLAG_ONEWAY, so the call returns without waiting and no reply
					// parcel is used.
					boolean bool = remote.transact(1, _data, null, 1);
					// If transact returns false, the event goes to the default implementation when
					// one is set; otherwise nothing more is done.
					if ((!bool)
							&& (AiuiListenerIpc.Stub.getDefaultImpl() != null)) {
						AiuiListenerIpc.Stub.getDefaultImpl().onEvent(
								paramAiuiEventIpc);
						return;
					}
					return;
				} finally {
					// The parcel is recycled on every path, including when transact throws.
					_data.recycle();
				}
			}
		}
	}
}
