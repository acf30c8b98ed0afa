package com.zenverex.emu.share;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread Handler the QQ shares are posted to.
 */
public class ThreadManager {
	private static Handler mainHandler;

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
