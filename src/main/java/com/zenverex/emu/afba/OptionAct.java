package com.zenverex.emu.afba;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The emulator's settings screen (R.xml.prefs). The options live in the default shared
 * preferences, which AppConfig reads again when the screen closes.
 */
public class OptionAct extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgentApp.getInstance().addActivity(this);
		AppConfig.initialise(this);
		addPreferencesFromResource(R.xml.prefs);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppConfig.updateConfig(this);
	}
}
