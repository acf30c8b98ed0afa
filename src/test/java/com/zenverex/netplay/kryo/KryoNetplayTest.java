/*
 * Tests the kryo engine over loopback in three ways: a host started through FrameHook and a
 * NetplayerClient joining it, a NetplayServer handing out seats while a first raw kryo client is
 * still joining, and StateSequence carrying a 200000-byte save state. Emu appends each toast and
 * each received save state to a synchronized list, and the test thread polls that list against a
 * 10-second deadline. Ports come from briefly binding a ServerSocket to port 0. tearDown stops
 * FrameHook after every test.
 */
package com.zenverex.netplay.kryo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.zenverex.netplay.connection.ConnectItem;
import com.zenverex.netplay.connection.WifiDiscovery;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older kryo engine: a hosting player and a joining one exchange its messages over loopback. */
@RunWith(RobolectricTestRunner.class)
public class KryoNetplayTest {

	/** An emulator that keeps what the engine tells its player. */
	static class Emu implements IEmuNetplayHandler {
		/**
		 * Synchronized because the engine's threads append while the test thread calls contains
		 * and toString on the same list.
		 */
		final List<String> said = Collections.synchronizedList(new ArrayList<String>());

		public void loadSaveState() {
		}

		public ByteBuffer writeSaveState() {
			return ByteBuffer.allocate(16);
		}

		public void receiveSaveState(ByteBuffer saveData) {
			// Only the capacity is kept, so a 16-byte buffer is recorded as "state 16".
			said.add("state " + saveData.capacity());
		}

		public void readInputAs(ByteBuffer input, byte playerId) {
		}

		public ByteBuffer writeInputOf(byte playerId) {
			return ByteBuffer.allocate(4);
		}

		public void toast(String message) {
			// These messages are what the waits below match, such as "You are player 0" or "Player
			// 1 joined".
			said.add(message);
		}
	}

	@After
	public void tearDown() {
		// Runs after every test, including the two that never call FrameHook.Initialize.
		FrameHook.Stop();
	}

	@Test
	public void hostAndJoinerExchangeTheirPlayerMessages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Binding to port 0 lets the system pick a free port, and closing the socket frees that
		// number; this is done twice, once for the game port and once for WifiDiscovery.HOST_PORT.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		s = new ServerSocket(0);
		WifiDiscovery.HOST_PORT = s.getLocalPort();
		s.close();

		Emu host = new Emu();
		Intent intent = new Intent();
		// The host's address, port, game and player name reach the engine only through this
		// intent.
		ConnectItem.Server(InetAddress.getByName("127.0.0.1"), port, "kof97", "Alice").toIntent(intent);
		FrameHook.Initialize(host, SyncConfig.Delay5, intent, app);

		// the server takes the next player once the host has joined its own game
		long end = System.currentTimeMillis() + 10000;
		while (!host.said.contains("You are player 0")) {
			assertTrue("host " + host.said, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// A fixed extra second passes after the host has its seat before the second player
		// connects.
		Thread.sleep(1000);
		Emu joiner = new Emu();
		NetplayerClient other = new NetplayerClient(joiner, app);
		other.connect(InetAddress.getByName("127.0.0.1"));

		while (!(host.said.contains("You are player 0") && host.said.contains("Player 1 joined")
				&& joiner.said.contains("You are player 1"))) {
			assertTrue("host " + host.said + " joiner " + joiner.said, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		assertTrue(joiner.said.contains("Connected"));
		// Only the joiner's client is closed here; the host's engine is left to tearDown.
		other.client.close();
	}

	@Test
	public void aPlayerTurnedAwayWhileTheFirstIsConnectingLeavesTheFirstInItsSeat() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServerSocket s = new ServerSocket(0);
		// PORT is set before the server runs, so the server and every client below meet on this
		// port.
		Network.PORT = s.getLocalPort();
		s.close();
		NetplayServer server = new NetplayServer();
		server.run(InetAddress.getByName("127.0.0.1"));
		try {
			// the first player takes seat 0 and has not joined the game yet when a second one knocks
			final List<String> first = Collections.synchronizedList(new ArrayList<String>());
			// A bare Client registered with the same message classes plays the first seat, so the
			// test decides when it sends its join; its listener records PlayerConfig as "config
			// <action> <player_id>" and FrameInput as "input <action>".
			Client slow = new Client();
			Network.register(slow);
			slow.addListener(new Listener() {
				public void received(Connection c, Object o) {
					if (o instanceof Network.PlayerConfig)
						first.add("config " + ((Network.PlayerConfig) o).action + " " + ((Network.PlayerConfig) o).player_id);
					else if (o instanceof Network.FrameInput)
						first.add("input " + ((Network.FrameInput) o).action);
				}
			});
			slow.start();
			slow.connect(5000, "127.0.0.1", Network.PORT);
			NetplayerClient second = new NetplayerClient(new Emu(), app);
			// The second player connects after the first has its connection but before the first
			// sends its PlayerConfig with action 4.
			second.connect(InetAddress.getByName("127.0.0.1"));
			Network.PlayerConfig join = new Network.PlayerConfig();
			join.action = 4;
			slow.sendTCP(join);

			long end = System.currentTimeMillis() + 10000;
			// Once the first client has received a FrameInput with action 5, it must not have
			// received a PlayerConfig with action 3 for player_id 0.
			while (!first.contains("input 5")) {
				assertTrue("first " + first, System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
			assertFalse(first.toString(), first.contains("config 3 0"));

			// the next player gets the next seat
			Emu joiner = new Emu();
			NetplayerClient next = new NetplayerClient(joiner, app);
			next.connect(InetAddress.getByName("127.0.0.1"));
			// Waits for any seat message by matching the list's text, then requires exactly seat
			// 1.
			while (!joiner.said.toString().contains("You are player")) {
				assertTrue("joiner " + joiner.said, System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
			assertTrue(joiner.said.toString(), joiner.said.contains("You are player 1"));
			next.client.close();
			second.client.stop();
			slow.close();
		} finally {
			// The server is stopped even when an assertion above fails.
			server.stop();
		}
	}

	@Test
	public void aSaveStateOfMoreThan127ChunksArrivesWhole() {
		byte[] save = new byte[200000];
		// Each byte is i cut to 8 bits, so the pattern repeats every 256 bytes and chunks put in
		// the wrong order change the content.
		for (int i = 0; i < save.length; i++) {
			save[i] = (byte) i;
		}
		StateSequence out = new StateSequence();
		out.set((byte) 0, ByteBuffer.wrap(save));
		final StateSequence in = new StateSequence();
		final ByteBuffer[] got = new ByteBuffer[1];
		// Each FrameState goes straight from the sender to the receiving StateSequence, and only a
		// non-null result of receive is kept.
		out.sendAll(new ISender() {
			public void sendTCP(Object object) {
				ByteBuffer whole = in.receive((Network.FrameState) object);
				if (whole != null) {
					got[0] = whole;
				}
			}
		});
		// ByteBuffer.equals compares the remaining bytes, so length and content must both match; a
		// null result fails.
		assertEquals(ByteBuffer.wrap(save), got[0]);
	}
}
