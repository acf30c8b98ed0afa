/*
 * Shows a blank activity, initialises aipaiDiy for this class, and after 2 seconds opens a RecNow
 * screen chosen by the int extra "Type". Type 0, the default, opens the video store, 1 the player
 * club and 2 the welfare center; other values open nothing. The flag set in onPause makes the
 * activity finish when it is resumed.
 */
package com.zenverex.emu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.aipai.recnow.RecNow;
import com.zenverex.emu.utils.aipaiDiy;

public class aipaiViewActivity extends Activity {

	boolean finish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = new View(this);
		setContentView(view);

		aipaiDiy.initializeWithApplication_allshow(getApplication(), getClass().getName());

		int type = getIntent().getIntExtra("Type", 0);
		new Handler().postDelayed(new Runnable(){
			@Override 
			public void run() {
				if (type == 0) {
					RecNow.showVideoStore();
				} else if (type == 1) {
					RecNow.showPlayerClub();
				} else if (type == 2) {
					RecNow.showWelfareCenter();
				} else if (type == 3) {
					
				}
				
			} 
		}, 2000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (finish) {
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		finish = true;
		super.onPause();
	}
}
