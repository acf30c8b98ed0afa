package com.zenverex.netplay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The arcade emulator's LAN netplay service, bound by NetplayServiceHelper through the action
 * com.zenverex.netplay.FbaNetplayService. The system keeps one service for all bindings, so the
 * lobby and FbaActivity share the same room client.
 */
public class FbaNetplayService extends Service {

	private EmuNetPlayServiceImpl binder = null;

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new EmuNetPlayServiceImpl(getApplicationContext(), new FbaNetplayHandler(getApplicationContext()));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
