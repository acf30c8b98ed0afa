/*
 * Runs the LAN host as a single kryonet server that assigns player slots to connecting clients. It
 * relays roster, ping and frame-input messages between clients and steps the session from loading
 * to running. Each connection carries its own slot, identity and status: 1 after assignment, 2
 * once the client acknowledges loading, and 3 when the run command goes out. Frame inputs are
 * relayed only to connections in status 3. run must be called to build, bind and start the server;
 * stop tears it down so a later run can build it again.
 */
package com.zenverex.netplay.lan;

import android.annotation.SuppressLint;
import android.util.Log;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.zenverex.netplay.activity.NetplayActivity;
import com.zenverex.netplay.kryo.Debug;
import com.zenverex.netplay.lan.Network.FrameInput;
import com.zenverex.netplay.lan.Network.GameControl;
import com.zenverex.netplay.lan.Network.GamePing;
import com.zenverex.netplay.lan.Network.PlayerConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class LanNetplayServer {
	Server server;
	boolean serverStarted = false;
	int maxPlayers = 2;
	int minPlayers = 2;
	
	boolean gameStarted = false;
	
	/**
	 * Maps assigned slot ids to their connections. Watchers are never added, so assign treats
	 * every key here as a taken slot.
	 */
	HashMap<Byte, NetplayConnection> players = new HashMap<Byte, LanNetplayServer.NetplayConnection>();
	private static LanNetplayServer lanServer = null;
	
	public static LanNetplayServer Instance()
	{
		if(lanServer == null)
		{
			lanServer = new LanNetplayServer();
		}
		return lanServer;
	}
	
	public void RegisterServer()
	{
        server = new Server(16384, 16384) {
			protected Connection newConnection () {
				// By providing our own connection implementation, we can store per
				// connection state without a connection ID to state look up.
				return new NetplayConnection();
			}
		};

		Network.register(server);

		server.addListener(new Listener() {
			public void connected (Connection c) {
				Log.e("netplay", "connected gameStarted:"+gameStarted);
				// Once the run command has been sent, any new connection is closed straight away.
				if (gameStarted)
				{
					c.close();
					return;
				}
				NetplayConnection nc = (NetplayConnection) c;
				PlayerConfig pc = assign();
				if (pc == null) {
					// With no free slot the connection becomes a watcher whose id is MAX_PLAYERS
					// minus the connection count, e.g. 4 - 5 = -1 for a fifth connection. That
					// count also exceeds MAX_PLAYERS + MAX_WATCHERS (4 + 0), so the connection is
					// closed.
					nc.player_id = (byte)(Network.MAX_PLAYERS - server.getConnections().length);
					if (server.getConnections().length > (Network.MAX_PLAYERS + Network.MAX_WATCHERS)) {
						c.close();
						return;
					}
					Debug.log("added watcher");
				} else {
					// The new client gets the ASSIGN first. The same object is then switched to
					// ADD and sent to everyone else, so existing clients learn of the new slot.
					nc.sendTCP(pc);
					Log.e("netplay ", "server assign "+pc.player_id);
					pc.action = Network.PLAYERCONFIG_ADD;
					server.sendToAllExceptTCP(nc.getID(), pc);
					nc.player_id = pc.player_id;
					nc.status = pc.status;
					players.put(pc.player_id, nc);
				}
				if (pc == null)
					pc = new PlayerConfig();
				// Replays every other connection to the newcomer as an ADD, reusing one
				// PlayerConfig. Identities that are not synced yet reach the newcomer later as
				// relayed SYC_ACCOUNT messages.
				for(Connection conn : server.getConnections())
				{
					if(conn != c){
						NetplayConnection nconn = (NetplayConnection) conn;
						pc.action = Network.PLAYERCONFIG_ADD;
						pc.player_id = nconn.player_id;
						pc.accountId = nconn.accountId;
						pc.playerName = nconn.name;
						pc.sex = nconn.sex;
						c.sendTCP(pc);
					}
				}
			}

			public void received (Connection c, Object object) {
				// All connections of this server are NetplayConnections.
				if (object instanceof FrameInput) {
					// Frame inputs are forwarded to every other connection that has reached status
					// 3; the server keeps no copy.
					for(Connection conn : server.getConnections())
					{
						if(conn != c){
							NetplayConnection nconn = (NetplayConnection) conn;
							if(nconn.status == 3)
								nconn.sendTCP(object);
						}
					}
				} else if(object instanceof GameControl){
					GameControl ctl = (GameControl) object;
					if(ctl.action == Network.GAME_START)
					{
						GameControl loadScene = new GameControl();
						loadScene.action = Network.GAME_LoadScene;
						server.sendToAllTCP(loadScene);
						NetplayActivity.discovery.stopHost();
					}else if(ctl.action == Network.GAME_LoadScene_ACK) {
						NetplayConnection nc = (NetplayConnection) c;
						nc.status = 2;
						Log.e("netplay", "server recv GAME_LoadScene_ACK");
						// The run command goes out only when every connection, watchers included,
						// has acknowledged loading. All connections are then set to status 3 so
						// frame relaying begins.
						if(isAllPlayerReady())
						{
							GameControl run = new GameControl();
							run.action = Network.GAME_Run;
							Log.e("netplay", "server find all players ready, so send run command");
							server.sendToAllTCP(run);
							gameStarted = true;
							//all players status set to 3
							for(Connection conn : server.getConnections())
							{
								final NetplayConnection CC = (NetplayConnection) conn;
								CC.status = 3;
							}
						}
					}
				} else if (object instanceof GamePing) {
					GamePing ping = (GamePing) object;
					if(ping.action == Network.PING_NORMAL)
					{
						server.sendToTCP(c.getID(), ping);
					}
					else if(ping.action == Network.PING_ERPORT)
					{
						// A report carries the sender's measured delay in its time field. It is
						// kept on the connection and forwarded to the other clients.
						NetplayConnection nc = (NetplayConnection) c;
						nc.delay = ping.time;
						server.sendToAllExceptTCP(nc.getID(), ping);
					}
				} else if (object instanceof PlayerConfig) {
					PlayerConfig config = (PlayerConfig) object;
					if(config.action == Network.PLAYERCONFIG_SYC_ACCOUNT)
					{
						NetplayConnection player = players.get(config.player_id);
						// The identity update and relay happen only when the claimed slot belongs
						// to the sending connection; other claims are ignored.
						if(player != null && player == c){
							player.accountId = config.accountId;
							player.name = config.playerName;
							player.sex = config.sex;
							Log.e("netplay", "get playerId:"+player.player_id+" name:"+player.name);
							server.sendToAllExceptTCP(player.getID(), config);
						}
						// When the connection count equals maxPlayers and every connection has a
						// non-empty account id, loading starts without waiting for GAME_START.
						if(maxPlayers == server.getConnections().length){
							boolean allSyncAccount = true;
							for(Connection conn : server.getConnections())
							{
								NetplayConnection p = (NetplayConnection) conn;
								if(p.accountId == null || p.accountId.length() == 0)
									allSyncAccount = false;
							}
							if(allSyncAccount){
								GameControl loadScene = new GameControl();
								loadScene.action = Network.GAME_LoadScene;
								server.sendToAllTCP(loadScene);
								NetplayActivity.discovery.stopHost();
							}
						}
					}
				}
			}

			public void disconnected (Connection c) {
				// Player quitting is handled specially.
				NetplayConnection nc = (NetplayConnection) c;
				// Status 0 drops this connection from the ready check and from frame relaying.
				nc.status = 0;
				Debug.log("someone is leaving", new int[]{nc.player_id});
				// Watchers carry negative ids, so they leave without a REMOVE broadcast.
				if (nc.player_id >= 0) {
					PlayerConfig pc = new PlayerConfig();
					pc.action = Network.PLAYERCONFIG_REMOVE;
					pc.player_id = nc.player_id;
					server.sendToAllTCP(pc);
					players.remove(pc.player_id);
					if(gameStarted)
					{
						// During a game, falling below minPlayers ends the session: every
						// remaining connection is closed and gameStarted is reset. For example,
						// with minPlayers 2, one player leaving a two-player game leaves 1, so the
						// other is closed.
						if(players.size()< minPlayers)// not enough
						{
							for(Connection cc : server.getConnections())
							{
								nc = (NetplayConnection) cc;
								cc.close();
								players.remove(nc.player_id);
							}
							gameStarted = false;
						}
					}

				}
			}
		});
	}
	
	/**
	 * True only if every connection is at status 2; an empty connection list also gives true.
	 */
	private boolean isAllPlayerReady()
	{
		boolean allready = true;
		for(Connection conn : server.getConnections())
		{
			NetplayConnection nconn = (NetplayConnection) conn;
			if(nconn.status != 2)
			{
				allready = false;
				break;
			}
		}
		return allready;
	}

	/**
	 * Does nothing once started. maxPlayers sets how many connections trigger the automatic load
	 * after all accounts are synced.
	 */
	public void run(int maxplayer) throws IOException {
		if(!serverStarted){
			Log.e("netplay", "netplay server run");
			this.maxPlayers =  maxplayer;
			RegisterServer();
			server.bind(Network.PORT);
			server.start();
			serverStarted = true;
			// Advertises the game through discovery so clients can find the host; the
			// advertisement stops when loading begins.
			NetplayActivity.discovery.startHost(NetplayActivity.self, Network.PORT, NetplayActivity.gameName, NetplayActivity.gameName);
		}
	}

	/**
	 * Unlike run(int), this skips the serverStarted check, leaves maxPlayers unchanged, binds TCP
	 * only on the given address and starts no discovery host.
	 */
	public void run(InetAddress addr) throws IOException {
		Log.e("netplay", "netplay server run");
		RegisterServer();
		server.bind(new InetSocketAddress(addr, Network.PORT), null);
		server.start();
		serverStarted = true;
	}
	
	public void stop()
	{
		try {
			if(serverStarted)
			{
				Log.e("netplay", "netplay server stop");
				server.stop();
				// With the server dropped, a later run builds a fresh one through RegisterServer.
				server = null;
				serverStarted = false;
				gameStarted = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the lowest slot id missing from players, with status 1, e.g. 1 when 0 and 2 are
	 * taken. Returns null when all MAX_PLAYERS slots are taken.
	 */
	private PlayerConfig assign () {
		PlayerConfig config = null;
		for (byte i = 0; i < Network.MAX_PLAYERS; i++) {
			if (!players.containsKey(i)) {
				config = new PlayerConfig();
				config.action = Network.PLAYERCONFIG_ASSIGN;
				config.player_id = i;
				config.accountId = "";
				config.status = 1;
				break;
			}
		}
		return config;
	}

	// This holds per connection state.
	private class NetplayConnection extends Connection {
		String accountId;
		String name;
		byte player_id;
		byte sex;
		byte status = 0;//0:normal 1:host or client 2:load ok 3:game run 
		/**
		 * Last delay this client reported in a PING_ERPORT, in milliseconds.
		 */
		long delay = 0;
	}
}
