/*
 * Stand-in for the Mojing VR SDK's com.cyveto.mojing.MojingVrActivity: the activity base of the
 * SDK's VR screens. It makes the MojingSurfaceView its content on create; the subclass takes it
 * through getSurfaceView() and gives it a renderer.
 */
package com.cyveto.mojing;

import android.app.Activity;
import android.os.Bundle;

public class MojingVrActivity extends Activity {
	private MojingSurfaceView mSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSurfaceView = new MojingSurfaceView(this);
		setContentView(mSurfaceView);
	}

	public MojingSurfaceView getSurfaceView() {
		return mSurfaceView;
	}
}
