package com.CG.WlanGame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Cross-process form of WlanGameCallBack, for an emulator that runs in another process: the hall
 * tells it that the SDK exited, that the game started, or that the game link dropped.
 */
public interface IRemoteServiceCallBack extends IInterface {

	public void onSDKExit() throws RemoteException;
	public void onGameStart(int gameId, int roomId, String playNo, String playTicket) throws RemoteException;
	public void onDisconnect() throws RemoteException;

	public static abstract class Stub extends Binder implements IRemoteServiceCallBack {
		private static final String DESCRIPTOR = "com.CG.WlanGame.IRemoteServiceCallBack";
		static final int TRANSACTION_onSDKExit = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onGameStart = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onDisconnect = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IRemoteServiceCallBack asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IRemoteServiceCallBack) {
				return (IRemoteServiceCallBack) iin;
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
			case TRANSACTION_onSDKExit:
				data.enforceInterface(DESCRIPTOR);
				onSDKExit();
				reply.writeNoException();
				return true;
			case TRANSACTION_onGameStart: {
				data.enforceInterface(DESCRIPTOR);
				int gameId = data.readInt();
				int roomId = data.readInt();
				String playNo = data.readString();
				String playTicket = data.readString();
				onGameStart(gameId, roomId, playNo, playTicket);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onDisconnect:
				data.enforceInterface(DESCRIPTOR);
				onDisconnect();
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteServiceCallBack {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			private void call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void onSDKExit() throws RemoteException {
				call(TRANSACTION_onSDKExit, start());
			}

			@Override
			public void onGameStart(int gameId, int roomId, String playNo, String playTicket) throws RemoteException {
				Parcel data = start();
				data.writeInt(gameId);
				data.writeInt(roomId);
				data.writeString(playNo);
				data.writeString(playTicket);
				call(TRANSACTION_onGameStart, data);
			}

			@Override
			public void onDisconnect() throws RemoteException {
				call(TRANSACTION_onDisconnect, start());
			}
		}
	}
}
