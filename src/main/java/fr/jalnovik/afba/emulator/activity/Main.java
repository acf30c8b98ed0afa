/*
 * When WlanGameActivity reports a WLAN game, its SDK is unloaded and the shared static reference
 * cleared before the game list screen is built.
 */
package fr.jalnovik.afba.emulator.activity;

import android.os.Bundle;

import com.zenverex.emu.afba.GameListAct;
import com.zenverex.emu.common.WlanGameActivity;

public class Main extends GameListAct{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(WlanGameActivity.isWlanGame()){
			WlanGameActivity.sdk.UnloadWlanGameSDK();
			WlanGameActivity.sdk = null;
		}
		super.onCreate(savedInstanceState);
		System.out.println(getIntent().getStringExtra("flag")+"  ===getIntent");
	}

}
