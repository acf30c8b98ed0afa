/*
 * Stand-in for the WeChat Open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). The WeChat app is
 * "installed" when its package (com.tencent.mm) is known to the package manager. A sent request
 * is kept in the list of sent requests, as the WeChat app would receive it; the send fails when
 * the app id was not registered, WeChat is missing or the request is incomplete.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** The requests handed to WeChat, oldest first. */
	public static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return id != null && id.length() > 0;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (registered == null || !registered.equals(appId) || !isWXAppInstalled() || req == null || !req.checkArgs()) {
					return false;
				}
				synchronized (SENT) {
					SENT.add(req);
				}
				return true;
			}
		};
	}
}
