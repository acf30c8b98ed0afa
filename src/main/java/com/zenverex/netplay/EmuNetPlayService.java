/*
 * Defines the emulator netplay calls and carries them across processes with Binder. A caller gets
 * an EmuNetPlayService from Stub.asInterface. Its Proxy writes the interface token and the
 * arguments into a Parcel and transacts with a numeric code. On the service side, Stub.onTransact
 * checks the token, reads the arguments in the same order, runs the implementation and writes the
 * reply. Every call waits for its reply (flags 0).
 */
package com.zenverex.netplay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Interface of the emulator-side LAN netplay service (bound by NetplayServiceHelper through the
 * actions com.zenverex.netplay.FbaNetplayService and ...HappyEmuNetplayService). The lobby connects
 * and starts a room through it; the emulator reports its loaded scene and each frame's keys.
 */
public interface EmuNetPlayService extends IInterface {

	/**
	 * Arguments travel in this exact order on both sides, with sex sent as a single byte.
	 */
	public void ConnectServer(String ip, int port, String gameFile, String emuType, String account,
			String playerName, byte sex) throws RemoteException;
	public void StartPlay() throws RemoteException;
	public void CloseClient() throws RemoteException;
	/** Player slot (Integer) to account id (String), a fresh map on each call. */
	public Map GetPlayers() throws RemoteException;
	public String GetPlayerName(String account) throws RemoteException;
	public byte GetPlayerSex(String account) throws RemoteException;
	public void ScenseLoadOK() throws RemoteException;
	public void onframe(byte[] keys) throws RemoteException;

	public static abstract class Stub extends Binder implements EmuNetPlayService {
		private static final String DESCRIPTOR = "com.zenverex.netplay.EmuNetPlayService";
		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION. Proxy and onTransact must agree on
		 * them, so reordering or inserting one changes which method a process using the old
		 * numbering reaches.
		 */
		static final int TRANSACTION_ConnectServer = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_StartPlay = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_CloseClient = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_GetPlayers = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_GetPlayerName = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_GetPlayerSex = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_ScenseLoadOK = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_onframe = IBinder.FIRST_CALL_TRANSACTION + 7;

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, so callers in
			// the same process skip Parcels.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static EmuNetPlayService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process the Stub itself is returned and calls are direct; otherwise a
			// Proxy wraps the remote binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof EmuNetPlayService) {
				return (EmuNetPlayService) iin;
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
			// Answers a query for the interface descriptor without running any method.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_ConnectServer: {
				// enforceInterface throws SecurityException when the Parcel's token is not this
				// descriptor.
				data.enforceInterface(DESCRIPTOR);
				String ip = data.readString();
				int port = data.readInt();
				String gameFile = data.readString();
				String emuType = data.readString();
				String account = data.readString();
				String playerName = data.readString();
				// These reads mirror the Proxy's writes one for one, and any change to one side
				// must be made on the other.
				byte sex = data.readByte();
				ConnectServer(ip, port, gameFile, emuType, account, playerName, sex);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_StartPlay:
				data.enforceInterface(DESCRIPTOR);
				StartPlay();
				reply.writeNoException();
				return true;
			case TRANSACTION_CloseClient:
				data.enforceInterface(DESCRIPTOR);
				CloseClient();
				reply.writeNoException();
				return true;
			case TRANSACTION_GetPlayers: {
				data.enforceInterface(DESCRIPTOR);
				Map result = GetPlayers();
				// The no-exception marker must come before the result because the Proxy calls
				// readException before reading values.
				reply.writeNoException();
				reply.writeMap(result);
				return true;
			}
			case TRANSACTION_GetPlayerName: {
				data.enforceInterface(DESCRIPTOR);
				String result = GetPlayerName(data.readString());
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_GetPlayerSex: {
				data.enforceInterface(DESCRIPTOR);
				byte result = GetPlayerSex(data.readString());
				reply.writeNoException();
				reply.writeByte(result);
				return true;
			}
			case TRANSACTION_ScenseLoadOK:
				data.enforceInterface(DESCRIPTOR);
				ScenseLoadOK();
				reply.writeNoException();
				return true;
			case TRANSACTION_onframe:
				data.enforceInterface(DESCRIPTOR);
				onframe(data.createByteArray());
				reply.writeNoException();
				return true;
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements EmuNetPlayService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Every request Parcel starts with the interface token that onTransact enforces.
			 */
			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/**
			 * Sends data and returns the reply. data is recycled in every case, but the reply only
			 * when transact or readException throws, so on success the caller must read and
			 * recycle it.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} catch (RemoteException e) {
					reply.recycle();
					throw e;
				} catch (RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
				return reply;
			}

			@Override
			public void ConnectServer(String ip, int port, String gameFile, String emuType, String account,
					String playerName, byte sex) throws RemoteException {
				Parcel data = start();
				data.writeString(ip);
				data.writeInt(port);
				data.writeString(gameFile);
				data.writeString(emuType);
				data.writeString(account);
				data.writeString(playerName);
				data.writeByte(sex);
				// Calls with no result recycle the reply at once.
				call(TRANSACTION_ConnectServer, data).recycle();
			}

			@Override
			public void StartPlay() throws RemoteException {
				call(TRANSACTION_StartPlay, start()).recycle();
			}

			@Override
			public void CloseClient() throws RemoteException {
				call(TRANSACTION_CloseClient, start()).recycle();
			}

			@Override
			public Map GetPlayers() throws RemoteException {
				Parcel reply = call(TRANSACTION_GetPlayers, start());
				// readMap fills a fresh HashMap, resolving values with this class's loader.
				Map result = new HashMap();
				reply.readMap(result, getClass().getClassLoader());
				reply.recycle();
				return result;
			}

			@Override
			public String GetPlayerName(String account) throws RemoteException {
				Parcel data = start();
				data.writeString(account);
				Parcel reply = call(TRANSACTION_GetPlayerName, data);
				String result = reply.readString();
				reply.recycle();
				return result;
			}

			@Override
			public byte GetPlayerSex(String account) throws RemoteException {
				Parcel data = start();
				data.writeString(account);
				Parcel reply = call(TRANSACTION_GetPlayerSex, data);
				byte result = reply.readByte();
				reply.recycle();
				return result;
			}

			@Override
			public void ScenseLoadOK() throws RemoteException {
				call(TRANSACTION_ScenseLoadOK, start()).recycle();
			}

			@Override
			public void onframe(byte[] keys) throws RemoteException {
				Parcel data = start();
				data.writeByteArray(keys);
				call(TRANSACTION_onframe, data).recycle();
			}
		}
	}
}
