package com.zenverex.emu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.aipai.recnow.RecNow;
import com.zenverex.emu.afba.R;
import com.zenverex.emu.fba.FbaActivity;
import com.zenverex.emu.fba.FbaActivityTest;
import com.zenverex.emu.utils.aipaiDiy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Screen recording from the arcade player's menu. From Android 6 (API 23) on, aipaiDiy reports
 * recording as unsupported, so the menu shows "close" in place of the record panel; the Aipai
 * pages screen still opens the page its intent names.
 */
@RunWith(RobolectricTestRunner.class)
public class AipaiRecordTest {
	private ActivityController<FbaActivity> controller;

	@After
	public void tearDown() {
		if (controller != null && !controller.get().isDestroyed()) {
			controller.get().fbaView.onClose();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void menuHidesRecordingOnThisAndroidAndAipaiScreenOpensItsPage() throws Exception {
		controller = Robolectric.buildActivity(FbaActivity.class,
				FbaActivityTest.gameIntent(FbaActivity.class, FbaActivityTest.makeRom("kof98.zip")));
		FbaActivity act = FbaActivityTest.startGame(controller);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		GamePopupMenu popup = ReflectionHelpers.getField(act, "popupMenu");
		assertTrue(popup.isShowing());
		View menu = popup.getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.aipai_layout).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_close_game).getVisibility());
		assertFalse(aipaiDiy.isSupport());
		popup.dismiss();

		// the intent aipaiDiy.showPlayerClub sends: the page opens after 2 s, and coming back closes the screen
		aipaiDiy.showPlayerClub(act);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(aipaiViewActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<aipaiViewActivity> aipai = Robolectric.buildActivity(aipaiViewActivity.class, next).setup();
		ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("playerclub", ReflectionHelpers.getStaticField(RecNow.class, "sLastPage"));
		assertFalse(aipai.get().isFinishing());
		aipai.pause().resume();
		assertTrue(aipai.get().isFinishing());

		// with no game's application stored, a start reports that nothing was started
		ReflectionHelpers.setStaticField(aipaiDiy.class, "recApp", null);
		ReflectionHelpers.setStaticField(aipaiDiy.class, "isOpen", false);
		assertTrue(aipaiDiy.startRecord() != 0);
	}
}
