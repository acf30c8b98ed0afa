/*
 * Stand-in for the Mojing VR SDK's Unity host activity com.cyveto.mojing.unity.MojingActivity. The
 * Unity player is not rebuilt: the activity's content is the plain UnityPlayer view stand-in,
 * paused and resumed with the activity, and torn down when the activity ends.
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
		mUnityPlayer.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override
	protected void onDestroy() {
		mUnityPlayer.quit();
		super.onDestroy();
	}

	public UnityPlayer getUnityPlayer() {
		return mUnityPlayer;
	}
}
