package com.CG.WlanGame.Activity;

import android.app.Activity;

/**
 * Base of the battle hall screens. PublicHandle calls onDisconnected after it has told the user
 * that a server link was lost; by default the screen closes.
 */
public class ActivityBase extends Activity {

	public void onDisconnected() {
		finish();
	}
}
