/*
 * Stand-in for the Tencent QQ Connect SDK's Tencent (com.tencent.tauth). A share to QQ or Qzone
 * is checked as the SDK checks it (QQ installed as package com.tencent.mobileqq, a target URL and
 * a title or image) and kept in the list of shares; the listener hears onComplete, or onError
 * with the reason.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
	/** Shares handed to QQ, oldest first: "qq" or "qzone" and the share's bundle. */
	public static final List<Object[]> SHARED = new ArrayList<Object[]>();

	private final Context context;

	private Tencent(Context context) {
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		if (appId == null || context == null) {
			return null;
		}
		return new Tencent(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("qq", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("qzone", params, listener);
	}

	private void share(String target, Bundle params, IUiListener listener) {
		String error = null;
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
		} catch (PackageManager.NameNotFoundException e) {
			error = "QQ is not installed";
		}
		if (error == null && (params == null || params.getString("targetUrl") == null)) {
			error = "targetUrl is missing";
		}
		if (error == null && params.getString("title") == null && params.getString("imageLocalUrl") == null
				&& params.getStringArrayList("imageUrl") == null) {
			error = "title or image is missing";
		}
		if (error != null) {
			if (listener != null) {
				listener.onError(new UiError(-6, error));
			}
			return;
		}
		synchronized (SHARED) {
			SHARED.add(new Object[] { target, params });
		}
		if (listener != null) {
			listener.onComplete(null);
		}
	}
}
