/*
 * Exercises the LAN lobby with this process as one phone and a Phone object as the other, each its
 * own EmuNetPlayServiceImpl client over loopback. setUp resets the static netplay flags, picks
 * fresh ports, turns Wi-Fi on, and writes a 4096-byte kof97.zip where lobbyIntent points. tearDown
 * closes any running game, stops the LAN server and stops the discovery host. Activities started
 * by clicks are only recorded, so nextStarted takes their intents from the application and each
 * test builds them itself. waitFor polls a condition while advancing the main looper, since
 * netplay callbacks arrive from other threads.
 */
package com.zenverex.netplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zenverex.emu.fba.FbaActivity;
import com.zenverex.emu.fba.FbaEmu;
import com.zenverex.netplay.EmuNetPlayServiceImpl;
import com.zenverex.netplay.R;
import com.zenverex.netplay.lan.LanNetplayServer;
import com.zenverex.netplay.lan.Network;
import com.zenverex.netplay.lan.Util;
import com.zenverex.netplay.lan.WifiDiscovery;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The LAN lobby as two players use it: one hosts on this phone, the other is a second phone. */
@RunWith(RobolectricTestRunner.class)
public class NetplayActivityTest {

	private Application app;
	private ActivityController<FbaActivity> game;

	/** A second phone: its own netplay client that records what its emulator is asked to do. */
	static class Phone implements EmuNetPlayServiceImpl.EmuHandler {
		/**
		 * Written by the client thread in onBeginLoadScense and read from the test thread in
		 * waitFor; it holds playerId/playerCount/gamePath.
		 */
		volatile String loaded;
		EmuNetPlayServiceImpl service;

		Phone(Context c) {
			// Passing itself as the handler routes the service's commit and load callbacks to this
			// object.
			service = new EmuNetPlayServiceImpl(c, this);
		}

		/**
		 * Input commits are not checked on this side, so they are dropped.
		 */
		public void onCommitData(byte[] input, byte playerId) {
		}

		public void onBeginLoadScense(byte playerId, int playerCount, String gamePath) {
			loaded = playerId + "/" + playerCount + "/" + gamePath;
		}
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		// 30 s limit; each round advances the main looper 100 ms to run delayed tasks and sleeps
		// 20 ms so other threads can progress.
		long end = System.currentTimeMillis() + 30000;
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	static Intent lobbyIntent(Context c, String account, String name, int max) {
		// The directory setUp fills with kof97.zip; the tests expect the game's path as this
		// directory plus gameName.
		File dir = new File(Environment.getExternalStorageDirectory(), "ZenveRex/ARCADE");
		Intent i = new Intent(c, NetplayActivity.class);
		i.putExtra("gamePath", dir.getAbsolutePath());
		i.putExtra("gameName", "kof97.zip");
		i.putExtra("account", account);
		i.putExtra("playerName", name);
		i.putExtra("Sex", 2);
		i.putExtra("gameId", "12");
		i.putExtra("max", max);
		i.putExtra("emuType", "ARCADE");
		return i;
	}

	/** Ports of this run, so that runs side by side on one machine don't meet. */
	static int freePort() throws java.io.IOException {
		// Port 0 makes the system choose a free port, which is released at once so the netplay
		// code can bind it.
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	static void usePorts() throws java.io.IOException {
		// All three are static fields read by the netplay code, so they are set before any lobby,
		// server or discovery starts.
		Network.PORT = freePort();
		WifiDiscovery.HOST_PORT = freePort();
		WifiDiscovery.FIND_PORT = freePort();
	}

	@Before
	public void setUp() throws Exception {
		// Set for each test and cleared in tearDown, so other test classes run without it.
		System.setProperty("robolectric.bindRealServices", "true");
		// a fresh app process: no server started, the next connect opens the waiting room
		NetplayActivity.netplayerServerStop = true;
		NetplayActivity.isNeed2Jump = true;
		usePorts();
		app = RuntimeEnvironment.getApplication();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		File dir = new File(Environment.getExternalStorageDirectory(), "ZenveRex/ARCADE");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "kof97.zip"));
		// write keeps only the low 8 bits of i * 7, so the file holds a repeating, non-constant
		// byte pattern.
		for (int i = 0; i < 4096; i++)
			out.write(i * 7);
		out.close();
	}

	@After
	public void tearDown() {
		if (game != null && !game.get().isDestroyed()) {
			game.get().fbaView.onClose();
			game.pause().stop().destroy();
		}
		// The server and discovery host are static and outlive the activities, so each test stops
		// them itself.
		LanNetplayServer.Instance().stop();
		NetplayActivity.discovery.stopHost();
		System.clearProperty("robolectric.bindRealServices");
	}

	/**
	 * Drains every intent the app started on each poll and keeps the last one for cls, waiting
	 * until one appears.
	 */
	private Intent nextStarted(final Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while ((i = shadowOf(app).getNextStartedActivity()) != null) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
						found[0] = i;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void hostSeesTheSecondPlayerStartsAndBothInputsReachTheGame() throws Exception {
		NetplayActivity lobby = Robolectric.buildActivity(NetplayActivity.class, lobbyIntent(app, "u1", "Alice", 3)).setup().get();
		lobby.findViewById(R.id.create_game).performClick();
		// Create starts the waiting room with this phone as host, which sets the static
		// runAsServer.
		WaitOtherActivity room = Robolectric.buildActivity(WaitOtherActivity.class, nextStarted(WaitOtherActivity.class)).setup().get();
		assertTrue(NetplayActivity.runAsServer);

		final Phone bob = new Phone(app);
		final String rom = new File(Environment.getExternalStorageDirectory(), "ZenveRex/ARCADE/kof97.zip").getAbsolutePath();
		// The second phone connects to the host's server on loopback with the same rom path as
		// this phone.
		bob.service.ConnectServer("127.0.0.1", Network.PORT, rom, "ARCADE", "u2", "Bob", (byte) 1);
		final TextView slot1 = (TextView) room.findViewById(R.id.wait0);
		final TextView slot2 = (TextView) room.findViewById(R.id.wait2);
		// Both names in the host's slots and the host's name known to the second client show the
		// join reached both sides.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "Alice".equals(slot1.getText().toString()) && "Bob".equals(slot2.getText().toString())
						&& "Alice".equals(bob.service.GetPlayerName("u1"));
			}
		});

		// the host starts: both load the game, this phone in FbaActivity as player 1 of 2
		room.findViewById(R.id.start_text).performClick();
		// flag "4", player_id 0 and the rom path as data are what the host's game intent must
		// carry.
		Intent play = nextStarted(FbaActivity.class);
		assertEquals("4", play.getStringExtra("flag"));
		assertEquals(0, play.getIntExtra("player_id", -1));
		assertEquals(rom, play.getDataString());
		// the second phone gets its LoadScene on its own client thread
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ("1/2/" + rom).equals(bob.loaded);
			}
		});

		// Built by hand from the captured intent, like the waiting room.
		game = Robolectric.buildActivity(FbaActivity.class, play);
		game.setup();
		final FbaActivity act = game.get();
		// Half a second passes before the second phone reports its scene loaded; the wait below
		// then needs act.gameLoaded to turn true.
		Thread.sleep(500);
		bob.service.ScenseLoadOK();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return act.gameLoaded;
			}
		});

		// the second phone presses its buttons every frame; this phone presses right. Each frame
		// runs as the game view runs it: the frame's keys to the activity, then one core loop.
		final boolean[] stop = new boolean[1];
		// Sends 30 frames of key bits 0x0040 from the second phone on its own thread, stopping at
		// the first exception from the client.
		Thread other = new Thread(new Runnable() {
			public void run() {
				byte[] k = new byte[4];
				Util.int2byteArray(0x0040, k, 0);
				for (int i = 0; i < 30 && !stop[0]; i++) {
					try {
						bob.service.onframe(k);
					} catch (Exception e) {
						return;
					}
				}
			}
		});
		other.start();
		for (int i = 0; i < 30; i++) {
			// 30 rounds leave 18 frames after the 12-frame delay in which both players' keys are
			// present.
			act.onFrameUpdate(0x08);
			FbaEmu.coreLoop(1);
		}
		other.join(10000);
		// after the 12 frames of input delay both players' keys reach the core in the same frames
		assertEquals(0x08, FbaEmu.readByte(0x100010) & 0xff);
		assertEquals(0x40, FbaEmu.readByte(0x100012) & 0xff);
		bob.service.CloseClient();
	}

	@Test
	public void aPlayerJoinsByTypingTheHostAddressAfterHostingARoom() throws Exception {
		// this phone hosts a room first and backs out of it
		NetplayActivity lobby = Robolectric.buildActivity(NetplayActivity.class, lobbyIntent(app, "u2", "Bob", 2)).setup().get();
		lobby.findViewById(R.id.create_game).performClick();
		ActivityController<WaitOtherActivity> hosted = Robolectric.buildActivity(WaitOtherActivity.class, nextStarted(WaitOtherActivity.class)).setup();
		hosted.get().findViewById(R.id.back1).performClick();
		hosted.pause().stop().destroy();

		// the other phone hosts the room
		NetplayActivity.gameName = "kof97.zip";
		LanNetplayServer.Instance().run(2);
		final Phone alice = new Phone(app);
		alice.service.ConnectServer("127.0.0.1", Network.PORT, "/other/kof97.zip", "ARCADE", "u1", "Alice", (byte) 2);

		lobby.findViewById(R.id.manual_image).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		((EditText) dialog.findViewById(R.id.ip_edit)).setText("127.0.0.1");
		dialog.findViewById(R.id.ok).performClick();
		WaitOtherActivity room = Robolectric.buildActivity(WaitOtherActivity.class, nextStarted(WaitOtherActivity.class)).setup().get();
		final TextView joined = (TextView) room.findViewById(R.id.join_room_text);
		final TextView mine = (TextView) room.findViewById(R.id.wait2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "Joined the room of Alice".equals(joined.getText().toString()) && "Bob".equals(mine.getText().toString())
						&& "Bob".equals(alice.service.GetPlayerName("u2"));
			}
		});
		// A guest's room hides the start button.
		assertEquals(android.view.View.GONE, room.findViewById(R.id.start_text).getVisibility());
		alice.service.CloseClient();
	}

	@Test
	public void theHotspotTabStartsAndStopsTheHotspot() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		NetplayActivity lobby = Robolectric.buildActivity(NetplayActivity.class, lobbyIntent(app, "u1", "Alice", 2)).setup().get();
		// hot_image selects hotspot mode before create, and the waiting room intent then carries
		// battlemode 104.
		lobby.findViewById(R.id.hot_image).performClick();
		lobby.findViewById(R.id.create_game).performClick();
		Intent wait = nextStarted(WaitOtherActivity.class);
		assertEquals(104, wait.getIntExtra("battlemode", 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowToast.showedToast("Hotspot started");
			}
		});
		// Starting the hotspot turns Wi-Fi off; the AP configuration is read by reflection because
		// getWifiApConfiguration is a hidden WifiManager method.
		assertTrue(!wifi.isWifiEnabled());
		android.net.wifi.WifiConfiguration ap = org.robolectric.util.ReflectionHelpers.callInstanceMethod(wifi, "getWifiApConfiguration");
		assertEquals("ZenveRexWifi", ap.SSID);
		assertTrue(com.zenverex.netplay.wifihot.WifiServiceAdmin.isWifiApEnabled(wifi));
		WaitOtherActivity room = Robolectric.buildActivity(WaitOtherActivity.class, wait).setup().get();
		// The room shows the hotspot name and its password to the joining player.
		assertEquals("Hotspot ZenveRexWifi, password zenverex2013",
				((TextView) room.findViewById(R.id.po_two_text)).getText().toString());

		// leaving the lobby stops the hotspot and gives Wi-Fi back
		lobby.findViewById(R.id.back).performClick();
		assertTrue(!com.zenverex.netplay.wifihot.WifiServiceAdmin.isWifiApEnabled(wifi));
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void thePspLobbyHandsATypedAddressToThePspPlayer() throws Exception {
		Intent i = lobbyIntent(app, "u2", "Bob", 2);
		// The same extras drive the PSP lobby; only the activity class and the game name differ.
		i.setClass(app, PSPNetplayActivity.class);
		i.putExtra("gameName", "tekken.iso");
		PSPNetplayActivity lobby = Robolectric.buildActivity(PSPNetplayActivity.class, i).setup().get();
		lobby.findViewById(R.id.manual_image).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ip_edit)).setText("127.0.0.1");
		dialog.findViewById(R.id.ok).performClick();
		// Read from the lobby's own shadow: the PSP lobby starts the player straight from the
		// address dialog, with no waiting room.
		Intent play = shadowOf(lobby).getNextStartedActivity();
		assertEquals("com.zenverex.emu.psp.PspMojingActivity", play.getComponent().getClassName());
		assertTrue(play.getDataString().endsWith("ZenveRex/ARCADE/tekken.iso"));
		assertEquals("127.0.0.1", play.getStringExtra("ServerIP"));
		assertEquals(Network.PORT, play.getIntExtra("ServerPort", 0));
		// asserver is a string extra, "false" for a player joining a typed address.
		assertEquals("false", play.getStringExtra("asserver"));
	}

	@Test
	public void thePspLobbyOpenedWithoutAnAccountSaysSo() throws Exception {
		Intent i = lobbyIntent(app, "u2", "Bob", 2);
		i.setClass(app, PSPNetplayActivity.class);
		// Without the account extra, the lobby is expected to show the toast below.
		i.removeExtra("account");
		Robolectric.buildActivity(PSPNetplayActivity.class, i).setup();
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("account not set right"));
	}
}
