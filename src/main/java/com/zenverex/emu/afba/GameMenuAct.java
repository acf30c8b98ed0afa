/*
 * Shows a small untitled popup of in-game commands. Each button gets a SendBroadcast listener that
 * holds one MSG_CMD code. The settings code opens GameSettingCombiKey. The info code opens HelpAct
 * on a per-ROM info page. Every other code goes out as a broadcast with action INTENT_ACTION and
 * the code in the MSG_NAME extra. The menu closes after any button press, and also on a touch-down
 * that lands outside its window.
 */
package com.zenverex.emu.afba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;

public class GameMenuAct extends Activity {
	
	/**
	 * The integer extra stored under MSG_NAME carries one of the MSG_CMD codes below, so a
	 * receiver matching this action reads that extra to choose the command; GameSettingCombiKey
	 * sends MSG_CMD_VIRTUAL_KEY_CONFIG the same way.
	 */
	public static final String INTENT_ACTION = "GameMenuAct.action";
	public static final int MSG_CMD_SAVE_STATE = 1;
	public static final int MSG_CMD_LOAD_STATE = 2;
	public static final int MSG_CMD_GAME_SETTING = 3;
	public static final int MSG_CMD_GAME_INFO = 4;
	public static final int MSG_CMD_GAME_RESTART = 5;
	public static final int MSG_CMD_CLOSE_GAME = 6;
	public static final int MSG_CMD_LOAD_IPS = 7;
	public static final int MSG_CMD_DEBUG_GAME = 8;
	public static final int MSG_CMD_CHEAT = 9;
	public static final int MSG_CMD_SCREEN_SHOT = 10;
	public static final int MSG_CMD_UPDATE_CONFIG = 11;
	public static final int MSG_CMD_VIRTUAL_KEY_CONFIG = 12;
	
	public static final String MSG_NAME = "game cmd";
	
	Button btnSaveState;
	Button btnLoadState;
	Button btnGameShot;
	Button btnGameInfo;
	Button btnGameRestart;
	Button btnCloseGame;

	/**
	 * Builds the info page path as INFO_PATH plus the last ROM's name from getNameNoExt plus
	 * ".htm". For a name of sf2 that is INFO_PATH + "sf2.htm". If that file exists it is turned
	 * into a URL for the web view; otherwise the bundled search.htm asset is shown instead.
	 */
	String findGameInfoFile()
	{
		String strFileName = AppConfig.getNameNoExt(AppConfig.lastRomPath);
		String strFilePath = AppConfig.INFO_PATH + strFileName + ".htm";
		
		File file = new File(strFilePath);
		if(file.exists())
		{
			strFilePath =  AppConfig.filePathToURL(strFilePath);
		}
		else {
			strFilePath =  "file:///android_asset/search.htm";			
		}

		return strFilePath;
	}

	/**
	 * Each instance is bound to one command code at construction, so onCreate wires all buttons
	 * with this one class instead of a separate listener per button.
	 */
	private class SendBroadcast implements android.view.View.OnClickListener
	{
		Context context;
		int command;
		SendBroadcast(Context context, int command) {
			this.command = command;
			this.context = context;
		}
		
		public void onClick(View v) {
			
			if(command == MSG_CMD_GAME_SETTING)
			{
				Intent intent = new Intent();
				intent.setClass(GameMenuAct.this, GameSettingCombiKey.class);
				startActivityForResult(intent, 0);
			}
			else if(command == MSG_CMD_GAME_INFO)
			{
				String strInfoFile = findGameInfoFile();
				
				Intent intent = new Intent();
				// HelpAct reads the title and URL from these two extras.
				intent.putExtra("WEBVIEW_TITLE", context.getResources().getString(R.string.InfoTitle));
				intent.putExtra("WEBVIEW_URL", strInfoFile);
				intent.setClass(GameMenuAct.this, HelpAct.class);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent();
				intent.setAction(INTENT_ACTION);
				intent.putExtra(MSG_NAME, command);
				sendBroadcast(intent);
			}

			// This runs for every branch, so the menu also closes right after it has launched the
			// settings or info screen.
			finish();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgentApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.game_menu_dlg);
		
		btnSaveState = (Button)findViewById(R.id.menuSaveState);
		btnSaveState.setOnClickListener(new SendBroadcast(GameMenuAct.this, MSG_CMD_SAVE_STATE));
		
		btnLoadState = (Button)findViewById(R.id.menuLoadState);
		btnLoadState.setOnClickListener(new SendBroadcast(GameMenuAct.this, MSG_CMD_LOAD_STATE));

		btnGameShot = (Button)findViewById(R.id.menuGameShot);
		btnGameShot.setOnClickListener(new SendBroadcast(GameMenuAct.this, MSG_CMD_SCREEN_SHOT));
		

		btnGameInfo = (Button)findViewById(R.id.menuGameInfo);
		btnGameInfo.setOnClickListener(new SendBroadcast(GameMenuAct.this, MSG_CMD_GAME_INFO));

		btnGameRestart = (Button)findViewById(R.id.menuRestartGame);
		btnGameRestart.setOnClickListener(new SendBroadcast(GameMenuAct.this,MSG_CMD_GAME_RESTART));

		btnCloseGame = (Button)findViewById(R.id.menuCloseGame);
		btnCloseGame.setOnClickListener(new SendBroadcast(GameMenuAct.this, MSG_CMD_CLOSE_GAME));


        
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
	}
	
	/**
	 * Touch coordinates are relative to this window, so a point counts as outside only when it is
	 * more than the system window-touch slop past an edge of the decor view. For example, with a
	 * slop of 16 and a width of 400, x = 410 is still inside and x = 417 is outside.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
	    final int x = (int) event.getX();
	    final int y = (int) event.getY();
	    final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
	    final View decorView = context.getWindow().getDecorView();
	    return (x < -slop) || (y < -slop)
	        || (x > (decorView.getWidth()+slop))
	        || (y > (decorView.getHeight()+slop));
	}

	@Override  
    public boolean onTouchEvent(MotionEvent event){  
        // Only ACTION_DOWN is tested, so a drag that starts inside and ends outside does not close
        // the menu; the event is still passed to the superclass either way.
        if (event.getAction() == MotionEvent.ACTION_DOWN  
                && isOutOfBounds(this, event)) {  
    		finish();
        }  
        return super.onTouchEvent(event);  
    }  
	
}
