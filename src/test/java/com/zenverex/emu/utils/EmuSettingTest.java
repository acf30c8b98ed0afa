/*
 * Writes a language choice into the settings preferences and checks that EmuSetting.setLanguage
 * applies it to the application's resource configuration. It runs twice to show a later choice
 * replaces the earlier locale.
 */
package com.zenverex.emu.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The language chosen in the settings is the one the emulator screens show. */
@RunWith(RobolectricTestRunner.class)
public class EmuSettingTest {

	@Test
	public void traditionalChineseChoiceGivesTaiwanChinese() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(EmuSetting.CONFIG_SETTING, Context.MODE_PRIVATE).edit()
				.putString(EmuSetting.SETTING_LANGUAGE, EmuSetting.LANGUAGE_TW).commit();
		// setLanguage reads the stored preference itself, so the commit above has to finish before
		// this call.
		EmuSetting.setLanguage(app);
		assertEquals(Locale.TRADITIONAL_CHINESE, app.getResources().getConfiguration().locale);

		app.getSharedPreferences(EmuSetting.CONFIG_SETTING, Context.MODE_PRIVATE).edit()
				.putString(EmuSetting.SETTING_LANGUAGE, EmuSetting.LANGUAGE_EN).commit();
		EmuSetting.setLanguage(app);
		assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().locale);
	}
}
