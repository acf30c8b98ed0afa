/*
 * Hosts the FbaEmu emulator core on an Android surface, drawing its frames with OpenGL ES 1.x
 * through an EGL context it builds itself and driving the core from background threads. When the
 * surface is created, surfaceCreated starts a draw thread that runs run(). In multi-threaded mode
 * it also starts a game thread that loops nexFrame() to step the core, so the draw thread only
 * draws; otherwise the draw thread steps and draws in nexFrameAndDraw. The threads share state
 * through emuPause, romLoaded, actStatus, viewChanged and the numeric command in cmdToExecute. The
 * loops end once isLive is cleared, and surfaceDestroyed or onClose then joins them.
 */
package com.zenverex.emu.fba;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES11;
import android.opengl.GLU;
import android.util.AttributeSet;
import android.util.Log;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class FbaGLSurface extends SurfaceView implements IEmuControl,
		SurfaceHolder.Callback, Runnable {
	private static final String TAG = "FbaView";
	/**
	 * Game frame size, 320x240 until a ROM is loaded or resumed and the core's video size replaces
	 * it; the layout math divides by these.
	 */
	private int gameW = 320, gameH = 240;
	private boolean emuPause = true;
	private boolean romLoaded = false;
	/**
	 * Set by onPausePlay when the user pauses; while true, emuSetPause is ignored so other pause
	 * or resume calls cannot override the user's pause.
	 */
	private boolean pausePlay = false;
	private Thread gameThread, drawThread;
	private Rect gameDstRect;
	// volatile: the game and draw threads must see onClose clear it
	private volatile boolean isLive;
	FbaActivity fbaAct;
	int screenW, screenH;
	EGL10 egl;
	EGLContext glc;
	EGLDisplay display;
	EGLSurface surface;
	GL10 myGL;
	FrameControl frameCtrl = new FrameControl();
	private long turbo = 0;
	private int configChanged = 0;
	/**
	 * Command slot read by the frame loops: 1 loads statePath, 2 saves statePath plus a 320x180
	 * PNG thumbnail, 3 saves a screenshot; each handler resets it to 0. Commands 1 and 2 are
	 * served only while the game runs, so they wait while paused.
	 */
	int cmdToExecute = 0;
	/**
	 * Casts the context to FbaActivity, so the view must be created by that activity; this
	 * constructor also registers surface callbacks and initialises the core through Initialise.
	 */
	public FbaGLSurface(Context context) {
		super(context);
		// get a handle to our hosting activity
		fbaAct = (FbaActivity) context;
		Initialise();
	}

	/**
	 * Only stores the activity; Initialise is not called here.
	 */
	public FbaGLSurface(Context context, AttributeSet attribs) {
		super(context, attribs);
		// get a handle to our hosting activity
		fbaAct = (FbaActivity) context;
	}

	/**
	 * Runs on the draw thread and makes the new context current on the calling thread, so every GL
	 * call, including takeScreenShot's GLES11 read, must come from that thread.
	 */
	private void InitEGL() {
		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(display, version);

		// Asks for a 16-bit RGB565 colour buffer with no depth buffer; at most one matching config
		// is returned and it is used as is.
		int[] configSpec = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfig = new int[1];
		egl.eglChooseConfig(display, configSpec, configs, 1, numConfig);
		EGLConfig config = configs[0];

		// create glcontext
		glc = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
		// create window surface
		surface = egl.eglCreateWindowSurface(display, config, getHolder(), null);
		// bind context with surface
		egl.eglMakeCurrent(display, surface, surface, glc);
		// get gl interface
		myGL = (GL10) glc.getGL();
		// eglGetError reports only the error left by the most recent EGL call, and it is logged,
		// not thrown.
		int error = egl.eglGetError();
		if (error != EGL10.EGL_SUCCESS) {
			AppConfig.log("egl error:" + error);
		}
	}

	/**
	 * Unbinds the context before destroying the surface and context; run() calls it at its end
	 * because the context is current on the draw thread.
	 */
	private void ExitEGL() {
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(display, surface);
		egl.eglDestroyContext(display, glc);
		egl.eglTerminate(display);
	}

	/**
	 * Sets gameDstRect from screenW/screenH and screenMode: 1 fills the screen, 2 centres the game
	 * at native size, 3 and 4 force a fixed ratio, and any other mode keeps the game's own ratio,
	 * with each box centred.
	 */
	private void UpdateGamePadRect() {
		if (AppConfig.landscape) {
			if (AppConfig.screenMode == 1) {
				gameDstRect = new Rect(0, 0, screenW, screenH);
			} else if (AppConfig.screenMode == 2) {
				int h = gameH;
				int w = gameW;
				int x = (screenW - w) / 2;
				int y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			} else if (AppConfig.screenMode == 3) {
				// Landscape 3:4 box at full height, e.g. on 1920x1080 w=810 and
				// x=(1920-810)/2=555.
				int h = screenH;
				int w = h * 3 / 4;
				int x = (screenW - w) / 2;
				int y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			} else if (AppConfig.screenMode == 4) {
				int h = screenH;
				int w = h * 4 / 3;
				int x = (screenW - w) / 2;
				int y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			} else {
				int h = screenH;
				// Full height with the game's ratio: a 320x240 game on 1920x1080 gives w=1440 and
				// x=240.
				int w = h * gameW / gameH;
				int x = (screenW - w) / 2;
				int y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			}
		} else {
			if (AppConfig.screenMode == 1) {
				gameDstRect = new Rect(0, 0, screenW, screenH);
			} else if (AppConfig.screenMode == 2) {
				int h = gameH;
				int w = gameW;
				int x = (screenW - w) / 2;
				int y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			} else if (AppConfig.screenMode == 3) {
				// Portrait mode 3 takes the full width and a height 4/3 of it, e.g. 1080 wide
				// gives h=1440 and y=(1920-1440)/2=240 on a 1920-high screen.
				int w = screenW;
				int h = w * 4 / 3;
				int x = (screenW - w) / 2;
				int y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			} else if (AppConfig.screenMode == 4) {
				int w = screenW;
				int h = w * 3 / 4;
				int x = (screenW - w) / 2;
				int y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			} else {
				int w = screenW;
				int h = w * gameH / gameW;
				int x = (screenW - w) / 2;
				int y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			}
		}
	}

	/**
	 * Registers the surface callbacks and forces multi-threaded mode before emuInit, so the core
	 * is set up with init(1); it then takes input focus and resets turbo and configChanged.
	 */
	@Override
	public void Initialise() {
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		AppConfig.multiThread = true;
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		emuInit();
		turbo = 0;
		configChanged = 0;
		AppConfig.log("surface Initialise");
	}

	/**
	 * Set whenever the layout changes; emuDraw applies it so the viewport is only changed on the
	 * thread that owns the GL context.
	 */
	private boolean viewChanged;
	/**
	 * Activity status stored by emuSetStatus; the loops only step or draw the game while it is 2.
	 */
	private int actStatus = 0;
	
	/**
	 * Called only from draw-thread paths: it first applies a pending viewport change, then clears
	 * and draws the core's frame when a ROM is loaded, the status is 2 and the game is not paused.
	 */
	private void emuDraw(GL10 gl, boolean final_frame) {

		if (viewChanged) {
			updateView(gl);
			if (AppConfig.enablePad)
				fbaAct.updateGamePad();
			viewChanged = false;
		}

		// status 2: game running
		if (romLoaded && (actStatus == 2) && !emuPause) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			FbaEmu.drawGL();
		}
	}

	/***********************************
	 * emulator controller funtions
	 ***********************************/
	@Override
	public void emuSetPause(boolean pause) {

		// Ignored when no ROM is loaded or while a user pause from onPausePlay holds; callers that
		// must pause regardless clear pausePlay first.
		if (romLoaded == false || pausePlay) {
			return;
		}
		emuPause = pause;
		AppConfig.log("emuSetPause:" + pause);
	}

	@Override
	public boolean emuGetPause() {
		return emuPause;
	}

	@Override
	public boolean emuRomLoaded() {
		return romLoaded;
	}

	/**
	 * Returns the first free name SNAP_PATH + rom name + "_i.png" for i from 0 to 31, e.g.
	 * game_0.png when none exist yet, or null once all 32 are taken.
	 */
	String getScreenShotPath() {
		String rompath = AppConfig.lastRomPath;
		String romname = AppConfig.getNameNoExt(rompath);
		String picpath = null;
		int i = 0;
		for (i = 0; i < 32; i++) {
			picpath = AppConfig.SNAP_PATH + romname + "_" + i + ".png";
			File fn = new File(picpath);
			if (fn.exists() == false) {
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

	/**
	 * Reapplies the sound setting only if a ROM is loaded, recomputes the layout rectangle and
	 * flags the viewport for the draw thread.
	 */
	@Override
	public void emuUpdateConfig() {
		// FBA emulator
		if (romLoaded) {
			if (AppConfig.enableAudio) {
				FbaEmu.setSoundEnable(1);
			} else {
				FbaEmu.setSoundEnable(0);
			}
		}

		UpdateGamePadRect();

		configChanged = 4;
		viewChanged = true;
	}

	/***********************************
	 * emulator lifecycle funtions
	 ***********************************/
	@Override
	public int emuInit() {
		// Picks the core's threading mode from AppConfig.multiThread and its GL quality from
		// renderQuality. It then marks the view live but paused, so nothing runs until
		// emuSetPause(false) and emuSetStatus(2).
		int ret;
		if (AppConfig.multiThread) {
			ret = FbaEmu.init(1);
		} else {
			ret = FbaEmu.init(0);
		}

		if (AppConfig.renderQuality) {
			FbaEmu.setGLQuality(1);
		} else {
			FbaEmu.setGLQuality(0);
		}

		isLive = true;
		emuPause = true;
		AppConfig.log("emu_init():" + ret);
		return ret;
	}

	/**
	 * Adopts a ROM the core already holds without loading anything: reads its video size and marks
	 * it loaded and live.
	 */
	@Override
	public int emuResumeLast() {
		gameW = FbaEmu.getVideoWidth();
		gameH = FbaEmu.getVideoHeight();
		AppConfig.log("video size:" + gameW + " " + gameH);
		romLoaded = true;
		isLive = true;
		AppConfig.log("emuResumeLast");
		return 0;
	}

	@Override
	public int emuLoadRom(String rompath) {
		// The previous ROM is unloaded first, so a failed load leaves romLoaded false; on success
		// viewChanged is set because the new game size changes the viewport.
		emuUnload();
		int ret = FbaEmu.loadRom(rompath, getContext());
		if (ret == 0) {

			if (AppConfig.enableAudio) {
				FbaEmu.setSoundEnable(1);
			} else {
				FbaEmu.setSoundEnable(0);
			}

			gameW = FbaEmu.getVideoWidth();
			gameH = FbaEmu.getVideoHeight();
			Log.d("debug", "video size:" + gameW + " " + gameH);
			romLoaded = true;
			isLive = true;
			AppConfig.lastRomPath = rompath;
			GameConfig.romOrient = FbaEmu.getRomInfo("", 0);
			viewChanged = true;
			AppConfig.log("emuLoadrom:" + rompath + ret);

		}
		return ret;
	}

	@Override
	public int emuLoadState(String statepath) {
		int ret = FbaEmu.loadState(statepath);
		AppConfig.log("emu_loadstate:" + ret);
		return ret;
	}

	@Override
	public int emuSaveState(String statepath) {
		int ret = FbaEmu.saveState(statepath);
		AppConfig.log("emu_savestate:" + ret);
		return ret;
	}

	@Override
	public int emuUnload() {
		int ret = 0;
		// Shares the view's lock with the core step in both frame loops, so unloadRom cannot run
		// during coreLoop.
		synchronized (this) {
			if (romLoaded) {
				romLoaded = false;
				emuPause = true;
				ret = FbaEmu.unloadRom();
				AppConfig.log("emu_unload" + ret);
			}
		}
		return ret;
	}

	/**
	 * Clearing isLive ends both loops after their current pass; onClose joins the threads before
	 * calling this.
	 */
	@Override
	public int emuExit() {
		isLive = false;
		emuPause = true;
		int ret = FbaEmu.deinit();
		AppConfig.log("emu_exit()" + ret);
		return ret;
	}
	
	int specialCtrl = 0;
	@Override
	public void emuScreenShot() {
		// Only posts command 3; the draw thread takes the screenshot on its next pass, paused or
		// not.
		cmdToExecute = 3;
	}
	
	/**
	 * Writes bmp as a PNG, scaled to w x h only when both are positive (0,0 keeps its size).
	 * Returns 0 only when the stream closes successfully, and -1 when the file cannot be created
	 * or opened.
	 */
	public int saveBitmapToFile(Bitmap bmp, String filename, int w, int h) {
		int ret = -1;
		File file = new File(filename);
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return ret;
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return ret;
		}

		Bitmap scaledBmp;
		if (w > 0 && h > 0) {
			scaledBmp = Bitmap.createScaledBitmap(bmp, w, h, true);
		} else {
			scaledBmp = bmp;
		}

		// PNG is lossless, so the quality value 100 does not change the output.
		scaledBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
			// A failed flush is only logged; close decides the result.
			ret = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/***********************************
	 * activity lifecycle method
	 ***********************************/
	@Override
	public void run() {
		// Draw-thread body: EGL and GL are set up here because the context is current only on the
		// thread that made it current.
		InitEGL();
		initGL(myGL);
		FbaEmu.init(1);
		AppConfig.log("drawThread start");
		while (isLive) {
			// draw ctl

			if (AppConfig.multiThread) {
				// In multi-threaded mode the game thread steps the core, so this thread only
				// redraws and swaps, sleeping 10 ms between passes.
				emuDraw(myGL, true);
				egl.eglSwapBuffers(display, surface);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				nexFrameAndDraw(myGL);
			}

			// The screenshot command is served here in both threading modes; the image is the
			// core's frame at game size in RGB565, not the scaled screen.
			if (cmdToExecute == 3) {
				final String path = EmuStates.getNewCapturePath(fbaAct, AppConfig.lastRomPath);
				if (path != null) {

					Bitmap bmpGame = Bitmap.createBitmap(gameW, gameH,
							Bitmap.Config.RGB_565);
					FbaEmu.drawBmp(bmpGame);
					saveBitmapToFile(bmpGame, path, 0, 0);
					bmpGame.recycle();

					// Toasts must be shown from the UI thread, so the message is posted there.
					fbaAct.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(fbaAct, fbaAct.getString(R.string.sceenshot_msg) + path, Toast.LENGTH_SHORT).show();
						}
					});
				}
				cmdToExecute = 0;
			}
		}
		AppConfig.log("drawThread end");
		ExitEGL();
	}

	/**
	 * Only records the new size; the draw thread rebuilds the viewport on its next emuDraw.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		screenW = width;
		screenH = height;
		viewChanged = true;
	}

	final Object signal = new Object();

	/**
	 * Game-thread step: while running, it feeds the current player's pad input, serves a pending
	 * load or save command and runs one core loop; otherwise it sleeps 20 ms and notifies signal.
	 */
	void nexFrame() {

		if (romLoaded && (actStatus == 2) && !emuPause) {
			// handling pad input
			fbaAct.onFrameUpdate(AppConfig.mInputData[AppConfig.curPlayer]);

			// do cmd if need
			if (cmdToExecute == 1) {
				FbaEmu.loadState(this.statePath);
				cmdToExecute = 0;
			} else if (cmdToExecute == 2) {
				FbaEmu.saveState(this.statePath);
				Bitmap bmpGame = Bitmap.createBitmap(gameW, gameH,
						Bitmap.Config.RGB_565);
				FbaEmu.drawBmp(bmpGame);
				// The thumbnail goes next to the state as statePath + ".png", scaled to 320x180.
				saveBitmapToFile(bmpGame, this.statePath+".png", 320, 180);
				bmpGame.recycle();
				cmdToExecute = 0;
			}
			// run game loop
			synchronized (this) {
				// romLoaded is checked again under the lock because emuUnload may have cleared it
				// after the outer check.
				if (romLoaded)
					FbaEmu.coreLoop(1);
			}

		} else {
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
	 * Single-thread step used by run(). It handles input and commands like nexFrame, but draws in
	 * the same pass and only when coreLoop(1) returns 1; the buffers are swapped either way.
	 */
	void nexFrameAndDraw(GL10 gl) {

		if (romLoaded && (actStatus == 2) && !emuPause) {
			// handling pad input
			fbaAct.onFrameUpdate(AppConfig.mInputData[AppConfig.curPlayer]);

			// do cmd if need
			if (cmdToExecute == 1) {
				FbaEmu.loadState(this.statePath);
				cmdToExecute = 0;
			} else if (cmdToExecute == 2) {
				FbaEmu.saveState(this.statePath);
				Bitmap bmpGame = Bitmap.createBitmap(gameW, gameH,
						Bitmap.Config.RGB_565);
				FbaEmu.drawBmp(bmpGame);
				saveBitmapToFile(bmpGame, this.statePath+".png", 320, 180);
				bmpGame.recycle();
				cmdToExecute = 0;
			}
			// run game loop
			synchronized (this) {
				if (romLoaded && 1 == FbaEmu.coreLoop(1))
					// draw ctl
					emuDraw(gl, false);
			}
			egl.eglSwapBuffers(display, surface);
		} else {
			// draw ctl
			emuDraw(gl, false);
			// While idle it still calls emuDraw, so a pending viewport change is applied, then
			// swaps and sleeps 20 ms.
			egl.eglSwapBuffers(display, surface);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Restores isLive after surfaceDestroyed cleared it, so the threads started below keep
		// looping while a ROM is loaded.
		if (romLoaded) {
			isLive = true;
		}

		// New threads are made on each surface creation; surfaceDestroyed joined the previous
		// ones.
		if (AppConfig.multiThread) {
			gameThread = new Thread() {
				public void run() {
					AppConfig.log("gameThread start");
					while (isLive) {
						nexFrame();
					}
					AppConfig.log("gameThread end");
				}

			};
			gameThread.start();
		}
		drawThread = new Thread(this);
		drawThread.start();

		AppConfig.log("surfaceCreated()...");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops both loops and waits for them. The draw thread tears down EGL itself.
		isLive = false;
		try {
			if (drawThread != null) {
				// The draw thread is joined first; it leaves its loop and releases EGL before it
				// ends.
				drawThread.join();
			}
			if (gameThread != null) {
				gameThread.join();
			}
			gameThread = null;
			drawThread = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AppConfig.log("surfaceDestroyed()...");
	}

	/**
	 * Sets the landscape flag from the view's shape only when screenOrientation is 0, otherwise
	 * keeping the configured one, then recomputes gameDstRect; e.g. 1920x1080 sets landscape to
	 * true.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int old_w, int old_h) {
		screenW = w;
		screenH = h;
		if (screenW > screenH) {
			if (AppConfig.screenOrientation == 0) {
				AppConfig.landscape = true;
			}
			UpdateGamePadRect();
		} else {
			if (AppConfig.screenOrientation == 0) {
				AppConfig.landscape = false;
			}
			UpdateGamePadRect();
		}

		super.onSizeChanged(w, h, old_w, old_h);
	}

	/* activity lifecycle methods */
	@Override
	public boolean onPausePlay() {
		// Toggles the pause and records it as a user pause: pausing sets both flags true and
		// blocks emuSetPause, while resuming clears both.
		AppConfig.log("onPausePlay");
		emuPause = !emuPause;
		pausePlay = emuPause;
		return emuPause;
	}

	@Override
	public void onLoadState() {
		AppConfig.log("onLoadState");
		// pausePlay is cleared first so that emuSetPause(true) takes effect while the dialog is
		// shown.
		pausePlay = false;
		emuSetPause(true);
		StateManager state = new StateManager(fbaAct, AppConfig.lastRomPath);
		state.setHandler(this);
		state.showLoadStateDlg();
	}

	@Override
	public void onSaveState() {
		AppConfig.log("onSaveState");
		pausePlay = false;
		emuSetPause(true);
		StateManager state = new StateManager(fbaAct, AppConfig.lastRomPath);
		state.setHandler(this);
		state.showSaveStateDlg();
	}

	@Override
	public void onClose() {
		AppConfig.log("onClose");
		synchronized (signal) {
			signal.notifyAll();
		}
		pausePlay = false;
		emuSetPause(true);
		isLive = false;
		try {
			if (drawThread != null) {
				drawThread.join();
			}

			isLive = false;
			if (gameThread != null) {
				gameThread.join();
			}
			gameThread = null;
			drawThread = null;

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Both threads are joined by now, so no loop calls into FbaEmu while the ROM is unloaded
		// and the core is shut down; finishing the activity comes last.
		emuUnload();
		// FBA emulator exit
		emuExit();
		// destory activity
		Activity act = (Activity) this.getContext();
		act.finish();
	}

	/**
	 * Reloads the last ROM from scratch; emuSetPause(false) has no effect if the reload failed,
	 * since romLoaded is then false.
	 */
	@Override
	public void onRestart() {
		AppConfig.log("onRestart");
		pausePlay = false;
		emuSetPause(true);
		emuLoadRom(AppConfig.lastRomPath);
		emuSetPause(false);
	}

	/**
	 * Stores the status read by the loops; entering status 2 also sends the core a resume control.
	 */
	@Override
	public void emuSetStatus(int status) {
		actStatus = status;
		if (actStatus == 2) {
			FbaEmu.setControl(FbaEmu.CONTROL_TYPE_STATUS, FbaEmu.CONTROL_CMD_RESUME);
		}
	}
	
	String statePath = null;
	
	/**
	 * Queues command 2 for the stepping thread, which runs it once the game is unpaused and in
	 * status 2; the true result does not reflect the save itself.
	 */
	@Override
	public boolean GameSaveState(String path) {
		AppConfig.log("GameSaveState:" + path);
		pausePlay = false;
		cmdToExecute = 2;
		statePath = path;
		return true;
	}

	@Override
	public boolean GameLoadState(String path) {
		AppConfig.log("GameLoadState:" + path);
		// do load state ...
		pausePlay = false;
		cmdToExecute = 1;
		statePath = path;
		return true;
	}


	/**
	 * Logs the pending GL error tagged with pos and returns true, or returns false when there is
	 * none.
	 */
	boolean checkGLError(GL10 gl, String pos) {
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			AppConfig.log("glerror:" + error + " at " + pos);
			return true;
		}

		return false;
	}

	/**
	 * One-time GL setup on the draw thread: logs the driver strings, turns off dither, depth test
	 * and blending, turns on 2D textures and sets a black clear colour.
	 */
	private void initGL(GL10 gl) {
		AppConfig.log(gl.glGetString(GL10.GL_VENDOR));
		AppConfig.log(gl.glGetString(GL10.GL_VERSION));
		AppConfig.log(gl.glGetString(GL10.GL_EXTENSIONS));
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		checkGLError(gl, "1");
		gl.glClearColor(0, 0, 0, 0);
		gl.glShadeModel(GL10.GL_FLAT);
		checkGLError(gl, "12");
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		checkGLError(gl, "13");
		gl.glDisable(GL10.GL_BLEND);
		checkGLError(gl, "2");
		// set ortho
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The projection makes the viewport span -0.5 to 0.5 on both axes; updateView rebuilds the
		// same projection after each viewport change.
		GLU.gluOrtho2D(gl, -0.5f, 0.5f, -0.5f, 0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		checkGLError(gl, "3");
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
	
	/**
	 * Sets the GL viewport by screenMode: 1 fills, 2 shows the game at a fixed fraction of the
	 * screen, 4 forces 4:3, and every other mode, 3 included, keeps the game's ratio; it uses
	 * myGL, so only the draw thread may call it.
	 */
	public void updateView(GL10 gl) {

		int x, y, w, h;

		if (AppConfig.screenMode == 1) {
			myGL.glViewport(0, 0, screenW, screenH);
		} else if (AppConfig.screenMode == 2) {
			// Landscape uses half the screen height, e.g. a 1080-high screen and a 320x240 game
			// give h=540 and w=720.
			if (AppConfig.landscape) {
				h = screenH / 2;
				w = h * gameW / gameH;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
			} else {
				w = screenW * 2 / 3;
				h = w * gameH / gameW;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
			}

			myGL.glViewport(x, y, w, h);
		} else if (AppConfig.screenMode == 4) {
			if (AppConfig.landscape) {
				h = screenH;
				w = h * 4 / 3;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
			} else {
				w = screenW;
				h = w * 3 / 4;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
			}

			myGL.glViewport(x, y, w, h);
		} else {
			if (AppConfig.landscape) {
				// Cross-multiplying compares the ratios without division; a relatively wider game
				// fits the width. E.g. 384x224 on 1920x1080: 414720 is not above 430080, so the
				// height fits, w=1851 and x=34.
				if (gameW * screenH > gameH * screenW) {
					w = screenW;
					h = w * gameH / gameW;
				} else {
					h = screenH;
					w = h * gameW / gameH;
				}

				x = (screenW - w) / 2;
				y = (screenH - h) / 2;

				myGL.glViewport(x, y, w, h);

			} else {
				w = screenW;
				h = w * gameH / gameW;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				myGL.glViewport(x, y, w, h);
			}
		}
		
		gl.glClearColor(0, 0, 0, 0);
		// set ortho
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, -0.5f, 0.5f, -0.5f, 0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	private Bitmap GLBits;
	private ByteBuffer GLPixels;

	/**
	 * Reads the current framebuffer at screen size into a direct RGBA buffer of screenW*screenH*4
	 * bytes and copies it into an ARGB_8888 bitmap in GLBits; it needs the EGL context current, so
	 * only the draw thread can call it.
	 */
	void takeScreenShot(GL10 gl) {
		GLPixels = ByteBuffer.allocateDirect(screenW * screenH * 4).order(
				ByteOrder.nativeOrder());

		GLBits = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
		GLES11.glReadPixels(0, 0, GLBits.getWidth(), GLBits.getHeight(),
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, GLPixels);
		GLBits.copyPixelsFromBuffer(GLPixels);
	}

	@Override
	public void emuSpecialCtrl(int code) {
		specialCtrl = code;
	}

}
