/*
 * Stand-in for Unity's Android player com.unity3d.player.UnityPlayer. No Unity scene runs: the
 * player is a plain view, and UnitySendMessage keeps each message it is sent (game object,
 * method, argument) in order, where the scene would have received them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	private static final String TAG = "UnityPlayer";
	private static final List<String[]> sMessages = new ArrayList<String[]>();

	public UnityPlayer(Activity activity) {
		super(activity);
	}

	public static void UnitySendMessage(String gameObject, String method, String arg) {
		Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + arg + ")");
		synchronized (sMessages) {
			sMessages.add(new String[] {gameObject, method, arg});
		}
	}

	/* The messages sent so far, each {game object, method, argument}. */
	public static List<String[]> getSentMessages() {
		synchronized (sMessages) {
			return new ArrayList<String[]>(sMessages);
		}
	}

	/* Ends the scene. */
	public void quit() {
		Log.i(TAG, "quit");
	}
}
