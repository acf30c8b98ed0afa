/*
 * Robolectric tests that drive the arcade player's in-game menu. Each test starts FbaActivity on a
 * freshly made ROM with the FbaActivityTest helpers and runs some frames. It then opens the
 * back-key popup menu, or broadcasts a common-menu action, and checks the result in emulated RAM,
 * in files on disk or in the next started activity. The helpers start, menu and pickSlot share the
 * controller and act fields, so start must run before the other two. tearDown closes the emulator
 * view and then ends the lifecycle of any activity that is still alive.
 */
package com.zenverex.emu.fba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zenverex.bigeyes.Idle;
import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.afba.GameCheat;
import com.zenverex.emu.afba.GameConfig;
import com.zenverex.emu.afba.GameSettingScreen;
import com.zenverex.emu.afba.R;
import com.zenverex.entity.CheatItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/** The in-game menu of the arcade player and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class FbaMenuTest {
	/**
	 * Set by start and read by tearDown; it stays null when a test fails before start, which
	 * tearDown checks for.
	 */
	private ActivityController<FbaActivity> controller;
	private FbaActivity act;

	/**
	 * Builds the activity from the game intent for a new ROM and waits for the game through
	 * FbaActivityTest.startGame. It then runs five frames so the core has state for the test to
	 * read.
	 */
	private void start(String rom) throws Exception {
		controller = Robolectric.buildActivity(FbaActivity.class,
				FbaActivityTest.gameIntent(FbaActivity.class, FbaActivityTest.makeRom(rom)));
		act = FbaActivityTest.startGame(controller);
		FbaActivityTest.runFrames(5);
	}

	/** Opens the menu with back and presses one of its entries. */
	private void menu(int item) {
		// The main looper is idled after back so the popup is really shown before isShowing is
		// asserted.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.popupMenu.isShowing());
		// The entry is looked up in the popup's own content view, not in the activity layout. The
		// second idle lets work posted by the click, such as the slot dialog, run.
		act.popupMenu.getContentView().findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks an item of the latest dialog that the save and load entries open. The index is
	 * zero-based, yet the state file takes that index as its suffix: pickSlot(1) writes kof98.1.
	 */
	private void pickSlot(int slot) {
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dlg);
		shadowOf(dlg).clickOnItem(slot);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// Skips a test that never started a game or whose activity is already destroyed. The
		// view's onClose runs before the lifecycle calls.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.get().fbaView.onClose();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void menuSavesLoadsRestartsAndTakesScreenshots() throws Exception {
		start("kof98.zip");
		// save into slot 2 of the state dialog
		int x = FbaEmu.readByte(FbaActivityTest.RAM_X_P1);
		menu(R.id.ll_save_game);
		pickSlot(1);
		FbaActivityTest.runFrames(3);
		File state = new File(AppConfig.STATE_PATH + "kof98.1");
		assertTrue(state.exists());
		assertTrue(new File(state.getPath() + ".png").exists());
		// The menu popup is dismissed by hand here, since the test goes on with game keys.
		act.popupMenu.dismiss();

		// play on, then load the state: player 1 is back where it was
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// As used here, the key byte masked with 0x08 reads 0x08 while DPAD_RIGHT is held and 0
		// after it is released.
		assertTrue(FbaActivityTest.waitRam(FbaActivityTest.RAM_KEYS_P1, 0x08, 0x08));
		FbaActivityTest.runFrames(5);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(FbaActivityTest.waitRam(FbaActivityTest.RAM_KEYS_P1, 0x08, 0));
		// Holding right for five frames must raise player 1's x, so the later load has a different
		// position to undo.
		assertTrue(FbaEmu.readByte(FbaActivityTest.RAM_X_P1) > x);
		menu(R.id.ll_load_game);
		pickSlot(1);
		act.popupMenu.dismiss();
		// Mask 0xff compares the whole byte, so loading slot 1 must give back x exactly.
		assertTrue(FbaActivityTest.waitRam(FbaActivityTest.RAM_X_P1, 0xff, x));

		// the quick save of the common menu goes to slot 9 of EmuStates
		Intent quick = new Intent("EMU_COMMON");
		// The common menu reaches the player by an EMU_COMMON broadcast whose EMU_ACTION extra
		// names the command. QUICK_SAVE needs no dialog and writes kof98.9.
		quick.putExtra("EMU_ACTION", "QUICK_SAVE");
		act.sendBroadcast(quick);
		shadowOf(Looper.getMainLooper()).idle();
		FbaActivityTest.runFrames(3);
		assertTrue(new File(AppConfig.STATE_PATH + "kof98.9").exists());

		// restart resets the machine
		int resets = FbaEmu.readByte(0x100030);
		// The byte at 0x100030 is read as a reset count, so a restart from the menu must raise it
		// by exactly one.
		menu(R.id.ll_restart);
		assertTrue(FbaActivityTest.waitRam(0x100030, 0xff, resets + 1));

		// screenshot
		menu(R.id.ll_screenshot);
		// taken on the draw thread
		final File capture = new File(com.zenverex.emu.utils.EmuStates.getXjPath(act) + "/capture/");
		// Idle.until polls because the file is written off the main thread. listFiles returns null
		// while the capture folder does not exist, hence the null check before the length check.
		Idle.until("screenshot", () -> capture.listFiles() != null && capture.listFiles().length > 0);
	}

	@Test
	public void cheatsFromTheCoreAndCustomCheatsReachTheGame() throws Exception {
		// AppConfig paths are set up before any activity starts, because CHEAT_PATH is used right
		// below to write the cheat file.
		AppConfig.initialise(org.robolectric.RuntimeEnvironment.getApplication());
		// The file holds two cheats: Infinite bombs, with Off and one On option, and Level, with
		// Off and three options. Each option line ends in an address and a value: 0x10A000 = 0x63,
		// and 0x10A001 = 1, 2 or 3.
		FileWriter w = new FileWriter(AppConfig.CHEAT_PATH + "mslug.ini");
		w.write("cheat \"Infinite bombs\"\n0 \"Off\"\n1 \"On\", 0, 0x10A000, 0x63\n");
		w.write("cheat \"Level\"\n0 \"Off\"\n1 \"1\", 0, 0x10A001, 0x01\n2 \"2\", 0, 0x10A001, 0x02\n3 \"3\", 0, 0x10A001, 0x03\n");
		w.close();
		start("mslug.zip");
		menu(R.id.ll_cheat);
		// The cheat entry starts GameCheat as an activity. Robolectric records the intent, and the
		// test builds that activity from it by hand.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(GameCheat.class.getName(), next.getComponent().getClassName());
		GameCheat cheat = Robolectric.buildActivity(GameCheat.class, next).setup().get();
		LinearLayout checks = (LinearLayout) cheat.findViewById(R.id.linearChecks);
		// One button per cheat is expected, so two for the file's two cheats.
		assertEquals(2, checks.getChildCount());
		assertEquals("Infinite bombs", ((Button) checks.getChildAt(0)).getText().toString());
		checks.getChildAt(0).performClick();
		cheat.findViewById(R.id.btnCheatApply).performClick();
		assertTrue(cheat.isFinishing());
		// Clicking the first button and applying finishes GameCheat. Infinite bombs is then on, so
		// its write of 0x63 must show at 0x10A000.
		assertTrue(FbaActivityTest.waitRam(0x10A000, 0xff, 0x63));

		// the local list of the common menu: the level option 3 and two custom address#value entries
		ArrayList<CheatItem> list = new ArrayList<CheatItem>(act.getLocalCheats());
		// In getLocalCheats, Level sits at index 1 with four sub-items: Off plus the three levels.
		// So sub-item 3 is level 3.
		assertEquals(4, list.get(1).getSubItems().size());
		CheatItem custom = new CheatItem("Money");
		// flags = 1 marks an entry as chosen, as for the Level sub-item below. A custom entry
		// carries its write as address#value text.
		custom.flags = 1;
		custom.content = "0x10B000#0x33";
		// Inserting at index 0 shifts the file's cheats up by one, so Level is now at index 2 when
		// its sub-item 3 is chosen.
		list.add(0, custom);
		list.get(2).getSubItems().get(3).flags = 1;
		CheatItem lives = new CheatItem("Lives");
		lives.flags = 1;
		lives.content = "0x10B001#0x44";
		// Lives goes in at index 1, behind Money, so the two custom entries lead the list.
		list.add(1, lives);
		Intent apply = new Intent("cheat");
		// The edited list goes back as the cheatList extra of a cheat broadcast.
		apply.putExtra("cheatList", list);
		act.sendBroadcast(apply);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FbaActivityTest.waitRam(0x10B000, 0xff, 0x33));
		assertTrue(FbaActivityTest.waitRam(0x10B001, 0xff, 0x44));
		// Level 3 writes 0x03 at 0x10A001 along with the two custom writes.
		assertEquals(0x03, FbaEmu.readByte(0x10A001));
	}

	@Test
	public void olderGameMenuBroadcastsReachThePlayer() throws Exception {
		start("kof97.zip");
		com.zenverex.emu.afba.GameMenuAct old = Robolectric.buildActivity(com.zenverex.emu.afba.GameMenuAct.class,
				new Intent(act, com.zenverex.emu.afba.GameMenuAct.class)).setup().get();
		// Thirty frames run first, so a restart can be seen as the frame counter falling below 30.
		FbaActivityTest.runFrames(30);
		old.findViewById(R.id.menuRestartGame).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(old.isFinishing());
		// restart loads the ROM again: the frame counter starts over
		FbaActivityTest.runFrames(2);
		// The counter began again at the restart, so two frames later it is under 30.
		assertTrue(FbaActivityTest.frame() < 30);
		// info opens the page of the game (the bundled search page when it has none)
		old = Robolectric.buildActivity(com.zenverex.emu.afba.GameMenuAct.class,
				new Intent(act, com.zenverex.emu.afba.GameMenuAct.class)).setup().get();
		old.findViewById(R.id.menuGameInfo).performClick();
		// This ROM has no info page, so the started page gets the bundled search page in its
		// WEBVIEW_URL extra.
		Intent info = shadowOf(old).getNextStartedActivity();
		assertEquals("file:///android_asset/search.htm", info.getStringExtra("WEBVIEW_URL"));
		// close ends the game
		old = Robolectric.buildActivity(com.zenverex.emu.afba.GameMenuAct.class,
				new Intent(act, com.zenverex.emu.afba.GameMenuAct.class)).setup().get();
		// Close reaches the player itself: act finishes and its view reports no ROM loaded.
		old.findViewById(R.id.menuCloseGame).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
		assertFalse(act.fbaView.emuRomLoaded());
	}

	@Test
	public void screenSettingsReachTheRendererAndAreKeptPerGame() throws Exception {
		start("sf2.zip");
		menu(R.id.ll_set_display);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(GameSettingScreen.class.getName(), next.getComponent().getClassName());
		GameSettingScreen screen = Robolectric.buildActivity(GameSettingScreen.class, next).setup().get();
		Spinner ratio = (Spinner) screen.findViewById(R.id.spinScreenRatio);
		// the window gives the ratio spinner and the save buttons room
		View save = screen.findViewById(R.id.btnScreenSaveGame);
		// Layout check: the spinner is wider than 200 pixels and the save button's right edge
		// stays inside its parent.
		assertTrue(ratio.getWidth() > 200 && save.getRight() <= ((View) save.getParent()).getWidth());
		// Picking item 1 sets AppConfig.screenMode to 1 at once, before anything is saved.
		ratio.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, AppConfig.screenMode);
		screen.findViewById(R.id.btnScreenSaveGame).performClick();
		// GameConfig.screenMode is reset to 0 before sf2.ini is loaded, so reading 1 back proves
		// the per-game save wrote it.
		GameConfig.screenMode = 0;
		GameConfig.loadGameConfig(act, AppConfig.CONFIG_PATH + "sf2.ini", 1);
		assertEquals(1, GameConfig.screenMode);
		// The settings screen runs on top of the player and does not finish it.
		assertFalse(act.isFinishing());
	}
}
