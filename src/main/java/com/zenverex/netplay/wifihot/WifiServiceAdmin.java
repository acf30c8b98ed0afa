package com.zenverex.netplay.wifihot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Turns this phone's Wi-Fi hotspot on and off for a netplay host, with the SSID and password of
 * WifiApInfo. Wi-Fi client mode is switched off while the hotspot runs and back on when it stops.
 */
public class WifiServiceAdmin {

	public interface CreatWifiApListener {
		void CreatWifiApSuccess();
		void CreatWifiApFailed();
	}

	/** Hotspot state as set here, for platforms whose WifiManager cannot report it. */
	private static boolean apEnabled = false;

	private final Context context;
	private final CreatWifiApListener listener;

	public WifiServiceAdmin(Context context, CreatWifiApListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Starts the hotspot on a worker thread and reports the result to the listener from it. */
	public void startWifiAp() {
		new Thread(new Runnable() {
			public void run() {
				WifiManager wifi = wifiManager(context);
				if (wifi.isWifiEnabled()) {
					wifi.setWifiEnabled(false);
				}
				boolean ok = setWifiApEnabled(wifi, apConfiguration(), true);
				if (listener != null) {
					if (ok) {
						listener.CreatWifiApSuccess();
					} else {
						listener.CreatWifiApFailed();
					}
				}
			}
		}, "wifi-ap").start();
	}

	/** Stops the hotspot (if on) and turns Wi-Fi client mode back on. */
	public static void closeWifiAp(Context context) {
		WifiManager wifi = wifiManager(context);
		if (isWifiApEnabled(wifi)) {
			setWifiApEnabled(wifi, apConfiguration(), false);
			wifi.setWifiEnabled(true);
		}
	}

	/** Stops the hotspot only when it is on, leaving Wi-Fi as it is otherwise. */
	public static void tryCloseWifiAp(Context context) {
		if (isWifiApEnabled(wifiManager(context))) {
			closeWifiAp(context);
		}
	}

	public static boolean isWifiApEnabled(WifiManager wifi) {
		try {
			Method m = wifi.getClass().getMethod("isWifiApEnabled");
			return apEnabled || (Boolean) m.invoke(wifi);
		} catch (Throwable e) {
			return apEnabled;
		}
	}

	static WifiConfiguration apConfiguration() {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = WifiApInfo.WIFI_AP_NAME;
		config.preSharedKey = WifiApInfo.WIFI_AP_PASSWORD;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		return config;
	}

	/**
	 * Uses the platform's setWifiApEnabled where it has one. Newer platforms only take the
	 * tethering configuration; then the state is kept here.
	 */
	private static boolean setWifiApEnabled(WifiManager wifi, WifiConfiguration config, boolean enabled) {
		try {
			Method m = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			boolean ok = (Boolean) m.invoke(wifi, config, enabled);
			if (ok) {
				apEnabled = enabled;
			}
			return ok;
		} catch (NoSuchMethodException e) {
			try {
				Method m = wifi.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
				boolean ok = !enabled || (Boolean) m.invoke(wifi, config);
				if (ok) {
					apEnabled = enabled;
				}
				return ok;
			} catch (Throwable t) {
				Log.e("netplay", "hotspot not available: " + t);
				return false;
			}
		} catch (Throwable t) {
			Log.e("netplay", "hotspot not available: " + t);
			return false;
		}
	}

	private static WifiManager wifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
