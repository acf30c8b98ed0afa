/*
 * Stand-in for the AppPlus SDK's settings reader net.appplus.sdk.shareplus.util.a (an obfuscated
 * SDK name): a.a(app) gives the SDK's settings bundle for the app (its package and label).
 */
package net.appplus.sdk.shareplus.util;

import android.app.Application;
import android.os.Bundle;

public class a {
	public static Bundle a(Application application) {
		if (application == null) {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putString("package", application.getPackageName());
		bundle.putString("label", String.valueOf(application.getApplicationInfo().loadLabel(application.getPackageManager())));
		return bundle;
	}
}
