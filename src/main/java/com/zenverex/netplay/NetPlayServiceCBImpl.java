package com.zenverex.netplay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zenverex.emu.utils.ActivityQuitManager;

/**
 * The shared netplay service (action com.zenverex.netplay.NetPlayServiceCBImpl). When the emulator
 * reports that the netplay game ended, the lobby screens above the first one are closed, so the
 * player comes back to where netplay was entered.
 */
public class NetPlayServiceCBImpl extends Service {

	/** The reason of the last ExitGame, 0 before any. */
	public static int lastExitReason = 0;

	private final NetPlayServiceCB.Stub binder = new NetPlayServiceCB.Stub() {
		@Override
		public void ExitGame(int reason) throws RemoteException {
			Log.e("netplay", "ExitGame " + reason);
			lastExitReason = reason;
			ActivityQuitManager.getScreenManager().popAllActivityExceptOne();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
