/*
 * Describes one netplay endpoint: a Client, Server or Offline kind, an address and port, a
 * signature and a display name, built through the three static factories. toIntent and fromIntent
 * carry it between Android components as five "ci_" extras, with the kind stored by its enum
 * ordinal and the address as raw bytes.
 */
package com.zenverex.netplay.connection;

import android.content.Intent;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ConnectItem {
	/**
	 * The ordinals are what travel in the intent (Client 0, Server 1, Offline 2), so reordering
	 * these constants changes how saved intents decode.
	 */
	public enum Type {
		Client, Server, Offline
	};

	public Type type;

	public InetAddress addr;
	public int port;

	public String signature;
	
	public String displayName;
	
	private ConnectItem(InetAddress addr, int port, String signature, String name) {
		this.addr = addr;
		this.port = port;
		this.signature = signature;
		this.displayName = name;
	}

	public static ConnectItem Offline() {
		ConnectItem ret = new ConnectItem(null, 0, "offline", "offline");
		ret.type = Type.Offline;
		return ret;
	}

	public static ConnectItem Client(InetAddress addr, int port, String signature, String name) {
		ConnectItem ret = new ConnectItem(addr, port, signature, name);
		ret.type = Type.Client;
		return ret;
	}

	public static ConnectItem Server(InetAddress addr, int port, String signature, String name) {
		ConnectItem ret = new ConnectItem(addr, port, signature, name);
		ret.type = Type.Server;
		return ret;
	}

	public static ConnectItem fromIntent(Intent intent) {
		ConnectItem ret = null;
		if (!intent.hasExtra("ci_type")) {
			ret = Offline();
		} else {
			// A missing type value falls back to ordinal 2, which is Offline.
			Type t = Type.values()[intent.getIntExtra("ci_type", 2)];
			byte[] b = intent.getByteArrayExtra("ci_addr");
			int port = intent.getIntExtra("ci_port", 0);
			String sig = intent.getStringExtra("ci_sig");
			String name = intent.getStringExtra("ci_name");
			try {
				// An Offline item is written with an empty address array, which getByAddress
				// rejects with UnknownHostException, so it comes back through Offline() here.
				ret = new ConnectItem(InetAddress.getByAddress(b), port, sig,
						name);
			} catch (UnknownHostException e) {
				return Offline();
			}
			ret.type = t;
		}
		return ret;
	}

	public void toIntent(Intent intent) {
		intent.putExtra("ci_type", type.ordinal());
		intent.putExtra("ci_addr", addr == null ? new byte[0] : addr
				.getAddress());
		intent.putExtra("ci_port", port);
		intent.putExtra("ci_sig", signature);
		intent.putExtra("ci_name", displayName);
	}

	@Override
	public String toString() {
		// Offline items have a null address, so they print as an empty string.
		if (addr == null || type == null) {
			return "";
		}
		return addr.toString() + ":" + port + " - " + type.toString();
	}
	
	public String getDisplayName() {
		return displayName;
	}
}
