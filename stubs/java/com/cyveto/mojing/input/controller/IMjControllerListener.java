/*
 * Stand-in for the Mojing SDK's AIDL interface com.cyveto.mojing.input.controller.IMjControllerListener
 * (the controller service app calls it back with controller states and event packets), in the
 * form the AIDL compiler gives: a local Stub and a Proxy that sends each call through a Parcel.
 */
package com.cyveto.mojing.input.controller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMjControllerListener extends IInterface {
	void onControllerStateChanged(int controllerId, int newState) throws RemoteException;

	void onControllerEventPacket(MjControllerEvent event) throws RemoteException;

	void onControllerRecentered() throws RemoteException;

	int getApiVersion() throws RemoteException;

	abstract class Stub extends Binder implements IMjControllerListener {
		static final String DESCRIPTOR = "com.cyveto.mojing.input.controller.IMjControllerListener";
		static final int TRANSACTION_onControllerStateChanged = FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onControllerEventPacket = FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onControllerRecentered = FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getApiVersion = FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMjControllerListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMjControllerListener) {
				return (IMjControllerListener) local;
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
				case TRANSACTION_onControllerStateChanged:
					data.enforceInterface(DESCRIPTOR);
					onControllerStateChanged(data.readInt(), data.readInt());
					reply.writeNoException();
					return true;
				case TRANSACTION_onControllerEventPacket:
					data.enforceInterface(DESCRIPTOR);
					onControllerEventPacket(data.readInt() != 0 ? MjControllerEvent.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					return true;
				case TRANSACTION_onControllerRecentered:
					data.enforceInterface(DESCRIPTOR);
					onControllerRecentered();
					reply.writeNoException();
					return true;
				case TRANSACTION_getApiVersion:
					data.enforceInterface(DESCRIPTOR);
					int version = getApiVersion();
					reply.writeNoException();
					reply.writeInt(version);
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IMjControllerListener {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void onControllerStateChanged(int controllerId, int newState) throws RemoteException {
				Parcel data = start();
				data.writeInt(controllerId);
				data.writeInt(newState);
				call(TRANSACTION_onControllerStateChanged, data).recycle();
			}

			@Override
			public void onControllerEventPacket(MjControllerEvent event) throws RemoteException {
				Parcel data = start();
				if (event != null) {
					data.writeInt(1);
					event.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				call(TRANSACTION_onControllerEventPacket, data).recycle();
			}

			@Override
			public void onControllerRecentered() throws RemoteException {
				call(TRANSACTION_onControllerRecentered, start()).recycle();
			}

			@Override
			public int getApiVersion() throws RemoteException {
				Parcel reply = call(TRANSACTION_getApiVersion, start());
				int version = reply.readInt();
				reply.recycle();
				return version;
			}
		}
	}
}
