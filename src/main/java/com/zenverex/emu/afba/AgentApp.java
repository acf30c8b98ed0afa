package com.zenverex.emu.afba;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The emulator's open screens. Each screen adds itself; onTerminate (the "exit" menu item)
 * finishes all of them that are still open.
 */
public class AgentApp {
	private static AgentApp instance;
	private final List<Activity> activities = new LinkedList<Activity>();

	private AgentApp() {
	}

	public static synchronized AgentApp getInstance() {
		if (instance == null)
			instance = new AgentApp();
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// finished screens are dropped so the list does not keep them
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing() || activities.get(i) == activity)
				activities.remove(i);
		}
		activities.add(activity);
	}

	public synchronized void onTerminate() {
		for (Activity activity : activities) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activities.clear();
	}
}
