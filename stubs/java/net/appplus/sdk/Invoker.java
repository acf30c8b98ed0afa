/*
 * Stand-in for the AppPlus SDK's Invoker (net.appplus.sdk, shipped with the Aipai recorder):
 * initialize() keeps the settings bundle (with the "game-activity" the recorder follows) and
 * returns its handle.
 */
package net.appplus.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class Invoker {
	private static FancyInvoker sInvoker;

	protected Invoker(Context context, Class<?> cls, Bundle bundle) {
	}

	public static FancyInvoker initialize(Application application, Bundle bundle) {
		sInvoker = new FancyInvoker(application, bundle);
		return sInvoker;
	}
}
