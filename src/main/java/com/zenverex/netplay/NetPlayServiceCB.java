/*
 * Defines one call, ExitGame(reason), and its Binder transport. Proxy writes the interface token
 * and the reason, then transacts and waits for the reply. Stub.onTransact checks the token, reads
 * the int and runs the implementation. asInterface returns the local Stub when caller and service
 * share a process.
 */
package com.zenverex.netplay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the shared netplay service (action com.zenverex.netplay.NetPlayServiceCBImpl): the
 * emulator tells the host app that a netplay game ended (1 by the player, 2 when its screen closed).
 */
public interface NetPlayServiceCB extends IInterface {

	public void ExitGame(int reason) throws RemoteException;

	public static abstract class Stub extends Binder implements NetPlayServiceCB {
		private static final String DESCRIPTOR = "com.zenverex.netplay.NetPlayServiceCB";
		static final int TRANSACTION_ExitGame = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder yields null. A local Stub is returned directly; otherwise a Proxy wraps
		 * the remote binder.
		 */
		public static NetPlayServiceCB asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof NetPlayServiceCB) {
				return (NetPlayServiceCB) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_ExitGame:
				// Rejects a Parcel whose token is not this descriptor before reading the reason.
				data.enforceInterface(DESCRIPTOR);
				ExitGame(data.readInt());
				// Proxy calls readException before returning, so the marker must always be
				// written.
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements NetPlayServiceCB {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void ExitGame(int reason) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(reason);
					mRemote.transact(TRANSACTION_ExitGame, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
