/*
 * Runs the KryoNet server that relays traffic between netplay clients. Each connection carries a
 * player id and a playing flag, and players maps assigned ids to their connections. On connect a
 * client gets the lowest free id or becomes a watcher, is told every other connection's id, and
 * either receives an empty FrameState or has a playing peer asked to supply a save. FrameInput
 * traffic is relayed to playing peers and watchers, save chunks are queued for non-playing players
 * to send when idle, and disconnects of assigned players are broadcast.
 */
package com.zenverex.netplay.kryo;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.esotericsoftware.kryonet.util.TcpIdleSender;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

public class NetplayServer {
	/**
	 * Holds only connections given an id by assign(); watchers are never added.
	 */
	HashMap<Byte, NetplayConnection> players = new HashMap<>();

    /**
     * Every connection is created as a NetplayConnection, which the listener relies on when
     * casting.
     */
    Server server = new Server() {
        @Override
        protected Connection newConnection () {
            return new NetplayConnection();
        }
    };

    private class NetplayConnection extends Connection {
        /**
         * Stays 0 until connected() sets it.
         */
        byte player_id;
        /**
         * Set when a join request finds no playing peer or an action-5 frame names this player;
         * cleared by an action-8 frame.
         */
        boolean isPlaying = false;
    }
	
	public NetplayServer() {
        Network.register(server);

        server.addListener(new Listener() {
            @Override
            public void connected (Connection c) {
                Debug.log("Incoming player");
                NetplayConnection nc = (NetplayConnection)c;
                for (Connection conn : server.getConnections()) {
                    NetplayConnection nconn = (NetplayConnection)conn;
                    // Refuses the newcomer while any other connection with a non-negative id is
                    // not yet playing.
                    if (nconn != c && !nconn.isPlaying && nconn.player_id >= 0) {
                        Debug.log("Some other player is still connecting..");
                        c.close();
                        return;
                    }
                }
                Network.PlayerConfig pc = assign();
                if (pc == null) {
                    // Watcher id is MAX_PLAYERS minus the connection count, so with MAX_PLAYERS 4
                    // and 6 connections it is -2.
                    nc.player_id = (byte)(Network.MAX_PLAYERS - server.getConnections().length);
                    // Closed once connections exceed the player and watcher limits combined.
                    if (server.getConnections().length > Network.MAX_PLAYERS+Network.MAX_WATCHERS) {
                        c.close();
                        return;
                    }
                    Debug.log("added watcher");
                } else {
                    Debug.log("assigned ", pc.player_id);
                    // The newcomer gets its id as action 1; the same config is then sent to
                    // everyone else as action 2, announcing it.
                    nc.sendTCP(pc);
                    pc.action = 2;
                    server.sendToAllExceptTCP(nc.getID(), pc);
                    nc.player_id = pc.player_id;
                    players.put(pc.player_id, nc);
                }

                // Tells the newcomer, as action 2, each other connection's id, watchers included.
                if (pc == null) pc = new Network.PlayerConfig();
                for (Connection conn : server.getConnections()) {
                    if (conn != c) {
                        NetplayConnection nconn = (NetplayConnection)conn;
                        pc.action = 2;
                        pc.player_id = nconn.player_id;
                        c.sendTCP(pc);
                    }
                }

                // A playing peer, if any, is asked to supply a save; otherwise the newcomer gets
                // an empty FrameState carrying its own id.
                boolean sent = setupCommonSaveState();
                if (!sent) {
                    Debug.log("first player, sending empty save");
                    Network.FrameState frame = new Network.FrameState();
                    frame.player_id = nc.player_id;
                    nc.sendTCP( frame );
                } else {
                    Debug.log("arranged send save to player");
                }
            }

            @Override
            public void received (Connection c, Object object) {
                NetplayConnection nc = (NetplayConnection)c;
                if (object instanceof Network.FrameInput) {
                    Network.FrameInput fi = (Network.FrameInput)object;
                    // Actions 5 and 8 set or clear the playing flag of the player named in data[0]
                    // before the frame is forwarded.
                    if (fi.action == 5) {
                        NetplayConnection netc = lookupPlayer(fi);
                        if (netc != null) {
                            netc.isPlaying = true;
                            Debug.log("player joins sync ", netc.player_id);
                        }
                    } else if (fi.action == 8) {
                        NetplayConnection netc = lookupPlayer(fi);
                        if (netc != null) {
                            netc.isPlaying = false;
                            Debug.log("player stops sync ", netc.player_id);
                        }
                    }
                    // Every FrameInput, control actions included, goes to all other connections
                    // that are playing or have a negative id.
                    for (Connection conn : server.getConnections()) {
                        if (conn != c) {
                            NetplayConnection nconn = (NetplayConnection)conn;
                            if (nconn.isPlaying || nconn.player_id < 0)
                                nconn.sendTCP(object);
                        }
                    }
                } else if (object instanceof Network.FrameState) {
                    final Network.FrameState fs = (Network.FrameState)object;
                    Debug.log("received save file " + fs.seq + "/" + fs.total);
                    for (Connection conn : server.getConnections()) {
                        if (conn != c) {
                            NetplayConnection nconn = (NetplayConnection)conn;
                            // Each save chunk is queued only for connections with an assigned id
                            // that are not playing yet.
                            if (!nconn.isPlaying && nconn.player_id >= 0) {
                                // forward the save once the connection is idle
                                nconn.addListener(new TcpIdleSender() {
                                    // Makes next() return the chunk once and null afterwards, so
                                    // each listener sends it a single time.
                                    boolean sent = false;
                                    @Override
                                    protected Object next() {
                                        if (sent)
                                            return null;
                                        sent = true;
                                        return fs;
                                    }
                                });
                            }
                        }
                    }

                } else if (object instanceof Network.PlayerConfig) {
                    Network.PlayerConfig pc = (Network.PlayerConfig)object;
                    // Action 4 is a join request: a playing peer, if any, receives it to introduce
                    // the joiner; if none is playing, the requester is marked playing and sent
                    // action 5 naming itself.
                    if (pc.action == 4) {
                        Debug.log("Player joining", pc.player_id);
                        boolean introduced = setupIntroduction(pc.player_id);
                        if (!introduced) {
                            nc.isPlaying = true;
                            Network.FrameInput fi = new Network.FrameInput((byte)5, nc.player_id);
                            fi.data = new byte[]{nc.player_id};
                            nc.sendTCP(fi);
                        }
                    }
                }
            }

            @Override
            public void disconnected (Connection c) {
                NetplayConnection nc = (NetplayConnection)c;
                Debug.log("someone is leaving", nc.player_id);
                // Only a connection still registered under its id triggers the action-3 leave
                // broadcast and removal, so watchers and refused connections do not.
                if (nc.player_id >= 0 && players.get(nc.player_id) == nc) {
                    Network.PlayerConfig pc = new Network.PlayerConfig();
                    pc.action = 3; pc.player_id = nc.player_id;
                    server.sendToAllTCP( pc );
                    players.remove(pc.player_id);
                }
            }
        });
	}
	
	public void run() throws IOException {
		// Binds only a TCP port, on all local interfaces.
		server.bind(Network.PORT);
        server.start();
	}

    public void run(InetAddress addr) throws IOException {
        // The null second address means no UDP port is bound.
        server.bind(new InetSocketAddress(addr, Network.PORT), null);
        server.start();
    }
	
	public void stop() {
		try {
			server.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends action 5 to the first playing connection found, asking it for a save; returns false
	 * when nobody is playing.
	 */
	private boolean setupCommonSaveState() {
		boolean sent = false;

		for (Connection c : server.getConnections()) {
			NetplayConnection nc = (NetplayConnection)c;
			if (nc.isPlaying) {
				Network.PlayerConfig report = new Network.PlayerConfig();
				report.action = 5;
				report.player_id = nc.player_id;
				nc.sendTCP(report);
				sent = true;
				break;
			}
		}
		return sent;
	}

	/**
	 * Passes the join request for id to the first playing connection found; returns false when
	 * nobody is playing.
	 */
	private boolean setupIntroduction(byte id) {
		boolean sent = false;
		
		for (Connection c : server.getConnections()) {
			NetplayConnection nc = (NetplayConnection)c;
			if (nc.isPlaying) {
				Network.PlayerConfig report = new Network.PlayerConfig();
				report.action = 4;
				report.player_id = id;
				nc.sendTCP(report);
				sent = true;
				break;
			}
		}
		return sent;
	}

	/**
	 * Returns null when data is missing or data[0] has no assigned connection.
	 */
	private NetplayConnection lookupPlayer(Network.FrameInput fi) {
		if (fi.data == null || fi.data.length < 1)
			return null;
		return players.get(fi.data[0]);
	}

	/**
	 * Returns the lowest id from 0 to MAX_PLAYERS - 1 not in players, as an action-1 config, or
	 * null when all are taken.
	 */
	private Network.PlayerConfig assign() {
        for (byte i = 0; i < Network.MAX_PLAYERS; i++) {
            if (!players.containsKey(i)) {
                Network.PlayerConfig config = new Network.PlayerConfig();
                config.action = 1;
                config.player_id = i;
                return config;
            }
        }
        return null;
	}
}
