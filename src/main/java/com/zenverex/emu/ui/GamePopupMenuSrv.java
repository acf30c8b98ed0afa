/*
 * Runs as a bound service that shows an in-game pop-up menu over the emulator screen and turns
 * menu taps into broadcast commands. A client binds, gets the Messenger binder and sends MSG_*
 * messages: game info and config set emuType, romPath and the sound and speed flags, show and hide
 * open or close the menu dialog, and the record messages start or stop RecNow recording. Each
 * tapped item's view id is looked up in cmdMap. Save and load open EmuStateDialog, whose listener
 * broadcasts the chosen slot or path; other items broadcast their command directly. Icons are
 * redrawn from isSoundOn, isSpeedup and isLandscape on each show and after each toggle.
 */
package com.zenverex.emu.ui;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aipai.recnow.RecNow;
import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.utils.EmuCommon;
import com.zenverex.emu.utils.EmuStates;
import com.zenverex.emu.utils.aipaiDiy;
import com.zenverex.entity.StateInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class GamePopupMenuSrv extends Service {
	/**
	 * Action set on every broadcast this service sends, so receivers in the emulator can filter on
	 * it.
	 */
	public static final String ACTION_NAME="com.zenverex.gamepopupmenu";
	MyMenuDialog menuDlg;
	
	View floatButton;
	View floatMenu;
	WindowManager mWindowManager;
	WindowManager.LayoutParams wmParams;
	ArrayList<HashMap<String, Object>> listItem;
	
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
    private View changedisc;
    private View speedup;
    
    private ImageView imvOrient;
    private ImageView imvSound;
    private ImageView imvSpeedup;
    private ImageView imvScreenshot;
    private TextView  txtvOrient;
    private TextView txtvSpeedup;
    private TextView txtvStretch;
    
	final boolean FLOAT_BTN = false;
	
	/**
	 * Local copies of the game's state. MSG_GAME_CONFIG sets sound and speed, showMenu sets
	 * orientation, and menu taps flip them, so they only follow the game as long as each command
	 * succeeds.
	 */
	boolean isLandscape;
	boolean isSoundOn;
	boolean isSpeedup;
	
	private int cmdSelected = 0;
	/**
	 * Defaults used until MSG_GAME_INFO arrives; the state dialog is built with these values but
	 * is handed the current ones each time it opens.
	 */
	private String emuType = "FC";
	/**
	 * Maps a menu item's layout view id to the command number broadcast as EXTRA_CMD; filled once
	 * in onCreate before any view exists.
	 */
	private final SparseIntArray cmdMap = new SparseIntArray();
	
	private String romPath = "";
	
    EmuStateDialog stateDialog;
	final int MAX_STATE_NUMS = 5;
	boolean hasState[] = new boolean[MAX_STATE_NUMS];
	final int thumbnailWidth = 240;
	final int thumbnailHeight = 135;
	/**
	 * Read from shared preferences in onCreate and checked by createFloatView.
	 */
	private boolean showFloatBtn = true;
	
    public static final int MSG_SHOW_MENU = 1;
    public static final int MSG_HIDE_MENU = 2;
    public static final int MSG_GAME_INFO = 3;
    public static final int MSG_SHOW_BUTTON = 4;
    public static final int MSG_HIDE_BUTTON = 5;
    public static final int MSG_GAME_CONFIG = 6;
    public static final int MSG_RECORD_START = 7;
    public static final int MSG_RECORD_STOP = 8;
    public static final int MSG_RECORD_PAUSE = 9;
    public static final int MSG_RECORD_RESUME = 10;
	
	
    @Override  
    public void onCreate() {  
        super.onCreate();
    	// Must run before any click, since onClick resolves commands through cmdMap; unknown ids
    	// fall back to 0.
    	initCmdMap();
    	// MODE_MULTI_PROCESS is used so the flag reads correctly even when another process wrote
    	// it.
    	SharedPreferences pref = getSharedPreferences("emu_menu_setting", MODE_MULTI_PROCESS);
    	showFloatBtn = pref.getBoolean("is_show_emu_menu", true);
        // createFloatView must come before any show, because it sets mWindowManager, which
        // isLandscape reads. Its showMenu(false) call does nothing here because menuDlg is still
        // null.
        createFloatView();
    	menuDlg = new MyMenuDialog(GamePopupMenuSrv.this.getApplicationContext());
    	stateDialog = new EmuStateDialog(GamePopupMenuSrv.this, emuType, romPath, stateListener);
        aipaiDiy.initializeWithApplication_allshow(getApplication(), this.getClass().getName());
    }  

    
    /**
     * Runs on the main thread, because mMessenger and this handler are created during service
     * construction. PAUSE, RESUME and any unknown code fall to the default branch.
     */
    class IncomingHandler extends Handler {
    	@Override
    	public void handleMessage(Message msg) {
    		Log.d("fff", "handleMessage:"+msg);
    		switch (msg.what) {
    		case MSG_SHOW_MENU:
    			showMenu(true);
    			break;
    		case MSG_HIDE_MENU:
    			showMenu(false);
    			break;
    		case MSG_GAME_CONFIG:
    			Bundle bd = msg.getData();
    			// Only the flags change here; the icons catch up on the next show, through
    			// MyMenuDialog.show.
    			isSoundOn = bd.getBoolean("SoundOn");
    			isSpeedup = bd.getBoolean("SpeedUp");
    			break;
    		case MSG_GAME_INFO:
    			bd = msg.getData();
    			emuType = bd.getString("EmuType");
    			romPath = bd.getString("RomPath");
    			break;
    		case MSG_SHOW_BUTTON:break;
    		case MSG_HIDE_BUTTON:break;
    		case MSG_RECORD_START:
    			RecNow.startRecord();
        		break;
    		case MSG_RECORD_STOP:
    			RecNow.stopRecord();
        		break;
    		default :
    			super.handleMessage(msg);
    		}
    	}
    }

	final Messenger mMessenger = new Messenger(new IncomingHandler());

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
	
    private void createFloatView()
    {
            	// Sets up window layout parameters for a bottom-centred, non-focusable overlay,
            	// and stores the WindowManager that isLandscape later uses.
            	wmParams = new WindowManager.LayoutParams();
            	mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
            	wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            	wmParams.format = PixelFormat.RGBA_8888;   //设置图片格式
            	
            	//Sets the window flags of this to the specified values.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  //悬浮窗不可聚焦
            	
            	wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;     //调整悬浮窗口至底部居中
            	//设置x、y初始值
            	wmParams.x = 0;
            	wmParams.y = 0;
            	//设置悬浮窗口长宽数据    
            	wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            	wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            	wmParams.alpha=1.0f;

                	if (showFloatBtn) showMenu(false);
            }

    /**
     * Compares the default display's width and height; a square screen counts as portrait.
     * Example: 1920 by 1080 gives true.
     */
    private boolean isLandscape() {
		int w = mWindowManager.getDefaultDisplay().getWidth();
		int h = mWindowManager.getDefaultDisplay().getHeight();
		return (w>h)?true:false;
    }

    private void showMenu(boolean bShow) {
    	
    	if (bShow) {

        	if (menuDlg != null) {
        			// This branch records the orientation, shows the menu dialog and broadcasts
        			// EmuCmd 25 with EmuData 1.
        			isLandscape = isLandscape();
        			menuDlg.show();
        		Intent intent = new Intent();
            	intent.putExtra(EmuCommon.EXTRA_CMD, 25);
            	intent.putExtra(EmuCommon.EXTRA_DATA, 1);
            	sendBroadcastIntent(intent);
        	}
    	} else {
    		// The isShowing check stops a loop: dismiss fires the dismiss listener, which calls
    		// back here, but by then the dialog is no longer showing.
    		if (menuDlg != null && menuDlg.isShowing()) menuDlg.dismiss();
    	}
    }
    
    @Override
    public void onDestroy() {
    	// Closes both dialogs before the process is killed.
    	showMenu(false);
    	
        if (stateDialog != null) {
       		stateDialog.dismiss();
        }

    	super.onDestroy();
        // Ends the whole process after normal teardown, not just this service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
	
    /**
     * Built on the application context, so its window type is set to TYPE_SYSTEM_ALERT in onCreate
     * to let it appear without an activity. The content view is inflated once, on the first show.
     */
    class MyMenuDialog extends Dialog {
		public MyMenuDialog(Context context) {
			super(context);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        setCancelable(true);
	        setCanceledOnTouchOutside(true);//allow closing the dialog by touching outside its region
			// requestWindowFeature has to come before setContentView, or the dialog throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

            //获取浮动窗口视图所在布局
            LayoutInflater inflater = (LayoutInflater)GamePopupMenuSrv.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		floatMenu = inflater.inflate(R.layout.fc_popwind, null);
    		// Binds the view fields before updateMenuState uses them; the first show's own
    		// updateMenuState found them null and skipped every icon.
    		setupMenuView(emuType);
    		updateMenuState();
            this.setContentView(floatMenu);
            
            this.setOnKeyListener(new DialogInterface.OnKeyListener(){
                @Override
                public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
                    int action = event.getAction();

                    if(action==KeyEvent.ACTION_DOWN) {
                    	keyCode = event.getKeyCode();
                    	if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                    		showMenu(false);
                    	}
                    }
                    // Returning false lets the dialog's default key handling go on after the menu
                    // is hidden.
                    return false;
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					// Any dismissal, including a tap outside or a cancel, goes through
					// showMenu(false), so there is one closing path.
					showMenu(false);
				}
			});
            
    	    Window win = getWindow();
    	    WindowManager.LayoutParams lp = win.getAttributes();
    	    // Shifts the dialog 20 pixels from its default spot at the bottom of the screen.
    	    lp.y=-20;
    	    win.setGravity(Gravity.BOTTOM);
    	    win.setAttributes(lp);
    		getWindow().setBackgroundDrawableResource(R.drawable.game_popwnd_bg);

    	}
		public void show() {
			// Refreshes icons from the current flags before the window appears; it is a no-op on
			// the first show, when onCreate has not yet run.
			updateMenuState();
    		super.show();
		}
    }
    
    void setupMenuView(String type) {

		floatMenu.setBackgroundResource(R.drawable.game_popwnd_bg);
   		restart = floatMenu.findViewById(R.id.ll_restart);
   		saveState = floatMenu.findViewById(R.id.ll_save_game);
   		loadState = floatMenu.findViewById(R.id.ll_load_game);
   		sound = floatMenu.findViewById(R.id.ll_set_sound_state);
   		orientation = floatMenu.findViewById(R.id.ll_set_orientation);
   		stretch = floatMenu.findViewById(R.id.ll_set_display);
   		// Left null so setListenerIfExists and updateMenuState skip the screenshot and extra-key
   		// items. Any id missing from the layout also yields null and is skipped the same way.
   		screenshot = null;
   		extrakey = null;
   		virtualpad = floatMenu.findViewById(R.id.ll_virtualpad);
   		cheat = floatMenu.findViewById(R.id.ll_cheat);
   		advance = floatMenu.findViewById(R.id.ll_advance);
   		close = floatMenu.findViewById(R.id.ll_close_game);
   		changedisc = floatMenu.findViewById(R.id.ll_change_disc);
   		speedup = floatMenu.findViewById(R.id.ll_speedup);
   		
   		imvOrient = (ImageView) floatMenu.findViewById(R.id.iv_set_orient);
   		imvSound = (ImageView) floatMenu.findViewById(R.id.iv_set_sound_state);
   		imvSpeedup = (ImageView) floatMenu.findViewById(R.id.iv_speedup);
   		imvScreenshot = null;
   		txtvOrient = (TextView) floatMenu.findViewById(R.id.tv_set_orient);
   		txtvSpeedup = (TextView) floatMenu.findViewById(R.id.tv_speedup);
   		txtvStretch = (TextView) floatMenu.findViewById(R.id.tv_stretch);
   		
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
    
    private void setListenerIfExists(View view) {
    	if (view != null) {
    		// Gives the item a focus-highlight background and makes it focusable, so it can be
    		// reached with keys as well as touch.
    		view.setBackgroundResource(R.drawable.slt_layout_focus);
    		view.setOnClickListener(itemsOnClick);
    		view.setFocusable(true);
    		view.setClickable(true);
    	}
    }
	
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent();

        	int viewId = v.getId();
			// Stored in a field, but the rest of this click only needs the local result; ids
			// missing from cmdMap give 0, which is broadcast as command 0.
			cmdSelected = cmdMap.get(viewId, 0);
			// Save and load do not broadcast here; the state dialog's listener broadcasts once a
			// slot is picked.
			if (cmdSelected == EmuCommon.CMD_LOAD_STATE) {
        		stateDialog.showStateDlg(false, emuType, romPath);
        	} else if (cmdSelected == EmuCommon.CMD_SAVE_STATE) {
        		stateDialog.showStateDlg(true, emuType, romPath);
        	} else {
            	intent.putExtra(EmuCommon.EXTRA_CMD, cmdSelected);
            	sendBroadcastIntent(intent);
        	}
        	// Toggle items keep the menu open and redraw their icon. Example: tapping sound with
        	// isSoundOn true broadcasts CMD_SET_SOUND, flips the flag to false and shows the
        	// sound-off icon.
        	if (cmdSelected == EmuCommon.CMD_SET_SOUND) {
        		isSoundOn = isSoundOn?false:true;
        		updateMenuState();
        	} else if (cmdSelected == EmuCommon.CMD_SPEED_UP) {
        		isSpeedup = isSpeedup?false:true;
        		updateMenuState();
        	} else if (cmdSelected == EmuCommon.CMD_SET_ORIENTATION) {
        		isLandscape = isLandscape?false:true;
        		updateMenuState();
        	} else if (cmdSelected == 5) {
        		updateMenuState();
        	} else {
            	// Every other command, save and load included, closes the menu after it acts.
            	showMenu(false);
        	}
        }
    };
    
    /**
     * Each widget is null-checked, since the views do not exist until the dialog's onCreate has
     * run.
     */
    private void updateMenuState() {
    	if (imvSound != null) {
			if (isSoundOn) {
					imvSound.setImageResource(R.drawable.slt_game_soundon);
			} else {
					imvSound.setImageResource(R.drawable.slt_game_soundoff);
			}
    	}
    	if (imvSpeedup != null) {
			if (isSpeedup) {
				// The icon and label show the action a tap would take: while sped up they offer
				// normal speed, and in landscape they offer portrait.
				imvSpeedup.setImageResource(R.drawable.slt_game_speednormal);
			} else {
				imvSpeedup.setImageResource(R.drawable.slt_game_speedup);
			}
    	}
    	if (imvOrient != null) {
			if (isLandscape) {
				imvOrient.setImageResource(R.drawable.slt_game_portrait);
				txtvOrient.setText(R.string.gamePortrait);
			} else {
				imvOrient.setImageResource(R.drawable.slt_game_landscape);
				txtvOrient.setText(R.string.gameLandscape);
			}
    	}

    	if (imvScreenshot != null) {
    		if (isLandscape) {
    			imvScreenshot.setImageResource(R.drawable.slt_game_screenshot);
    		} else {
    			imvScreenshot.setImageResource(R.drawable.slt_game_screenshot_port);
    		}
    	}
    	if (txtvSpeedup != null) {
			if (isSpeedup) {
				txtvSpeedup.setText(getText(R.string.gameNormalSpeed));
			} else {
				txtvSpeedup.setText(getText(R.string.gamespeedup));
			}
    	}
    }
    
    EmuStateDialog.onStateDialogListener stateListener = new EmuStateDialog.onStateDialogListener() {

		@Override
		public void onSelectState(boolean isSave, int which, String finalStatePath) {
		    // Sends nothing if no StateInfo is returned for the chosen slot.
		    StateInfo state = EmuStates.getSlotState(GamePopupMenuSrv.this, emuType, romPath, which);
		    if (state != null) {
		    	Intent intent = new Intent();
	        	if (isSave) {
	        		intent.putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_SAVE_STATE);
	        	} else {
	        		intent.putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_LOAD_STATE);
	        	}
		    	// PSP saves by slot but loads by file path. The listed cartridge and console types
		    	// use the slot both ways, and any other type uses the path. Example: "GBA" loading
		    	// slot 2 sends CMD_LOAD_STATE with state.slot.
		    	if (emuType.equals("PSP")) {
		    		if (isSave) {
		    			intent.putExtra(EmuCommon.EXTRA_DATA, state.slot);
		    		} else {
		    			intent.putExtra(EmuCommon.EXTRA_DATA, state.statePath);
		    		}
		    	} else if (emuType.equals("FC") || emuType.equals("SFC") 
		    			|| emuType.equals("GBC") || emuType.equals("GBA") 
		    			|| emuType.equals("MD") || emuType.equals("NGP") 
		    			|| emuType.equals("PCE") || emuType.equals("PS")) {
		    		intent.putExtra(EmuCommon.EXTRA_DATA, state.slot);
		    	} else {
		    		intent.putExtra(EmuCommon.EXTRA_DATA, state.statePath);
		    	}
            	sendBroadcastIntent(intent);
		    }
		}

		@Override
		public void onCancelState() {
			
		}

		@Override
		public void onShowDlg() {
			
		}
    	
    };
    
    private void initCmdMap() {
    	cmdMap.put(R.id.ll_restart, EmuCommon.CMD_RESTART);
    	cmdMap.put(R.id.ll_save_game, EmuCommon.CMD_SAVE_STATE);
    	cmdMap.put(R.id.ll_load_game, EmuCommon.CMD_LOAD_STATE);
    	cmdMap.put(R.id.ll_set_sound_state, EmuCommon.CMD_SET_SOUND);
    	cmdMap.put(R.id.ll_set_orientation, EmuCommon.CMD_SET_ORIENTATION);
    	// Stored as a bare number, not a named command, and matched as 5 in onClick.
    	cmdMap.put(R.id.ll_set_display, 5);
    	
    	cmdMap.put(R.id.ll_virtualpad, EmuCommon.CMD_SET_VIRTUAL_PAD);
    	cmdMap.put(R.id.ll_cheat, EmuCommon.CMD_CHEAT);
    	cmdMap.put(R.id.ll_advance, EmuCommon.CMD_ADVANCE_SETTING);
    	cmdMap.put(R.id.ll_close_game, EmuCommon.CMD_EXIT);
    	cmdMap.put(R.id.ll_change_disc, EmuCommon.CMD_SWITCH_CD);
    	cmdMap.put(R.id.ll_speedup, EmuCommon.CMD_SPEED_UP);
    	
    }
    
    private void sendBroadcastIntent(Intent intent) {
    	intent.setAction(ACTION_NAME);
    	// Limits delivery to receivers in this app's own package.
    	intent.setPackage(getPackageName());
    	sendBroadcast(intent);
    }
}
