/*
 * Connects to a host as a Kryonet client and keeps one EmuPlayer per player id in a map. Incoming
 * PlayerConfig messages add and remove players and drive a join handshake. FrameState chunks are
 * rebuilt into a save state for the emulator handler, and FrameInput messages are queued on the
 * matching player. The listener does all its work while holding this instance's lock, which guards
 * the players map and player_id. Local input leaves through sendLocalControl, and connect blocks
 * its caller until the connection attempt ends.
 */
package com.zenverex.netplay.kryo;

import android.content.Context;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.zenverex.netplay.R;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class NetplayerClient {
	Client client;
	IEmuNetplayHandler emu;
	
	ThreadedClient sender;

	HashMap<Byte, EmuPlayer> players;

	/**
	 * Stays -1 until an ASSIGN config arrives. Several branches test player_id < 0 to tell whether
	 * this client has a slot of its own.
	 */
	byte player_id = -1;
	
	public NetplayerClient(IEmuNetplayHandler emulator_handler, final Context context) {
		this.emu = emulator_handler;
		players = new HashMap<Byte, EmuPlayer>();
		
		client = new Client();
		client.start();
		// Construction starts the client's update thread and the ThreadedClient sender thread. The
		// serializers are registered before connect, so every message can be decoded from the
		// first packet.
		sender = new ThreadedClient(client);
		Network.register(client);
		client.addListener(new Listener() {
			public void connected(Connection conn) {
				emu.toast(context.getString(R.string.net_connected));
				Debug.log("Client connected!");
			}

			public void disconnected(Connection conn) {
				emu.toast(context.getString(R.string.net_disconnected));
				Debug.log("Client disconnected!");
				// Callbacks arrive on the Kryonet update thread, so clearing the map locks the
				// outer instance, just as received does.
				synchronized (NetplayerClient.this) {
					players.clear();
				}
			}
			
			public void received(Connection connection, Object object) {
				synchronized (NetplayerClient.this) {
					if (object instanceof Network.PlayerConfig) {
						Network.PlayerConfig config = (Network.PlayerConfig) object;
						Debug.log("Received config", Network.getPCStr(config.action), config.player_id + "");
						if (config.action == Network.PLAYERCONFIG_ASSIGN) {
							// The assigned id is stored before the player is added, so the lookups
							// of player_id in later branches find this client's own entry.
							player_id = config.player_id;
							addPlayer(config.player_id);
							emu.toast(context.getString(R.string.control_player_join, config.player_id));
						} else if (config.action == Network.PLAYERCONFIG_ADD) {
							// add player
							emu.toast(context.getString(R.string.player_join, config.player_id));
							addPlayer(config.player_id);
							// A player added while this client has no slot is flagged as requiring
							// both a join and a save acknowledgement.
							if (player_id < 0) {
								players.get(config.player_id).setRequireAckJoin();
								players.get(config.player_id).setRequireAckSave();
							}
						} else if (config.action == Network.PLAYERCONFIG_REMOVE) {
							// remove player
							emu.toast(context.getString(R.string.player_exit, config.player_id));
							removePlayer(config.player_id);
						} else if (config.action == Network.PLAYERCONFIG_REPORTSTATE) {
							// reporting state
							EmuPlayer player = players.get(config.player_id);
							// The save marker is sent over TCP and also appended to the reporting
							// player's own input queue.
							Network.FrameInput save = new Network.FrameInput(Network.FRAMEINPUT_SAVESTATE, config.player_id);
							player.markSendLater();
							client.sendTCP(save);
							player.addInput(save);
						} else if (config.action == Network.PLAYERCONFIG_INTRODUCE){
							// a new player introduced itself
							emu.toast(context.getString(R.string.new_player));
							// Answers a newcomer with a JOIN that carries the newcomer's id, then
							// a LOADSTATE. Each is sent and recorded on this client's own player,
							// in that order.
							EmuPlayer me = players.get(player_id);
							
							Network.FrameInput join = new Network.FrameInput(Network.FRAMEINPUT_JOIN, player_id);
							join.data = new byte[] {config.player_id };
							client.sendTCP(join);
							players.get(player_id).addInput(join);
							
							Network.FrameInput load = new Network.FrameInput(Network.FRAMEINPUT_LOADSTATE, player_id);
							client.sendTCP(load);
							me.addInput(load);
						}
					} else if (object instanceof Network.FrameState) {
						Network.FrameState fs = (Network.FrameState) object;
						Debug.log("Received state save ", (fs.data == null)? "0" : (fs.seq + "/" + fs.total + ":" + fs.data.length));
						// A FrameState with null data is an acknowledgement, and one with data is
						// a chunk of a save state.
						if (fs.data != null) {
							// receive returns null until every chunk of the transfer has arrived.
							// Only then is the rebuilt buffer handed to the emulator.
							ByteBuffer buf = players.get(fs.player_id).sequence.receive(fs);
							if (buf != null) {
								Debug.log("received size ", buf.limit());
								emu.receiveSaveState(buf);
								
								// Without a slot, the finished load clears every pending join
								// acknowledgement. With a slot, this client introduces itself and
								// then waits for a join acknowledgement from every other player.
								if (player_id < 0) {
									for (EmuPlayer player : players.values()) {
										player.require_ack_join = false;
									}
								} else {
									Network.PlayerConfig report = new Network.PlayerConfig();
									report.action = Network.PLAYERCONFIG_INTRODUCE;
									report.player_id = player_id;
									client.sendTCP(report);
									
									// launch ack for other players
									for (EmuPlayer player : players.values()) {
										if (player.player_id != player_id) {
											player.setRequireAckJoin();
										}
									}
								}
							}
						} else {
							// acknowledge
							Network.FrameInput join = new Network.FrameInput(Network.FRAMEINPUT_JOIN, player_id);
							// The acknowledging JOIN carries this client's own id, and the local
							// player is marked joined before it is sent.
							join.data = new byte[] { player_id };
							EmuPlayer me = players.get(player_id);
							me.join();
							client.sendTCP(join);
						}
					} else if (object instanceof Network.FrameInput) {
						Network.FrameInput input = (Network.FrameInput) object;
						// Routine idle and input frames are left out of the log.
						if (input.action != Network.FRAMEINPUT_IDLE && input.action != Network.FRAMEINPUT_INPUT) {
							Debug.log("Received FI input : ", Network.getFIStr(input.action), input.player_id + "");
						}
						
						EmuPlayer player = players.get(input.player_id);
						player.addInput(input);
					}
				}
			}
		});
	}

	private void addPlayer(byte player_id) {
		players.put(player_id, new EmuPlayer(player_id, this));
	}
	private void removePlayer(byte player_id) {
		EmuPlayer emup = players.get(player_id);
		// The player is reset before it leaves the map, so the removed object is left cleared.
		if (emup != null) emup.reset();
		players.remove(player_id);
	}
	
	/**
	 * Packs the emulator's input for the given local player into an INPUT frame tagged with this
	 * client's player_id. While that player is in game, the frame is sent and queued. Otherwise it
	 * goes straight back into the emulator. The frame is returned in both cases.
	 */
	public Network.FrameInput sendLocalControl(byte player) {
		Network.FrameInput fi = new Network.FrameInput(Network.FRAMEINPUT_INPUT, player_id);
		fi.data = Util.fromBuf(emu.writeInputOf(player));
		EmuPlayer emu_player = players.get(player_id);
		if (emu_player != null && emu_player.isInGame()) {
			emu_player.sendTCP(fi);
			emu_player.addInput(fi);
		} else {
			// invalid control is directly transmitted to emulator
			emu.readInputAs(ByteBuffer.wrap(fi.data), player);
		}
		return fi;
	}

	/**
	 * Calls client.connect on a separate thread with a 5000 ms timeout and joins that thread. A
	 * failure comes back through the one-element array and is rethrown here. An interrupt restores
	 * the flag and surfaces as an InterruptedIOException.
	 */
	public void connect(final InetAddress host) throws IOException {
		final IOException[] error = new IOException[1];
		Thread connector = new Thread() {
			public void run() {
				try {
					client.connect(5000, host, Network.PORT);
				} catch (IOException e) {
					e.printStackTrace();
					error[0] = e;
				}
			};
		};
		connector.start();
		try {
			connector.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException();
		}
		if (error[0] != null) throw error[0];
	}
	
}
