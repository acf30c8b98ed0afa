/*
 * Drives the battle hall end to end under Robolectric, against a BattleServer started once for the
 * class and a BattleBot that plays the second player. Each test builds WlanGameActivity from an
 * intent carrying a ROM path, a user id, a ticket and a fight model; that activity finishes and
 * starts a hall. nextStarted picks the started intent out of Robolectric's queues so the test can
 * build each following screen itself. waitFor polls while moving the main looper forward, because
 * server replies arrive asynchronously. Tests share state through the static WlanGameActivity.sdk
 * and Common.getBusinessCenter(), so tearDown closes the bot and unloads the SDK after each one.
 */
package com.CG.WlanGame.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.CG.WlanGame.R;
import com.CG.WlanGame.WlanGameSDK;
import com.CG.WlanGame.common.Common;
import com.zenverex.emu.common.WlanGameActivity;
import com.zenverex.emu.fba.FbaActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BattleBot;
import stubs.server.BattleServer;

/** The battle hall as a player uses it, against the stand-in battle server and a second player. */
@RunWith(RobolectricTestRunner.class)
public class BattleHallTest {

	/**
	 * Game id sent both as the "gameid" extra and in the bot's login, so both players end up in
	 * the same game's hall.
	 */
	static final int GAME = 2400041;
	/**
	 * One instance shared by every test, so player records such as the win count carry over from
	 * one test to the next.
	 */
	static BattleServer server;
	/**
	 * Created per test; the matchmaking test opens a hall before creating it, which is why
	 * tearDown checks it for null.
	 */
	BattleBot bob;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BattleServer.fromSettings();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void tearDown() {
		// Closing the bot drops the second player's session before the next test logs in again
		// with the same account.
		if (bob != null)
			bob.close();
		// Tests read WlanGameActivity.sdk directly, so it is unloaded and nulled here to keep one
		// test's session from carrying into the next.
		if (WlanGameActivity.sdk != null) {
			WlanGameActivity.sdk.UnloadWlanGameSDK();
			WlanGameActivity.sdk = null;
		}
	}

	/**
	 * Polls c until it returns true and fails with "timed out" once 30 s of wall time pass. Each
	 * round advances the main looper by 100 ms of virtual time, so posted and delayed messages run
	 * (for example the room list refresh every 2 s). It then sleeps 20 ms of real time so the
	 * network threads can make progress. A condition that is true on the first call returns at
	 * once, with no idling.
	 */
	static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The intent a game page sends to start a battle of KOF97 for player 1001. */
	static Intent battleIntent(int fightModel) throws Exception {
		// Uses player 1001 with ticket t1001, which differs from the bot's account 1002, so the
		// two never collide.
		return battleIntent(fightModel, "1001", "t1001");
	}

	/**
	 * Writes 2048 zero bytes to kof97.zip under ZenveRex/ARCADE in external storage so that the
	 * romPath extra names a file that exists. FileOutputStream truncates, so repeated calls leave
	 * the same file.
	 */
	static Intent battleIntent(int fightModel, String uid, String ticket) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "ZenveRex/ARCADE");
		dir.mkdirs();
		File rom = new File(dir, "kof97.zip");
		FileOutputStream out = new FileOutputStream(rom);
		out.write(new byte[2048]);
		out.close();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WlanGameActivity.class);
		i.putExtra("romPath", rom.getAbsolutePath());
		i.putStringArrayListExtra("lists", new ArrayList<String>(Arrays.asList("0", "0", "1")));
		i.putExtra("spare", "10A84A");
		i.putExtra("UID", uid);
		i.putExtra("Ticket", ticket);
		i.putExtra("BusinessCenter", "1.0.0.3");
		i.putExtra("gameid", GAME);
		i.putExtra("gameType", 0);
		// openHall shows that model 1 leads to GameHallActivity and any other model to
		// GameHallCallbackActivity.
		i.putExtra("fightModel", fightModel);
		return i;
	}

	/**
	 * Drains the started-activity queue of the application and, when from is non-null, of that
	 * activity, keeping the last intent whose component class equals cls and discarding the rest.
	 * Because of the short-circuit in the loop condition, from's queue is read only once the
	 * application's queue is empty. waitFor repeats the drain until a match turns up or 30 s pass.
	 */
	static Intent nextStarted(final Activity from, final String cls) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// A one-element array, because the anonymous Callable can only capture final locals but
		// must hand back what it finds.
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while ((i = shadowOf(app).getNextStartedActivity()) != null || (from != null && (i = shadowOf(from).getNextStartedActivity()) != null)) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(cls))
						found[0] = i;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void logInListJoinReadyAndPlayAgainstASecondPlayer() throws Exception {
		bob = new BattleBot(server);
		assertEquals(0, bob.login("1002", "t1002", GAME));
		bob.createRoom("Bob room", "");

		// setup() runs create, start and resume; by then the launcher has handed off and finished,
		// as the next assertion checks.
		Activity start = Robolectric.buildActivity(WlanGameActivity.class, battleIntent(1)).setup().get();
		assertTrue(start.isFinishing());
		final GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class,
				nextStarted(start, GameHallActivity.class.getName())).setup().get();

		// logged in through getgameinfo, login and gate; the room list comes every 2 s
		final GridView grid = (GridView) hall.findViewById(R.id.room_gird);
		// The hall's list comes from the server, so this waits until the adapter holds exactly one
		// room, Bob's.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
			}
		});
		// Two online: this player and Bob.
		assertEquals("Online: 2", ((TextView) hall.findViewById(R.id.all_online_text)).getText().toString());
		// Builds the row straight from the adapter with no convertView rather than relying on the
		// GridView's own layout.
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("Bob room", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
		assertEquals("1/2", ((TextView) row.findViewById(R.id.online_text)).getText().toString());

		// join: the room screen shows both seats with their names, ranks and pings
		row.findViewById(R.id.join_image).performClick();
		final RoomActivity room = Robolectric.buildActivity(RoomActivity.class,
				nextStarted(hall, RoomActivity.class.getName())).setup().get();
		// Bob created the room, and this player takes the seat at index 1; the name checks below
		// show Bob in the first seat.
		assertEquals(bob.roomId, Common.getBusinessCenter().getRoomID());
		assertEquals(1, Common.getBusinessCenter().getSeatIndex());
		// The wait also requires getMyDelay() to be non-negative, along with both names and Bob's
		// level.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Bob".equals(((TextView) room.findViewById(R.id.RoomNamePlay1)).getText().toString())
						&& "Alice".equals(((TextView) room.findViewById(R.id.RoomNamePlay2)).getText().toString())
						&& "2".equals(((TextView) room.findViewById(R.id.info1_level)).getText().toString())
						&& Common.getBusinessCenter().getMyDelay() >= 0;
			}
		});

		// both ready: the game starts in the arcade player as the second seat
		bob.ready();
		// readyStatus2 is the ready control of the second seat, which is this player's.
		room.findViewById(R.id.readyStatus2).performClick();
		bob.joinGame();
		// null for from, because the arcade activity's intent is looked for only in the
		// application's queue.
		Intent play = nextStarted(null, FbaActivity.class.getName());
		assertEquals("3", play.getStringExtra("flag"));
		assertEquals(false, play.getBooleanExtra("WlanGame", true));
		WlanGameSDK sdk = WlanGameActivity.sdk;
		// Both sides report the scene as loaded, this client through the SDK and Bob through the
		// bot, before gameStart is awaited.
		sdk.ScenseLoadOK();
		bob.sceneLoaded();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WlanGameActivity.gameStart;
			}
		});

		// the two players' frames are relayed to each other
		byte[] mine = { 1, 2, 3, 4, 5 };
		// Frames go through the server: what this client sends must come out of Bob's read
		// unchanged.
		assertTrue(sdk.sendGameData2(mine, mine.length));
		assertArrayEquals(mine, bob.readData(5000));
		bob.sendData(new byte[] { 9, 8, 7 });
		byte[] got = new byte[500];
		int n = 0;
		// Up to 50 reads with a 100 ms timeout each, about 5 s, stopping as soon as a read returns
		// any bytes.
		for (int i = 0; i < 50 && n == 0; i++)
			n = sdk.ReadGameData(got, got.length, 100);
		assertEquals(3, n);
		assertEquals(9, got[0]);
		assertEquals(7, got[2]);

		// the result goes to the room; the player's record counts the win
		final int wins = server.player("1001").win;
		Common.getBusinessCenter().SendGameResult(1, 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.player("1001").win == wins + 1;
			}
		});

		// the hall's service answers an emulator in another process through IRemoteService
		android.os.IBinder binder = new com.CG.WlanGame.WlanGameDataService().onBind(new Intent());
		com.CG.WlanGame.IRemoteService remote = com.CG.WlanGame.IRemoteService.Stub.asInterface(binder);
		assertTrue(remote.isConnected());
		assertTrue(remote.isInGame());
		// Data sent through the remote interface must reach Bob just like data sent through the
		// SDK.
		assertTrue(remote.sendGameData2(new byte[] { 6, 6 }, 2));
		assertArrayEquals(new byte[] { 6, 6 }, bob.readData(5000));
	}

	/**
	 * Returns the built hall only for fight model 1. For other models it builds
	 * GameHallCallbackActivity and returns null, so callers passing 2 ignore the result.
	 */
	private GameHallActivity openHall(int fightModel, String uid, String ticket) throws Exception {
		Activity start = Robolectric.buildActivity(WlanGameActivity.class, battleIntent(fightModel, uid, ticket)).setup().get();
		String cls = fightModel == 1 ? GameHallActivity.class.getName() : GameHallCallbackActivity.class.getName();
		Intent hall = nextStarted(start, cls);
		if (fightModel == 1)
			return Robolectric.buildActivity(GameHallActivity.class, hall).setup().get();
		Robolectric.buildActivity(GameHallCallbackActivity.class, hall).setup();
		return null;
	}

	@Test
	public void quickJoinLeaveAndCreateARoomThatOthersQuickJoin() throws Exception {
		bob = new BattleBot(server);
		assertEquals(0, bob.login("1002", "t1002", GAME));
		bob.createRoom("Bob room", "");
		final GameHallActivity hall = openHall(1, "1001", "t1001");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-zero account id and two seats show that login and the game info have both
				// finished; quick join before that would have nothing to act on.
				return Common.getBusinessCenter().getAccountID() != 0 && Common.getBusinessCenter().getSeats() == 2;
			}
		});

		// quick join lands in the open room of the other player
		hall.findViewById(com.zenverex.netplay.R.id.join_game).performClick();
		org.robolectric.android.controller.ActivityController<RoomActivity> rc = Robolectric.buildActivity(RoomActivity.class,
				nextStarted(hall, RoomActivity.class.getName())).setup();
		RoomActivity room = rc.get();
		assertEquals(bob.roomId, Common.getBusinessCenter().getRoomID());
		bob.expect(120);
		// back leaves the room and tells the other player
		room.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(room.isFinishing());
		// Robolectric does not destroy an activity when it finishes, so the lifecycle is driven to
		// the end here.
		rc.pause().stop().destroy();
		byte[] left = bob.expect(120);
		while (left[16] != 0)
			left = bob.expect(120);

		// a new room: the creator waits in it and the next quick join comes in
		hall.findViewById(com.zenverex.netplay.R.id.create_game).performClick();
		// The click on create_game shows the naming dialog, which is the latest dialog shown.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) dialog.findViewById(R.id.name_edit)).setText("Alice room");
		dialog.findViewById(R.id.ok).performClick();
		Robolectric.buildActivity(RoomActivity.class, nextStarted(hall, RoomActivity.class.getName())).setup();
		// The room id is read from the business center, since the room activity built above is not
		// kept.
		final int mine = Common.getBusinessCenter().getRoomID();
		assertTrue(mine != bob.roomId);
		// Bob leaves his own room and enters with id 0 and no password; the assertions show he
		// lands in Alice's new room.
		bob.leaveRoom();
		assertEquals(0, bob.enterRoom(0, ""));
		assertEquals(mine, bob.roomId);
		// This client learns of Bob's arrival asynchronously, so the test waits until seat 1 is no
		// longer empty.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Common.getBusinessCenter().getSeatEmpty((short) 1);
			}
		});
		assertEquals("Bob", Common.getBusinessCenter().getPlayerAccountByIndex((short) 1));
	}

	@Test
	public void aJoinCancelledBeforeItsReplyLeavesOkEnabledForTheNextJoin() throws Exception {
		bob = new BattleBot(server);
		assertEquals(0, bob.login("1002", "t1002", GAME));
		// Bob's room has a password, so joining it opens the password dialog.
		bob.createRoom("Bob room", "pw");
		final GameHallActivity hall = openHall(1, "1001", "t1001");
		final GridView grid = (GridView) hall.findViewById(R.id.room_gird);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
			}
		});
		View row = grid.getAdapter().getView(0, null, grid);

		// a wrong password is sent, and the dialog is cancelled before the hall answers
		row.findViewById(R.id.join_image).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) dialog.findViewById(R.id.pwd_edit)).setText("wrong");
		dialog.findViewById(R.id.ok).performClick();
		// Cancel comes right after OK, before the hall has answered the join.
		dialog.findViewById(R.id.cancel).performClick();
		// The failure reply still arrives and shows its toast after the dialog is gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowToast.showedToast(hall.getString(R.string.wg_string_enterroomfail_2));
			}
		});

		// The same dialog is reused for the next join, and its OK must be enabled again even
		// though the earlier reply came after the cancel.
		row.findViewById(R.id.join_image).performClick();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.ok).isEnabled());
	}

	@Test
	public void matchmakingChecksEligibilityThenPairsTwoSearchingPlayers() throws Exception {
		// no points left: the check refuses and no search starts
		openHall(2, "1003", "t1003");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowToast.showedToast("Not enough points");
			}
		});
		// Cleared by hand because tearDown runs only after the test, and the second hall must
		// start a fresh session for player 1001.
		WlanGameActivity.sdk.UnloadWlanGameSDK();
		WlanGameActivity.sdk = null;

		bob = new BattleBot(server);
		assertEquals(0, bob.login("1002", "t1002", GAME));
		// Bob is already searching when player 1001's hall opens, so matchmaking has a partner to
		// pair.
		bob.search(1);
		openHall(2, "1001", "t1001");
		// The room screen is started from the callback hall, which is not kept, so only the
		// application's queue is searched.
		nextStarted(null, RoomActivity.class.getName());
		assertEquals(bob.awaitRoom(), Common.getBusinessCenter().getRoomID());
	}

	@Test
	public void theGameRunsInTheArcadePlayerWithBothPlayersKeys() throws Exception {
		bob = new BattleBot(server);
		assertEquals(0, bob.login("1002", "t1002", GAME));
		bob.createRoom("Bob room", "");
		final GameHallActivity hall = openHall(1, "1001", "t1001");
		// the room screen reads Bob's room from the room list that the hall's thread fetches
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The room screen reads Bob's room from the fetched list, so quick join must wait
				// until GetRoomInfoByID finds it.
				return Common.getBusinessCenter().getSeats() == 2 && Common.getBusinessCenter().GetRoomInfoByID(bob.roomId) != null;
			}
		});
		hall.findViewById(com.zenverex.netplay.R.id.join_game).performClick();
		RoomActivity room = Robolectric.buildActivity(RoomActivity.class, nextStarted(hall, RoomActivity.class.getName())).setup().get();
		bob.ready();
		room.findViewById(R.id.readyStatus2).performClick();
		bob.joinGame();

		// the arcade player loads the game, tells the room and waits for the run
		final FbaActivity act = Robolectric.buildActivity(FbaActivity.class, nextStarted(null, FbaActivity.class.getName())).setup().get();
		bob.sceneLoaded();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return act.gameLoaded;
			}
		});

		// the other phone answers the link handshake and then each synced frame with its keys
		final boolean[] stop = new boolean[1];
		// Plays Bob's phone on its own thread. An 8-byte packet is echoed back as two ints, which
		// answers the handshake. A packet starting with 1 gets a reply of byte 1 followed by the
		// int 0x0040, which is Bob's key state. Each read times out after 100 ms, so the loop
		// notices stop soon after it is set; any exception ends the thread.
		Thread other = new Thread(new Runnable() {
			public void run() {
				try {
					while (!stop[0]) {
						byte[] p = bob.readData(100);
						if (p == null)
							continue;
						java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(p));
						java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
						java.io.DataOutputStream out = new java.io.DataOutputStream(b);
						if (p.length == 8) {
							out.writeInt(in.readInt());
							out.writeInt(in.readInt());
						} else if (p[0] == 1) {
							out.writeByte(1);
							out.writeInt(0x0040);
						}
						// Packets of any other shape get no reply.
						if (b.size() > 0)
							bob.sendData(b.toByteArray());
					}
				} catch (Exception e) {
					// the link closed
				}
			}
		});
		other.start();
		// the link is up once the other phone has answered the handshake
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// isConnected is private in FbaActivity, so it is read by reflection.
				return org.robolectric.util.ReflectionHelpers.<Boolean>getField(act, "isConnected");
			}
		});
		// Forty frames. Each round runs posted work, feeds this phone's keys 0x08 and steps the
		// core once, which gives Bob's replies time to arrive.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			act.onFrameUpdate(0x08);
			com.zenverex.emu.fba.FbaEmu.coreLoop(1);
		}
		stop[0] = true;
		// Joined with a 5 s limit so a stuck read cannot hang the test.
		other.join(5000);
		// this phone is the second seat: its keys drive port 2, the other player's port 1
		assertEquals(0x40, com.zenverex.emu.fba.FbaEmu.readByte(0x100010) & 0xff);
		assertEquals(0x08, com.zenverex.emu.fba.FbaEmu.readByte(0x100012) & 0xff);
	}
}
