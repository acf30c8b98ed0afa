/*
 * A popup in-game menu shown as a small window anchored to the bottom of the screen over a running
 * emulator. onCreate reads the emulator type, ROM path and the sound and speed flags from the
 * launching intent, then finds the menu item views and draws their icons and labels. A tap looks
 * up the view's command code in cmdMap and broadcasts it on the "com.zenverex.gamepopupmenu"
 * action, then closes the menu. Save and load first open EmuStateDialog, whose listener sends the
 * broadcast instead. Back, gamepad B, a touch outside the window and cancelling the dialog all
 * broadcast command code 25 with data 0 and close.
 */
package com.zenverex.emu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.utils.EmuCommon;
import com.zenverex.emu.utils.EmuSetting;
import com.zenverex.emu.utils.EmuStates;
import com.zenverex.entity.StateInfo;

public class EmuMenuActivity extends Activity {

	/**
	 * Set from cmdMap on each click; stays 0 when the clicked view id has no entry.
	 */
	private int cmdSelected = 0;
	/**
	 * Replaced in onCreate by the "EmuType" extra; getStringExtra returns null when that extra is
	 * absent.
	 */
	private String emuType = "FC";
	/**
	 * Keyed by layout view id, valued by the command code that a tap on that view broadcasts.
	 */
	private final SparseIntArray cmdMap = new SparseIntArray();
	private String romPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        EmuSetting.setLanguage(this);
		// NOT_TOUCH_MODAL passes touches outside this window to the windows behind it, and
		// WATCH_OUTSIDE_TOUCH still delivers an ACTION_OUTSIDE event so onTouchEvent can close the
		// menu.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		// The map must be filled before any item can be clicked, because the click handler reads
		// only this map.
		initCmdMap();
		setContentView(R.layout.fc_popwind);
		Intent gameData = getIntent();
		emuType = gameData.getStringExtra("EmuType");
		romPath = gameData.getStringExtra("RomPath");
		// Both flags must be read before updateMenuState, which picks icons and labels from them.
		isSoundOn = gameData.getBooleanExtra("sound", false);
		isSpeedup = gameData.getBooleanExtra("speed", false);
		Log.e("myf", "EmuMenuActivity onCreate:" + emuType + "," + romPath);
		setupMenuView(emuType);
		updateMenuState();
		// Built after emuType and romPath are read so the dialog lists the slots of this ROM.
		stateDialog = new EmuStateDialog(this, emuType, romPath, stateListener);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Pins the popup to the bottom centre of the screen; lp is written back unchanged.
		dialogWindow.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		dialogWindow.setAttributes(lp);
	}

	// Maps menu item view ids to the command codes broadcast to the emulator
	private void initCmdMap() {
		cmdMap.put(R.id.ll_restart, EmuCommon.CMD_RESTART);
		cmdMap.put(R.id.ll_save_game, EmuCommon.CMD_SAVE_STATE);
		cmdMap.put(R.id.ll_load_game, EmuCommon.CMD_LOAD_STATE);
		cmdMap.put(R.id.ll_set_sound_state, EmuCommon.CMD_SET_SOUND);
		cmdMap.put(R.id.ll_set_orientation,
				EmuCommon.CMD_SET_ORIENTATION);
		// The display item uses the literal 5, which the click handler compares against the same
		// literal.
		cmdMap.put(R.id.ll_set_display, 5);
		cmdMap.put(R.id.ll_virtualpad, EmuCommon.CMD_SET_VIRTUAL_PAD);
		cmdMap.put(R.id.ll_cheat, EmuCommon.CMD_CHEAT);
		cmdMap.put(R.id.ll_advance, EmuCommon.CMD_ADVANCE_SETTING);
		cmdMap.put(R.id.ll_close_game, EmuCommon.CMD_EXIT);
		cmdMap.put(R.id.ll_change_disc, EmuCommon.CMD_SWITCH_CD);
		cmdMap.put(R.id.ll_speedup, EmuCommon.CMD_SPEED_UP);
	}

	/**
	 * screenshot, extrakey and imvScreenshot are set to null, and findViewById also gives null for
	 * ids missing from the layout; setListenerIfExists skips every null view.
	 */
	void setupMenuView(String emutype){
		getWindow().setBackgroundDrawableResource(R.drawable.game_popwnd_bg);
		restart = findViewById(R.id.ll_restart);
		saveState = findViewById(R.id.ll_save_game);
		loadState = findViewById(R.id.ll_load_game);
		sound = findViewById(R.id.ll_set_sound_state);
		orientation = findViewById(R.id.ll_set_orientation);
		stretch = findViewById(R.id.ll_set_display);
		screenshot = null;
		extrakey = null;
		virtualpad = findViewById(R.id.ll_virtualpad);
		cheat = findViewById(R.id.ll_cheat);
		advance = findViewById(R.id.ll_advance);
		close = findViewById(R.id.ll_close_game);
		changedisc = findViewById(R.id.ll_change_disc);
		speedup = findViewById(R.id.ll_speedup);

		imvOrient = (ImageView)findViewById(R.id.iv_set_orient);
		imvSound = (ImageView)findViewById(R.id.iv_set_sound_state);
		imvSpeedup = (ImageView)findViewById(R.id.iv_speedup);
		imvScreenshot = null;

		txtvOrient = (TextView)findViewById(R.id.tv_set_orient);
		txtvSpeedup = (TextView)findViewById(R.id.tv_speedup);
		txtvStretch = (TextView)findViewById(R.id.tv_stretch);

		setListenerIfExists(restart);
		setListenerIfExists(saveState);
		setListenerIfExists(loadState);
		setListenerIfExists(sound);
		setListenerIfExists(orientation);
		setListenerIfExists(stretch);
		setListenerIfExists(screenshot);
		setListenerIfExists(extrakey);
		setListenerIfExists(virtualpad);
		setListenerIfExists(cheat);
		setListenerIfExists(advance);
		setListenerIfExists(close);
		setListenerIfExists(changedisc);

		setListenerIfExists(speedup);
	}

	/**
	 * Gives each present item the focus selector background and the shared click handler, and
	 * makes it focusable so it can be reached without touch.
	 */
	private void setListenerIfExists(View v) {
		if (v != null) {
			v.setBackgroundResource(R.drawable.slt_layout_focus);
			v.setOnClickListener(itemsOnClick);
			v.setFocusable(true);
			v.setClickable(true);
		}
	}


	EmuStateDialog stateDialog;
	EmuStateDialog.onStateDialogListener stateListener = new EmuStateDialog.onStateDialogListener() {

		@Override
		public void onShowDlg() {

		}

		@Override
		public void onSelectState(boolean isSave, int selState, String saveTime) {
			StateInfo info = EmuStates.getSlotState(EmuMenuActivity.this, emuType, romPath, selState);
			if (info != null) {
				Intent intent = new Intent("com.zenverex.gamepopupmenu");
				if (isSave) {
					intent.putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_SAVE_STATE);
				} else {
					intent.putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_LOAD_STATE);
				}
				
				if (emuType.equals("PSP")) {
					if(isSave)
						intent.putExtra(EmuCommon.EXTRA_DATA, info.slot);
					else
						intent.putExtra(EmuCommon.EXTRA_DATA, info.statePath);
				} else if (emuType.equals("FC")
						|| emuType.equals("SFC")
						|| emuType.equals("GBC")
						|| emuType.equals("GBA")
						|| emuType.equals("MD")
						|| emuType.equals("NGP")
						|| emuType.equals("PCE")
						|| emuType.equals("PS")) {
					intent.putExtra(EmuCommon.EXTRA_DATA, info.slot);
				} else {
					intent.putExtra(EmuCommon.EXTRA_DATA, info.statePath);
				}
				sendBroadcast(intent);
				finish();
				// Called right after finish so the menu closes without an animation.
				overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onCancelState() {
			// Sends the same command 25 with data 0 as the back key and an outside touch.
			Intent intent = new Intent("com.zenverex.gamepopupmenu");
			intent.putExtra(EmuCommon.EXTRA_CMD, 25);
			intent.putExtra(EmuCommon.EXTRA_DATA, 0);
			sendBroadcast(intent);
			finish();
			overridePendingTransition(0, 0);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_BUTTON_B) {
			Intent intent = new Intent("com.zenverex.gamepopupmenu");
			intent.putExtra(EmuCommon.EXTRA_CMD, 25);
			intent.putExtra(EmuCommon.EXTRA_DATA, 0);
			sendBroadcast(intent);
			finish();
			overridePendingTransition(0, 0);
			isConsumed = true;
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}

		return isConsumed;
	}

	private View restart;
	private View saveState;
	private View loadState;
	private View sound;
	private View orientation;
	private View stretch;
	private View screenshot;
	private View extrakey;
	private View virtualpad;
	private View cheat;
	private View advance;
	private View close;
	

	private ImageView imvOrient;
	private ImageView imvSound;
	private ImageView imvSpeedup;
	private ImageView imvScreenshot;

	private TextView txtvOrient;
	private TextView txtvSpeedup;
	private TextView txtvStretch;
	private View changedisc;
	private View speedup;

	/**
	 * Start from the intent extras and are flipped on a click; only the command code is broadcast,
	 * not the new value.
	 */
	boolean isSoundOn = false;
	boolean isSpeedup = false;

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent("com.zenverex.gamepopupmenu");
			int id = v.getId();
			// Unmapped ids fall back to 0, which matches no branch below and is broadcast as is.
			cmdSelected = cmdMap.get(id, 0);

			// Save and load keep the menu open and hand off to the dialog; its listener broadcasts
			// and finishes.
			if (cmdSelected == EmuCommon.CMD_LOAD_STATE) {
				stateDialog.showStateDlg(false, emuType, romPath);
			} else if (cmdSelected == EmuCommon.CMD_SAVE_STATE) {
				stateDialog.showStateDlg(true, emuType, romPath);
			} else {
				if (cmdSelected == EmuCommon.CMD_SET_SOUND) {
					isSoundOn=!isSoundOn;
				} else if(cmdSelected == EmuCommon.CMD_SPEED_UP){
					isSpeedup = !isSpeedup;
				} else if (cmdSelected == EmuCommon.CMD_SET_ORIENTATION) {
				}else if(cmdSelected == 5){
					
				}

				// Every other command is sent with EXTRA_CMD only, no EXTRA_DATA.
				intent.putExtra(EmuCommon.EXTRA_CMD, cmdSelected);
				sendBroadcast(intent);
				finish();
				overridePendingTransition(0, 0);
				if(cmdSelected == EmuCommon.CMD_EXIT
						){
					// Exit also kills this app's process after the broadcast and finish calls.
					android.os.Process.killProcess(android.os.Process.myPid());
				}

			}
		}

	};
	
	/**
	 * Compares the default display's width and height; a square display counts as portrait.
	 */
	private boolean isLandscape(){
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		return width > height;
	}

	/**
	 * Each icon and label shows the action a tap would take: while speedup is on it shows normal
	 * speed, and in landscape it shows portrait.
	 */
	private void updateMenuState() {
		if(imvSound!=null){
			if (isSoundOn) {
				imvSound.setImageResource(R.drawable.slt_game_soundon);
			} else {
				imvSound.setImageResource(R.drawable.slt_game_soundoff);
			}
		}
		
		if(imvSpeedup!=null){
			if(isSpeedup){
				imvSpeedup.setImageResource(R.drawable.slt_game_speednormal);
			}else{
				imvSpeedup.setImageResource(R.drawable.slt_game_speedup);
			}
		}
		if(imvOrient!=null){
			if(isLandscape()){
				imvOrient.setImageResource(R.drawable.slt_game_portrait);
				txtvOrient.setText(R.string.gamePortrait);
			}else {
				imvOrient.setImageResource(R.drawable.slt_game_landscape);
				txtvOrient.setText(R.string.gameLandscape);
			}
		}
		
		if(imvScreenshot!=null){
			if(isLandscape())
				imvScreenshot.setImageResource(R.drawable.slt_game_screenshot);
			else 
				imvScreenshot.setImageResource(R.drawable.slt_game_screenshot_port);
		}
		if(txtvSpeedup!=null){
			if (isSpeedup) {
				txtvSpeedup.setText(getText(R.string.gameNormalSpeed));
			} else {
				txtvSpeedup.setText(getText(R.string.gamespeedup));;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isConsumed = false;
		// ACTION_OUTSIDE only arrives because onCreate set FLAG_WATCH_OUTSIDE_TOUCH; it closes the
		// menu the same way as the back key.
		if (event.ACTION_OUTSIDE == event.getAction()) {
			Intent intent = new Intent("com.zenverex.gamepopupmenu");
			intent.putExtra(EmuCommon.EXTRA_CMD, 25);
			intent.putExtra(EmuCommon.EXTRA_DATA, 0);
			sendBroadcast(intent);
			finish();
			overridePendingTransition(0, 0);
			isConsumed = true;
		} else {
			isConsumed = super.onTouchEvent(event);
		}
		return isConsumed;
	}
}
