/*
 * Keeps a process-wide singleton stack of activities. Pushing drops the ones already finishing,
 * and popping finishes everything above the bottom entry.
 */
package com.zenverex.emu.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the netplay screens; popAllActivityExceptOne finishes all but the first one pushed.
 */
public class ActivityQuitManager {
	private static ActivityQuitManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityQuitManager() {
	}

	public static synchronized ActivityQuitManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityQuitManager();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		// Walks backwards so that a removal does not shift the indices still to be visited.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).isFinishing()) {
				activityStack.remove(i);
			}
		}
		activityStack.push(activity);
	}

	public synchronized void popAllActivityExceptOne() {
		// The bottom entry stays. With one entry or none, nothing happens.
		while (activityStack.size() > 1) {
			Activity activity = activityStack.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
