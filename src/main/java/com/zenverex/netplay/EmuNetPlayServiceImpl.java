package com.zenverex.netplay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.zenverex.netplay.lan.NetplayClient;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * The emulator side of LAN netplay: owns the lan.NetplayClient, hands the lobby's calls to it, and
 * passes what the room sends back to the emulator (each player's committed input, the scene load,
 * the start of the game).
 */
public class EmuNetPlayServiceImpl extends EmuNetPlayService.Stub {

	/** What a particular emulator does with the room's events. */
	public interface EmuHandler {
		/** Applies one player's input for the frame being run. */
		void onCommitData(byte[] input, byte playerId);
		/** Starts the emulator on gamePath as player playerId of playerCount. */
		void onBeginLoadScense(byte playerId, int playerCount, String gamePath);
	}

	private final Context context;
	private final EmuHandler handler;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private NetplayClient client = null;

	public EmuNetPlayServiceImpl(Context context, EmuHandler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public synchronized void ConnectServer(String ip, int port, String gameFile, String emuType,
			String account, String playerName, byte sex) throws RemoteException {
		if (client != null) {
			client.exit();
		}
		client = new NetplayClient(this, gameFile, account, playerName, sex);
		try {
			client.connect(InetAddress.getByName(ip));
		} catch (Exception e) {
			Log.e("netplay", "connect " + ip + " failed: " + e);
			client.exit();
			client = null;
			throw new RemoteException("connect " + ip + " failed: " + e);
		}
	}

	@Override
	public void StartPlay() throws RemoteException {
		NetplayClient c = client;
		if (c != null) {
			c.hostClientNotifyStart();
		}
	}

	@Override
	public synchronized void CloseClient() throws RemoteException {
		if (client != null) {
			client.exit();
			client = null;
		}
	}

	@Override
	public Map GetPlayers() throws RemoteException {
		NetplayClient c = client;
		if (c == null) {
			return new HashMap<Integer, String>();
		}
		synchronized (c) {
			return c.GetAllPlayers();
		}
	}

	@Override
	public String GetPlayerName(String account) throws RemoteException {
		NetplayClient c = client;
		if (c == null) {
			return "";
		}
		synchronized (c) {
			return c.GetPlayerName(account);
		}
	}

	@Override
	public byte GetPlayerSex(String account) throws RemoteException {
		NetplayClient c = client;
		if (c == null) {
			return 0;
		}
		synchronized (c) {
			return c.GetPlayerSex(account);
		}
	}

	@Override
	public void ScenseLoadOK() throws RemoteException {
		NetplayClient c = client;
		if (c != null) {
			c.SendLoadOkToServer();
		}
	}

	@Override
	public void onframe(byte[] keys) throws RemoteException {
		NetplayClient c = client;
		if (c != null) {
			c.OnFrameStart(keys);
		}
	}

	// ---- called by lan.NetplayClient and lan.EmuPlayer ----

	public void onCommitData(byte[] input, byte playerId) {
		handler.onCommitData(input, playerId);
	}

	public void onBeginLoadScense(byte playerId, int playerCount, String gamePath) {
		NetplayServiceHelper.gameStart = false;
		NetplayServiceHelper.player_id = playerId;
		handler.onBeginLoadScense(playerId, playerCount, gamePath);
	}

	/** The server ran the game: releases the emulator waiting on lanStartLock. */
	public void onGameStart() {
		synchronized (NetplayServiceHelper.lanStartLock) {
			NetplayServiceHelper.gameStart = true;
			NetplayServiceHelper.lanStartLock.notifyAll();
		}
	}

	public void onOtherRemoved(final String playerName) {
		toast(context.getString(R.string.player_exit, playerName == null ? "" : playerName));
	}

	public void onDisconnect() {
		toast(context.getString(R.string.net_disconnected));
	}

	private void toast(final String text) {
		Log.e("netplay", text);
		uiHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
