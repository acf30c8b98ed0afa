/*
 * Robolectric tests of the arcade player's on-screen pad. They start FbaActivity on a new ROM and
 * open the pad editor, either from the back menu or by an EMU_COMMON VIRTUAL_PAD broadcast. Pad
 * state is checked through reflection on the input view and through the values stored in
 * XReadPreferences. Presses are checked in RAM as a 16-bit word, with the low byte at RAM_KEYS_P1
 * and the high byte at the next address. start fills the shared controller and act fields, and
 * tearDown closes the view and destroys the activity while it is alive.
 */
package com.zenverex.emu.fba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.zenverex.emu.afba.R;
import com.zenverex.virtualpad.CustomDrawable;
import com.zenverex.virtualpad.GamepadConfig;
import com.zenverex.virtualpad.SoftwareStick;
import com.zenverex.virtualpad.util.XReadPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

/** The virtual pad of the arcade player: edit mode, combination keys and turbo. */
@RunWith(RobolectricTestRunner.class)
public class FbaPadTest {
	private ActivityController<FbaActivity> controller;
	private FbaActivity act;

	@After
	public void tearDown() {
		if (controller != null && !controller.get().isDestroyed()) {
			controller.get().fbaView.onClose();
			controller.pause().stop().destroy();
		}
	}

	private void start(String rom) throws Exception {
		controller = Robolectric.buildActivity(FbaActivity.class,
				FbaActivityTest.gameIntent(FbaActivity.class, FbaActivityTest.makeRom(rom)));
		act = FbaActivityTest.startGame(controller);
		FbaActivityTest.runFrames(3);
	}

	/**
	 * Reads the input view's private buttons field and calls its getButton with an id. Here id 6
	 * is the A button and 22 the first combination button.
	 */
	private CustomDrawable button(int id) {
		Object buttons = ReflectionHelpers.getField(act.XJinputView, "buttons");
		return ReflectionHelpers.callInstanceMethod(buttons, "getButton",
				ReflectionHelpers.ClassParameter.from(int.class, id));
	}

	/** The left stick's base, after checking that its knob sits on the base's centre. */
	private Rect centredStickBase() {
		// mSticks is private and read by reflection, and index 0 is the left stick. The one-pixel
		// tolerance allows for rounding of scaled bounds.
		SoftwareStick stick = ((SoftwareStick[]) ReflectionHelpers.getField(act.XJinputView, "mSticks"))[0];
		Rect base = stick.stickBottom.getBounds(), knob = stick.stick.getBounds();
		assertEquals(base.centerX(), knob.centerX(), 1);
		assertEquals(base.centerY(), knob.centerY(), 1);
		return base;
	}

	/**
	 * Back opens the popup menu, and its virtual pad entry opens menuWindow, the edit bar. The
	 * looper is idled after each step so each window is shown before it is used.
	 */
	private void openPadEditor() {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		act.popupMenu.getContentView().findViewById(R.id.ll_virtualpad).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.menuWindow.isShowing());
	}

	@Test
	public void editModeKeepsScaleAlphaAndPlacePerGame() throws Exception {
		start("kof97.zip");
		// This is the starting alpha. Each round's btnAlphaSmall press lowers it by 20 and the
		// value survives the restart, so the saved alpha is alpha - 20 after round 1 and alpha -
		// 40 after round 2.
		int alpha = act.XJinputView.getPadAlpha();
		// two rounds of edit and restart: the scaled, dragged A button comes back where it was left
		for (int round = 1; round <= 2; round++) {
			openPadEditor();
			// The game stays paused while the editor is open.
			assertTrue(act.fbaView.emuGetPause());
			act.menuWindow.getContentView().findViewById(R.id.btnBtnLarge).performClick();
			act.menuWindow.getContentView().findViewById(R.id.btnAlphaSmall).performClick();
			// Round 1 enlarges the stick three times and round 2 shrinks it three times. Either
			// way the knob must stay centred on its base.
			for (int i = 0; i < 3; i++)
				act.menuWindow.getContentView().findViewById(round == 1 ? R.id.btnStickLarge : R.id.btnStickSmall).performClick();
			centredStickBase();
			Rect r = button(6).getBounds();
			// The drag goes down on A's centre, makes ten moves of 8 left and 5 up each, and lifts
			// 80 left and 50 up. So A must end left of where it began.
			FbaActivityTest.touch(act.XJinputView, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
			for (int step = 1; step <= 10; step++)
				FbaActivityTest.touch(act.XJinputView, MotionEvent.ACTION_MOVE, r.centerX() - 8 * step, r.centerY() - 5 * step);
			FbaActivityTest.touch(act.XJinputView, MotionEvent.ACTION_UP, r.centerX() - 80, r.centerY() - 50);
			act.menuWindow.getContentView().findViewById(R.id.btnInputOK).performClick();
			// OK ends editing and unpauses the game.
			assertTrue(!act.fbaView.emuGetPause());
			Rect placed = button(6).getBounds(), stickBase = centredStickBase();
			assertTrue(placed.left < r.left);

			XReadPreferences saved = new XReadPreferences(act);
			// Each round adds one btnBtnLarge press, saved as 1.1 after round 1 and 1.2 after
			// round 2, within 0.01.
			assertEquals(1.0f + 0.1f * round, saved.getVirtualpadScale(6), 0.01f);
			assertEquals(alpha - 20 * round, saved.getVirtualpadAlpha(6));
			// The player is closed and started again on the same ROM. This proves that the placed
			// bounds and the stick base come back from per-game saved values.
			act.fbaView.onClose();
			controller.pause().stop().destroy();
			start("kof97.zip");
			assertEquals(placed, button(6).getBounds());
			assertEquals(stickBase, centredStickBase());
		}

		// another game keeps its own pad
		act.fbaView.onClose();
		controller.pause().stop().destroy();
		start("sf2.zip");
		// A different ROM reads scale 1.0 for button 6, so kof97's edits are not shared.
		assertEquals(1.0f, new XReadPreferences(act).getVirtualpadScale(6), 0.01f);
	}

	@Test
	public void padEditBarOfTheCommonMenu() throws Exception {
		start("1944.zip");
		Intent edit = new Intent("EMU_COMMON");
		edit.putExtra("EMU_ACTION", "VIRTUAL_PAD");
		// VIRTUAL_PAD with value 50 opens the player's edit bar, virtualWindow, and pauses the
		// game.
		edit.putExtra("EMU_ACTION_VALUE", 50);
		act.sendBroadcast(edit);
		shadowOf(Looper.getMainLooper()).idle();
		com.zenverex.emu.ui.VirtualWindow bar = ReflectionHelpers.getField(act, "virtualWindow");
		assertTrue(bar.isShowing());
		assertTrue(act.fbaView.emuGetPause());
		float scale = act.XJinputView.getButtonsScale();
		// size +: the bar's own popup, whose "+" goes to the player as VIRTUAL_PAD 53
		bar.getContentView().findViewById(com.zenverex.emu.emuutils.R.id.set_size).performClick();
		// PopupWindowsHelper keeps the open popup in a static field, so the test reaches its
		// buttons through mPopupWindow.
		assertTrue(com.zenverex.emu.ui.PopupWindowsHelper.isShowing());
		com.zenverex.emu.ui.PopupWindowsHelper.mPopupWindow.getContentView()
				.findViewById(com.zenverex.emu.emuutils.R.id.set_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.XJinputView.getButtonsScale() > scale);
		// done: saved and the game goes on
		bar.getContentView().findViewById(com.zenverex.emu.emuutils.R.id.set_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!bar.isShowing());
		assertTrue(!act.fbaView.emuGetPause());
		// set_ok stores the new scale: the saved scale of button 6 equals the live one.
		assertEquals(act.XJinputView.getButtonsScale(), new XReadPreferences(act).getVirtualpadScale(6), 0.01f);

		// default, confirmed in the helper's popup, restores the pad
		act.sendBroadcast(edit);
		shadowOf(Looper.getMainLooper()).idle();
		// set_default asks first. Only after the helper popup's button_ok does the scale return to
		// 1.0 and the popup close.
		bar.getContentView().findViewById(com.zenverex.emu.emuutils.R.id.set_default).performClick();
		com.zenverex.emu.ui.PopupWindowsHelper.mPopupWindow.getContentView()
				.findViewById(com.zenverex.emu.emuutils.R.id.button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1.0f, act.XJinputView.getButtonsScale(), 0.01f);
		assertTrue(!com.zenverex.emu.ui.PopupWindowsHelper.isShowing());

		// a popup of the bar still open when the game closes goes with it
		act.sendBroadcast(edit);
		shadowOf(Looper.getMainLooper()).idle();
		// set_transparent leaves a helper popup open. Destroying the activity must close it too,
		// so no popup outlives the game.
		bar.getContentView().findViewById(com.zenverex.emu.emuutils.R.id.set_transparent).performClick();
		assertTrue(com.zenverex.emu.ui.PopupWindowsHelper.isShowing());
		act.fbaView.onClose();
		controller.pause().stop().destroy();
		assertTrue(!com.zenverex.emu.ui.PopupWindowsHelper.isShowing());
	}

	@Test
	public void combinationAndTurboKeys() throws Exception {
		start("mslug.zip");
		openPadEditor();
		// btnExtraKey opens the combination dialog. kc1_checked_tv enables the first combination,
		// and kc_a and kc_x pick its keys.
		act.menuWindow.getContentView().findViewById(R.id.btnExtraKey).performClick();
		android.app.Dialog combo = ShadowDialog.getLatestDialog();
		((CheckBox) combo.findViewById(com.zenverex.virtualpad.R.id.kc1_checked_tv)).setChecked(true);
		combo.findViewById(com.zenverex.virtualpad.R.id.kc_a).performClick();
		combo.findViewById(com.zenverex.virtualpad.R.id.kc_x).performClick();
		combo.findViewById(com.zenverex.virtualpad.R.id.cb_confirm).performClick();
		combo.findViewById(com.zenverex.virtualpad.R.id.cb_cancle).performClick();
		// The saved map of combination button 22 holds the two chosen keys.
		assertEquals(2, GamepadConfig.loadKeyCombinMap(22).size());
		act.menuWindow.getContentView().findViewById(R.id.btnInputOK).performClick();

		// the combination button presses A and C together
		CustomDrawable c1 = button(22);
		assertTrue(c1.visible);
		// The button is moved to a known place before it is touched.
		c1.setPosition(500, 300);
		Rect r = c1.getBounds();
		FbaActivityTest.touch(act.XJinputView, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		FbaActivityTest.runFrames(3);
		// 0x40 | 0x100 = 0x140: one bit in the low byte and one in the high byte, both set while
		// the combination button is held.
		assertEquals(0x40 | 0x100, FbaEmu.readByte(FbaActivityTest.RAM_KEYS_P1) | FbaEmu.readByte(FbaActivityTest.RAM_KEYS_P1 + 1) << 8);
		FbaActivityTest.touch(act.XJinputView, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		FbaActivityTest.runFrames(3);

		// turbo on A (the common menu's turbo screen answers with VIRTUAL_PAD 59): held A pulses
		Intent turbo = new Intent("EMU_COMMON");
		turbo.putExtra("EMU_ACTION", "VIRTUAL_PAD");
		turbo.putExtra("EMU_ACTION_VALUE", 59);
		// trubos holds one flag per button, and 1 in the first entry turns turbo on for A.
		turbo.putExtra("trubos", new int[] { 1, 0, 0, 0 });
		act.sendBroadcast(turbo);
		shadowOf(Looper.getMainLooper()).idle();
		Rect a = button(6).getBounds();
		FbaActivityTest.touch(act.XJinputView, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
		Set<Integer> seen = new HashSet<Integer>();
		// Twelve single frames sample bit 0x40 of the key byte. With turbo on, the held A must
		// read both set and clear among the samples.
		for (int i = 0; i < 12; i++) {
			FbaActivityTest.runFrames(1);
			seen.add(FbaEmu.readByte(FbaActivityTest.RAM_KEYS_P1) & 0x40);
		}
		FbaActivityTest.touch(act.XJinputView, MotionEvent.ACTION_UP, a.centerX(), a.centerY());
		assertTrue("A goes on and off", seen.contains(0x40) && seen.contains(0));
	}

	/** One event of two fingers, the first on a and the second on b. */
	private void twoFingers(int action, Rect a, Rect b) {
		// Builds a two-pointer event with pointer ids 0 and 1 at the centres of a and b, and sends
		// it to the input view. MotionEvent.obtain takes an event from a pool, so it is recycled
		// after dispatch.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = (i == 0 ? a : b).centerX();
			coords[i].y = (i == 0 ? a : b).centerY();
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = android.os.SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		act.XJinputView.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void aCancelledTouchLetsGoOfBothHeldButtons() throws Exception {
		start("kof97.zip");
		Rect a = button(6).getBounds(), b = button(7).getBounds();
		FbaActivityTest.touch(act.XJinputView, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
		// POINTER_DOWN with index 1 shifted into the action adds the second finger on b while the
		// first stays on a.
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b);
		FbaActivityTest.runFrames(3);
		// Both held buttons show: 0x40 | 0x80 = 0xC0, all in the low byte.
		assertEquals(0x40 | 0x80, FbaEmu.readByte(FbaActivityTest.RAM_KEYS_P1) | FbaEmu.readByte(FbaActivityTest.RAM_KEYS_P1 + 1) << 8);
		// the system takes the touch away, e.g. for a notification pulled down
		twoFingers(MotionEvent.ACTION_CANCEL, a, b);
		FbaActivityTest.runFrames(3);
		// The cancel must release every button still held, so the whole word drops to 0.
		assertEquals(0, FbaEmu.readByte(FbaActivityTest.RAM_KEYS_P1) | FbaEmu.readByte(FbaActivityTest.RAM_KEYS_P1 + 1) << 8);
	}
}
