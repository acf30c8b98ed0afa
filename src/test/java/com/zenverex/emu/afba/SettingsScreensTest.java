/*
 * Checks three settings screens of the emulator under Robolectric. Each test changes a value on
 * screen and reads it back from AppConfig, GameConfig or the default shared preferences. The
 * combo-key test starts a game through the FbaActivityTest helpers first, so it can see the
 * running player's pad and the core's RAM pick up the saved keys. AppConfig and GameConfig keep
 * values in statics that outlive a test, so the combo-key and options tests put back what they
 * changed before returning.
 */
package com.zenverex.emu.afba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zenverex.emu.fba.FbaActivity;
import com.zenverex.emu.fba.FbaActivityTest;
import com.zenverex.emu.fba.FbaEmu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The arcade emulator's settings screens: combo keys of the pad, physical keys, options. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Test
	public void comboKeySettingsReachTheRunningGame() throws Exception {
		// The game runs before the settings screen opens, with the player as its context, so its
		// changes can be checked on a live pad.
		ActivityController<FbaActivity> c = Robolectric.buildActivity(FbaActivity.class,
				FbaActivityTest.gameIntent(FbaActivity.class, FbaActivityTest.makeRom("sfiii3.zip")));
		FbaActivity act = FbaActivityTest.startGame(c);
		ActivityController<GameSettingCombiKey> sc = Robolectric.buildActivity(GameSettingCombiKey.class,
				new Intent(act, GameSettingCombiKey.class)).setup();
		GameSettingCombiKey screen = sc.get();
		// A sends A+B, F is hidden, turbo on B
		((Spinner) screen.findViewById(R.id.spinAkey)).setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) screen.findViewById(R.id.cbFkeyDisplay)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.cbBkeyTurbo)).setChecked(true);
		// Save All stores the fields and finishes the screen. The asserts then read
		// keyMapValue[6], the aKeyValue preference and the turbo flag.
		screen.findViewById(R.id.btnCombiKeySaveAll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(0x40 | 0x80, AppConfig.keyMapValue[6]);
		assertEquals(0x40 | 0x80, PreferenceManager.getDefaultSharedPreferences(act).getInt("aKeyValue", 0));
		assertTrue(GameConfig.bkeyTurbo);
		// the player applies it at once: the pad hides F, and its A presses A and B
		com.zenverex.virtualpad.CustomDrawable f = org.robolectric.util.ReflectionHelpers.callInstanceMethod(
				org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(act, "XJinputView"), "buttons"), "getButton",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 17));
		assertFalse(f.visible);
		// The pad's A key now sets both 0x40 and 0x80 in the player-1 key byte. waitRam polls
		// until the core shows them.
		act.onKey(true, KeyEvent.KEYCODE_BUTTON_A);
		assertTrue(FbaActivityTest.waitRam(0x100010, 0xC0, 0xC0));
		act.onKey(false, KeyEvent.KEYCODE_BUTTON_A);
		act.fbaView.onClose();
		c.pause().stop().destroy();
		// back to the pad's own keys for the games of later tests (statics outlive a test here)
		AppConfig.saveKeyMapConfig(act, new int[] { 0x40, 0x80, 0x100, 0x200, 0x400, 0x800 },
				new boolean[6], new boolean[] { true, true, true, true, true, true });
		AppConfig.updateConfig(act);
		GameConfig.bkeyTurbo = false;
	}

	@Test
	public void keyMapScreenBindsAPhysicalKeyForAPlayer() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyMapAct.class);
		intent.putExtra("playerIndex", 1);
		ActivityController<KeyMapAct> c = Robolectric.buildActivity(KeyMapAct.class, intent).setup();
		KeyMapAct keys = c.get();
		((RadioButton) keys.findViewById(R.id.radioButton4)).setChecked(true);
		keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(KeyEvent.KEYCODE_W, AppConfig.keyMap[1][3]);
		assertTrue(((RadioButton) keys.findViewById(R.id.radioButton4)).getText().toString().startsWith("Up: "));
		// leaving the screen for a moment keeps the edit
		c.pause().resume();
		keys.findViewById(R.id.btnConfigOk).performClick();
		assertTrue(keys.isFinishing());
		assertEquals(KeyEvent.KEYCODE_W, PreferenceManager.getDefaultSharedPreferences(keys).getInt("keyMap_1_3", 0));
		// getMappedKey returns the slot, 3, for the bound key. With "3" as the last argument, the
		// key in slot 0 maps to -1.
		assertEquals(3, AppConfig.getMappedKey(1, KeyEvent.KEYCODE_W, null));
		// coin is off in a WLAN battle
		AppConfig.keyMap[1][0] = KeyEvent.KEYCODE_5;
		assertEquals(-1, AppConfig.getMappedKey(1, KeyEvent.KEYCODE_5, "3"));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void optionsScreenChangesTheEmulatorSettings() throws Exception {
		ActivityController<OptionAct> c = Robolectric.buildActivity(OptionAct.class).setup();
		OptionAct options = c.get();
		// Audio starts ticked. AppConfig.enableAudio is checked only after pause, and it then
		// reads false.
		CheckBoxPreference audio = (CheckBoxPreference) options.findPreference("enableAudio");
		assertTrue(audio.isChecked());
		audio.setChecked(false);
		c.pause();
		assertFalse(AppConfig.enableAudio);
		// The keyMapP2 preference opens its screen with playerIndex 1. The test then puts audio
		// back to true and reloads the config.
		assertTrue(options.findPreference("keyMapP2").getIntent().getIntExtra("playerIndex", 0) == 1);
		AppConfig.saveBoolPref(options, "enableAudio", true);
		AppConfig.updateConfig(options);
	}
}
