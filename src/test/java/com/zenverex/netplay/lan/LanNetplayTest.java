/*
 * Tests the lan engine over loopback, from discovery through the room, the scene load, the
 * 12-frame lockstep and a player leaving. LanNetplayServer.Instance() and
 * NetplayActivity.discovery are static, so each test first calls usePorts to pick fresh ports, and
 * tearDown stops both. Two EmuNetPlayServiceImpl clients, or one of them and a raw kryo Client,
 * join the server, and a Recorder for each client keeps the commits and the load call for the
 * assertions. The second test has the first seat send its account only after the second seat has
 * joined, and checks that the room still loads.
 */
package com.zenverex.netplay.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.zenverex.netplay.EmuNetPlayServiceImpl;
import com.zenverex.netplay.NetplayServiceHelper;
import com.zenverex.netplay.activity.NetplayActivity;
import com.zenverex.netplay.connection.ConnectItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The lan engine over loopback: discovery, the room, the scene load and the 12-frame lockstep. */
@RunWith(RobolectricTestRunner.class)
public class LanNetplayTest {

	/** An emulator that records what the room makes it do. */
	static class Recorder implements EmuNetPlayServiceImpl.EmuHandler {
		/**
		 * Each commit is stored as "<playerId>:<first int of the input>", so player 1 pressing key
		 * 200 gives "1:200".
		 */
		final List<String> commits = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Volatile so the polling test thread sees the value the engine writes from its own
		 * thread.
		 */
		volatile String loaded;

		public void onCommitData(byte[] input, byte playerId) {
			commits.add(playerId + ":" + Util.byteArray2int(input, 0));
		}

		public void onBeginLoadScense(byte playerId, int playerCount, String gamePath) {
			// Player 0 of 2 with "/roms/kof97.zip" gives "0/2//roms/kof97.zip"; the double slash
			// comes from the path's leading one.
			loaded = playerId + "/" + playerCount + "/" + gamePath;
		}
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		// Polls every 20 ms and fails after 10 seconds; an exception from the callable ends the
		// test at once.
		long end = System.currentTimeMillis() + 10000;
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Ports of this run, so that runs side by side on one machine don't meet. */
	static int freePort() throws java.io.IOException {
		// The system picks a free port for port 0; closing the socket leaves the number for the
		// engine to bind.
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	static void usePorts() throws java.io.IOException {
		// Every test calls this before starting the server, so these statics hold the new ports
		// for the whole run.
		Network.PORT = freePort();
		WifiDiscovery.HOST_PORT = freePort();
		WifiDiscovery.FIND_PORT = freePort();
	}

	@After
	public void tearDown() {
		LanNetplayServer.Instance().stop();
		// The discovery host is a static of NetplayActivity, so it must be stopped separately from
		// the server.
		NetplayActivity.discovery.stopHost();
	}

	@Test
	public void twoPlayersFindTheHostAndRunTheSameInputsInTheSameFrames() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		usePorts();
		// The search below asks for the same file name.
		NetplayActivity.gameName = "kof97.zip";
		// Two seats; filling them starts the scene load checked further down.
		LanNetplayServer.Instance().run(2);

		// the second player's search for the same game file finds the host on loopback
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Searching before the discovery host is up could miss it, so the test waits for
				// hosting() first.
				return NetplayActivity.discovery.hosting();
			}
		});
		ConnectItem[] found = new WifiDiscovery().discover(app, "kof97.zip", true);
		assertEquals(1, found.length);
		assertEquals("127.0.0.1", found[0].addr.getHostAddress());
		// The found item points at the game server's port, not at the discovery port.
		assertEquals(Network.PORT, found[0].port);

		Recorder r0 = new Recorder(), r1 = new Recorder();
		final EmuNetPlayServiceImpl host = new EmuNetPlayServiceImpl(app, r0);
		final EmuNetPlayServiceImpl guest = new EmuNetPlayServiceImpl(app, r1);
		// The last argument comes back as GetPlayerSex, so the guest reads 2 for Alice.
		host.ConnectServer("127.0.0.1", Network.PORT, "/roms/kof97.zip", "ARCADE", "u1", "Alice", (byte) 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The host must be alone in the room before the guest connects, so the host gets
				// seat 0 and the guest seat 1.
				return host.GetPlayers().size() == 1;
			}
		});
		guest.ConnectServer(found[0].addr.getHostAddress(), found[0].port, "/roms/kof97.zip", "ARCADE", "u2", "Bob", (byte) 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each side must have learned the other's name through the account sync.
				return "Bob".equals(host.GetPlayerName("u2")) && "Alice".equals(guest.GetPlayerName("u1"));
			}
		});
		assertEquals(2, guest.GetPlayerSex("u1"));
		assertEquals("u2", host.GetPlayers().get(1));

		// the room is full: both are told to load the game, then run it once both loaded
		final Recorder f0 = r0, f1 = r1;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return f0.loaded != null && f1.loaded != null;
			}
		});
		assertEquals("0/2//roms/kof97.zip", r0.loaded);
		assertEquals("1/2//roms/kof97.zip", r1.loaded);
		host.ScenseLoadOK();
		// gameStart is a static flag; it stays false while only one of the two players has loaded.
		assertTrue(!NetplayServiceHelper.gameStart);
		guest.ScenseLoadOK();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return NetplayServiceHelper.gameStart;
			}
		});

		// The guest's 20 frames run on their own thread while the host's run on this one, because
		// each side's frames advance in step with the other's.
		Thread other = new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < 20; i++) {
					byte[] k = new byte[4];
					// Guest keys run 200 to 219 and host keys 100 to 119, so each commit shows
					// whose key it is and from which frame.
					Util.int2byteArray(200 + i, k, 0);
					try {
						guest.onframe(k);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		});
		other.start();
		for (int i = 0; i < 20; i++) {
			byte[] k = new byte[4];
			Util.int2byteArray(100 + i, k, 0);
			host.onframe(k);
		}
		other.join(10000);

		// 20 frames times 2 players gives 40 commits, in the same order on both sides.
		assertEquals(40, r0.commits.size());
		assertEquals(r0.commits, r1.commits);
		// 12 idle frames of input delay, then frame 12 applies both players' first keys
		assertEquals("0:0", r0.commits.get(0));
		assertEquals("1:0", r0.commits.get(23));
		assertEquals("0:100", r0.commits.get(24));
		assertEquals("1:200", r0.commits.get(25));

		// a player leaving is told to the other
		guest.CloseClient();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The toast is queued on the main looper, so each poll runs the queued tasks
				// before checking.
				ShadowLooper.idleMainLooper();
				return ShadowToast.showedToast("Player Bob left");
			}
		});
		host.CloseClient();
	}

	@Test
	public void aPlayerSyncingBeforeTheOtherHasSyncedStillGetsTheRoomLoaded() throws Exception {
		usePorts();
		NetplayActivity.gameName = "kof97.zip";
		LanNetplayServer.Instance().run(2);

		// the first player to connect sends its account only after the second one has sent its own
		final Client slow = new Client();
		// A raw client holds seat 0 so the test controls when it sends its account.
		Network.register(slow);
		// Starts at -1 so the wait below ends only once an ASSIGN has given seat 0.
		final byte[] slowId = { -1 };
		slow.addListener(new Listener() {
			public void received(Connection c, Object o) {
				if (o instanceof Network.PlayerConfig && ((Network.PlayerConfig) o).action == Network.PLAYERCONFIG_ASSIGN)
					slowId[0] = ((Network.PlayerConfig) o).player_id;
			}
		});
		slow.start();
		slow.connect(5000, "127.0.0.1", Network.PORT);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return slowId[0] == 0;
			}
		});

		final Recorder r1 = new Recorder();
		final EmuNetPlayServiceImpl host = new EmuNetPlayServiceImpl(RuntimeEnvironment.getApplication(), r1);
		host.ConnectServer("127.0.0.1", Network.PORT, "/roms/kof97.zip", "ARCADE", "u1", "Alice", (byte) 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The room counts the raw client's seat even though it has not synced its account
				// yet.
				return host.GetPlayers().size() == 2;
			}
		});
		Network.PlayerConfig sync = new Network.PlayerConfig();
		sync.action = Network.PLAYERCONFIG_SYC_ACCOUNT;
		sync.player_id = slowId[0];
		sync.accountId = "u2";
		sync.playerName = "Bob";
		// The first seat's account is sent only now, after the second seat has synced its own.
		slow.sendTCP(sync);

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r1.loaded != null;
			}
		});
		// The service in seat 1 of 2 still gets the load call, although the first seat synced
		// last.
		assertEquals("1/2//roms/kof97.zip", r1.loaded);
		slow.stop();
		host.CloseClient();
	}
}
