/*
 * Runs an arcade emulator core inside a VR activity. onCreate loads the ROM named by the intent's
 * data string and starts a thread that calls FbaEmu.coreLoop while gameRunning holds, idling while
 * gamePause is set. Key and motion events, plus Prirofen controller events re-injected as key
 * events, become per-player bit masks in AppConfig.mInputData. While the VR menu is showing, those
 * events go to EmuVRMenu instead. Each frame, the VrRender draw callback either shows the menu and
 * pauses the core, or pushes the masks to the core, uploads the game frame to a texture and draws
 * it per eye.
 */
package com.zenverex.emu.fba;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cyveto.mojing.EyeTextureParameter;
import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.MojingSurfaceView;
import com.cyveto.mojing.MojingVrActivity;
import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.afba.GameConfig;
import com.zenverex.emu.afba.R;
import com.zenverex.emu.common.BitmapUtilities;
import com.zenverex.emu.input.HeadsetPlugReceiver;
import com.zenverex.emu.utils.EmuKeyUtils;
import com.zenverex.emu.utils.EmuStates;
import com.zenverex.emu.utils.HandleKeyUtils;
import com.zenverex.emu.utils.UploadHandleUserMessage;
import com.zenverex.emu.vr.DrawUtils;
import com.zenverex.emu.vr.EmuVRMenu;
import com.zenverex.emu.vr.MatrixState;
import com.zenverex.emu.vr.RectModel;
import com.zenverex.emu.vr.SphereModel;
import com.zenverex.emu.vr.UISelectGlass;
import com.zenverex.entity.HandUpload;
import com.zenverex.entity.StateInfo;
import com.zenverex.prirofen.service.CodeReceiverHelper;
import com.zenverex.input.Joystick;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FbaMojingActivity extends MojingVrActivity {

	/**
	 * Receives messages from the Mojing surface view; message 1 recomputes the projection through
	 * onChangeMojingWorld.
	 */
	GLMsgHandler mGLMsgHandler;
	MojingSurfaceView mView;
	VrRender renderer;
	private final String TAG = "FbaMojingActivity";
	private EmuVRMenu mVRMenu;
	private HeadsetPlugReceiver headsetReceiver;
	/**
	 * Written by the GL thread, the UI thread and menu callbacks, and read by the emulation
	 * thread's loop, so it is volatile; clearing it ends that loop.
	 */
	volatile boolean gameRunning = false;
	/**
	 * Set by onPause and by onDrawFrame while the menu is shown, and cleared by onResume and by
	 * each game frame; the emulation thread sleeps instead of stepping while it is true.
	 */
	boolean gamePause = false;
	private Thread emuThread;
	/**
	 * Set once, on the first gamepad key, when the device is listed as banned under either "fba"
	 * or "arcade"; afterwards its keys skip the emulator mapping and go to the default dispatch.
	 */
	private boolean blackGamepad = false;
	/**
	 * Created on the looper thread started by initHandle, so runnables posted to it run off the
	 * main thread.
	 */
	private Handler btnHandler;
	private Instrumentation instrumentation;

	String romPath;
	String emuType;

	private EmuVRMenu.VRMenuListener vrMenuListener = new EmuVRMenu.VRMenuListener() {
		@Override
		public void onExitGame() {
			Log.d(TAG, "onExitGame");
			gameRunning = false;
			gotoVRList();
		}

		@Override
		public void onRestartGame() {
			Log.d(TAG, "onRestartGame");
			// Bit 12 is sent as player 0's whole key state on the next game frame drawn by
			// onDrawFrame, which then resets specialCtrl to 0, so it acts for one frame only.
			specialCtrl = 1 << 12;
		}

		@Override
		public void onSaveState(int order) {
			Log.d(TAG, "onSaveState:" + order);
			// Slot states use the "ARCADE" type with the current ROM path, so save and load with
			// the same order number resolve to the same file.
			StateInfo statePath = EmuStates.getSlotState(FbaMojingActivity.this, "ARCADE", romPath, order);
			FbaEmu.saveState(statePath.statePath);

			int width = FbaEmu.getVideoWidth();
			int height = FbaEmu.getVideoHeight();
			// A thumbnail of the current frame is saved next to the state, at the core's video
			// size in RGB_565, and the bitmap is recycled once it is written.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			FbaEmu.drawBmp(bitmap);
			BitmapUtilities.saveBitmapToFile(bitmap, statePath.statePath + ".png");
			bitmap.recycle();
		}

		@Override
		public void onLoadState(int order) {
			Log.d(TAG, "onLoadState:" + order);
			StateInfo statePath = EmuStates.getSlotState(FbaMojingActivity.this, "ARCADE", romPath, order);
			FbaEmu.loadState(statePath.statePath);
		}
	};

	/**
	 * 游戏手柄匣子监听
	 */
	private CodeReceiverHelper.OnPrirofenKeyListener menuListener = new CodeReceiverHelper.OnPrirofenKeyListener() {
		@Override
		public void onPrirofenKeyDown(String mac, final int keyNum) {
			// Prirofen keys are converted and injected as real KeyEvents on btnHandler's thread,
			// because Instrumentation.sendKeySync may not run on the main thread. The injected
			// events come back through dispatchKeyEvent.
			btnHandler.post(new Runnable() {
				@Override
				public void run() {
					instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, mVRMenu.convert(keyNum)));
				}
			});
			headsetReceiver.onPrirofenKeyDown(mac, keyNum);
		}

		@Override
		public void onPrirofenKeyUp(String mac, final int keyNum) {
			btnHandler.post(new Runnable() {
				@Override
				public void run() {
					instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, mVRMenu.convert(keyNum)));
				}
			});
			headsetReceiver.onPrirofenKeyUp(mac, keyNum);
		}

		@Override
		public void onPrirofen3D(String mac, float[] value) {
			// While the menu is open, 3D motion is turned into a D-pad key; a non-positive code
			// means no direction and is dropped. Each direction is injected as a down-up pair so
			// the menu sees one full press.
			if (mVRMenu.getShowVRMenuFlag()) {
				final int KEY_CODE = mVRMenu.getDpadDirection(value);
				if (KEY_CODE > 0) {
					btnHandler.post(new Runnable() {
						@Override
						public void run() {
							instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, KEY_CODE));
							instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, KEY_CODE));
						}
					});
				}
			} else {
				headsetReceiver.onPrirofen3D(mac, value);
			}
		}
	};

	/**
	 * Both joysticks translate axes into the direction bit masks 1, 2, 4 and 8; leftRot assigns
	 * those bits to different directions and is used when bit 4 of GameConfig.romOrient is set.
	 */
	public FbaMojingActivity() {
		left = new FbaJoystick(1, 2, 4, 8);
		leftRot = new FbaJoystick(8, 4, 1, 2);
	}

	private Joystick left, leftRot;
	/**
	 * Guards setupKeyMap so the key map is built at most once per activity.
	 */
	boolean keyset = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e("hys", "fba  onCreate.");
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Hides the navigation bar for the full-screen VR view.
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		window.setAttributes(params);

		romPath = getIntent().getDataString();
		emuType = getIntent().getStringExtra("EmuType");

		FbaActivity.gamepadUpload = new UploadHandleUserMessage(this);
		FbaActivity.gamepadUploaded = false;
		FbaActivity.handUpload = (HandUpload) getIntent().getSerializableExtra("handupload");

		initMojingView();
		initHandle();

		AppConfig.initialise(this);
		// The core is brought up in a fixed order before the thread starts: library init, IPS
		// init, core init and ROM load; only then is the ROM orientation read, and it steers every
		// later input mapping.
		FbaEmu.soInit(0, AppConfig.language, AppConfig.getLibDir(this), AppConfig.getNameNoExt(romPath), this);
		FbaEmu.ipsInit(AppConfig.language);
		FbaEmu.init(1);
		FbaEmu.loadRom(romPath, this);
		GameConfig.romOrient=FbaEmu.getRomInfo("",0);
		// Four input words, one per player, each holding OR-ed button bits; onDrawFrame sends all
		// four to the core each game frame.
		AppConfig.mInputData = new int[4];
		gameRunning = true;
		gamePause = false;
		emuThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (gameRunning) {
					if (!gamePause) {
						// No sleep between calls here, so the pace is set by coreLoop itself.
						FbaEmu.coreLoop(1);
					} else {
						try {
							Thread.sleep(15);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		emuThread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Action 0 is ACTION_DOWN; any touch-down closes the VR menu.
		if (event.getAction() == 0) {
			mVRMenu.setShowVRMenuFlag(false);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// gameRunning is cleared and the emulation thread is waited for before the ROM is
		// unloaded; the process is then ended outright.
		gameRunning = false;
		if (emuThread != null) {
			try {
				emuThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The menu is torn down before the ROM, and the ROM is unloaded before the core is
		// deinitialised.
		mVRMenu.onDestroy();
		FbaEmu.unloadRom();
		FbaEmu.deinit();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void gotoVRList() {
		Intent intent = new Intent();
		intent.setClassName("com.zenverex.bigeyes", "com.zenverex.bigeyes.unity.MojingUnityActivity");
		// NEW_TASK lets the list activity start in its own task; this activity then finishes,
		// which leads to onDestroy and the end of the process.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	void initMojingView() {
		renderer = new VrRender(this);

		// The view comes from the VR base activity and is removed from its current parent so it
		// can be placed in a new layout on top of the menu view.
		mView = super.getSurfaceView();
		mGLMsgHandler = new GLMsgHandler(this);
		mView.setMessageHandler(mGLMsgHandler);
		mView.setRenderer(renderer);
		mView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		mView.setFocusable(false);
		mView.setFocusableInTouchMode(false);

		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		final ViewGroup vp;
		vp = (ViewGroup) (mView.getParent());
		if (vp != null)
			vp.removeView(mView);

		mVRMenu = new EmuVRMenu(this, vrMenuListener, "ARCADE", romPath);
		layout.addView(mVRMenu.getView());
		layout.addView(mView);
		setContentView(layout);

		// Glasses selection is initialised before its current value is handed to the view.
		UISelectGlass.init(this, "zh");
		mView.setGlassesKey(UISelectGlass.getCurrentGlass(this));

	}

	/**
	 * The projection is a symmetric frustum from half the Mojing world FOV: a 90 degree FOV gives
	 * tan(45°) = 1, so left, right, bottom and top are ±1, with near 1 and far 800.
	 */
	public void onChangeMojingWorld() {
		float fFOV = 0.0f;
		fFOV = MojingSDK.GetMojingWorldFOV();
		fFOV /= 2;
		float radio = 0.0f;
		radio = (float) Math.tan(Math.toRadians(fFOV));
		MatrixState.setProjectFrustum(-radio, radio, -radio, radio, 1, 800);
	}

	/**
	 * The Instrumentation is used only from btnHandler's thread, where injected key events come
	 * back through dispatchKeyEvent.
	 */
	private void initHandle() {
		instrumentation = new Instrumentation();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				btnHandler = new Handler();
				Looper.loop();
			}
		}).start();
	}

	private CodeReceiverHelper codeReceiverHelper;

	/**
	 * headsetReceiver is rebuilt here on each resume, and the Prirofen listener forwards to it
	 * after queuing its own key injection.
	 */
	private void registerHeadsetPlugReceiver() {
		headsetReceiver = new HeadsetPlugReceiver(this);
		codeReceiverHelper = new CodeReceiverHelper(this, menuListener);
		codeReceiverHelper.registerAction();
	}

	private void unregisterHeadsetPlugReceiver() {
		codeReceiverHelper.cleanRegister();
	}

	/**
	 * keyset is set before the gamepad check, so only the first key event decides; if it is not a
	 * gamepad key, AppConfig.keyMap[0] keeps its existing values.
	 */
	private void setupKeyMap(KeyEvent event) {
		if (keyset == false) {
			keyset = true;
			if (EmuKeyUtils.isGamepadKeyCode(event.getKeyCode())) {
				int[] map = HandleKeyUtils.loadKeysByInputdeviceId(this, event.getDeviceId());
				int[] nesmap = HandleKeyUtils.loadEmuMap(this, "ARCADE");
				int[] keymap = AppConfig.keyMap[0];

				// Each slot of player 0's key map is filled from the device's own key list and the
				// ARCADE emulator map, looked up by the fixed index in the third argument.
				keymap[0] = HandleKeyUtils.findRightHandKey(map, nesmap, 10);
				keymap[1] = HandleKeyUtils.findRightHandKey(map, nesmap, 11);
				keymap[2] = HandleKeyUtils.findRightHandKey(map, nesmap, 2);
				keymap[3] = HandleKeyUtils.findRightHandKey(map, nesmap, 0);
				keymap[4] = HandleKeyUtils.findRightHandKey(map, nesmap, 3);
				keymap[5] = HandleKeyUtils.findRightHandKey(map, nesmap, 1);
				keymap[6] = HandleKeyUtils.findRightHandKey(map, nesmap, 5);
				keymap[7] = HandleKeyUtils.findRightHandKey(map, nesmap, 7);

				keymap[8] = HandleKeyUtils.findRightHandKey(map, nesmap, 16);
				keymap[9] = HandleKeyUtils.findRightHandKey(map, nesmap, 17);
				keymap[10] = HandleKeyUtils.findRightHandKey(map, nesmap, 18);
				keymap[11] = HandleKeyUtils.findRightHandKey(map, nesmap, 19);
				keymap[12] = HandleKeyUtils.findRightHandKey(map, nesmap, 35);
				keymap[13] = HandleKeyUtils.findRightHandKey(map, nesmap, 36);

			}
		}
	}

	/**
	 * 手柄摇感
	 */
	boolean handleJoystick(int player, MotionEvent event) {
		float x1 = event.getAxisValue(MotionEvent.AXIS_HAT_X);
		float y1 = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
		float x2 = event.getAxisValue(MotionEvent.AXIS_X);
		float y2 = event.getAxisValue(MotionEvent.AXIS_Y);
		if (Math.abs(x1) < 0.05f)
			x1 = 0;
		if (Math.abs(y1) < 0.05f)
			y1 = 0;
		if (Math.abs(x2) < 0.05f)
			x2 = 0;
		if (Math.abs(y2) < 0.05f)
			y2 = 0;
		int ix1 = (int) (x1 * 128);
		int iy1 = (int) (y1 * 128);
		int ix2 = (int) (x2 * 128);
		int iy2 = (int) (y2 * 128);
		if (Math.abs(ix1) <= Math.abs(ix2))
			ix1 = ix2;
		if (Math.abs(iy1) <= Math.abs(iy2))
			iy1 = iy2;
		if ((GameConfig.romOrient & 4)!=0 )
			leftRot.update(player, ix1, iy1);
		else
			left.update(player, ix1, iy1);
		return true;
	}

	/**
	 * Turns joystick direction bits into presses and releases on the player's word in
	 * AppConfig.mInputData; OR and AND-NOT keep all other buttons held as they are.
	 */
	private class FbaJoystick extends Joystick {
		public FbaJoystick(int up, int down, int left, int right) {
			super(up, down, left, right);
		}

		public void press(int playerid, int key) {
			AppConfig.mInputData[playerid] |= key;
		}

		public void release(int playerid, int key) {
			AppConfig.mInputData[playerid] &= ~key;
		}
	}

	/**
	 * getMappedKey returns -1 when the keycode has no mapping, and then false is returned so the
	 * caller can pass the event on. Otherwise the bits at that index, taken from the rotated or
	 * normal table by bit 4 of romOrient, are set on key down and cleared on key up.
	 */
	private boolean handleKey(int player, int keycode, boolean down) {
		boolean bhandle = false;
		int i = AppConfig.getMappedKey(player, keycode, null);
		if (i != -1) {
			if ((GameConfig.romOrient & 4)!=0 ) {
				if (down)
					AppConfig.mInputData[player] |= (AppConfig.keyMapValueRot[i]);
				else
					AppConfig.mInputData[player] &= ~(AppConfig.keyMapValueRot[i]);
			} else {
				if (down)
					AppConfig.mInputData[player] |= (AppConfig.keyMapValue[i]);
				else
					AppConfig.mInputData[player] &= ~(AppConfig.keyMapValue[i]);
			}
			bhandle = true;
		}
		return bhandle;
	}

	int specialCtrl;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("hys", "fba onKeyDown " + keyCode);

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Log.d("hys", "onkeydown  KeyEvent.KEYCODE_BACK");
			gotoVRList();
			return true;
		}
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bHandle = true;
		Log.d("hys", "dispatchKeyEvent:" + event.getKeyCode() + ", acton:" + event.getAction());

		// Menu handling comes first. A key that opens the menu only sets the flag. D-pad center,
		// the menu's first-select key, close keys and Select while open are consumed with no
		// further action, because bHandle stays true.
		if (mVRMenu.isShowVRMenu(event.getAction(), event.getKeyCode())) {
			mVRMenu.setShowVRMenuFlag(true);
		} else {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || mVRMenu.isFirstSelect(event.getAction(), event.getKeyCode())) {
			} else {
				if (mVRMenu.getShowVRMenuFlag()) {
					if (mVRMenu.isCloseVrMenu(event) || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT) {
					} else {
						if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
							Log.d("hys", "Menu ");
						} else {
							bHandle = mVRMenu.dispatchKeyEvent(event);
						}
					}
				} else {
					// Any action other than ACTION_DOWN, including ACTION_MULTIPLE, counts as a
					// release.
					boolean down;
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						down = true;
					else
						down = false;
					int keycode = event.getKeyCode();

					// The first gamepad key of the session uploads the device once, then decides
					// whether the device is banned for this emulator.
					if (FbaActivity.gamepadUploaded == false&&EmuKeyUtils.isGamepadKeyCode(keycode)) {
						FbaActivity.gamepadUpload.upload(event.getDeviceId(), FbaActivity.handUpload);
						FbaActivity.gamepadUploaded = true;
						blackGamepad = EmuKeyUtils.isBanedGamepad(this, "fba", event.getDeviceId());
						blackGamepad |= EmuKeyUtils.isBanedGamepad(this, "arcade", event.getDeviceId());
					}

					if (blackGamepad)
						bHandle = super.dispatchKeyEvent(event);
					else {
						setupKeyMap(event);
						if (handleKey(0, keycode, down) == false) {
							bHandle = super.dispatchKeyEvent(event);
						}
					}
				}
			}
		}
		return bHandle;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		boolean bHandle = true;
		// Both branches pass the event to the default dispatch; the joystick is read only while
		// the menu is hidden, so the stick never moves the game under the menu.
		if (mVRMenu.getShowVRMenuFlag()) {
			bHandle = super.dispatchGenericMotionEvent(ev);
		} else {
			handleJoystick(0, ev);
			bHandle = super.dispatchGenericMotionEvent(ev);
		}
		return bHandle;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
		// The Prirofen receiver is registered on resume and released on pause, so registrations
		// stay paired. headsetReceiver is recreated on each resume.
		registerHeadsetPlugReceiver();
		mVRMenu.onResume();
		gamePause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mView.onPause();
		// Releases the registration made in onResume; gamePause then stops the emulation thread
		// from stepping while paused.
		unregisterHeadsetPlugReceiver();
		mVRMenu.onPause();
		gamePause = true;
	}

	class VrRender implements GLSurfaceView.Renderer {
		public VrRender(Context context) {
			mContext = context;
		}

		Context mContext;
		/**
		 * texid holds the game frame, menuid the menu, and bgid the background bitmap; tmpid and
		 * dstid are created only for the overlay path.
		 */
		int texid, menuid, bgid, tmpid, dstid;
		RectModel rect, rect_menu;
		SphereModel sphere;
		/**
		 * g_TexId is the 360 background drawn on the sphere; both it and g_frameBufferObject are
		 * created only when the rect model is in use.
		 */
		private int g_TexId, g_TexId2;
		private int g_frameBufferObject;
		private Bitmap bitmapBg = null;
		DrawUtils drawUtils;
		/**
		 * Set by each surface change so the overlay textures are rebuilt at the next frame with
		 * the current video size.
		 */
		private boolean isSurfaceChanged = false;

		/**
		 * Creates a texture with linear filtering and edge clamping but no pixel data; the data is
		 * uploaded later, for example by FbaEmu.uploadTexture.
		 */
		public int initImageTexture() {
			int textureId;
			int textures[] = new int[1];
			GLES20.glGenTextures(1, // Number
					textures, // Textures
					0);

			textureId = textures[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			return textureId;
		}

		public int initImageTexture(int imgresid) {
			int textureId;
			// The stream is closed in finally even when decoding throws; the decoded bitmap is
			// recycled once its pixels are on the GPU.
			InputStream is = mContext.getResources().openRawResource(imgresid);
			Bitmap bitmapTmp;
			try {
				bitmapTmp = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			int textures[] = new int[1];
			GLES20.glGenTextures(1, // Number
					textures, // Textures
					0);

			textureId = textures[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmapTmp, 0);
			bitmapTmp.recycle();

			return textureId;
		}

		/**
		 * With dmy true the texture is filled with opaque white, width*height*4 bytes, so 320x240
		 * gives 307200 bytes. With dmy false, storage is allocated without data so the texture can
		 * act as a render target.
		 */
		public int initBlankTexture(int width, int height, boolean dmy) {
			int textureId;
			int textures[] = new int[1];
			GLES20.glGenTextures(1, // Number
					textures, // Textures
					0);
			ByteBuffer imageBuffer = ByteBuffer.allocateDirect(width * height * 4);
			for (int i = 0; i < width * height * 4; i++) {
				imageBuffer.put((byte) 0xff);
			}
			// The buffer position is reset to 0 after filling so GL reads from the start.
			imageBuffer.rewind();

			textureId = textures[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			if (dmy)
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, imageBuffer);
			else
				// framebuffer
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			return textureId;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.d("hys", "onSurfaceCreated");
			texid = initImageTexture();
			menuid = initImageTexture();
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			bgid = initImageTexture();
			bitmapBg = EmuVRMenu.initBitImage(mContext);
			if (EmuVRMenu.isUseRectModel) {
				MatrixState.setInitStack();
				// The sphere, the two rectangles and the framebuffer are built only in rect-model
				// mode, and onDrawFrame uses them only in that mode.
				sphere = new SphereModel(100);
				rect = new RectModel(320, 180, -200);
				rect_menu = new RectModel(320, 180, -200);
				g_frameBufferObject = generateFrameBufferObject();
				g_TexId = initImageTexture(R.drawable.vr_360bg);
			}

			EmuVRMenu.isOverlayForGame = EmuVRMenu.getIsOverlayForGame(mContext);
			Log.d("hys", "fba onSurfaceCreated mVRMenu.isOverlayForGame :" + EmuVRMenu.isOverlayForGame);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Log.d("hys", "onSurfaceChanged");
			MojingSDK.SetCenterLine(2, 255, 255, 255, 255);
			float fFOV = 0.0f;
			if (EmuVRMenu.isUseRectModel) {
				fFOV = MojingSDK.GetMojingWorldFOV();
				Log.e("hys", "fFOV:" + fFOV);
				// The half-FOV frustum here matches onChangeMojingWorld, and the camera sits at
				// the origin looking down -z.
				MojingSurfaceView.OnSurfaceChanged(width, height);
				float radio = 0.0f;
				radio = (float) Math.tan(Math.toRadians(fFOV / 2)) * 1.0f;
				Log.e("Mojing", String.format("radio is %f", radio));
				MatrixState.setProjectFrustum(-radio, radio, -radio, radio, 1.0f, 800);
				MatrixState.setCamera(0, 0.0f, 0.0f, 0, 0f, -0.1f, 0, 1.0f, 0.0f);
				MojingSDK.GetGlassesSeparationInPix();
			}
			isSurfaceChanged = true;
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// The key state is sent to the core before specialCtrl is checked, so a pending
			// special value replaces player 0's state for that frame.
			mVRMenu.isShowFirstStartMenu();
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

			if (mVRMenu.getShowVRMenuFlag()) {
				mVRMenu.showVrMenu3(-1, menuid, g_TexId, bitmapBg, g_frameBufferObject, sphere, rect_menu);
				// Showing the menu pauses the emulation thread and clears the current player's
				// input, so no button stays held when the game resumes.
				gamePause = true;
				AppConfig.mInputData[AppConfig.curPlayer] = 0;
			} else if (gameRunning) {
				gamePause = false;

				//赋值key
				for (int i = 0; i < 4; i++) {
					FbaEmu.setKeyState(i, AppConfig.mInputData[i]);
				}

				if (specialCtrl > 0) {
					AppConfig.mInputData[AppConfig.curPlayer] = 0;
					FbaEmu.setKeyState(0, specialCtrl);
					specialCtrl = 0;
				}

				//上传游戏内容纹理
				FbaEmu.uploadTexture(0, texid);

				//渲染逻辑
				if (EmuVRMenu.isUseRectModel) {
					int iEye = 0;
					int EyeTex[] = new int[2];
					float Camera[] = new float[2];
					// The two cameras are offset ±0.1 on x to give each eye its own view of the
					// sphere and the game rectangle.
					Camera[0] = -0.1f;
					Camera[1] = 0.1f;
					for (iEye = 0; iEye < 2; iEye++) {
						GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, g_frameBufferObject);
						EyeTextureParameter EyeTexture = MojingSDK.GetEyeTextureParameter(iEye + 1);
						EyeTex[iEye] = EyeTexture.m_EyeTexID;
						// An eye with no usable SDK texture is skipped after unbinding the
						// framebuffer, leaving its slot in EyeTex as 0 or the invalid id.
						if ((EyeTex[iEye] == 0) || (!GLES20.glIsTexture(EyeTex[iEye]))) {
							GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
							GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
							continue;
						}
						GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, EyeTexture.m_EyeTexID, 0);
						GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
						GLES20.glViewport(0, 0, EyeTexture.m_Width, EyeTexture.m_Height);
						GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
						// Drawing happens only when the framebuffer with the eye texture attached
						// is complete; the attachment is removed afterwards so the next eye starts
						// clean.
						int iStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
						if (iStatus == GLES20.GL_FRAMEBUFFER_COMPLETE) {
							GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
							GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
							MatrixState.pushMatrix();
							MatrixState.setCamera(Camera[iEye], 0, 0, 0, 0, -0.1f, 0, 1.0f, 0.0f);
							float headView[] = new float[16];
							MojingSDK.getLastHeadView(headView);
							MatrixState.setViewMatrix(headView);
							sphere.drawSelf(g_TexId);
							rect.drawSelf(texid);
							MatrixState.popMatrix();
						}
						GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
						GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					}
					MojingSDK.DrawTexture(EyeTex[0], EyeTex[1]);
				} else {
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bgid);
					// The background bitmap is uploaded again on every frame in this path.
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmapBg, 0);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texid);
					if (EmuVRMenu.isOverlayForGame) {
						if (isSurfaceChanged) {
							drawUtils = new DrawUtils();
							// The overlay textures are rebuilt only after a surface change, at the
							// core's current video size.
							tmpid = initBlankTexture(FbaEmu.getVideoWidth(), FbaEmu.getVideoHeight(), true);
							dstid = initBlankTexture(FbaEmu.getVideoWidth(), FbaEmu.getVideoHeight(), false);
							isSurfaceChanged = false;
						}
						// The game texture is drawn into dstid, and the SDK composites it over the
						// background at the position returned by the menu.
						drawUtils.drawTextureTo(texid, dstid, FbaEmu.getVideoWidth(), FbaEmu.getVideoHeight());
						float[] overlay = mVRMenu.getOverlayParam();
						MojingSDK.SetOverlayPosition(overlay[0], overlay[1], overlay[2], overlay[3]);
						MojingSDK.DrawTextureWithOverlay(bgid, 0, dstid, 0);
					} else {
						MojingSDK.DrawTexture(texid, 0);
					}
				}
			}
		}

		private int generateFrameBufferObject() {
			int ret = 0;
			IntBuffer intBuffer = IntBuffer.allocate(1);
			GLES20.glGenFramebuffers(1, intBuffer);
			ret = intBuffer.get(0);
			return ret;
		}
	}

	private class GLMsgHandler extends Handler {

		/**
		 * Held through a WeakReference, so queued messages do not keep a destroyed activity alive;
		 * messages that arrive after it is collected are ignored.
		 */
		private final WeakReference<FbaMojingActivity> mActivity;

		public GLMsgHandler(FbaMojingActivity activity) {
			mActivity = new WeakReference<FbaMojingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FbaMojingActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
					case 1:
						activity.onChangeMojingWorld();
						break;
					default:
						break;
				}
			}
		}

	}
}
