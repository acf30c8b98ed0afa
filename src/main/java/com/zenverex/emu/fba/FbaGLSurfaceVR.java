/*
 * Hosts an emulator session on a SurfaceView and renders it with OpenGL ES 1.x through an EGL
 * context it creates itself. surfaceCreated starts a draw thread (run) that sets up EGL and GL.
 * When AppConfig.multiThread is set, it also starts a game thread that steps the core in nexFrame
 * while the draw thread redraws and swaps about every 10 ms; otherwise run calls nexFrameAndDraw,
 * which steps and draws on one thread. The UI and these loops share isLive, emuPause, romLoaded,
 * actStatus and cmdToExecute, and core stepping and rom unloading lock on this. surfaceDestroyed
 * and onClose clear isLive and join both threads.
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

import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.afba.GameConfig;
import com.zenverex.emu.afba.StateManager;
import com.zenverex.emu.common.FrameControl;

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

public class FbaGLSurfaceVR extends SurfaceView implements IEmuControl, SurfaceHolder.Callback,
		Runnable {

	private static final String TAG = "FbaView";
	/**
	 * Set by surfaceChanged, emuUpdateConfig and emuLoadRom, and consumed once by emuDraw on the
	 * draw thread, which reapplies the viewport for the current screenW and screenH.
	 */
	private boolean viewChanged;

	/**
	 * Placeholder game size until a rom reports its own. It is used by screen modes 2 and 5+ in
	 * UpdateGamePadRect and as the size of snapshot bitmaps.
	 */
	private int gameW = 320;
	private int gameH = 240;
	/**
	 * Starts true, and both loops step the core only while it is false.
	 */
	private boolean emuPause = true;
	private boolean romLoaded = false;

	private Rect gameDstRect;

	FrameControl frameCtrl = new FrameControl();

	FbaActivity fbaAct;
	int screenW;
	int screenH;
	// volatile: the game and draw threads must see onClose clear it
	private volatile boolean isLive;
	private Thread gameThread;
	private long turbo = 0;
	private boolean pausePlay = false;

	private int configChanged = 0;

	EGL10 egl;
	GL10 myGL;
	EGLDisplay display;
	EGLSurface surface;
	EGLContext glc;

	/**
	 * Pending request for the loop threads: 1 loads the state at statePath, 2 saves it plus a
	 * thumbnail, and 3 writes a screenshot. Whichever loop serves a request resets this to 0.
	 * Requests 1 and 2 are served only on a frame that actually steps; request 3 is served by run
	 * on every pass.
	 */
	int cmdToExecute = 0;

	String statePath;

	private Bitmap GLBits;
	private ByteBuffer GLPixels;

	public FbaGLSurfaceVR(Context context, AttributeSet attribs) {
		super(context, attribs);
		fbaAct = (FbaActivity) context;
	}

	/**
	 * Asks for an RGB565 config with no depth buffer, takes the first match, and makes the new
	 * context current on the calling thread. All later GL calls must therefore come from the
	 * thread that ran this, which is the draw thread. EGL errors are only logged.
	 */
	private void InitEGL() {
		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(display, version);
		int[] attrib = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE };
		EGLConfig[] cfgs = new EGLConfig[1];
		int[] count = new int[1];
		egl.eglChooseConfig(display, attrib, cfgs, 1, count);
		EGLConfig cfg = cfgs[0];

		glc = egl.eglCreateContext(display, cfg, EGL10.EGL_NO_CONTEXT, null);
		surface = egl.eglCreateWindowSurface(display, cfg, getHolder(), null);
		egl.eglMakeCurrent(display, surface, surface, glc);

		myGL = (GL10) (glc.getGL());
		int err = egl.eglGetError();
		if (err != EGL10.EGL_SUCCESS) {
			AppConfig.log("egl error:" + err);
		}

	}

	private void ExitEGL() {
		// Unbinds the context before destroying the surface and context; this has to run on the
		// thread that made them current.
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(display, surface);
		egl.eglDestroyContext(display, glc);
		egl.eglTerminate(display);
	}

	public FbaGLSurfaceVR(Context context) {
		super(context);
		fbaAct = (FbaActivity) context;
		Initialise();
	}

	/**
	 * Fits the game into the screen for AppConfig.screenMode. For example, landscape 1920x1080 in
	 * mode 4 gives h=1080, w=1440, x offset 240, so Rect(240,0,1680,1080). A 224x288 game in the
	 * final branch gives w=224*1080/288=840 and x offset 540. Integer division truncates. Mode 2
	 * centres the game at native size, so its offsets go negative when the game is larger than the
	 * screen.
	 */
	private void UpdateGamePadRect() {

		int moveX = 0;
		int moveY = 0;
		int w = 0;
		int h = 0;

		if (AppConfig.landscape) {

			if (AppConfig.screenMode == 1)// 全屏
			{
				w = screenW;
				h = screenH;
				moveX = 0;
				moveY = 0;
				gameDstRect = new Rect(moveX, moveY, moveX + w, moveY + h);
			} else if (AppConfig.screenMode == 2) // 原始比例
			{
				w = gameW;
				h = gameH;
				moveX = (screenW - w) / 2;
				moveY = (screenH - h) / 2;
				gameDstRect = new Rect(moveX, moveY, moveX + w, moveY + h);
			} else if (AppConfig.screenMode == 3) // 3:4
			{
				h = screenH;
				w = h * 3 / 4;
				moveX = (screenW - w) / 2;
				moveY = (screenH - h) / 2;
				gameDstRect = new Rect(moveX, moveY, moveX + w, moveY + h);
			} else if (AppConfig.screenMode == 4) // 4:3
			{
				h = screenH;
				w = h * 4 / 3;
				moveX = (screenW - w) / 2;
				moveY = (screenH - h) / 2;
				gameDstRect = new Rect(moveX, moveY, moveX + w, moveY + h);
			} else // 竖屏游戏-原始比例
			{
				h = screenH;
				w = gameW * h / gameH;
				moveX = (screenW - w) / 2;
				moveY = (screenH - h) / 2;
				gameDstRect = new Rect(moveX, moveY, moveX + w, moveY + h);
			}
		} else {
			if (AppConfig.screenMode == 1)// 全屏
			{
				w = screenW;
				h = screenH;
				moveX = 0;
				moveY = 0;
				gameDstRect = new Rect(moveX, moveY, moveX + w, moveY + h);
			} else if (AppConfig.screenMode == 2) // 原始比例
			{
				w = gameW;
				h = gameH;
				moveX = (screenW - w) / 2;
				moveY = (screenH - h) / 2;
				gameDstRect = new Rect(moveX, moveY, moveX + w, moveY + h);
			} else if (AppConfig.screenMode == 3) // 3:4
			{
				w = screenW;
				h = w * 4 / 3;
				moveX = (screenW - w) / 2;
				moveY = (screenH - h) / 2;
				gameDstRect = new Rect(moveX, moveY, moveX + w, moveY + h);
			} else if (AppConfig.screenMode == 4) // 4:3
			{
				w = screenW;
				h = w * 3 / 4;
				moveX = (screenW - w) / 2;
				moveY = (screenH - h) / 2;
				gameDstRect = new Rect(moveX, moveY, moveX + w, moveY + h);
			} else // 竖屏游戏-原始比例
			{
				w = screenW;
				h = gameH * w / gameW;
				moveX = (screenW - w) / 2;
				moveY = (screenH - h) / 2;
				gameDstRect = new Rect(moveX, moveY, moveX + w, moveY + h);
			}
		}

	}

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
	 * Draws only while a rom is loaded, the status is PLAYING and the game is not paused.
	 * Otherwise nothing new is rendered, and the caller still swaps buffers.
	 */
	private void emuDraw(GL10 gl, boolean flipBuffer) {

		if (viewChanged) {
			updateView(gl);
			if (AppConfig.enablePad) {
				fbaAct.updateGamePad();
			}
			
			viewChanged = false; 
		}

		if (romLoaded && actStatus == PLAYING && !emuPause) { 

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT); 
			FbaEmu.drawGLVR( screenW , screenH );

		}

	}

	@Override
	public void emuSetPause(boolean isPause) { 
		// Ignored with no rom, and also while the user holds a pause from onPausePlay, so
		// automatic pause and resume cannot undo it. The state dialogs, onRestart and the
		// Game*State calls clear pausePlay first.
		if (romLoaded && !pausePlay) {
			this.emuPause = isPause; 
			AppConfig.log("emuSetPause:" + isPause);
		}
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
	 * Tries name_0.png through name_31.png in SNAP_PATH and returns the first name not taken, or
	 * null when all 32 exist.
	 */
	String getScreenShotPath() {
		String name = AppConfig.getNameNoExt(AppConfig.lastRomPath);
		String picpath = null;
		int i = 0;
		for (i = 0; i < 32; i++) {
			picpath = AppConfig.SNAP_PATH + name + "_" + i + ".png";
			File pic = new File(picpath);
			if (!pic.exists())
				break;
		}
		if (i >= 32)
			picpath = null;
		else
			AppConfig.log("picpath:" + picpath);
		return picpath;
	}

	@Override
	public void emuUpdateConfig() {
		 
		// Sound can only be applied to a loaded rom. The rect and viewport refresh happens in
		// either case.
		if (romLoaded)
			if (AppConfig.enableAudio)
				FbaEmu.setSoundEnable(1);
			else
				FbaEmu.setSoundEnable(0); 
		
		UpdateGamePadRect();
		configChanged = 4;
		viewChanged = true;
	}

	@Override
	public int emuInit() {
		int ret = 0;
		
		// The core is told whether a separate game thread will step it: 1 for multi-thread, 0 for
		// single.
		if (AppConfig.multiThread) {
			ret = FbaEmu.init(1);
		} else
			ret = FbaEmu.init(0);
 
		
		if(AppConfig.renderQuality)
			FbaEmu.setGLQuality(1);
		else
			FbaEmu.setGLQuality(0);
		
		isLive = true;
		emuPause = true; 
		AppConfig.log("emu_init():" + ret);
		return ret;
	}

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
	public int emuLoadRom(String path) {  
		// Unloading first leaves romLoaded false, so a nonzero load result leaves no rom active.
		emuUnload();
		int ret = FbaEmu.loadRom(path,getContext());
		if (ret == 0) {

			if (AppConfig.enableAudio)
				FbaEmu.setSoundEnable(1);
			else
				FbaEmu.setSoundEnable(0);

			gameW = FbaEmu.getVideoWidth();
			gameH = FbaEmu.getVideoHeight();
			Log.d("debug", "video size:" + gameW + " " + gameH);

			romLoaded = true;
			isLive = true;
			AppConfig.lastRomPath = path;
			// Stores the rom orientation reported by the core; viewChanged makes the draw thread
			// redo the viewport for the new game.
			GameConfig.romOrient = FbaEmu.getRomInfo("", 0);
			viewChanged = true;
			AppConfig.log("emuLoadrom:" + path + ret);
		}
		return ret;
	}

	@Override
	public int emuLoadState(String filename) { 
		int ret = FbaEmu.loadState(filename);
		AppConfig.log("emu_loadstate:" + ret);
		return ret;
	}

	@Override
	public int emuSaveState(String filename) { 
		int ret = FbaEmu.saveState(filename);
		AppConfig.log("emu_savestate:" + ret);
		return ret;
	}

	@Override
	public int emuUnload() {
		int ret = 0;
		// romLoaded is cleared before taking the lock so the loops stop starting steps. The lock
		// waits for any coreLoop in progress, and the loops recheck romLoaded inside the same
		// lock.
		if (romLoaded) {
			romLoaded = false;
			emuPause = true;
			synchronized (this) {
				ret = FbaEmu.unloadRom(); 
			}
			AppConfig.log("emu_unload" + ret);
		}
		return ret;
	}

	@Override
	public int emuExit() {
		isLive = false;
		emuPause = true; 
		int ret = FbaEmu.deinit();

		AppConfig.log("emu_exit()" + ret);
		return ret;

	}

	@Override
	public void emuScreenShot() {  
		cmdToExecute = 3;
	}

	/**
	 * Writes bmp as a PNG, scaled to w x h when both are positive. It returns 0 only when the
	 * stream closed successfully and -1 when the file cannot be created or opened.
	 */
	public int saveBitmapToFile(Bitmap bmp, String file, int w, int h) {
		int ret = -1;
		File f = new File(file);
		try {
			f.createNewFile();
		} catch (IOException e1) {

			e1.printStackTrace();
			return ret;
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
			return ret;
		}

		Bitmap temp = bmp;
		if (w > 0 && h > 0)
			temp = Bitmap.createScaledBitmap(bmp, w, h, true);
		temp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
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

	@Override
	public void run() {

		InitEGL();

		initGL(myGL);

		FbaEmu.init(1);
		AppConfig.log("drawThread start");
		while (isLive) { 
			if (AppConfig.multiThread) {
				emuDraw(myGL, true);
				egl.eglSwapBuffers(display, surface);
				
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) { 
					e.printStackTrace();
				}

			} else
				nexFrameAndDraw(myGL);

			// screen shot
			if (cmdToExecute == 3) {
				// The screenshot is taken from the core's framebuffer at game size via drawBmp,
				// not read back from GL, so it does not include screen scaling.
				String picpath = getScreenShotPath();
				if (picpath != null) {
					Bitmap  bmpGame = Bitmap.createBitmap(gameW, gameH,Bitmap.Config.RGB_565); 
					FbaEmu.drawBmp( bmpGame );
					saveBitmapToFile(bmpGame, picpath, 0, 0); 
					bmpGame.recycle();
					bmpGame = null;
				}
				cmdToExecute = 0;
			}
		}

		AppConfig.log("drawThread end");

		ExitEGL();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) { 
		screenW = width;
		screenH = height;
		viewChanged = true;

	}

	void nexFrame() { 
		// Game-thread step: input for the current player is fed in first, then any pending load or
		// save is done before the frame runs.
		if (romLoaded && actStatus == PLAYING && !emuPause) {
			fbaAct.onFrameUpdate(AppConfig.mInputData[AppConfig.curPlayer]); 
			if (cmdToExecute == 1) // load
			{
				FbaEmu.loadState(statePath);
				cmdToExecute = 0;
			} else if (cmdToExecute == 2) // save
			{
				FbaEmu.saveState(statePath); 
				Bitmap bmpGame = Bitmap.createBitmap(gameW, gameH,Bitmap.Config.RGB_565); 
				FbaEmu.drawBmp( bmpGame ); 
				// The thumbnail is scaled to 320x180 and saved beside the state as statePath +
				// ".png".
				saveBitmapToFile(  bmpGame, statePath + ".png", 320,180); 
				bmpGame.recycle();
				bmpGame = null;
				cmdToExecute = 0;
			}
				
			synchronized (this) {
				if (romLoaded)
					FbaEmu.coreLoop(1); 
			}
		} else {
			try {
				// Idle tick: sleeps 20 ms, then wakes one thread waiting on signal.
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
	 * Single-thread path: one call steps the core and draws. Drawing happens only when coreLoop
	 * returns 1, but the buffers are swapped every pass. While idle, it still redraws and sleeps
	 * 20 ms.
	 */
	void nexFrameAndDraw(GL10 gl) {
		int ret = 0;
		if (romLoaded && actStatus == PLAYING && !emuPause) {
			fbaAct.onFrameUpdate(AppConfig.mInputData[AppConfig.curPlayer]); 
			if (cmdToExecute == 1) // load
			{
				FbaEmu.loadState(statePath);
				cmdToExecute = 0;
			} else if (cmdToExecute == 2) // save
			{
				FbaEmu.saveState(statePath); 
				Bitmap bmpGame = Bitmap.createBitmap(gameW, gameH,Bitmap.Config.RGB_565); 
				FbaEmu.drawBmp( bmpGame ); 
				saveBitmapToFile(  bmpGame, statePath + ".png", 320,180); 
				bmpGame.recycle();
				bmpGame = null;
				cmdToExecute = 0;
			}
			 
			synchronized (this) { 
				if (romLoaded)
					ret = FbaEmu.coreLoop(1);  
				if (1 == ret)
					emuDraw(gl, false);  
			}

			egl.eglSwapBuffers(display, surface);

		} else {

			emuDraw(gl, false);  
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

		// isLive is set here only for a loaded rom; emuInit and the load paths set it otherwise.
		if (romLoaded) {
			isLive = true; 
		}

		if (AppConfig.multiThread) {
			// The game thread calls nexFrame back to back; its pacing comes from the core and the
			// idle sleep.
			gameThread = new Thread() {

				@Override
				public void run() { 

					AppConfig.log("gameThread start");
					while (isLive)
						FbaGLSurfaceVR.this.nexFrame();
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
		// Both loops exit on their next check, and run then releases EGL; wait for them here.
		isLive = false; 
		try {
			if (drawThread != null)
				drawThread.join();
			if (gameThread != null)
				gameThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AppConfig.log("surfaceDestroyed()...");

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) { 
		screenW = w;
		screenH = h;
		// The landscape flag follows the view's aspect only when AppConfig.screenOrientation is 0.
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

	@Override
	public boolean onPausePlay() {  
		AppConfig.log("onPausePlay");
		// User toggle: pausePlay mirrors the result, so a manual pause blocks emuSetPause until
		// something clears it.
		emuPause = !emuPause;
		pausePlay = emuPause;
		return emuPause;
	}

	@Override
	public void onLoadState() {
		AppConfig.log("onLoadState");

		// pausePlay is cleared so emuSetPause can pause for the dialog and resume afterwards.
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
		
		// Wakes every thread waiting on signal before shutdown begins.
		synchronized(signal)
		{
			signal.notifyAll();
		}
		pausePlay = false;
		emuSetPause(true);
		isLive = false;  

		// The draw thread is joined first, then the game thread. Unload and deinit run only after
		// both have stopped, so no core call is in flight.
		try {
			if (drawThread != null)
				drawThread.join();
			isLive = false;
			if (gameThread != null)
				gameThread.join();
			gameThread = null;
			drawThread = null;

		} catch (InterruptedException e) { 
			e.printStackTrace();
		}
		emuUnload();
		emuExit();
		Activity act = ((Activity) getContext());
		act.finish();

	}

	@Override
	public void onRestart() {
		AppConfig.log("onRestart");
		pausePlay = false;
		emuSetPause(true);
		// Reloads the last rom, which unloads the current one, then resumes play.
		emuLoadRom(AppConfig.lastRomPath);
		emuSetPause(false);

	}

	@Override
	public boolean GameSaveState(String statebasePath) {
		AppConfig.log("GameSaveState:" + statebasePath);

		pausePlay = false;
		cmdToExecute = 2;
		statePath = statebasePath;

		return true;
	}

	@Override
	public boolean GameLoadState(String statebasePath) { 
		AppConfig.log("GameLoadState:" + statebasePath);
		pausePlay = false;
		cmdToExecute = 1;
		statePath = statebasePath;
		return true;

	}

	/**
	 * Returns true and logs the tag when GL has a pending error.
	 */
	boolean checkGLError(GL10 gl, String from) {
		boolean ret = false;
		int err = gl.glGetError();
		if (err != 0) {
			AppConfig.log("glerror:" + err + " at " + from);
			ret = true;
		}

		return ret;

	}

	/**
	 * Sets up flat 2D drawing: texturing on, depth test and blending off, and a projection
	 * covering -0.5 to 0.5 on both axes. This must run on the thread that owns the context.
	 */
	private void initGL(GL10 gl) { 
		AppConfig.log(gl.glGetString(GL10.GL_VENDOR));
		AppConfig.log(gl.glGetString(GL10.GL_VERSION));
		AppConfig.log(gl.glGetString(GL10.GL_EXTENSIONS));

		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		checkGLError(gl, "1");
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glShadeModel(GL10.GL_FLAT);
		checkGLError(gl, "12");

		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		checkGLError(gl, "13");

		gl.glDisable(GL10.GL_BLEND);
		checkGLError(gl, "2");

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, -0.5f, 0.5f, -0.5f, 0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		checkGLError(gl, "3");
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

	}

	/**
	 * Stretches the viewport over the whole view and resets the same unit projection as initGL;
	 * called from emuDraw when viewChanged is set.
	 */
	public void updateView(GL10 gl) {

		myGL.glViewport(0, 0, screenW, screenH);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, -0.5f, 0.5f, -0.5f, 0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	void takeScreenShot(GL10 gl) {

		// Reads the current framebuffer as RGBA bytes into a direct buffer of screenW*screenH*4
		// bytes and copies it into an ARGB_8888 bitmap; this needs the GL context current.
		GLPixels = ByteBuffer.allocateDirect(screenW * screenH * 4).order(
				ByteOrder.nativeOrder());
		GLBits = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
		GLES11.glReadPixels(0, 0, GLBits.getWidth(), GLBits.getHeight(),
				GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, GLPixels);

		GLBits.copyPixelsFromBuffer(GLPixels);

	}
		
	   private Thread drawThread;
		final Object signal = new Object();
		/**
		 * Gates stepping and drawing: only PLAYING lets the loops run the core.
		 */
		private int actStatus = NONE;
		private static final int NONE = 0;
		private static final int PLAYING = 2; 

		int specialCtrl = 0;
		@Override
		public void emuSetStatus(int sts)
		{
			actStatus = sts;
			// Entering PLAYING also sends the resume command to the core.
			if(sts == PLAYING)
			{
				FbaEmu.setControl(FbaEmu.CONTROL_TYPE_STATUS, FbaEmu.CONTROL_CMD_RESUME);
			}
			
		}

		@Override
		public void emuSpecialCtrl(int code) { 
			specialCtrl = code;
		}
}
