/*
 * GameStatus is keyed by emulator type and game name. Values set on one instance and saved are
 * loaded by a new instance for the same pair, while another game still gets the default
 * ZOOM_STRETCH.
 */
package com.zenverex.emu.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A game's play settings come back as they were saved. */
@RunWith(RobolectricTestRunner.class)
public class GameStatusTest {

	@Test
	public void chosenZoomIsKeptForTheNextStart() {
		Context app = RuntimeEnvironment.getApplication();
		GameStatus status = new GameStatus(app, "ARCADE", "kof97");
		status.zoomMode = GameStatus.FULL_SCREEN;
		status.speedOn = true;
		// save() must run before the second constructor, which reads the stored values back.
		status.save();

		GameStatus again = new GameStatus(app, "ARCADE", "kof97");
		assertEquals(GameStatus.FULL_SCREEN, again.zoomMode);
		assertEquals(true, again.speedOn);
		// Another game keeps its own settings.
		assertEquals(GameStatus.ZOOM_STRETCH, new GameStatus(app, "ARCADE", "mslug").zoomMode);
	}
}
