/*
 * Shows an in-game menu over an emulator and reports the chosen action back to the caller as the
 * activity result. onCreate reads EmuType and RomPath from the launching intent and uses EmuType
 * to decide which buttons work. The exit, restart, zoom and advanced buttons set a command under
 * EmuCommon.EXTRA_CMD and finish. The load and save buttons open a slot dialog instead, built from
 * rows that findStates fills into listItem and hasState, so findStates must run before the
 * dialog's click handler reads them. Separately, initSetKey must set up the static Instrumentation
 * and looper thread before KeyDownRunnable.run can inject key events.
 */
package com.zenverex.emu.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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

public class EmuMenuDlg extends Activity {
	/**
	 * Set only by initSetKey and read by KeyDownRunnable.run, so it is null until initSetKey has
	 * run.
	 */
	private static Instrumentation instrumentation;

	/**
	 * Bound to the background thread's looper that initSetKey starts, not to the main thread.
	 */
	private static Handler btnHandler;

	/**
	 * Preference file whose keys are emulator type strings and whose values are true for full
	 * screen and false for normal size.
	 */
	public static String MENU_FULL_NORMAL = "gamemenu_full_normal";

	private String emuType = "";
	private String romPath = "";
	private boolean supportStates;// 是否有存档功能
	private boolean hasAdvanceSetting;// 是否有高级设置功能
	final int MAX_STATE_NUMS = 5;
	/**
	 * One flag per slot index 0 to 4, rewritten on each findStates call and read by the slot
	 * dialog's click handler.
	 */
	boolean[] hasState = new boolean[MAX_STATE_NUMS];
	
	/**
	 * Thumbnails are stretched to exactly 240 by 135 without filtering, whatever the source
	 * image's aspect ratio.
	 */
	final int thumbnailWidth=240;
	final int thumbnailHeight=135;

	ArrayList<HashMap<String, Object>> listItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉系统标题栏
        setContentView(R.layout.game_menu);
        
        // A colour value of 0 is fully transparent, so the game stays visible behind the menu.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

		Intent intent = getIntent();
		if (intent != null) {
			emuType = intent.getStringExtra("EmuType");
			romPath = intent.getStringExtra("RomPath");
			// Only emuType falls back to an empty string, which keeps the equals calls below from
			// throwing; romPath stays null when the extra is missing.
			if (emuType == null)
				emuType = "";
		}
        supportStates = true;
        hasAdvanceSetting = false;
        // DC loses save states but, from the check below, still gets the advanced button, as do
        // PSP and PS.
        if (emuType.equals("DC")|| emuType.equals("MAME")) {
            supportStates = false;
        } 
        if (emuType.equals("PSP") ||  emuType.equals("PS") || emuType.equals("DC")) {
            hasAdvanceSetting = true;
        }
        Button menu_exit = (Button) findViewById(R.id.gamemenu_exit);
        Button menu_restart = (Button) findViewById(R.id.gamemenu_restart);
        Button menu_full_normal = (Button) findViewById(R.id.gamemenu_full_normal);
        Button menu_load_progress = (Button) findViewById(R.id.gamemenu_load_progress);
        Button menu_save_progress = (Button) findViewById(R.id.gamemenu_save_progress);
        Button menu_advance = (Button) findViewById(R.id.gamemenu_show_advance);
       
        
        menu_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_EXIT));
                
                // Multi-process mode is chosen above SDK 8 so another process reading
                // Config_Extend sees the change, and commit writes synchronously before finish.
                final SharedPreferences prefs = getSharedPreferences("Config_Extend", Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            	final SharedPreferences.Editor editor = prefs.edit();
        	    editor.putBoolean("isAnalogStickEnable", false).commit();
        	    
                finish();
                overridePendingTransition(0, 0);
            }
        });
        menu_restart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_RESTART));
                finish();
                overridePendingTransition(0, 0);
            }
        });
        menu_full_normal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SharedPreferences sp = getSharedPreferences(MENU_FULL_NORMAL, Context.MODE_MULTI_PROCESS);
            	SharedPreferences.Editor sEdt = sp.edit();
            	// A missing key reads as true, meaning full screen. A stored true becomes false
            	// and sends CMD_ZOOM_NORMAL; a stored false becomes true and sends CMD_ZOOM_FULL.
            	boolean bZoomFalg = sp.getBoolean(emuType, true);
                if(bZoomFalg) {
                	sEdt.putBoolean(emuType, false).commit();
                	setResult(RESULT_OK, new Intent().putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_ZOOM_NORMAL));
                } else {
                	sEdt.putBoolean(emuType, true).commit();
                	setResult(RESULT_OK, new Intent().putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_ZOOM_FULL));
                }
                finish();
                overridePendingTransition(0, 0);
            }
        });
        menu_load_progress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showStateDlg(false);
            }
        });
        menu_save_progress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showStateDlg(true);
            }
        });
        menu_advance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_ADVANCE_SETTING));
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // Disabled buttons are also made unfocusable so keypad navigation skips them, and the grey
        // text marks them as unavailable.
        if (!supportStates) {
            menu_load_progress.setEnabled(false);
            menu_load_progress.setFocusableInTouchMode(false);
            menu_load_progress.setFocusable(false);
            menu_load_progress.setTextColor(Color.DKGRAY);

            menu_save_progress.setEnabled(false);
            menu_save_progress.setFocusableInTouchMode(false);
            menu_save_progress.setFocusable(false);
            menu_save_progress.setTextColor(Color.DKGRAY);
        } else {
            menu_load_progress.setEnabled(true);
            menu_save_progress.setEnabled(true);
        }
		if (hasAdvanceSetting) {
			menu_advance.setVisibility(View.VISIBLE);
		} else {
			menu_advance.setVisibility(View.GONE);
		}
		if (emuType.equals("PS")) {

		}
	}

	/**
	 * Returns null when the file cannot be opened, and whatever BitmapFactory.decodeStream returns
	 * otherwise. The stream is closed in the finally block only when it was opened.
	 */
	private Bitmap readPngFile(final String fileName) {
		FileInputStream fs = null;
		try {
			fs=new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fs == null) {
			return null;
		} else {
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
	}

	/**
	 * Keeps the directory part including its trailing slash, so "/a/b/game.zip" gives "/a/b/". A
	 * path without a slash is returned unchanged, and null gives "".
	 */
	private static String getNamePath(String sPath) {
		String sNoExt = sPath;
		if (null == sNoExt) {
			sNoExt = "";
		} else {
			final int nSlash = sNoExt.lastIndexOf('/');
			if (-1 != nSlash) {
				sNoExt = sNoExt.substring(0, nSlash + 1);
			}
		}
		return sNoExt;
	}

	/**
	 * 获取去掉扩展名的文件名
	 * 
	 * @param sPath
	 *            String : 绝对路径或文件名
	 * @return String：返回文件名(不含扩展名)，没有扩展名时返回null
	 */
	private static String getNameNoExt(String sPath) {
		// A null input gives "" rather than null. For example, "/a/b/game.zip" gives "game" and
		// "game.zip" also gives "game".
		String sNoExt = sPath;
		if (null == sNoExt) {
			sNoExt = "";
		} else {
			final int nSlash = sNoExt.lastIndexOf('/');
			final int n = sNoExt.lastIndexOf('.');
			if (n == -1){
				sNoExt = null;
			}else if ( -1 == nSlash) {
				sNoExt = sNoExt.substring(0, n);
			}else{
				sNoExt = sNoExt.substring(nSlash+1, n);
			}
		}
		return sNoExt;
	}

	/**
	 * Rebuilds listItem on every call and skips slots whose info is null, so the list can hold
	 * fewer than five rows; the row count is the return value.
	 */
	private int findStates() {
		listItem = new ArrayList<HashMap<String, Object>>();
		final String stateName = (String) getResources().getText(
				R.string.state_name);
		final String stateNullName = (String) getResources().getText(
				R.string.state_null_name);
		for (int cnt = 0; cnt < MAX_STATE_NUMS; cnt++) {
			StateInfo info= EmuStates.getSlotState(this, emuType, romPath, cnt);
			if(info!=null){
				String sPath=info.statePath;
				String pngPath=info.pngPath;
				HashMap<String, Object> map = new HashMap<String, Object>();

				File f = new File(sPath);
				// An existing state file yields a row with the file's modification time and a name
				// ending in cnt + 1, so slot 0 shows as stateName followed by 1.
				if (f.exists()) { // 加载存档的时间
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
					String stringDate = sDateFormat.format(new Date(f.lastModified()));

					// 读取快照图片
					Bitmap bmp;
					bmp = readPngFile(pngPath);
					// When the snapshot is missing or cannot be decoded, the row simply has no
					// StateImage entry.
					if (bmp != null){
						 bmp = Bitmap.createScaledBitmap(bmp, thumbnailWidth, thumbnailHeight, false);
						 map.put("StateImage", bmp);
						}

					// 保存这panel上显示
					map.put("StateName", stateName + (cnt + 1));
					map.put("StatePath", sPath);
					map.put("StateInfo", stringDate);
					hasState[cnt] = true;
				} else { // 不存在状态文件
					map.put("StateName", stateNullName);
					map.put("StatePath", sPath);
					map.put("StateInfo", "");
					hasState[cnt] = false;
				}
				
				listItem.add(map);
			}
			
		}
		return listItem.size();
	}

	private void showStateDlg(final boolean saveState) {
		// With no slot rows the dialog is not shown and the menu stays open.
		if (findStates() == 0)
			return;

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		if (saveState) {
			b.setTitle(R.string.state_save);
		} else {
			b.setTitle(R.string.state_load);
		}

		final SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				listItem,// 数据源
				R.layout.emu_state_row,// ListItem的XML实现
				
				// 动态数组与ImageItem对应的子项
				new String[] { "StateImage", "StateName", "StateInfo",
						"StatePath" },
				// ListItem的XML文件里对应的视图ID
				new int[] { R.id.StateImage, R.id.StateName, R.id.StateInfo,
						R.id.StatePath });
		// The custom binder is needed because SimpleAdapter's default binding cannot put a Bitmap
		// into an ImageView.
		listItemAdapter.setViewBinder(new MyViewBinder());
		b.setAdapter(listItemAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The row position which is used here both as the slot number passed to
				// getSlotState and as the index into hasState.
				StateInfo state= EmuStates.getSlotState(EmuMenuDlg.this, emuType, romPath, which);
				// Saving is allowed into any slot, but loading only from a slot whose state file
				// existed when the list was built.
				if(state!=null && (saveState || hasState[which])){
					final Intent intent = new Intent();
					if (saveState) { // 存档
						intent.putExtra(EmuCommon.EXTRA_CMD,
								EmuCommon.CMD_SAVE_STATE);
					} else { // 读档
						intent.putExtra(EmuCommon.EXTRA_CMD,
								EmuCommon.CMD_LOAD_STATE);
					}

					// PSP saves by slot number but loads by file path; the listed types use the
					// slot number both ways, and every other type uses the file path.
					if (emuType.equals("PSP")) {
						if(saveState) {
							intent.putExtra(EmuCommon.EXTRA_DATA, state.slot);
						} else {
							intent.putExtra(EmuCommon.EXTRA_DATA, state.statePath);
						}
					} else if (emuType.equals("FC") || emuType.equals("SFC")
							|| emuType.equals("GBC")
							|| emuType.equals("GBA")
							|| emuType.equals("MD")
							|| emuType.equals("NGP")
							|| emuType.equals("PS")) {
						intent.putExtra(EmuCommon.EXTRA_DATA, state.slot);
					} else {
						intent.putExtra(EmuCommon.EXTRA_DATA, state.statePath);
					}
					EmuMenuDlg.this.setResult(RESULT_OK, intent);
				}

				// Runs even when state is null or a load slot is empty, and then no result has been set.
				finish();
				overridePendingTransition(0, 0);
			}
		});
		AlertDialog dlg = b.create();
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		// The key listener gives the dialog the same A/B handling as the activity, and returning
		// true consumes the key.
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return handleABkey(event);
			}
		});
		// Cancelling by back key or outside touch closes the whole menu without setting a result
		// here.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				EmuMenuDlg.this.finish();
				EmuMenuDlg.this.overridePendingTransition(0, 0);
			}
		});
		dlg.show();
	}
	

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys accepted by handleABkey are consumed before any view sees them; all others go
		// through normal dispatch.
		boolean bA_B = handleABkey(event);
		if(bA_B){
			return true;
		}
		return super.dispatchKeyEvent(event);
		
	}

	/**
	 * Returns null for null or empty input, or when Gson throws while parsing, after printing the
	 * stack trace.
	 */
	public static <T> T jsonToObj(String jsonDatas, Class<T> cls) {
		T t = null;
		if (jsonDatas != null && jsonDatas != null
				&& jsonDatas.length() > 0) {
			final Gson gson = new Gson();
			try {
				t = gson.fromJson(jsonDatas, cls);
			} catch (Exception e) {
				e.printStackTrace();
				t = null;
			}
		}
		return t;
	}
	
	boolean handleABkey(KeyEvent event){
		// Reports the key as handled when HandleSetUtil.setHandle_A_B accepts it or when its key
		// code is 108; setHandle_A_B is always called first.
		return HandleSetUtil.setHandle_A_B(event.getKeyCode(), event, this) || event.getKeyCode() == 108;
	}

	// 自定义 ViewBinder，增加对自定义 Bitmap 的绑定
	public class MyViewBinder implements SimpleAdapter.ViewBinder {
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			boolean bBound = false;
			// Returning false for every other pair lets SimpleAdapter apply its default binding,
			// which fills the text views.
			if (view instanceof ImageView & data instanceof Bitmap) { // 处理自定义的图片数据绑定
				final ImageView iv = (ImageView) view;
				final Bitmap bm = (Bitmap) data;

				iv.setImageBitmap(bm);
				bBound = true; // 已绑定数据
			}
			return bBound;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The whole process hosting this activity ends right after destruction.
		android.os.Process.killProcess(android.os.Process.myPid()); 
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
    	// Trackball events recognised as virtual joystick input are consumed here and never reach
    	// the views.
    	if (EmuKeyUtils.isVirtualJoyStickEvent(event))
    		return true;
    	else
    		return super.onTrackballEvent(event);
    }
    
	public static void initSetKey(){
		// Creates both objects again when either one is missing. btnHandler is assigned later on
		// the new thread, so it can still be null just after this method returns, and the thread's
		// loop never ends.
		if(instrumentation == null || btnHandler == null){
			instrumentation=new Instrumentation();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Looper.prepare();
					btnHandler=new Handler();
					Looper.loop();
				}
			}).start();
		}
	}
	static class KeyDownRunnable implements Runnable{
		int action;
		int keycode;
		public KeyDownRunnable(int action , int keycode) {
			this.action = action;
			this.keycode = keycode;
		}
		@TargetApi(12)
		public void run() {
			// Builds a key event from the stored action and key code. Instrumentation.sendKeySync
			// waits for the event to be delivered and must not be called on the main thread.
			KeyEvent keyEvent = new KeyEvent(action, keycode);
			keyEvent.setSource(1000);
			
			instrumentation.sendKeySync(keyEvent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning sub-activity closes the menu as well, whatever its result.
		super.onActivityResult(requestCode, resultCode, data);
		EmuMenuDlg.this.finish();
		 EmuMenuDlg.this.overridePendingTransition(0, 0);
	}

	/**
	 * Returns true unless the zoom button has stored false for this emulator type, since the
	 * default is full screen.
	 */
	public static boolean isGameFullscreen(final Context ctx, String emuType) {
		boolean isFullscreen = false;
		
		final SharedPreferences sp = ctx.getSharedPreferences(MENU_FULL_NORMAL, Context.MODE_MULTI_PROCESS);
		isFullscreen = sp.getBoolean(emuType, true);
		return isFullscreen;
	}
}
