/*
 * An in-game menu Activity drawn for a side-by-side VR view. The buttons sit in a left-half
 * layout. A background thread copies that layout's drawing cache onto a SurfaceView each frame,
 * and taps on the right half are replayed at the mirrored left-half point through Instrumentation.
 * Each button reports a command to the caller with setResult and an EmuCommon.EXTRA_CMD extra,
 * then finishes. The save and load buttons swap the button layout for a list of up to five state
 * slots built from EmuStates. The Intent's emulator type decides which buttons are enabled or
 * shown.
 */
package com.zenverex.emu.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.utils.EmuCommon;
import com.zenverex.emu.utils.EmuKeyUtils;
import com.zenverex.emu.utils.EmuStates;
import com.zenverex.emu.utils.HandleSetUtil;
import com.zenverex.entity.StateInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EmuMenuVR extends Activity{
	/**
	 * Pixel threshold for horizontal movement on the right half; moving farther than this counts
	 * as a slide and suppresses the tap replay.
	 */
	private static float distance=30;
    /**
     * SharedPreferences file holding one fullscreen flag per emulator type, keyed by emuType and
     * defaulting to true when absent.
     */
    public static String MENU_FULL_NORMAL = "gamemenu_full_normal";
    float xDown,yDown,xUp;
    boolean haveSlide=false;
    float screenWidth;
    /**
     * Shared by the tap replay in onTouchEvent and by KeyDownRunnable; set by onCreate or
     * initSetKey.
     */
    private  static Instrumentation instrumentation;
    private  static Handler btnHandler;
	
	private String emuType = "";
	private String romPath = "";
	
	private boolean supportStates;
	private boolean hasAdvanceSetting;
	
    Button menu_exit;
    Button menu_restart;
    Button menu_full_normal;
    Button menu_save_progress;
    Button menu_load_progress;
    Button menu_advance;
    
    LinearLayout commonLayout;
    LinearLayout listLayout;
    ListView lvStates;
    ArrayList<HashMap<String, Object>> listItem;
	
	final int MAX_STATE_NUMS = 5;
	/**
	 * Indexed by slot number and filled by findStates; onItemClick allows a load only where this
	 * is true.
	 */
	boolean hasState[] = new boolean[MAX_STATE_NUMS];
	final int thumbnailWidth = 240;
	final int thumbnailHeight = 135;
    Handler mhandler;
    /**
     * Lock for the handshake between the render thread and the UI thread: the render thread waits
     * on it until the handler has stored a fresh leftBitmap and set refreshOK.
     */
    Object sync=new Object();
    Bitmap leftBitmap;
    boolean refreshOK=false;
    boolean drawVR=false;
    /**
     * The render loop keeps running only while it is the thread stored here, so clearing or
     * replacing this field stops an older loop after its current frame.
     */
    volatile Thread renderThread;
    LinearLayout leftLayout;
	
    /**
     * Must run after setContentView and after the buttons are looked up, because the handler
     * refreshes those buttons.
     */
    private void initVR(){
    	  // A Handler made without a Looper binds to the calling thread's looper; since onCreate
    	  // calls this, message 1 is handled on the UI thread, where views may be touched.
    	  mhandler=new Handler(){
          	@Override
          	public void handleMessage(Message msg) {
          		switch(msg.what){
          		case 1:
          			synchronized(sync){
          				menu_exit.refreshDrawableState();
          				menu_restart.refreshDrawableState();
          				menu_full_normal.refreshDrawableState();
          				menu_load_progress.refreshDrawableState();
          				menu_save_progress.refreshDrawableState();
          				menu_advance.refreshDrawableState();
          				leftLayout.invalidate();
          		    	// Valid only because the drawing cache is enabled on leftLayout below; the
          		    	// bitmap is read on the render thread after notify.
          		    	leftBitmap= leftLayout.getDrawingCache();
          		    	refreshOK=true;
          		    	// Wakes the render thread blocked in sync.wait() so it can draw this
          		    	// bitmap.
          		    	sync.notify();
          			}
          			
          			break;
          		}
          	}
          };
        leftLayout=(LinearLayout) findViewById(R.id.leftLayout);
        leftLayout.setDrawingCacheEnabled(true);
        commonLayout= (LinearLayout) findViewById(R.id.layoutCommon);
        listLayout=(LinearLayout) findViewById(R.id.layoutList);
        // The slot list stays hidden until showStateDlg swaps it in.
        listLayout.setVisibility(android.view.View.GONE);
        commonLayout.setVisibility(android.view.View.VISIBLE);
        SurfaceView myview=(SurfaceView) findViewById(R.id.surfaceView);
        myview.setFocusable(false);
        myview.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Makes the loop's identity check fail, so the thread leaves after its current
				// frame even though drawVR is still true.
				renderThread=null;
				
			}
			
			@Override
			public void surfaceCreated(final SurfaceHolder holder) {
				// Render loop: let the UI thread refresh the menu's drawing cache, then copy it onto the surface
				Runnable runnable=new Runnable() {
					@Override
					public void run() {
						while(drawVR && renderThread==Thread.currentThread()){
							// Cleared before the request is sent so that the wait below ends only
							// after this frame's refresh.
							refreshOK=false;
				  		  	mhandler.sendEmptyMessage(1);
				  		  	synchronized(sync){
				  		  		// Looping on the flag covers spurious wakeups, and it covers the
				  		  		// case where the handler already set it before this thread reached
				  		  		// wait.
				  		  		while(!refreshOK)	  		  	
				  		  		try {
									sync.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
				  		  	}
				  		  	
				  		  	// lockCanvas can return null, for example when the surface is not
				  		  	// valid; that frame is then skipped.
				  		  	Canvas cvs =holder.lockCanvas();
				  	    	if(cvs!=null){
				  	    		cvs.drawARGB(255,51,53,52);
				  	    		if(leftBitmap!=null){
				  	    			cvs.drawBitmap(leftBitmap,0,0, null);
				  	    		}
				  	    		holder.unlockCanvasAndPost(cvs);
				  	    	}				
				  		  	
						}
					}
				};
				// Set before the thread starts so its first loop check passes.
				drawVR=true;
				renderThread=new Thread(runnable);
				renderThread.start();
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
			}
		});
        
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_menu_vr);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Width of the whole screen in pixels; half of it splits the left and right eye views in
		// onTouchEvent.
		screenWidth = metrics.widthPixels;
		instrumentation = new Instrumentation();
		Intent intent = getIntent();
		if(intent != null){
			// romPath may stay null; emuType is normalised to "" so the equals checks below cannot
			// throw. With no Intent, both keep their "" defaults.
			emuType = intent.getStringExtra("EmuType");
			romPath = intent.getStringExtra("RomPath");
			
			if(emuType == null){
				emuType = "";
			}
		}
		
		supportStates = true;
		hasAdvanceSetting = false;
		
		// DC gets no save states but still shows the advanced-settings button.
		if(emuType.equals("DC") || emuType.equals("MAME")){
			supportStates = false;			
		}
		
		if(emuType.equals("PSP") || emuType.equals("PS") || emuType.equals("DC")){
			hasAdvanceSetting = true;
		}
		
		menu_exit=(Button)findViewById(R.id.gamemenu_exit);
		menu_restart = (Button)findViewById(R.id.gamemenu_restart);
		menu_full_normal = (Button)findViewById(R.id.gamemenu_full_normal);
		menu_load_progress = (Button)findViewById(R.id.gamemenu_load_progress);
		menu_save_progress = (Button)findViewById(R.id.gamemenu_save_progress);		
		menu_advance = (Button)findViewById(R.id.gamemenu_show_advance);
		lvStates = (ListView)findViewById(R.id.listState);
		menu_full_normal.setVisibility(android.view.View.GONE);
		menu_exit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Besides the exit command, stores isAnalogStickEnable as false in Config_Extend.
				// Mode 4 is Context.MODE_MULTI_PROCESS on SDK levels above 8.
				setResult(RESULT_OK, new Intent().putExtra(EmuCommon.EXTRA_CMD,EmuCommon.CMD_EXIT));
				SharedPreferences config_setting = getSharedPreferences("Config_Extend", Build.VERSION.SDK_INT > 8 ? 4 : Activity.MODE_PRIVATE);
	            config_setting.edit().putBoolean("isAnalogStickEnable", false).commit();
	            // Stops the render loop before finishing.
	            drawVR=false;
				finish();
			}
		});
		
		
		
		menu_restart.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(EmuCommon.EXTRA_CMD,EmuCommon.CMD_RESTART));
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		menu_full_normal.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences(MENU_FULL_NORMAL, 4);
				SharedPreferences.Editor editor=sp.edit();
				// Toggles the stored flag. With the default of true, the first press stores false
				// and sends CMD_ZOOM_NORMAL; the next press stores true and sends CMD_ZOOM_FULL.
				boolean bZoomFalg=sp.getBoolean(emuType, true);
				if(bZoomFalg){
					editor.putBoolean(emuType, false).commit();
					setResult(RESULT_OK, new Intent().putExtra(EmuCommon.EXTRA_CMD,EmuCommon.CMD_ZOOM_NORMAL));
				}else{
					editor.putBoolean(emuType, true).commit();
					setResult(RESULT_OK, new Intent().putExtra(EmuCommon.EXTRA_CMD,EmuCommon.CMD_ZOOM_FULL));
				}				
				finish();
				overridePendingTransition(0, 0);				
			}			
		});
		
		menu_load_progress.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showStateDlg(false);
			}			
		});
		
		menu_save_progress.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showStateDlg(true);
			}
		});
		
		menu_advance.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(EmuCommon.EXTRA_CMD,EmuCommon.CMD_ADVANCE_SETTING));
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		if(!supportStates){
			// Disabled buttons are also made unfocusable, so key or gamepad focus skips them, and
			// they are greyed out.
			menu_load_progress.setEnabled(false);
			menu_load_progress.setFocusableInTouchMode(false);
			menu_load_progress.setFocusable(false);
			menu_load_progress.setTextColor(Color.DKGRAY);
			menu_save_progress.setEnabled(false);
			menu_save_progress.setFocusableInTouchMode(false);
			menu_save_progress.setFocusable(false);
			menu_save_progress.setTextColor(Color.DKGRAY);
		}
		else{
			menu_load_progress.setEnabled(true);
			menu_save_progress.setEnabled(true);
		}
		
		if(hasAdvanceSetting){
			menu_advance.setVisibility(View.VISIBLE);
		}
		else{
			menu_advance.setVisibility(View.GONE);
		}
		
		if(emuType.equals("PS")){
		}
		
		// Called last because its handler touches the buttons found above.
		initVR();
		
	}
    
    /**
     * Returns null when the file cannot be opened or BitmapFactory cannot decode it. The stream is
     * closed in finally on every path after it opens.
     */
    private Bitmap readPngFile(String path){
    	FileInputStream fs = null;
    	try {
			fs = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	
    	if(fs == null){
    		return null;
    	}
    	
    	BufferedInputStream bs = new BufferedInputStream(fs);
    	try {
    		return BitmapFactory.decodeStream(bs);
    	} finally {
    		try {
    			bs.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
	
	/**
	 * Returns the directory part with its trailing slash, e.g. "/a/b/c.png" gives "/a/b/". A path
	 * without a slash comes back unchanged, and null gives "".
	 */
	private static String getNamePath(String strFilePath) {
		if (strFilePath == null)
			return "";
		int index = strFilePath.lastIndexOf('/');
		if (index != -1) {
			strFilePath = strFilePath.substring(0, index + 1);
		}
		return strFilePath;
	}
	
	/**
	 * Returns the file name without its extension, e.g. "/a/b/c.png" and "c.png" both give "c". A
	 * path with no dot gives null, and null input gives "".
	 */
	private static String getNameNoExt(String strFilePath) {
		if (strFilePath == null)
			return "";

		String strTemp = strFilePath;
		int index = strTemp.lastIndexOf('/');
		int index_ext = strTemp.lastIndexOf('.');
		if (index_ext == -1)
			strTemp = null;
		else {
			if (index == -1) {
				strTemp = strTemp.substring(0, index_ext);
			} else {
				strTemp = strTemp.substring(index + 1, index_ext);
			}
		}
		return strTemp;
	}
	
	/**
	 * Rebuilds listItem from scratch on each call by asking EmuStates about slots 0 to 4. Slots it
	 * returns null for are left out. Returns the number of rows built.
	 */
	private int findStates(){
		listItem = new ArrayList<HashMap<String, Object>>();
		
		String stateName = (String) getResources().getText(R.string.state_name);		
		String stateNullName = (String) getResources().getText(R.string.state_null_name);
		
		for(int cnt=0; cnt<MAX_STATE_NUMS; cnt++){
			StateInfo info = EmuStates.getSlotState(this, emuType, romPath, cnt);
			
			if(info != null){
				String path = info.statePath;
				String pngPath = info.pngPath;
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				File f = new File(path);
				if(f.exists()){
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The row's date is the state file's last-modified time, not a value stored
					// inside the state.
					String stringDate = sDateFormat.format(new Date(f.lastModified()));
					
					Bitmap bmp = readPngFile(pngPath);
					if(bmp != null){
						// Thumbnails are scaled to 240x135 without filtering.
						bmp = Bitmap.createScaledBitmap(bmp, thumbnailWidth, thumbnailHeight, false);
						map.put("StateImage", bmp);
					}
				
					// Shown names are 1-based, so slot 0 appears as the state_name text followed
					// by "1".
					map.put("StateName", stateName + (cnt+1));
					map.put("StatePath", path);
					map.put("StateInfo", stringDate);
					
					hasState[cnt] = true;
				}
				else{
					// A slot whose file does not exist still gets a row, labelled with
					// state_null_name and an empty date.
					map.put("StateName", stateNullName);
					map.put("StatePath", path);
					map.put("StateInfo", "");
					
					hasState[cnt] = false;
				}
				
				listItem.add(map);
			}
		}
		
		return listItem.size();
	}
	/**
	 * saveState is true for the save button and false for load. Nothing changes when no slot rows
	 * exist; otherwise the buttons are replaced by the slot list, and a click there finishes the
	 * menu.
	 */
	private void showStateDlg(final boolean saveState){
		int ret = findStates();
		if(ret == 0){
			return;
		}
		
			listLayout.setVisibility(android.view.View.VISIBLE);
			commonLayout.setVisibility(View.GONE);
			// Keys map to row view ids in the same order. The StateImage bitmap is bound by
			// MyViewBinder, and the remaining strings are bound as text by SimpleAdapter.
			SimpleAdapter listItemAdapter = new SimpleAdapter(this,
					listItem, R.layout.emu_state_row,
					new String[] { "StateImage", "StateName", "StateInfo", "StatePath" },
					new int[] { R.id.StateImage, R.id.StateName, R.id.StateInfo, R.id.StatePath });
			listItemAdapter.setViewBinder(new MyViewBinder());
			lvStates.setAdapter(listItemAdapter); 
			lvStates.setOnItemClickListener(new OnItemClickListener() {
			
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked row position is used directly as the slot index.
					StateInfo state = EmuStates.getSlotState(EmuMenuVR.this, emuType, romPath, position);
					
					// Saving is accepted for any slot, but loading only for a slot whose file
					// exists. In any other case the menu finishes without a result being set here.
					if(state != null && (saveState || hasState[position])){
						Intent intent = new Intent();
						
						if(saveState){
							intent.putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_SAVE_STATE);
						}
						else{
							intent.putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_LOAD_STATE);
						}

						// PSP passes the slot number when saving but the state file path when
						// loading. The listed cartridge-style types and PS always pass the slot,
						// and every other type passes the path.
						if(emuType.equals("PSP")){
							if(saveState){
								intent.putExtra(EmuCommon.EXTRA_DATA, state.slot);
							}
							else{
								intent.putExtra(EmuCommon.EXTRA_DATA, state.statePath);
							}
						}
						else if(emuType.equals("FC") || emuType.equals("SFC") || emuType.equals("GBC") || emuType.equals("GBA") || emuType.equals("MD")
								|| emuType.equals("NGP") || emuType.equals("PS")){
							intent.putExtra(EmuCommon.EXTRA_DATA, state.slot);
						}
						else{
							intent.putExtra(EmuCommon.EXTRA_DATA, state.statePath);
						}
						
						
						setResult(RESULT_OK, intent);
					}
					// Runs for every click, including ignored ones, and finish() here also ends
					// the process.
					finish();
					overridePendingTransition(0, 0);
				}
			});
	}
	
    /**
     * Returns null for null or empty input and for any exception Gson throws while parsing.
     */
    public static <T> T jsonToObj(String jsonData, Class<T> clazz) { 
        T ret = null;
        if (jsonData == null || null == jsonData || jsonData.length() <= 0) { 
            return null; 
        } 
        Gson gson = new Gson(); 
        try {
            ret = gson.fromJson(jsonData, clazz);
        } catch (Exception e){
            e.printStackTrace();
            ret = null;
        }
        return ret; 
    }
	
	/**
	 * True for A, B or START, or when HandleSetUtil.setHandle_A_B reports a match. Because ||
	 * short-circuits, HandleSetUtil is not consulted when the key is already A or B.
	 */
	boolean handleABkey(KeyEvent event){
		return (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A	||
				event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B ||
				HandleSetUtil.setHandle_A_B(event.getKeyCode(), event,this)	||
				event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_START);		
	}
	
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Taps on the right half are replayed as taps on the mirrored position in the left half
		if(event.getX()>=screenWidth/2){
			// On the right half, DOWN records the start point. MOVE marks a slide once x shifts by
			// more than distance in either direction and moves the reference to the new x. UP
			// replays the tap unless a slide occurred.
			if( event.getAction() == MotionEvent.ACTION_DOWN){
				xDown = event.getX();
			    yDown = event.getY();
			}else if(event.getAction()== MotionEvent.ACTION_MOVE){
	        	float tempX = event.getX();
	        	if(tempX-xDown>distance){
	        		xDown=tempX;
	        		 haveSlide = true;
	        	}else  if(xDown-tempX>distance) {
	        		xDown=tempX;
	        		 haveSlide = true;
	        	}    	
	        }else if(event.getAction()==MotionEvent.ACTION_UP){
	        	float tempX = event.getX();
	        	if(tempX-xDown<distance&&!haveSlide){
	        		// Mirrors into the left half. With screenWidth 1920, a tap at (1400, 300) is
	        		// replayed at (440, 300).
	        		final float replayX = event.getX()-screenWidth/2;
	        		final float replayY = event.getY();
	        		// Instrumentation's sync methods cannot be called on the main thread, so the
	        		// replay runs on a new thread.
	        		new Thread(new Runnable() {
						public void run() {
							instrumentation.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),
					        		MotionEvent.ACTION_DOWN, replayX, replayY, 9)
							);
							instrumentation.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),
					        		MotionEvent.ACTION_UP, replayX, replayY, 9)
							);
						}
					}).start();

	        	}
	        	// Reset on every UP so the next gesture starts clean.
	        	haveSlide = false;	
	        }	
		}else{
			// Left-half events go to the default handling; all right-half events are reported as
			// consumed.
			return super.onTouchEvent(event);
		}
		return true;
	}
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		//check if virtual analogRocker event
		if (EmuKeyUtils.isVirtualJoyStickEvent(event))
			return true;
		// Trackball events that EmuKeyUtils identifies as virtual joystick input are swallowed;
		// all others go to the default handling.
		return super.onTrackballEvent(event);
	}	
	
	/**
	 * Creates the shared instrumentation and starts a thread running its own Looper, which hosts
	 * btnHandler. Since btnHandler is assigned on that new thread, it is set only some time after
	 * this method returns.
	 */
	public static void initSetKey(){
		if(instrumentation == null||btnHandler==null){
			instrumentation = new Instrumentation();
			new Thread(new Runnable() {
				public void run() {
				  Looper.prepare();
				  btnHandler=new Handler();
				  Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * Binds Bitmap data to ImageView rows. Returning false for any other pair lets SimpleAdapter
	 * apply its default binding, such as text for the TextViews.
	 */
	public class MyViewBinder implements SimpleAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			boolean bind = false;

			if (view instanceof ImageView & data instanceof Bitmap) {
				ImageView iv = (ImageView) view;
				Bitmap bm = (Bitmap) data;
				iv.setImageBitmap(bm);
				bind = true;
			}
			return bind;
		}
	}
	/**
	 * Reads the flag written by the full/normal button; it is true when no value has been stored
	 * for the type.
	 */
	public static boolean isGameFullscreen(Context ctx,String type){
		SharedPreferences sp = ctx.getSharedPreferences(MENU_FULL_NORMAL, 4);
		boolean fullscreen=sp.getBoolean(type, true);
		return fullscreen;
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
		drawVR=false;
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Sends a single key event with the given action and key code through the shared
	 * instrumentation. sendKeySync cannot be called on the main thread, and it needs
	 * instrumentation already set by onCreate or initSetKey.
	 */
	static class KeyDownRunnable implements Runnable {
	    int action;
	    int keycode;
	    public KeyDownRunnable(int action, int keycode) {
	        this.action = action;
	        this.keycode = keycode;
	    }

	    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	    @Override
	    public void run() {
	        KeyEvent keyEvent = new KeyEvent(action, keycode);
	        keyEvent.setSource(1000);
	        instrumentation.sendKeySync(keyEvent);
	    }
	}

	
}
