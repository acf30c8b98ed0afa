/*
 * Stand-in for the Mojing VR SDK's Unity host activity com.cyveto.mojing.unity.MojingActivity. The
 * Unity player is not rebuilt: the activity's content is the plain UnityPlayer view stand-in.
 */
package com.cyveto.mojing.unity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class MojingActivity extends Activity {
	private UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}

	public UnityPlayer getUnityPlayer() {
		return mUnityPlayer;
	}
}
