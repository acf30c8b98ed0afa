/*
 * Connects this device to the LAN host, mirrors the roster as EmuPlayer entries keyed by slot id,
 * and turns server messages into emulator callbacks. After the server assigns a slot, the client
 * syncs its identity and starts a two-second ping loop; GAME_LoadScene and GAME_Run then drive
 * loading and starting in the emulator service. Each frame, OnFrameStart blocks until every player
 * has a queued input, sends the local input, then commits one input per player. The listener and
 * OnFrameStart both synchronize on this object, so roster changes and frame commits do not
 * interleave.
 */
package com.zenverex.netplay.lan;

import android.util.Log;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.zenverex.netplay.EmuNetPlayServiceImpl;
import com.zenverex.netplay.kryo.Debug;
import com.zenverex.netplay.kryo.ThreadedClient;
import com.zenverex.netplay.lan.Network.FrameInput;
import com.zenverex.netplay.lan.Network.GameControl;
import com.zenverex.netplay.lan.Network.GamePing;
import com.zenverex.netplay.lan.Network.PlayerConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class NetplayClient {
	Client client;
	EmuNetPlayServiceImpl emu;
	String gamepath = "";
	String accountId = "";
	String playerName = "";
	byte sex = 0;
	
	HashMap<Byte, EmuPlayer> players = new HashMap<Byte, EmuPlayer>();
	/**
	 * Stays -1 until the server sends an ASSIGN.
	 */
	byte player_id = -1;
	ThreadedClient sender;
	/**
	 * Set by the constructor; the LoadScene handler reads gamepath through it.
	 */
	public static NetplayClient instance = null;
	Thread senddelay = null;
	boolean isConnected = false;

	public NetplayClient(EmuNetPlayServiceImpl emu,
			String gamepath, String accountId, String playerName, byte sex) {
		instance = this;
		this.emu = emu;
		this.accountId = accountId;
		this.playerName = playerName;
		this.sex = sex;
		this.gamepath = gamepath;
		client = new Client(16384, 16384);
		client.start();
		sender = new ThreadedClient(client);
		Network.register(client);
		// The ping loop starts once the ASSIGN arrives. Every 2000 ms while connected, it sends a
		// PING_NORMAL stamped with this player's id and the current time, and it ends after the
		// connection drops.
		senddelay = new Thread(new Runnable() {
            public void run() {
            	while(client != null && client.isConnected())
        		{
					Network.GamePing ping = new GamePing();
					ping.action = Network.PING_NORMAL;
					ping.player_id = player_id;
					ping.time = System.currentTimeMillis();
					client.sendTCP(ping);
        			try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        		}
            }
		});
		
		client.addListener(new Listener() {
			public void connected (Connection con) {
				Log.e("netplay", "Client connected!");
			}

			public void disconnected (Connection con) {
				try
				{
					Log.e("netplay", "Client disconnected!");
					// Clears the roster under the same lock that OnFrameStart holds while it
					// iterates the players.
					synchronized (NetplayClient.this) {
						players.clear();
					}
					isConnected = false;
					emu.onDisconnect();
				}
				catch(Exception e)
				{
					Log.e("netplay", "onDisconnect error");
					e.printStackTrace();
					
				}

			}

			public void received (Connection con, Object object) {
				synchronized (NetplayClient.this) {
					if (object instanceof PlayerConfig) {
						PlayerConfig config = (PlayerConfig) object;
						Debug.log("Received config", new String[] {Network.getPCStr(config.action), config.player_id+""});
						if (config.action == Network.PLAYERCONFIG_ADD) {
							Log.e("netplay", "recv player add");
							// addPlayer replaces any entry with the same id by a fresh EmuPlayer
							// with a new idle-seeded queue. The name and sex from the server are
							// then copied onto it.
							addPlayer(config.player_id, config.accountId);
							EmuPlayer player = players.get(config.player_id);
							if(player != null){
								player.accountId = config.accountId;
								player.playerName = config.playerName;
								player.sex = config.sex;
							}
						} else if (config.action == Network.PLAYERCONFIG_REMOVE) {
							Log.e("netplay", "recv player remove "+config.player_id);
							EmuPlayer player = players.get(config.player_id);
							// The emulator is told of the removal by name before the entry is
							// dropped; an unknown id removes nothing.
							if(player != null)
								emu.onOtherRemoved(player.playerName);
							removePlayer(config.player_id);
						} else if (config.action == Network.PLAYERCONFIG_ASSIGN) {
							// The assigned slot becomes this client's id, and its entry takes the
							// local name and sex. The SYC_ACCOUNT sent next lets the server check
							// and relay them.
							player_id = config.player_id;
							addPlayer(config.player_id, accountId);
							EmuPlayer player = players.get(config.player_id);
							if(player != null){
								player.accountId = config.accountId;
								player.playerName = playerName;
								player.sex = sex;
							}
							Log.e("netplay", "recv player assign");
							PlayerConfig syncConfig = new PlayerConfig();
							syncConfig.action = Network.PLAYERCONFIG_SYC_ACCOUNT;
							syncConfig.player_id = player_id;
							syncConfig.accountId = accountId;
							syncConfig.playerName = playerName;
							syncConfig.sex = sex;
							client.sendTCP(syncConfig);
							senddelay.start();
						} else if (config.action == Network.PLAYERCONFIG_SYC_ACCOUNT) {
							EmuPlayer player = players.get(config.player_id);
							if(player != null){
								player.accountId = config.accountId;
								player.playerName = config.playerName;
								Log.e("netplay", "player index:"+config.player_id+" name:"+config.playerName+" sex:"+config.sex);
								player.sex = config.sex;
							}
						}
					} else if (object instanceof GameControl) {
						GameControl ctl = (GameControl) object;
						if(ctl.action == Network.GAME_LoadScene)
						{
							try {
								Log.e("netplay", "recv GAME_LoadScene");
								// Passes this client's slot, the current roster size and the game
								// path to the emulator so it can begin loading.
								emu.onBeginLoadScense(player_id, players.size(), NetplayClient.instance.gamepath);
							} catch (Exception e) {
								Log.e("netplay", "onBeginLoadScense error");
								e.printStackTrace();
							}
						}else if(ctl.action == Network.GAME_Run) {
							try {
								Log.e("netplay", "client run server");
								emu.onGameStart();
							} catch (Exception e) {
								Log.e("netplay", "onBeginLoadScense error");
								e.printStackTrace();
							}
						}
					} else if (object instanceof FrameInput) {
						FrameInput input = (FrameInput) object;
						// Only unusual actions are logged, since idle and input frames arrive
						// every frame.
						if(input.action != Network.FRAMEINPUT_IDLE && input.action != Network.FRAMEINPUT_INPUT)
							Debug.log("Received FI input : ", new String[]{Network.getFIStr(input.action), input.player_id+""});
						EmuPlayer player = players.get(input.player_id);
						// Frames for an id not in the roster are dropped.
						if(player != null)
							player.addInput(input);
					}else if (object instanceof GamePing) {
						GamePing ping = (GamePing) object;
						if(ping.action == Network.PING_NORMAL)
						{
							// Because the server echoes a normal ping only to its sender, this
							// finds this client's own entry. The round trip measured here is
							// reported to the server as a PING_ERPORT, with the delay in the time
							// field.
							EmuPlayer player = players.get(ping.player_id);
							if(player != null)
							{
								player.handlePing(ping);
								long delay = player.GetDelayToServer();
								Network.GamePing report = new GamePing();
								report.action = Network.PING_ERPORT;
								report.player_id = player_id;
								report.time = delay;
								client.sendTCP(report);
							}
						}else if(ping.action == Network.PING_ERPORT)
						{
							EmuPlayer player = players.get(ping.player_id);
							if(player != null)
								player.updateDelay(ping.time);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Builds a new map of slot id to account id on each call.
	 */
	public Map<Integer, String> GetAllPlayers()
	{
		Map<Integer, String> list = new HashMap<Integer, String>();
		for(EmuPlayer p : players.values())
		{
			list.put((int)p.player_id, p.accountId);
		}
		return list;
	}
	
	/**
	 * Returns the name of the first entry whose account matches, in HashMap order, or an empty
	 * string when none does.
	 */
	public String GetPlayerName(String account)
	{
		for(EmuPlayer p : players.values())
		{
			if(p.accountId.equals(account))
			{
				return p.playerName;
			}
		}
		return "";
	}
	
	/**
	 * Same lookup as GetPlayerName, giving 0 when no account matches.
	 */
	public byte GetPlayerSex(String account)
	{
		for(EmuPlayer p : players.values())
		{
			if(p.accountId.equals(account))
			{
					return p.sex;
			}
		}
		return 0;
	}

	/**
	 * Gives 0 for an unknown id, the same value as a player with no measurement yet.
	 */
	public long GetDelayToServer(byte playerId)
	{
		EmuPlayer emup = players.get(playerId);
		if (emup != null)
			return emup.GetDelayToServer();
		return 0;
	}
	
	private void addPlayer (byte id, String accountId) {
		players.put(id, new EmuPlayer(id, this, accountId));
	}

	private void removePlayer (byte id) {
		EmuPlayer emup = players.get(id);
		if (emup != null) {
			emup.reset();
		}
		players.remove(id);
	}
	
	/**
	 * Marks this client as loaded on the server; the run command follows once every connection has
	 * done so.
	 */
	public void SendLoadOkToServer()
	{
		GameControl ok = new GameControl();
		ok.action = Network.GAME_LoadScene_ACK;
		Log.e("netplay", "tell server SendLoadOkToServer");
		client.sendTCP(ok);
	}
	
	/**
	 * The local input goes both to the server, which relays it to the other running clients, and
	 * to this client's own queue, so it waits behind the same delay frames as remote inputs. With
	 * no own entry, nothing is sent but the frame is still returned.
	 */
	public FrameInput sendLocalControl (byte[] data) {
		FrameInput frame = new FrameInput(Network.FRAMEINPUT_INPUT, player_id);
		try{
			frame.data = data;
			EmuPlayer p = players.get(player_id);
			if(p != null){
				p.sendTCP(frame);
				p.addInput(frame);
			}
		}catch(Exception e){
		    e.printStackTrace();
		}
		return frame;
	}
		
	/**
	 * Connects on a background thread with a 5000 ms timeout and returns at once. isConnected
	 * becomes true only after a successful connect; a failure is only printed.
	 */
	public void connect (final InetAddress address) throws IOException {
		Log.e("netplay", "client call connect");
		new Thread() {
			public void run() {
				try {
					client.connect(5000, address, Network.PORT);
					isConnected = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public boolean isConnected()
	{
		return isConnected;
	}
	
	/**
	 * Asks the server to start loading ahead of the automatic full-room start.
	 */
	public void hostClientNotifyStart()
	{
		Network.GameControl ctl = new GameControl();
		ctl.action = Network.GAME_START;
		Log.e("netplay", "hostClientNotifyStart send to server");
		client.sendTCP(ctl);
	}
	
	/**
	 * Stops the kryonet update thread first. The roster is cleared and the socket closed only if a
	 * connect had succeeded.
	 */
	public void exit() {
		client.stop();
		if(isConnected)
		{
			players.clear();
			client.close();
			Log.e("netplay", "client call close");
			isConnected = false;
		}
	}

	/**
	 * True when each player's queue has a frame at its head; an empty roster also gives true.
	 */
	private boolean prepareFrameInputs() {
		boolean all_done = true;
        for(EmuPlayer player : players.values()) {
            FrameInput input = player.peekInputFrame();
            if(input == null) {
                all_done = false;
                break;
            }
        }
        return all_done;
	}
	
	public void OnFrameStart(byte[] data) {
		synchronized (this) {
			// Wait until every player has an input queued for this frame
			boolean all_done = prepareFrameInputs();
			while(!all_done) {
				try {
					// wait releases the lock, so the listener's synchronized received can add the
					// missing inputs while this thread re-checks every millisecond.
					this.wait(1);
					all_done = prepareFrameInputs();
				} catch (InterruptedException e) {

				}
			}
			// The local input joins the back of its own queue before the commits. With 12 seed
			// frames, the input sent at frame n is committed at frame n + 12. Failed commits are
			// ignored and the loop moves on to the next player.
			sendLocalControl(data);
			for(EmuPlayer player : players.values())
			{
				if(!player.commitNextInput())
				{
				}
			}
		}
	}
}
