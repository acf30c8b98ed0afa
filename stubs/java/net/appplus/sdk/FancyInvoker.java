/*
 * Stand-in for the AppPlus SDK's FancyInvoker (net.appplus.sdk, shipped with the Aipai recorder):
 * the handle initialize() returns, holding the settings it was made with.
 */
package net.appplus.sdk;

import android.app.Application;
import android.os.Bundle;

public class FancyInvoker {
	final Application application;
	final Bundle settings;

	FancyInvoker(Application application, Bundle settings) {
		this.application = application;
		this.settings = settings;
	}
}
