/*
 * A SurfaceView that runs the native FbaEmu core and paints each emulated frame scaled into
 * gameDstRect. When the surface is created, a draw thread runs run(); if AppConfig.multiThread is
 * set, a second game thread steps the core in nexFrame while the draw thread only paints,
 * otherwise the draw thread both steps and paints in nexFrameAndDraw. Frames advance only while a
 * ROM is loaded, actStatus is 2 and emuPause is false. UI-side calls queue save, load and
 * screenshot work in cmdToExecute for the worker threads. Initialise (which calls emuInit) must
 * run before a ROM is loaded, and onClose stops both threads before unloading and deinitialising
 * the core.
 */
package com.zenverex.emu.fba;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.afba.GameConfig;
import com.zenverex.emu.afba.R;
import com.zenverex.emu.afba.StateManager;
import com.zenverex.emu.common.FrameControl;
import com.zenverex.emu.utils.EmuStates;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FbaView extends SurfaceView implements IEmuControl,
		SurfaceHolder.Callback, Runnable {
	private static final String TAG = "FbaView";

	FbaActivity fbaAct;

	SurfaceHolder surfaceHolder = null;

	/**
	 * Default game size until a loaded ROM reports its own; used for aspect-ratio scaling in
	 * UpdateGamePadRect.
	 */
	private int gameW = 320;
	private int gameH = 240;

	// volatile: the game and draw threads must see onClose clear it
	private volatile boolean isLive;

	private Bitmap bmpGame;
	private Paint gamePaint;

	/**
	 * pausePlay records a pause the user chose through onPausePlay; while it is set, emuSetPause
	 * has no effect.
	 */
	private boolean emuPause = true;
	private boolean romLoaded = false;
	private boolean pausePlay = false;
	FrameControl frameCtrl = new FrameControl();
	
	private long turbo = 0;
	/**
	 * Number of upcoming draws that first clear the whole canvas to black, so borders left by an
	 * earlier layout are wiped.
	 */
	private int configChanged = 0;
	/**
	 * Pending worker command: 1 loads and 2 saves the state at statePath, 3 takes a screenshot;
	 * the worker thread resets it to 0.
	 */
	int cmdToExecute = 0;
	private int actStatus = 0;
	int specialCtrl = 0;
	
	private Rect gameDstRect;
	int screenW;
	int screenH;
	String statePath;

	private boolean viewChanged;

	private Thread drawThread;
	private Thread gameThread;

	public FbaView(Context context, AttributeSet attribs) {
		// Unlike the single-argument constructor, this one does not call Initialise.
		super(context, attribs);
		this.fbaAct = (FbaActivity) context;
	}

	public FbaView(Context context) {
		super(context);
		this.fbaAct = (FbaActivity) context;
		Initialise();
	}

	/**
	 * Sets gameDstRect from the view size, orientation and AppConfig.screenMode: mode 1 stretches
	 * to the full view, mode 2 uses two thirds of the height (landscape) or width (portrait) at
	 * the game's aspect, modes 3 and 4 use fixed 3:4 or 4:3 frames, and any other mode fits the
	 * game's aspect. Every rect except mode 1 is centred.
	 */
	private void UpdateGamePadRect() {
		int x;
		int y;
		int w;
		int h;
		if (AppConfig.landscape == true) {
			if (AppConfig.screenMode == 1) {
				gameDstRect = new Rect(0, 0, screenW, screenH);
			} else if (AppConfig.screenMode == 2) {// 2/3
				h = (screenH * 2) / 3;
				// Example: screenH 1080 gives h 720, and a 320x240 game gives w 960; on a
				// 1920-wide screen the rect is (480,180,1440,900).
				w = (gameW * h) / gameH;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			} else if (AppConfig.screenMode == 3) {
				h = screenH;
				w = (screenH * 3) / 4;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			} else if (AppConfig.screenMode == 4) {// 4/3
				h = screenH;
				w = (4 * screenH) / 3;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			} else {
				// Cross-multiplied aspect test. Example: 1920x1080 screen, 320x240 game: 345600 is
				// not above 460800, so the height fills: h 1080, w 1440, x 240.
				if ((gameW * screenH) > (gameH * screenW)) {
					w = screenW;
					h = (gameH * w) / gameW;
				} else {
					h = screenH;
					w = (gameW * h) / gameH;
				}
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			}
		} else {
			if (AppConfig.screenMode == 1) {
				gameDstRect = new Rect(0, 0, screenW, screenH);
			} else if (AppConfig.screenMode == 2) {// 2/3
				w = (screenW * 2) / 3;
				h = (gameH * w) / gameW;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			} else if (AppConfig.screenMode == 3) {
				w = screenW;
				h = (screenW * 4) / 3;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			} else if (AppConfig.screenMode == 4) {
				w = screenW;
				h = (screenW * 3) / 4;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			} else {
				// Portrait default fills the width. Example: 1080x1920 screen, 320x240 game gives
				// h 810 and y 555.
				w = screenW;
				h = (gameH * w) / gameW;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			}
		}
	}

	/**
	 * Must run before a ROM is loaded: it registers the surface callbacks, fixes multiThread mode,
	 * which surfaceCreated later reads, and initialises the core.
	 */
	public void Initialise() {
		surfaceHolder = this.getHolder();
		surfaceHolder.setFormat(PixelFormat.RGB_565);
		surfaceHolder.addCallback(this);
		if (AppConfig.cpuCores > 1) {
			AppConfig.multiThread = true;
		} else {
			AppConfig.multiThread = false;
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		gamePaint = new Paint();
		if (AppConfig.renderQuality == true)
			gamePaint.setFilterBitmap(true);
		else
			gamePaint.setFilterBitmap(false);
		emuInit();
		turbo = 0;
		configChanged = 0;
	}

	/**
	 * Paints one frame. It is skipped when no ROM is loaded or lockCanvas returns null because the
	 * surface is not ready.
	 */
	private void emuDraw(boolean sync) {
		if (romLoaded) {
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				// A pending layout change is applied here on the drawing thread, just before
				// painting.
				if (viewChanged) {
					UpdateGamePadRect();
					if (AppConfig.enablePad)
						fbaAct.updateGamePad();
					viewChanged = false;
				}
				if (configChanged > 0) {
					canvas.drawColor(Color.BLACK);
					configChanged--;
				}
				// Only a running game pulls a new frame from the core; otherwise the last bitmap
				// is repainted over black.
				if (actStatus == 2 && emuPause == false) {
					FbaEmu.drawBmp(bmpGame);
					canvas.drawBitmap(bmpGame, null, gameDstRect,
							gamePaint);
				} else {
					canvas.drawColor(Color.BLACK);
					canvas.drawBitmap(bmpGame, null, gameDstRect,
							gamePaint);
				}
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Ignored when no ROM is loaded or while a user pause (pausePlay) is in force.
	 */
	public void emuSetPause(boolean pause) {
		if (romLoaded) {
			if (!pausePlay) {
				emuPause = pause;
				AppConfig.log("emuSetPause:"+pause);
			}
		}
	}

	public boolean emuGetPause() {
		return emuPause;
	}

	public boolean emuRomLoaded() {
		return romLoaded;
	}

	/**
	 * Returns the first free name_N.png under SNAP_PATH for N from 0 to 31, or null if all 32
	 * exist. Example: if _0 and _1 exist, _2 is returned.
	 */
	String getScreenShotPath() {
		String picpath = null;
		String name = AppConfig.getNameNoExt(AppConfig.lastRomPath);
		File f = null;
		int i;
		for (i = 0; i < 32; i++) {
			picpath = AppConfig.SNAP_PATH + name + "_" + i
					+ ".png";
			f = new File(picpath);
			if (f.exists() == false) {
				break;
			}
		}
		if (i >= 32) {
			picpath = null;
		} else {
			AppConfig.log("picpath:" + picpath);
		}
		return picpath;
	}

	public void emuUpdateConfig() {
		if (romLoaded) {
			if (AppConfig.enableAudio == true) {
				FbaEmu.setSoundEnable(1);
			} else {
				FbaEmu.setSoundEnable(0);
			}

		}
		// The rect is recomputed whether or not a ROM is loaded; only the sound switch needs the
		// core.
		UpdateGamePadRect();
		configChanged = 4;
	}

	/**
	 * Passes 1 to FbaEmu.init in multi-thread mode and 0 otherwise. It leaves the emulator paused.
	 */
	public int emuInit() {
		int ret = -1;
		if (AppConfig.multiThread) {
			ret = FbaEmu.init(1);
		} else
			ret = FbaEmu.init(0);
		isLive = true;
		emuPause = true;
		AppConfig.log("emu_init():" + ret);
		return ret;
	}

	/**
	 * Reattaches to a ROM already loaded in the core. The bitmap is created only if it is null,
	 * not when its size differs.
	 */
	public int emuResumeLast() {
		gameW = FbaEmu.getVideoWidth();
		gameH = FbaEmu.getVideoHeight();
		AppConfig.log("video size:" + gameW + " " + gameH);
		if (bmpGame == null)
			bmpGame = Bitmap.createBitmap(gameW, gameH,
					Bitmap.Config.RGB_565);
		bmpGame.eraseColor(0xff000000);
		romLoaded = true;
		isLive = true;
		AppConfig.log("emuResumeLast");
		return 0;
	}

	public int emuLoadRom(String rompath) {
		// Unloading first clears romLoaded, so if loadRom fails the view stays in the unloaded
		// state.
		emuUnload();
		int ret = -1;
		ret = FbaEmu.loadRom(rompath,this.getContext());
		if (ret == 0) {
			if (AppConfig.enableAudio == true) {
				FbaEmu.setSoundEnable(1);
			} else {
				FbaEmu.setSoundEnable(0);
			}
			gameW = FbaEmu.getVideoWidth();
			gameH = FbaEmu.getVideoHeight();
			AppConfig.log("video size:" + gameW + " " + gameH);
			if (bmpGame == null || bmpGame.getWidth() != gameW
					|| bmpGame.getHeight() != gameH)
				bmpGame = Bitmap.createBitmap(gameW, gameH,
						Bitmap.Config.RGB_565);
			bmpGame.eraseColor(0xff000000);
			romLoaded = true;
			isLive = true;
			AppConfig.lastRomPath = rompath;
			GameConfig.romOrient = FbaEmu.getRomInfo("",0);
			// Makes the next emuDraw recompute the rect and refresh the on-screen pad for the new
			// ROM.
			viewChanged = true;
			AppConfig.log("emuLoadrom:" + rompath + ret);
		}
		return ret;
	}

	public int emuLoadState(String path) {
		int ret = -1;
		ret = FbaEmu.loadState(path);
		AppConfig.log("emu_loadstate:" + ret);
		return ret;
	}

	public int emuSaveState(String path) {
		int ret = -1;
		ret = FbaEmu.saveState(path);
		AppConfig.log("emu_savestate:" + ret);
		return ret;
	}

	/**
	 * Calls the native unload only when a ROM is loaded; otherwise it returns 0.
	 */
	public int emuUnload() {
		int ret = 0;
		if (romLoaded) {
			romLoaded = false;
			emuPause = true;
			ret = FbaEmu.unloadRom();
			AppConfig.log("emu_unload" + ret);
		}
		return ret;
	}

	public int emuExit() {
		int ret = -1;
		// Clearing isLive ends the loops of both worker threads.
		isLive = false;
		emuPause = true;
		ret = FbaEmu.deinit();
		AppConfig.log("emu_exit()" + ret);
		return ret;
	}

	public void emuScreenShot() {
		 // Only queues the command; run() saves bmpGame after the next draw pass.
		 cmdToExecute = 3;		
	}

	/**
	 * Writes bmp as PNG, first scaled to w by h when both are positive. Returns 0 only when the
	 * stream closes cleanly; returns -1 if the file cannot be created or opened.
	 */
	public int saveBitmapToFile(Bitmap bmp, String strfile, int w, int h) {
		int ret = -1;
		File f = new File(strfile);
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return ret;
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return ret;
		}
		Bitmap tmp = bmp;
		if (w > 0 && h > 0) {
			tmp= Bitmap.createScaledBitmap(bmp, w, h, true);
		}
		// 把位图输出到指定的文件中
		tmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
			ret = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Loop of the draw thread. In single-thread mode it also steps the core.
	 */
	public void run() {

		while (isLive) {
			if (AppConfig.multiThread)
				emuDraw(true);
			else
				nexFrameAndDraw();
			if (cmdToExecute == 3) {// screenshot
				String path = EmuStates.getNewCapturePath(fbaAct, AppConfig.lastRomPath);
				if (path != null) {
					saveBitmapToFile(bmpGame, path, 0, 0);
					// Toast must be shown on the UI thread, so it is posted there. A null path
					// skips the save, but the command is still cleared.
					fbaAct.runOnUiThread(new Runnable() {
						
						public void run() {
							Toast t = Toast.makeText(
									fbaAct,
									fbaAct.getString(
											R.string.sceenshot_msg)
											+ path, Toast.LENGTH_SHORT);
							t.show();
						}
					});
				}
				cmdToExecute = 0;
			}
		}
	}

	/**
	 * Game-thread step, used only in multi-thread mode. Queued state loads and saves run between
	 * frames, before coreLoop.
	 */
	void nexFrame() {
		if (romLoaded && actStatus == 2 && emuPause == false) {
			fbaAct.onFrameUpdate(AppConfig.mInputData[AppConfig.curPlayer]);
			if (cmdToExecute == 1) {// autoload
				FbaEmu.loadState(statePath);
				cmdToExecute = 0;
			} else if (cmdToExecute == 2) {// autosave
				FbaEmu.saveState(statePath);
				EmuStates.getNewCapturePath(fbaAct, AppConfig.lastRomPath);
				saveBitmapToFile(bmpGame, statePath+".png", 0, 0);
				cmdToExecute = 0;
			}
			// Lock shared with onRestart; romLoaded is checked again inside it because a reload
			// may have cleared it meanwhile.
			synchronized (this) {
				if (romLoaded)
					FbaEmu.coreLoop(1);
			}
		} else {
			// When idle, it sleeps 20 ms instead of spinning, then wakes any waiter on signal.
			try {
				Thread.sleep(20);
				synchronized (signal) {
					signal.notify();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Single-thread step. The frame is painted only when coreLoop returns 1.
	 */
	void nexFrameAndDraw() {
		int ret;
		if (romLoaded && actStatus == 2 && emuPause == false) {
			fbaAct.onFrameUpdate(AppConfig.mInputData[AppConfig.curPlayer]);
			if (cmdToExecute == 1) {// autoload
				FbaEmu.loadState(statePath);
				cmdToExecute = 0;
			} else if (cmdToExecute == 2) {// autosave
				FbaEmu.saveState(statePath);
				saveBitmapToFile(bmpGame, statePath+".png", 0, 0);
				cmdToExecute = 0;
			}
			synchronized (this) {
				ret = romLoaded ? FbaEmu.coreLoop(1) : 0;
				if (ret == 1) {
					emuDraw(false);
				}
			}
		} else {
			// While paused or not running, it keeps repainting the last frame so the surface stays
			// filled.
			emuDraw(false);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	final Object signal = new Object();

	/**
	 * isLive is set again only when a ROM is loaded. The game thread is started before the draw
	 * thread.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (romLoaded)
			isLive = true;
		if (AppConfig.multiThread) {
			gameThread = new Thread() {
				public void run() {
					while (isLive) {
						nexFrame();
					}
				}
			};
			gameThread.start();
		}
		drawThread = new Thread(this);
		drawThread.start();
		AppConfig.log("surfaceCreated()...");
	}

	/**
	 * Joins both threads before returning, so neither touches the surface after it is gone.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		isLive = false;
		try {
			if (drawThread != null)
				drawThread.join();
			if (gameThread != null)
				gameThread.join();
			gameThread = null;
			drawThread = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AppConfig.log("surfaceDestroyed()...");
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		screenW = w;
		screenH = h;
		// Landscape is derived from the view size only when screenOrientation is 0; otherwise the
		// configured value is kept.
		if (screenW > screenH) {
			if (AppConfig.screenOrientation == 0)
				AppConfig.landscape = true;
			UpdateGamePadRect();
		} else {
			if (AppConfig.screenOrientation == 0)
				AppConfig.landscape = false;
			UpdateGamePadRect();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Toggles the pause. pausePlay mirrors the new state, so a user pause holds until it is
	 * toggled off or cleared by a state or restart action.
	 */
	public boolean onPausePlay() {
		AppConfig.log("onPausePlay");
		emuPause = !emuPause;
		pausePlay = emuPause;
		return emuPause;
	}

	@Override
	public void onLoadState() {
		AppConfig.log("onLoadState");
		// pausePlay is cleared first so that the following emuSetPause(true) takes effect.
		pausePlay = false;
		emuSetPause(true);
		StateManager state = new StateManager(fbaAct,
				AppConfig.lastRomPath);
		state.setHandler(this);
		state.showLoadStateDlg();
	}

	@Override
	public void onSaveState() {
		AppConfig.log("onSaveState");
		pausePlay = false;
		emuSetPause(true);
		StateManager state = new StateManager(fbaAct,
				AppConfig.lastRomPath);
		state.setHandler(this);
		state.showSaveStateDlg();
	}

	@Override
	public void onClose() {
		AppConfig.log("onClose");
		// Wakes waiters, stops and joins both threads, and only then unloads and deinitialises the
		// core and finishes the activity.
		synchronized (signal) {
			signal.notifyAll();
		}
		pausePlay = false;
		emuSetPause(true);
		isLive = false;
		try {
			if (drawThread != null)
				drawThread.join();
			if (gameThread != null)
				gameThread.join();
			gameThread = null;
			drawThread = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		emuUnload();
		emuExit();
		Activity act = (Activity) this.getContext();
		act.finish();
	}

	public void onRestart() {
		AppConfig.log("onRestart");
		pausePlay = false;
		emuSetPause(true);
		// Holding this lock keeps the game thread's coreLoop from running during the reload.
		synchronized (this) {
			emuLoadRom(AppConfig.lastRomPath);
		}
		emuSetPause(false);
	}

	@Override
	public boolean GameSaveState(String path) {
		AppConfig.log("GameSaveState:"+path);
		pausePlay = false;
		// Only queued. It runs on the next frame that actually advances, so nothing is saved while
		// paused, and true is returned before the save happens.
		cmdToExecute = 2;//auto save
		statePath = path;
		return true;
	}

	@Override
	public boolean GameLoadState(String path) {
		AppConfig.log("GameLoadState:"+path);
		pausePlay = false;
		cmdToExecute = 1;//auto load
		statePath = path;
		return true;
	}

	@Override
	public void emuSetStatus(int status) {
		actStatus = status;
		// Status 2 means running, and the core is told to resume.
		if (actStatus == 2) {
			FbaEmu.setControl(FbaEmu.CONTROL_TYPE_STATUS,
					FbaEmu.CONTROL_CMD_RESUME);
		}
	}

	@Override
	public void emuSpecialCtrl(int code) {
		specialCtrl = code;
	}
}
