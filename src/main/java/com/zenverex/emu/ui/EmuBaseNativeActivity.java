/*
 * Hosts an emulator inside a NativeActivity and turns in-app broadcasts into calls on an
 * EmuOperation that a subclass hands over through setEmuOpearation. Four receivers are registered
 * in onCreate and unregistered in onDestroy: one routes commands by an action string and an int
 * value, and the others pass cheats and save-state requests straight to emuOpera. A recording bar
 * lives in its own window; a one-second ticker shows elapsed time, and its buttons go through
 * recordVideo, which forwards numeric codes to the overridable onRecordVideo. The floating view
 * from addView and the recording bar are hidden in onPause, shown again in onResume and removed in
 * onDestroy.
 */
package com.zenverex.emu.ui;

import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenverex.bigeyes.Manifest;
import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.interfaces.EmuOperation;
import com.zenverex.emu.utils.DensityUtil;
import com.zenverex.emu.utils.EmuCmds;
import com.zenverex.emu.utils.GameStatus;
import com.zenverex.emu.utils.HandleKeyUtils;
import com.zenverex.emu.utils.LogUtil;
import com.zenverex.emu.utils.aipaiDiy;
import com.zenverex.entity.CheatItem;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class EmuBaseNativeActivity extends NativeActivity implements EmuUtils.AddEmuView{
	
	/**
	 * Static, so one handler and its queued runnables are shared by every instance; pending
	 * runnables are removed explicitly rather than dying with the activity.
	 */
	private static Handler sHandler = new Handler();
	
	private HashSet<String> devSet = new HashSet<String>();
	private boolean firstShow = true;
	protected boolean menuShowing = false;
	protected String gameId = "";
	protected String mGamePath = "";
	protected String mGameName = "";
	
	protected EmuOperation emuOpera;
	protected VirtualWindow virtualWindow;
	protected HandAssignWindow handWindow;
	protected GamePopupMenu.PopupMenuListener popmenuListener;
	protected View mSmallWindow;

    IntentFilter cmdFilter= new IntentFilter(EmuCmds.EMU_COMMON);
	IntentFilter cheatIntent = new IntentFilter("cheat");
	IntentFilter stateIntent = new IntentFilter("state");
    IntentFilter loadStateIntent = new IntentFilter("status");

    boolean isRecording = false;
	/**
	 * Commands arrive only after setEmuOpearation; while emuOpera is null every command is
	 * dropped.
	 */
	BroadcastReceiver cmdReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra(EmuCmds.EMU_ACTION);
			int value = intent.getIntExtra(EmuCmds.EMU_ACTION_VALUE, 0);
			if (emuOpera != null) {
                Log.d("fff","onReceive:"+action+" "+value);
				switch (action) {
				case EmuCmds.S_RESTART :
					emuOpera.restartGame();
					break;
				case EmuCmds.S_EXIT :
					emuOpera.exitGame();
					break;
				case EmuCmds.S_ADVANCE_SETTING :
					emuOpera.showAdvanceSetting();
					break;
				case EmuCmds.S_ORIENTATION :
					// Only ORIENTATION_LNAD maps to 0; any other value, including the default 0
					// for a missing extra, maps to 1.
					if (value == EmuCmds.ORIENTATION_LNAD) {
						emuOpera.setOrientation(0);
					}else {
						emuOpera.setOrientation(1);
					}
					break;
				
				case EmuCmds.S_QUICK_SAVE :
					emuOpera.quickSave();
					ToastUtil.poShort(context, getString(R.string.quicksave_ok), Gravity.CENTER);
					break;
				
				case EmuCmds.S_SCREENSHOT :
					emuOpera.takeScreenshot();
					break;
					
				case EmuCmds.S_SET_ZOOM :
					// Maps FULL to 1, STRETCH to 0 and SMALL to 2; any other value changes
					// nothing.
					if (value == EmuCmds.ZOOM_FULL) {
						emuOpera.setZoom(1);
					}else if (value == EmuCmds.ZOOM_STRETCH){
						emuOpera.setZoom(0);
					}else if (value == EmuCmds.ZOOM_SMALL){
						emuOpera.setZoom(2);
					}
					break;
					
				case EmuCmds.S_SOUND :
					if (value == EmuCmds.SOUND_ON) {
						emuOpera.setSound(true);
					}else {
						emuOpera.setSound(false);
					}
					break;
					
				case EmuCmds.S_SPEED :
					if (value == EmuCmds.SPEED_ON) {
						emuOpera.setSpeed(true);
					}else {
						emuOpera.setSpeed(false);
					}
					break;
					
				case EmuCmds.S_SWITCH_CD :
					emuOpera.switchCD();
					break;
					
				case EmuCmds.S_VIBRATOR :
					if (value == EmuCmds.VIBRATOR_ON) {
						emuOpera.setVibrator(true);
					}else {
						emuOpera.setVibrator(false);
					}
					break;
					
				case EmuCmds.S_VIRTUAL_PAD :
					switch (value) {
					case EmuCmds.DEC_TRANSPARENT:
						emuOpera.adjustControlAlpha(false);
						break;
						
					case EmuCmds.INC_TRANSPARENT:
						emuOpera.adjustControlAlpha(true);
						break;
						
					case EmuCmds.ZOOMOUT_CONTROL:
						emuOpera.zoomControl(false);
						break;
						
					case EmuCmds.ZOOMIN_CONTROL:
						emuOpera.zoomControl(true);
						break;
						
					case EmuCmds.VIRTUAL_PAD:
						virtualWindow.showWindow(true);
						emuOpera.editVirtualControl();
						break;
						
					case EmuCmds.SET_EXTRA_KEY:
						// Reuses the received intent itself: it is retargeted to the combination
						// screen by class name and gets the four current combinations and button
						// icons added before being started.
						intent.setClassName(EmuBaseNativeActivity.this, 
	                			"com.zenverex.emulator.ui.activity.PhoneEmuMenuCombinationActivity");
						intent.setAction(Intent.ACTION_VIEW);
						
						if (emuOpera != null) {
							String gameId = emuOpera.getGameID();
							intent.putExtra("gameId", gameId);
							intent.putExtra("combination1", emuOpera.getCombineKey(0));
							intent.putExtra("combination2", emuOpera.getCombineKey(1));
							intent.putExtra("combination3", emuOpera.getCombineKey(2));
							intent.putExtra("combination4", emuOpera.getCombineKey(3));
							intent.putExtra("backgrounds", emuOpera.getButtonIcons());
						}
						startActivity(intent);
						break;
						
					case EmuCmds.SAVE_EXTRA_KEY://返回传过来的值

						// getIntArrayExtra yields null for any combination the sender left out,
						// and that null is passed on unchanged.
						int[] combination1  = intent.getIntArrayExtra("combination1");
						int[] combination2  = intent.getIntArrayExtra("combination2");
						int[] combination3  = intent.getIntArrayExtra("combination3");
						int[] combination4  = intent.getIntArrayExtra("combination4");
						
						emuOpera.setCombineKey(0, combination1);
						emuOpera.setCombineKey(1, combination2);
						emuOpera.setCombineKey(2, combination3);
						emuOpera.setCombineKey(3, combination4);
						break;

					case EmuCmds.SAVE_CONTROL:
						emuOpera.saveVirtualControl();
						break;
						
					case EmuCmds.RESTORE_CONTROL:
						// Saving right after the reset makes the default layout persist instead of
						// only showing until the next load.
						emuOpera.resetVirtualControl();
						emuOpera.saveVirtualControl();
						break;
						
					default:
						break;
					}
					break;
				case EmuCmds.S_RECORD_MOV :
					LogUtil.i("knife", "receive");
					// Recording starts 2500 ms later, then the bar is shown; while aipaiDiy
					// reports recording the request is ignored.
					if (!aipaiDiy.isRecording()) {
						sHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								recordVideo(EmuCmds.RECORD_START);
								showRecordView();
							}
						}, 2500);
						
					}
					break;

				case EmuCmds.S_GAMEPAD :
					// The game is paused and menuShowing set only when a listener exists, but the
					// hand window is shown either way.
					if (popmenuListener != null) {
						popmenuListener.pauseGame(true);
                        menuShowing = true;
					}
					handWindow.showWindow(true);
					break;

				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Reposts itself every 1000 ms so the label keeps updating until removeCallbacks stops it on
	 * pause, hide or destroy.
	 */
	private Runnable mRecordRun = new Runnable() {
		
		@Override
		public void run() {
			mRecordTimeT.setText(getString(R.string.record_time, aipaiDiy.getVideoTimes()));
			sHandler.postDelayed(mRecordRun, 1000);
            LogUtil.i("knife",getString(R.string.record_time, aipaiDiy.getVideoTimes()));
		}
	};

	private TextView mRecordTimeT;
	private ImageView mStartI;
	private ImageView mStopI;
	private View.OnClickListener mRecordListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.start) {
				// The tag holds the drawable id currently shown, because the background resource
				// id cannot be read back; the pause icon means recording is running, so a tap
				// pauses and swaps to the continue icon, and the reverse resumes.
				if ((Integer)mStartI.getTag() == R.drawable.menu_video_content_recording_pause) {
					recordVideo(EmuCmds.RECORD_PAUSE);
					sHandler.removeCallbacks(mRecordRun);
					mStartI.setBackgroundResource(R.drawable.menu_video_content_recording_continue);
					mStartI.setTag(R.drawable.menu_video_content_recording_continue);
				}else {
					recordVideo(EmuCmds.RECORD_RESUME);
					sHandler.post(mRecordRun);
					mStartI.setBackgroundResource(R.drawable.menu_video_content_recording_pause);
					mStartI.setTag(R.drawable.menu_video_content_recording_pause);
				}
			}else if (id == R.id.stop) {
				recordVideo(EmuCmds.RECORD_STOP);
				hideRecordView();
			}
		}
	};
	/**
	 * Shared by the recording bar and the floating view; addView and addRecordView each overwrite
	 * it, and onDestroy uses the last one set to remove both.
	 */
	private WindowManager mWindowManager;
	protected View mRecordView;
	BroadcastReceiver cheatReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The list is applied with the second argument true, whatever the sender intended.
			ArrayList<CheatItem> cheats = (ArrayList<CheatItem>) intent.getSerializableExtra("cheatList");
			emuOpera.applyCheats(cheats, true);
		}
	};
	
	BroadcastReceiver stateReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String path = intent.getStringExtra("statePath");
			boolean isDownload = intent.getBooleanExtra("isDownload", false);
			emuOpera.loadState(path, isDownload);
		}
	};
	
	BroadcastReceiver loadStateReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String path = intent.getStringExtra("path");
			// The slot is read from the extra keyed "solt" and is -1 when that extra is absent;
			// path and slot go to saveState.
			int slot = intent.getIntExtra("solt", -1);
			Log.d("fff","loadState:"+path+" "+slot);
			emuOpera.saveState(path, slot);
		}
	};


    /**
     * Built in onCreate and given the operation later in setEmuOpearation, so menu state is
     * initialised only once both exist.
     */
    EmuUtils emuUtils;
    protected GameStatus gameStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HandleKeyUtils.init();
        // initPop runs before any subclass code after super.onCreate, so handWindow receives
        // whatever popmenuListener holds now; a later assignment to the field is not seen through
        // that reference.
        initPop();
		emuUtils = new EmuUtils(this,this);
        emuUtils.initMenu();
        firstShow = true;
		gameId = getIntent().getStringExtra("gameId");
        mGamePath = getIntent().getStringExtra("filePath");
        mGameName = getIntent().getStringExtra("fileName");
		// From Android 13 receivers must declare export state, so they are marked not exported;
		// older versions instead require senders to hold the INTERNAL_BROADCAST permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cmdReceiver, cmdFilter, Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(cheatReceiver, cheatIntent, Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(stateReceiver, stateIntent, Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(loadStateReceiver, loadStateIntent, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cmdReceiver, cmdFilter, Manifest.permission.INTERNAL_BROADCAST, null);
			registerReceiver(cheatReceiver, cheatIntent, Manifest.permission.INTERNAL_BROADCAST, null);
			registerReceiver(stateReceiver, stateIntent, Manifest.permission.INTERNAL_BROADCAST, null);
			registerReceiver(loadStateReceiver, loadStateIntent, Manifest.permission.INTERNAL_BROADCAST, null);
		}
    }

    private void initPop() {
        handWindow = new HandAssignWindow(getApplicationContext(), null, popmenuListener);
        virtualWindow = new VirtualWindow(getApplicationContext(), this,
                null);
    }

    @Override
    protected void onResume() {
    	super.onResume();

        HandleKeyUtils.init();
            // Restores the floating view hidden in onPause; the recording bar returns only while
            // isRecording is true.
            if (view != null){
                view.setVisibility(View.VISIBLE);
            }

            if (mRecordView != null && isRecording){
                mRecordView.setVisibility(View.VISIBLE);
            }
        // MODE_MULTI_PROCESS makes the quick_menu flag be read again so a change written by
        // another process is seen; it defaults to showing the menu.
        boolean display = getSharedPreferences("quick_menu", MODE_MULTI_PROCESS).getBoolean("quick_menu", true);
        emuUtils.menuDisplay(display);
    }
    
    /**
     * Both popup windows need the content view as parent before they can be shown, so a subclass
     * calls this once its content exists.
     */
    public void setupParent(View content){
    	handWindow.setParent(content);
    	virtualWindow.setParent(content);
    }

    public void setEmuOpearation (EmuOperation op) {
    	emuOpera = op;
		emuUtils.setEmuOpera(op);
        emuUtils.initMenuState();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
    }

	private Runnable delayHideRun = new Runnable(){

		@Override
		public void run() {
			mSmallWindow.setVisibility(View.GONE);
		}
		
	};
	
	private void showSmallHand(){
		mSmallWindow.setVisibility(View.VISIBLE);
		sHandler.removeCallbacks(delayHideRun);
		// Removing first restarts the 15000 ms timer on each call instead of stacking several
		// hides.
		sHandler.postDelayed(delayHideRun, 15000);
	}

	public void tryShowSmallHand(int deviceId){
	}
  
    @Override  
    protected void onPause() {  
        super.onPause();
        if (view != null){
            view.setVisibility(View.GONE);
        }

        // Hiding the overlays keeps them from floating above other apps while the activity is in
        // the background.
        if (mRecordView != null && mRecordView.getVisibility() == View.VISIBLE){
            mRecordView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here also clears isRecording, and removing the ticker keeps the static handler
        // from calling into a destroyed activity.
        recordVideo(EmuCmds.RECORD_STOP);
        sHandler.removeCallbacks(mRecordRun);
        // A non-null parent means the view is still attached to a window, so only attached views
        // are removed.
        if (mRecordView != null && mRecordView.getParent() != null) {
            mWindowManager.removeView(mRecordView);
        }
        if (view != null && view.getParent() != null) {
            mWindowManager.removeView(view);
        }
        unregisterReceiver(cmdReceiver);
		unregisterReceiver(cheatReceiver);
		unregisterReceiver(stateReceiver);
		unregisterReceiver(loadStateReceiver);
    }

	public void recordVideo(final int command){
		// Translates the command into codes for onRecordVideo: resume 10, pause 9, stop 8, start
		// 7; only start and stop change isRecording, so a paused recording still counts as
		// recording.
		switch (command){
			case EmuCmds.RECORD_RESUME:
				onRecordVideo(10);
				break;
			case EmuCmds.RECORD_PAUSE:
				onRecordVideo(9);
				break;
			case EmuCmds.RECORD_STOP:
				onRecordVideo(8);
                isRecording = false;
				break;
			case EmuCmds.RECORD_START:
                LogUtil.i("knife","start");
				onRecordVideo(7);
                isRecording = true;
				break;
			default:
				break;
		}
    }

	private void addRecordView(View view) {
        // The bar is 284 by 41 dp converted to pixels, centred at the top of the screen.
        int whidth = (int) DensityUtil.dip2px(this, 284);
        int height = (int) DensityUtil.dip2px(this, 41);

        mWindowManager = getWindowManager();
		WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
		// Not focusable, so key input stays with the game window, and the screen is kept on while
		// the bar is shown.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mWindowParams.alpha = 1.0f;
        mWindowParams.width = whidth;
        mWindowParams.height = height;
        mWindowParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.TOP;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.packageName = getPackageName();
		// Above API 17 the bar is a panel attached to the application; older versions use a
		// phone-type window.
		if (Build.VERSION.SDK_INT > 17)
			mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		else
			mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        mWindowManager.addView(view, mWindowParams);
	}

	private Animation mTopSlideInAnim;
	private Animation mTopSlideOutAnim;
	private void showRecordView() {
		// Both animations and the inflated bar are created on first use and reused for later
		// recordings.
		if (mTopSlideInAnim == null) {
			mTopSlideInAnim = AnimationUtils.loadAnimation(this, R.anim.top_menu_slide_in);
		}
		if (mTopSlideOutAnim == null) {
			mTopSlideOutAnim = AnimationUtils.loadAnimation(this, R.anim.top_menu_slide_out);
		}
		if (mRecordView == null) {
			mRecordView = LayoutInflater.from(this).inflate(R.layout.title_record_game, null);
			mRecordTimeT = (TextView)mRecordView.findViewById(R.id.time_text);
			mStartI = (ImageView)mRecordView.findViewById(R.id.start);
			// Starts with the pause icon because the bar is shown only once recording has begun.
			mStartI.setTag(R.drawable.menu_video_content_recording_pause);
			mStopI = (ImageView)mRecordView.findViewById(R.id.stop);
			mStartI.setOnClickListener(mRecordListener);
			mStopI.setOnClickListener(mRecordListener);
		}
		// Resets the label to 00:00 before the ticker begins posting elapsed times.
		mRecordTimeT.setText("00:00");
		int whidth = (int) DensityUtil.dip2px(this, 284);
        int height = (int) DensityUtil.dip2px(this, 41);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(whidth, height, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		addRecordView(mRecordView);
		
		mRecordView.startAnimation(mTopSlideInAnim);
		sHandler.post(mRecordRun);
	}

	private void hideRecordView() {
        // Only a visible bar is handled, so calling this when nothing is shown does nothing.
        if (mRecordView != null && mRecordView.getVisibility() == View.VISIBLE){
            sHandler.removeCallbacks(mRecordRun);

            mRecordView.startAnimation(mTopSlideOutAnim);
            LogUtil.i("knife","anim");
            mWindowManager.removeView(mRecordView);
        }

	}

	/**
	 * Does nothing here; recordVideo calls it with codes 7 to 10 for a subclass to act on.
	 */
	public void onRecordVideo(int command) {
	}

	public String getGamePath() {
		return mGamePath;
	}

	public String getGameName() {
		return mGameName;
	}

    @Override
    public void addView(View view) {
        // Kept so onPause, onResume and onDestroy can hide, show and remove the floating view.
        this.view = view;
        int left = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        int bottom = getResources().getDimensionPixelOffset(R.dimen.dp_60);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL|Gravity.LEFT);
        params.leftMargin = left;
        params.bottomMargin = bottom;
        // Uses the application context's window manager rather than the activity's, and positions
        // from the top-left corner at x dp_30 and y dp_60.
        mWindowManager = (WindowManager) getApplicationContext().getSystemService("window");
        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWindowParams.alpha = 1.0f;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;// 浮动窗口按钮最初的位置
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.packageName = getPackageName();
        mWindowParams.x = left;
        // Above API 17 the floating view is added as a toast-type window, otherwise as a
        // phone-type window.
        if (Build.VERSION.SDK_INT > 17)
            mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        else
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWindowParams.y = bottom;
        mWindowManager.addView(view, mWindowParams);

    }

    View view;

    /**
     * Passes the coordinates straight to EmuUtils.closeEmu.
     */
    public void closeEmu(int x ,int y) {
        emuUtils.closeEmu(x,y);
    }
}
