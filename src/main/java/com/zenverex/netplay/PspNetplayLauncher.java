package com.zenverex.netplay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenverex.netplay.activity.PSPNetplayActivity;
import com.zenverex.netplay.lan.Network;

/**
 * Hands a PSP netplay connection to the PSP player: the game, the host's address and port, and
 * whether this device hosts, as the extras the player reads (ServerIP, ServerPort, session,
 * asserver).
 */
public class PspNetplayLauncher implements PSPNetplayActivity.PSPNetplayLauncher {

	public static final String PSP_PLAYER = "com.zenverex.emu.psp.PspMojingActivity";

	@Override
	public void launch(Context ctx, String gamePath, String gameId, boolean runAsServer, String remoteIp) {
		Intent intent = new Intent();
		intent.setClassName(ctx, PSP_PLAYER);
		intent.setData(Uri.parse(gamePath));
		intent.putExtra("EmuType", NetplayServiceHelper.EMU_TYPE_PSP);
		intent.putExtra("ServerIP", remoteIp);
		intent.putExtra("ServerPort", Network.PORT);
		intent.putExtra("session", gameId);
		intent.putExtra("asserver", runAsServer ? "true" : "false");
		if (!(ctx instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}
}
