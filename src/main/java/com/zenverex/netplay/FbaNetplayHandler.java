package com.zenverex.netplay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zenverex.emu.fba.FbaActivity;
import com.zenverex.emu.fba.FbaEmu;
import com.zenverex.netplay.lan.Util;

/**
 * The arcade emulator's part of LAN netplay: each player's committed keys go to that player's
 * port of the FBA core, and the scene load starts FbaActivity in LAN mode (flag 4).
 */
public class FbaNetplayHandler implements EmuNetPlayServiceImpl.EmuHandler {

	private final Context context;

	public FbaNetplayHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onCommitData(byte[] input, byte playerId) {
		FbaEmu.setKeyState(playerId, Util.byteArray2int(input, 0));
	}

	@Override
	public void onBeginLoadScense(byte playerId, int playerCount, String gamePath) {
		Log.e("netplay", "load " + gamePath + " as player " + playerId + " of " + playerCount);
		Intent intent = new Intent(context, FbaActivity.class);
		intent.setData(Uri.parse(gamePath));
		intent.putExtra("flag", "4");
		intent.putExtra("player_id", (int) playerId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
