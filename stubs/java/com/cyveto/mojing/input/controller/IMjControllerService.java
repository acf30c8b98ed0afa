/*
 * Stand-in for the Mojing SDK's AIDL interface com.cyveto.mojing.input.controller.IMjControllerService,
 * served by the controller service app com.cyveto.mj (action
 * com.google.vr.vrcore.controller.BIND_MJSDK): listeners register by key and get the controllers'
 * states and packets. In the form the AIDL compiler gives: a local Stub and a Parcel Proxy.
 */
package com.cyveto.mojing.input.controller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMjControllerService extends IInterface {
	boolean registerListener(int controllerId, String key, IMjControllerListener listener) throws RemoteException;

	boolean unregisterListener(String key) throws RemoteException;

	abstract class Stub extends Binder implements IMjControllerService {
		static final String DESCRIPTOR = "com.cyveto.mojing.input.controller.IMjControllerService";
		static final int TRANSACTION_registerListener = FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unregisterListener = FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMjControllerService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMjControllerService) {
				return (IMjControllerService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case TRANSACTION_registerListener: {
					data.enforceInterface(DESCRIPTOR);
					int id = data.readInt();
					String key = data.readString();
					IMjControllerListener listener = IMjControllerListener.Stub.asInterface(data.readStrongBinder());
					boolean result = registerListener(id, key, listener);
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					return true;
				}
				case TRANSACTION_unregisterListener: {
					data.enforceInterface(DESCRIPTOR);
					boolean result = unregisterListener(data.readString());
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					return true;
				}
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IMjControllerService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean registerListener(int controllerId, String key, IMjControllerListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(controllerId);
					data.writeString(key);
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					mRemote.transact(TRANSACTION_registerListener, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean unregisterListener(String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					mRemote.transact(TRANSACTION_unregisterListener, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
