/*
 * Lets the player pick a screen ratio and a frame-skip value for the running game from two
 * spinners, shown as a centred window that closes on a tap outside it. Both values start from
 * GameConfig. Every spinner change is written straight back into GameConfig and announced by a
 * "GameMenuAct.action" broadcast, so the game sees it before anything is saved. The clear button
 * returns both settings to their first spinner entries. The two save buttons either make the
 * choice the app-wide default in AppConfig or store it in the current game's own .ini file, then
 * close the window.
 */
package com.zenverex.emu.afba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

public class GameSettingScreen extends Activity {
	Button btnConfigClear;
	Button btnConfigGame;
	Button btnConfigAll;
	Spinner spinSkip;
	Spinner spinScreenRatio;
	
	/**
	 * Frame-skip value as GameConfig holds it; -1 maps to the first spinner entry, so the spinner
	 * position is always this value plus one.
	 */
	int skipMode;
	/**
	 * Screen ratio kept as a plain index into the screen_ratio string array, the same number the
	 * spinner uses as its position.
	 */
	int screenMode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	AgentApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_setting_screen);
        
        screenMode = GameConfig.screenMode;
        skipMode = GameConfig.frameSkip;
		
        spinScreenRatio = (Spinner) findViewById(R.id.spinScreenRatio);  
        
		String[] strs = getResources().getStringArray(R.array.screen_ratio);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strs);                

		spinScreenRatio.setAdapter(aa);  
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		spinScreenRatio.setSelection(screenMode);
		spinScreenRatio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				screenMode = position;
				GameConfig.screenMode = screenMode;
				Intent i = new Intent();
		    	i.setAction("GameMenuAct.action");   			
		    	i.putExtra("game cmd", 11);
				sendBroadcast(i);
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		spinSkip = (Spinner) findViewById(R.id.spinScreenFrameSkip);  
		strs = getResources().getStringArray(R.array.frame_skip);
		ArrayAdapter<String> aa1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strs);                

		spinSkip.setAdapter(aa1);  
		aa1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		// position 0 stands for frame skip -1
		spinSkip.setSelection(skipMode + 1);
		spinSkip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Inverse of the mapping used for the initial selection: position 0 gives -1, and
				// position 3 gives 2.
				skipMode = position - 1;
				GameConfig.frameSkip = skipMode;
				Intent i = new Intent();
		    	i.setAction("GameMenuAct.action");   			
		    	i.putExtra("game cmd", 11);
				sendBroadcast(i);
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
    		
		btnConfigClear = (Button)findViewById(R.id.btnScreenClear);
		btnConfigClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns both settings to their first entries, frame skip -1 and screen ratio 0.
				// The spinners are then moved to position 0 so what they show matches these
				// values.
				skipMode = -1;
				GameConfig.frameSkip = -1;
				screenMode = 0;
				GameConfig.screenMode = 0;
				spinScreenRatio.setSelection(0);
				spinSkip.setSelection(0);
			}
		});
		
		btnConfigAll = (Button)findViewById(R.id.btnScreenSaveAll);
		btnConfigAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Makes the choice the app-wide default, then calls GameConfig.reset on the
				// per-game file path, built from CONFIG_PATH, the last ROM's name without
				// extension and ".ini".
				AppConfig.screenMode = screenMode;
				AppConfig.frameSkip = skipMode;
				
		    	AppConfig.saveScreenModeConfig(GameSettingScreen.this);
		    	GameConfig.reset(GameSettingScreen.this,
		    			AppConfig.CONFIG_PATH + AppConfig.getNameNoExt(AppConfig.lastRomPath) + ".ini");
		    	// Written again after the reset call so that GameConfig ends up holding the values
		    	// chosen here for the running game.
		    	GameConfig.screenMode = screenMode;
		    	GameConfig.frameSkip = skipMode;
		    	GameSettingScreen.this.finish();
			}
		});
		
		btnConfigGame = (Button)findViewById(R.id.btnScreenSaveGame);
		btnConfigGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Per-game save: only GameConfig and this game's .ini file are written, and the
				// AppConfig defaults stay as they were.
				GameConfig.screenMode = screenMode;
				GameConfig.frameSkip = skipMode;
		    	GameConfig.saveGameConfig(GameSettingScreen.this, 
		    			AppConfig.CONFIG_PATH + AppConfig.getNameNoExt(AppConfig.lastRomPath) + ".ini", 1);
		    	GameSettingScreen.this.finish();
			}
		});
		
		getWindowManager();
		Window dialogWindow = getWindow();    
		dialogWindow.setGravity(Gravity.CENTER);   

	}
	
	/**
	 * Counts a touch as outside when it lies more than the system window-touch slop beyond the
	 * decor view's edges. For example, with a slop of 16 and a width of 600, x = -10 or 610 counts
	 * as inside, while x = -20 or 620 counts as outside.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) { 
		final int x = (int) event.getX(); 
		final int y = (int) event.getY(); 
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop(); 
		final View decorView = context.getWindow().getDecorView(); 
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) 
		|| (y > (decorView.getHeight() + slop)); 
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		// close the dialog when touched outside of it
		if (event.getAction() == MotionEvent.ACTION_DOWN 
				&& isOutOfBounds(GameSettingScreen.this, event)) { 
			finish(); 
		} 

		return super.onTouchEvent(event); 
	}

}
