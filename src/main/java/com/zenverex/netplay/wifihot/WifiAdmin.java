package com.zenverex.netplay.wifihot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi client helper of the hotspot join: turns Wi-Fi on, scans, builds a network configuration
 * and connects to it.
 */
public class WifiAdmin {

	public WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void OpenWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public WifiInfo getWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * type 1 is an open network, 2 WEP, 3 WPA-PSK. A network of the same SSID configured before is
	 * removed first.
	 */
	public WifiConfiguration createWifiInfo(String ssid, String password, int type, String tag) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		WifiConfiguration old = findConfigured(ssid);
		if (old != null) {
			mWifiManager.removeNetwork(old.networkId);
		}
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.hiddenSSID = true;
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;
	}

	/** Adds the network and connects to it; true when the system accepted it. */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		if (netId < 0) {
			return false;
		}
		return mWifiManager.enableNetwork(netId, true);
	}

	public void disconnectWifi(int netId) {
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	private WifiConfiguration findConfigured(String ssid) {
		try {
			for (WifiConfiguration c : mWifiManager.getConfiguredNetworks()) {
				if (("\"" + ssid + "\"").equals(c.SSID)) {
					return c;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
