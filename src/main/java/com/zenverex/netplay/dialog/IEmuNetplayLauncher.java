package com.zenverex.netplay.dialog;

import android.content.Context;

import com.zenverex.netplay.connection.ConnectItem;

public interface IEmuNetplayLauncher {
	/**
	 * launch game based on address
	 * @param context
	 * @param connectItem
	 */
	public void launch(Context context, ConnectItem connectItem);
	/**
	 * Advertised alongside signature while hosting.
	 */
	public String name();
	/**
	 * Used for hosting, discovery and the chosen ConnectItem.
	 */
	public String signature();
}
