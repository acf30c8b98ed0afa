/*
 * Robolectric tests of the two stand-alone pad editors, VirtualKeysEditor and test, through their
 * menus: back opens the menu instead of leaving, combo keys opens a dialog, save stores the layout
 * and finishes, reset stores NO_SAVEPOD for that platform only, and exit finishes. savedX reads
 * the stored X of button 6 straight from the VIRTUALPAD_DVC preferences, so the checks do not
 * depend on the editors' own readers.
 */
package com.zenverex.virtualpad.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.zenverex.virtualpad.R;
import com.zenverex.virtualpad.util.XReadPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The stand-alone pad editors: menu (back) -> combo keys / save / reset / exit. */
@RunWith(RobolectricTestRunner.class)
public class VirtualKeysEditorTest {

	private static Intent editor(Class<?> cls) {
		Context ctx = RuntimeEnvironment.getApplication();
		// An explicit component intent, so buildActivity starts exactly the class under test.
		return new Intent().setComponent(new ComponentName(ctx, cls));
	}

	/** The saved X of the A button (id 6) of a platform, or null if none was saved. */
	private static Integer savedX(String platform) {
		SharedPreferences sp = RuntimeEnvironment.getApplication()
				.getSharedPreferences("VIRTUALPAD_DVC", Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
			// Keys look like VIRTUALPAD_DVC_<platform>_6_..._X; the first match in the map's
			// iteration order is returned, cast to Integer.
			if (e.getKey().startsWith("VIRTUALPAD_DVC_" + platform + "_6_") && e.getKey().endsWith("_X")) {
				return (Integer) e.getValue();
			}
		}
		return null;
	}

	@Test
	public void editorMenuSavesResetsAndCombinesKeys() {
		VirtualKeysEditor act = Robolectric.buildActivity(VirtualKeysEditor.class, editor(VirtualKeysEditor.class))
				.setup().get();
		assertTrue(act.inputView.isEditMode());
		// back opens the menu instead of leaving
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Still running after back, since the menu opened instead.
		assertFalse(act.isFinishing());

		shadowOf(act).clickMenuItem(R.id.keyCombin);
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// Saving finishes the editor and stores a real position for mame rather than NO_SAVEPOD.
		shadowOf(act).clickMenuItem(R.id.savekey);
		assertTrue(act.isFinishing());
		Integer x = savedX("mame");
		assertNotNull(x);
		assertNotEquals(XReadPreferences.NO_SAVEPOD, x.intValue());

		// the PS editor keeps its own layout; reset forgets the saved place, exit leaves
		test ps = Robolectric.buildActivity(test.class, editor(test.class)).setup().get();
		shadowOf(ps).clickMenuItem(R.id.savekey);
		assertNotNull(savedX("ps"));
		// A new editor is built because saving finished the previous one.
		ps = Robolectric.buildActivity(test.class, editor(test.class)).setup().get();
		shadowOf(ps).clickMenuItem(R.id.resetkey);
		// Reset stores NO_SAVEPOD for ps only, while mame keeps the X saved earlier.
		assertEquals(XReadPreferences.NO_SAVEPOD, savedX("ps").intValue());
		assertEquals(x, savedX("mame"));
		assertFalse(ps.isFinishing());
		shadowOf(ps).clickMenuItem(R.id.exit);
		assertTrue(ps.isFinishing());
	}
}
