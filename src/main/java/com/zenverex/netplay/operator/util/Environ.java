package com.zenverex.netplay.operator.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Wi-Fi state for the netplay screens, and the way to the system network settings.
 */
public class Environ {

	/** The SSID of the network Wi-Fi is on, without quotes; "" when there is none. */
	public static String getWifiName(Context context) {
		WifiInfo info = wifi(context).getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || "<unknown ssid>".equals(ssid)) {
			return "";
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public static boolean isWifiEnabled(Context context) {
		return wifi(context).isWifiEnabled();
	}

	/** The Wi-Fi IPv4 address as dotted text; "" when Wi-Fi has none. */
	public static String getWifiIp(Context context) {
		WifiInfo info = wifi(context).getConnectionInfo();
		int ip = info == null ? 0 : info.getIpAddress();
		if (ip == 0) {
			return "";
		}
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	public static void openNetworkActivity(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Shows the hint first; its button opens the network settings. */
	public static void openNetworkActivity(final Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openNetworkActivity(context);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
