/*
 * Hosts a native emulator core inside a stereo VR view. onCreate reads the ROM path from the
 * intent, pspOnCreate starts the native side through Initialize once per process, and
 * initMojingView stacks an EmuVRMenu view under a MojingSurfaceView driven by the inner VrRender.
 * Each GL frame either draws the VR menu or reads the native frame's texture id from
 * NativeApp.getFboId and hands it to MojingSDK in one of three layouts. Key and motion events pass
 * the menu checks first, then go to per-device InputDeviceState objects or to
 * NativeApp.keyDown/keyUp. Handle buttons arriving through CodeReceiverHelper go to SppHandler,
 * or, while the menu is open, are replayed as Android key events on a private looper thread.
 */
package com.zenverex.emu.psp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.InputEvent;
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
import com.zenverex.prirofen.service.CodeReceiverHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.garranix.garranix.AudioFocusChangeListener;
import org.garranix.garranix.InputDeviceState;
import org.garranix.garranix.Installation;
import org.garranix.garranix.NativeActivity;
import org.garranix.garranix.NativeApp;
import org.garranix.garranix.GarranixNativeInterface;
import org.garranix.garranix.R;
import org.garranix.garranix.SppHandler;

public class PspMojingActivity extends MojingVrActivity{
	public static String runCommand;
	public static String commandParameter;

	// 使用PpssppNativeInterface
	GarranixNativeInterface nativeInterface;
	// Allow for multiple connected gamepads but just consider them the same for
	// now.
	// Actually this is not entirely true, see the code.
	InputDeviceState inputPlayerA;
	String inputPlayerADesc;
	InputDeviceState inputPlayerB;
	InputDeviceState inputPlayerC;
	private Vibrator vibrator;

	/**
	 * Points at the most recently created instance; set in pspOnCreate.
	 */
	public static PspMojingActivity self;

	public static String installID;

	/**
	 * Process-wide guard so Initialize, which calls NativeApp.init2, runs only once per process;
	 * because onDestroy ends the process, a new launch starts with it false again.
	 */
	private static boolean initialized;

	/**
	 * Read from the native config "EnableBgMusic" in pspOnCreate; when true, gainAudioFocus and
	 * loseAudioFocus do nothing.
	 */
	private static boolean enableBgMusic;

	private AudioManager audioManager;

	private AudioFocusChangeListener audioFocusChangeListener;

	/**
	 * Set from EmuKeyUtils.isBanedGamepad for the first gamepad that presses a key; while true,
	 * key-down events bypass InputDeviceState.
	 */
	private boolean blackGamepad = false;
	/**
	 * Once true, updateKeyMap stops rebuilding KeyMap. It is set by a finished rebuild, by an
	 * intent-supplied keymap in cleanControlSetting, and by any handle key arriving through
	 * menuListener.
	 */
	private boolean keymapUpdated = false;
	/**
	 * Cloned so that writes in updateKeyMap do not change the shared default table; slot meanings
	 * follow the order used in updateKeyMap.
	 */
	public int[] KeyMap = EmuKeyUtils.defaultKeymap[0].clone();
	public String[] deviceName = new String[] { "none", "none", "none", "none" };
	public String[] deviceMark = new String[] { "-1", "-1", "-1", "-1" };
	public final int OnTV = 0;

	private int optimalFramesPerBuffer;
	private int optimalSampleRate;
	private String shortcutParam = "";

	VrRender renderer;

	private EmuVRMenu mVRMenu;

	MojingSurfaceView mView;

	static {
		// Loads the JNI library the first time the class is used, before any native method
		// declared below, such as init or displayInit, can be called.
		System.loadLibrary("garranix_jni");
		initialized = false;
	}

	private boolean isXperiaPlay;

	GLMsgHandler mGLMsgHandler;

	/**
	 * Receives the messages that the MojingSurfaceView posts, once initMojingView registers it.
	 * The weak reference means a queued message does not keep a finished activity alive; if the
	 * activity is gone, the message is dropped.
	 */
	private class GLMsgHandler extends Handler {

		private final WeakReference<PspMojingActivity> mActivity;

		public GLMsgHandler(PspMojingActivity activity) {
			mActivity = new WeakReference<PspMojingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PspMojingActivity activity = mActivity.get();

			if (activity != null) {
				switch (msg.what) {
				// Message code 1 recomputes the projection; every other code is ignored.
				case 1:
					activity.onChangeMojingWorld();
					break;
				}
			}
		}
	}

	private Instrumentation instrumentation;
	/**
	 * Bound to the looper thread started in initHandle, and null until that thread has run
	 * Looper.prepare.
	 */
	private Handler btnHandler;
	private EmuVRMenu.VRMenuListener vrMenuListener = new EmuVRMenu.VRMenuListener() {

		@Override
		public void onExitGame() {
			Log.d("PspMojingActivity", "onExitGame");
			gotoVRList();
		}

		@Override
		public void onRestartGame() {
			Log.d("PspMojingActivity", "onRestartGame");
			NativeApp.sendMessage("reset", "");
		}

		@Override
		public void onSaveState(int slot) {
			Log.d("PspMojingActivity", "onSaveState:" + slot);
			NativeApp.sendMessage("save state", slot + "");
		}

		@Override
		public void onLoadState(int slot) {
			Log.d("PspMojingActivity", "onLoadState:" + slot);
			// Loading a slot restarts the native side with "boot" pointed at that slot's state
			// file for this ROM.
			NativeApp.sendMessage("boot", EmuStates.getSlotState(PspMojingActivity.this, "PSP", romPath, slot).statePath);
		}

	};

	CodeReceiverHelper.OnPrirofenKeyListener menuListener = new CodeReceiverHelper.OnPrirofenKeyListener() {

		@Override
		public void onPrirofenKeyDown(String mac, int keyNum) {
			// Every handle press reaches SppHandler first, whether or not the menu is open. It
			// also marks the keymap as set, so updateKeyMap no longer builds one from gamepad
			// profiles.
			sppHandler.onPrirofenKeyDown("", keyNum);
			keymapUpdated = true;
			// The button is also replayed as an Android key only while the menu is open or when
			// mVRMenu.isSelctStartKey accepts it. A result of 0 from mVRMenu.convert means there
			// is no matching key.
			if (mVRMenu.getShowVRMenuFlag() || mVRMenu.isSelctStartKey(keyNum)) {
				// Instrumentation.sendKeySync waits until the injected event has been processed,
				// so the injection is posted to btnHandler's thread instead of running on the
				// caller's thread.
				btnHandler.post(new Runnable() {

					@Override
					public void run() {
						int code = mVRMenu.convert(keyNum);
						if (code != 0)
							instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, code));
					}
				});
			}
		}

		@Override
		public void onPrirofenKeyUp(String mac, int keyNum) {
			sppHandler.onPrirofenKeyUp("", keyNum);
			if (mVRMenu.getShowVRMenuFlag() || mVRMenu.isSelctStartKey(keyNum)) {
				btnHandler.post(new Runnable() {

					@Override
					public void run() {
						int code = mVRMenu.convert(keyNum);
						if (code != 0)
							instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, code));
					}
				});
			}
		}

		@Override
		public void onPrirofen3D(String mac, float[] value) {
			// While the menu is open, the 3D values become a single D-pad tap (down, then up) when
			// getDpadDirection returns a positive key code. With the menu closed, they go straight
			// to SppHandler.
			if (mVRMenu.getShowVRMenuFlag()) {
				int dpad_index = mVRMenu.getDpadDirection(value);
				if (dpad_index > 0) {
					final int KEY_CODE = dpad_index;
					btnHandler.post(new Runnable() {
						@Override
						public void run() {
							instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, KEY_CODE));
							instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, KEY_CODE));
						}
					});
				}
			} else {
				sppHandler.onPrirofen3D("", value);
			}
		}
	};
	private final String TAG = "PspMojingActivity";
	private CodeReceiverHelper codeReceiverHelper;

	// 通知手柄服务打开，并注册手柄按键监听
	private void registerHeadsetPlugReceiver() {
		// Broadcasts open=true so the handle service starts, then registers menuListener. onResume
		// calls this, and onPause reverses it through unregisterHeadsetPlugReceiver.
		Intent intentSend = new Intent();
		intentSend.setAction("zenverex_open_ation");
		intentSend.putExtra("open", true);
		sendBroadcast(intentSend);

		codeReceiverHelper = new CodeReceiverHelper(this, menuListener);
		codeReceiverHelper.registerAction();
	}

	private void unregisterHeadsetPlugReceiver() {
		Intent intentSend = new Intent();
		intentSend.setAction("zenverex_open_ation");
		intentSend.putExtra("open", false);
		sendBroadcast(intentSend);

		// codeReceiverHelper is created only in registerHeadsetPlugReceiver, so this relies on the
		// onResume/onPause pairing having registered it first.
		codeReceiverHelper.cleanRegister();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("kmt", "psp  onCreate.");
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Hides the navigation bar on the window before any content is set.
		lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		window.setAttributes(lp);
		// romPath must be set before initMojingView, which passes it to EmuVRMenu for save-state
		// slots.
		romPath = getIntent().getDataString();
		emuType = getIntent().getStringExtra("EmuType");

		// Native start-up runs before the views, the renderer and the handle thread are created.
		pspOnCreate(savedInstanceState);

		initMojingView();

		initHandle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down closes the VR menu. Every touch event is reported as consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mVRMenu.setShowVRMenuFlag(false);
			return true;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Shuts the native display down before the process is ended below; ending the process also
		// resets the static flags for the next launch.
		renderer.onDestroyed();
		mVRMenu.onDestroy();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void gotoVRList() {
		// 返回到VR列表
		Intent intent = new Intent();
		// Opens the app's Unity VR list by explicit component, then closes this one.
		intent.setClassName("com.zenverex.bigeyes", "com.zenverex.bigeyes.unity.MojingUnityActivity");
		startActivity(intent);
		finish();
	}

	void initMojingView(){
		// The renderer draws continuously on the GL thread. The surface is made non-focusable so
		// that key events are handled by this activity's dispatchKeyEvent.
		renderer = new VrRender(this);

		mView = super.getSurfaceView();
		mGLMsgHandler = new GLMsgHandler(this);
		mView.setMessageHandler(mGLMsgHandler);
		mView.setRenderer(renderer);
		mView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		mView.setFocusable(false);
		mView.setFocusableInTouchMode(false);

		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT); //设置控件的排列规则  
		// The surface view obtained from the base class may already be in a parent, and a view
		// cannot be added to a second parent, so it is detached first.
		ViewGroup vp = (ViewGroup) mView.getParent();
		if (vp != null) {
			vp.removeView(mView);
		}
		mVRMenu = new EmuVRMenu(this, vrMenuListener, "PSP", romPath);
		// The menu view is added first and the surface second, so RelativeLayout draws the surface
		// on top.
		layout.addView(mVRMenu.getView());
		layout.addView(mView);
		setContentView(layout);

		UISelectGlass.init(this, "zh");
		// Tells the surface which glasses profile UISelectGlass has stored as current.
		mView.setGlassesKey(UISelectGlass.getCurrentGlass(this));
	}

	/**
	 * Builds a symmetric frustum from the SDK's field of view. Half the FOV goes through tan: a 90
	 * degree FOV gives 45, tan 1.0, and a frustum from -1 to 1 on both axes, with near 1 and far
	 * 800. The starting value 1.0f is always overwritten.
	 */
	public void onChangeMojingWorld() {
		float radio = 1.0f;
		float fov = MojingSDK.GetMojingWorldFOV() / 2;
		radio = (float) Math.tan(Math.toRadians(fov));
		MatrixState.setProjectFrustum(-radio, radio, -radio, radio, 1.0f, 800.0f);
	}

	private void initHandle(){
		// Starts a thread that owns a Looper and btnHandler; the key injections posted by
		// menuListener run on this thread.
		this.instrumentation = new Instrumentation();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				btnHandler = new Handler();
				Looper.loop();
			}
		}).start();
	}

	//自定义GLSurfaceView的视图绘制器
	class VrRender implements GLSurfaceView.Renderer{
		/**
		 * Background image from EmuVRMenu.initBitImage; in the overlay layout it is re-uploaded
		 * into bgid on every frame.
		 */
		private Bitmap bitmapBg = null;
		/**
		 * Set by onSurfaceChanged and cleared once onDrawFrame has re-created the overlay textures
		 * at the native frame size.
		 */
		private boolean isSurfaceChanged = false;
		DrawUtils drawUtils;
		int tmpid;
		int dstid;
		/**
		 * Latest native frame texture, read again from NativeApp.getFboId on every frame; 0 or
		 * less means there is nothing to show.
		 */
		int texid;
		int menuid;
		int bgid;
		Context mContext;
		/**
		 * Ratio of the GL surface size to the screen size, used to scale the dpi reported to the
		 * native side.
		 */
		private double dpi_scale_x;
		private double dpi_scale_y;
		private int dpi;
		/**
		 * Captured once at construction and passed to displayResize.
		 */
		private float refreshRate;
		int last_width;
		int last_height;

		public VrRender(Context context){
			mContext = context;
			dpi = context.getResources().getDisplayMetrics().densityDpi;
			refreshRate = getWindowManager().getDefaultDisplay().getRefreshRate();
		}
		/**
		 * Creates a linear, edge-clamped texture with no storage. Callers fill it later:
		 * onDrawFrame uploads into bgid with texImage2D, and menuid is handed to the menu code.
		 */
		public int initImageTexture() {
			//生成纹理ID
			int[] textures = new int[1];
			GLES20.glGenTextures
					(
							1,          //产生的纹理id的数量
							textures,   //纹理id的数组
							0           //偏移量
					);
			int textureId = textures[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);        //设置缩小过滤为线性过滤
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);       //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);     //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);     //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
			return textureId;
		}
		public int initImageTexture(int resid) {
			// The stream is closed in finally even if decoding throws; a failure to close is
			// ignored.
			InputStream is = mContext.getResources().openRawResource(resid);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			//生成纹理ID
			int[] textures = new int[1];
			GLES20.glGenTextures
					(
							1,          //产生的纹理id的数量
							textures,   //纹理id的数组
							0           //偏移量
					);
			int textureId = textures[0];
			GLES20.glBindTexture(GLES20.

					GL_TEXTURE_2D, textureId);
			GLES20.glTexParameterf(GLES20.

					GL_TEXTURE_2D,
					GLES20.

							GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);        //设置缩小过滤为线性过滤
			GLES20.glTexParameterf(GLES20.

					GL_TEXTURE_2D,
					GLES20.

							GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);       //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
			GLES20.glTexParameterf(GLES20.

					GL_TEXTURE_2D,
					GLES20.

							GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);     //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
			GLES20.glTexParameterf(GLES20.

					GL_TEXTURE_2D,
					GLES20.

							GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);     //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合

			GLUtils.

					texImage2D
					(
							GLES20.GL_TEXTURE_2D,  //纹理类型，在OpenGL ES中必须为GL10.GL_TEXTURE_2D
							0, //纹理的层次，0表示基本图像层，可以理解为直接贴图
							bitmap, //纹理图像
							0              //纹理边框尺寸
					);

			// After texImage2D the GL texture holds its own copy of the pixels, so the bitmap's
			// memory can be released.
			bitmap.recycle();
			return textureId;
		}
		/**
		 * Allocates a width x height RGBA texture, using 4 bytes per pixel, so 100 x 50 needs
		 * 20,000 bytes. With bBlank the storage is filled with 0xff bytes, which is opaque white;
		 * otherwise GL gets null data and the contents are undefined.
		 */
		public int initBlankTexture(int width, int height, boolean bBlank) {
			//生成纹理ID
			int[] textures = new int[1];
			GLES20.glGenTextures(
					1,          //产生的纹理id的数量
					textures,   //纹理id的数组
					0           //偏移量
			);
			ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
			for (int i = 0; i < width * height * 4; i++) {
				pixels.put((byte)0xff);
			}
			// After the fill loop the buffer position sits at the end, so it is reset to 0 for GL
			// to read from the start.
			pixels.rewind();

			int textureId = textures[0];
			GLES20.glBindTexture(GLES20.

					GL_TEXTURE_2D, textureId);

			if (bBlank){
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
						width, height,
						0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
						pixels);
			}else{
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
						width, height,
						0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
						null);
			}
			GLES20.glTexParameterf(GLES20.

					GL_TEXTURE_2D,
					GLES20.

							GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);        //设置缩小过滤为线性过滤
			GLES20.glTexParameterf(GLES20.

					GL_TEXTURE_2D,
					GLES20.

							GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);       //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
			GLES20.glTexParameterf(GLES20.

					GL_TEXTURE_2D,
					GLES20.

							GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);     //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
			GLES20.glTexParameterf(GLES20.

					GL_TEXTURE_2D,
					GLES20.

							GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);     //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
			return textureId;
		}

		RectModel rect;
		RectModel rect_menu;
		SphereModel sphere;
		/**
		 * Framebuffer used to render into each eye texture and to draw the menu. It is created
		 * only when EmuVRMenu.isUseRectModel is set at surface creation, and stays 0 otherwise.
		 */
		private int g_frameBufferObject;
		private int g_TexId2;
		private int g_TexId;
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.d("kmt", "onSurfaceCreated");
			// Native GL setup runs first, on the GL thread, before the native frame texture id is
			// queried.
			displayInit();

			texid = NativeApp.getFboId();
			menuid = initImageTexture();
			bgid = initImageTexture();
			bitmapBg = EmuVRMenu.initBitImage(mContext);

			//关闭深度测试  
			GLES20.glDisable(GL10.GL_DEPTH_TEST);
			// The sphere, the rectangles, the framebuffer and the two image textures exist only in
			// the rect-model layout; otherwise they stay null or 0.
			if (EmuVRMenu.isUseRectModel) {
				MatrixState.setInitStack();
				sphere = new SphereModel(100.0f);
				rect = new RectModel(320.0f, 180.0f, -200.0f);
				rect_menu = new RectModel(320.0f, 180.0f, -200.0f);

				g_frameBufferObject = generateFrameBufferObject();
				g_TexId = initImageTexture(R.drawable.vr_360bg);
				g_TexId2 = initImageTexture(R.drawable.vr_kof);
			}

			// The overlay choice is read again each time the surface is created, not on every
			// frame.
			EmuVRMenu.isOverlayForGame = EmuVRMenu.getIsOverlayForGame(mContext);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Log.d("kmt", "onSurfaceChanged");
			MojingSDK.SetCenterLine(2, 255, 255, 255, 255);

			Point size = new Point();

			// GetScreenSize reports the real display size only in immersive mode, so the scale
			// compares the surface with the area the window can use.
			GetScreenSize(size);
			double actualW = size.x;
			double actualH = size.y;

			// Example: a 1920-wide surface on a 1920-wide screen gives 1.0 and keeps a dpi of 480,
			// while a 960-wide surface gives 0.5 and a scaled dpi of 240. Only the x scale feeds
			// the dpi.
			dpi_scale_x = (double) width / (double) actualW;
			dpi_scale_y = (double) height / (double) actualH;

			Log.i(TAG, "onSurfaceChanged: " + dpi_scale_x + "x" + dpi_scale_y + " (width=" + width + ", actualW=" + actualW);

			int scaled_dpi = (int) (dpi * dpi_scale_x);
			displayResize(width, height, scaled_dpi, refreshRate);

			// 记录下宽高
			this.last_width = width;
			this.last_height = height;

			if (EmuVRMenu.isUseRectModel) {
				float fFOV = MojingSDK.GetMojingWorldFOV();
				MojingSurfaceView.OnSurfaceChanged(width, height);
				// The same half-FOV tangent as in onChangeMojingWorld. The surface size is passed
				// to MojingSurfaceView first, then the projection and a camera at the origin
				// looking down -z are set.
				float radio = 1.0f * (float) Math.tan(Math.toRadians(fFOV / 2.0f));
				Log.e("Mojing", String.format("radio is %f", radio));
				MatrixState.setProjectFrustum(
						-radio, radio, -radio, radio, 1.0f, 800.0f);
				//设置摄像机

				MatrixState.setCamera
						(
								0f,//摄像机所在点x
								0f,//摄像机所在点y
								0f,//摄像机所在点z
								0f, //摄像机所照向的目标点x
								0f, //摄像机所照向目标点y
								-0.1f,  //摄像机所照向目标点z
								0.0f,  //摄像机南北直立x方向
								1.0f,  //摄像机南北直立y方向
								0.0f  //摄像机南北直立z方向
						);
				MojingSDK.GetGlassesSeparationInPix(); // 获取镜片间距

			}
			// Makes the next overlay frame rebuild its textures.
			isSurfaceChanged = true;
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// Each frame ends in one of three ways: the VR menu alone; one of the rect-model,
			// overlay or plain layouts when the native side has a frame texture; or only the black
			// clear.
			mVRMenu.isShowFirstStartMenu();
			// 在每个渲染周期开始时必须要清空屏幕 
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			// Returning here skips displayRender, so the native side does not render while the
			// menu is open.
			if (mVRMenu.getShowVRMenuFlag()) {
				mVRMenu.showVrMenu3(
						-1, //绑定的texture（如果有）
						menuid, //菜单的texture
						g_TexId, //背景贴图
						bitmapBg, //菜单bitmap
						g_frameBufferObject, //绘制菜单的fbo
						sphere, //外界几何
						rect_menu //菜单几何
				);
				return;
			}

			// Renders the native frame, then reads back the texture id used for it.
			displayRender();
			texid = NativeApp.getFboId();
			// ppsspp全屏的fboid
			Log.d("fff","FboId:"+texid);
			// A texture id of 0 or less means no frame is ready, and only the clear colour is
			// shown.
			if (texid > 0) {
				if (EmuVRMenu.isUseRectModel) {
					int[] EyeTex = {0, 0};
					// Each eye's camera is shifted 0.1 units along x, -0.1 for the left eye and
					// +0.1 for the right, which gives the stereo offset.
					float Camera[] = {-0.1f, 0.1f};

					for (int iEye = 0; iEye < 2; iEye++) {

						// For each eye, the shared framebuffer is pointed at the SDK's eye texture
						// (eye numbers 1 and 2), cleared, and drawn with the latest head pose. An
						// eye whose texture id is 0 or not a valid texture is skipped and leaves 0
						// in EyeTex.
						GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, g_frameBufferObject);
						EyeTextureParameter EyeTexture = MojingSDK.GetEyeTextureParameter(iEye + 1);
						EyeTex[iEye] = EyeTexture.m_EyeTexID;
						if ((EyeTex[iEye] != 0) && (GLES20.glIsTexture(EyeTex[iEye]))) {

							GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, EyeTexture.m_EyeTexID, 0);
							GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
							GLES20.glViewport(0, 0, EyeTexture.m_Width, EyeTexture.m_Height);

							GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

							int Status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
							// Drawing happens only when the framebuffer is complete; otherwise the
							// eye texture keeps just the clear.
							if (Status == GLES20.GL_FRAMEBUFFER_COMPLETE) {

								GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
								GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
								MatrixState.pushMatrix();
								MatrixState.setCamera
										(
												Camera[iEye],//摄像机所在点x
												0f,//摄像机所在点y
												0f,//摄像机所在点z
												0f, //摄像机所照向的目标点x
												0f, //摄像机所照向目标点y
												-0.1f,  //摄像机所照向目标点z
												0.0f,  //摄像机南北直立x方向
												1.0f,  //摄像机南北直立y方向
												0.0f  //摄像机南北直立z方向
										);

								float[] Matrix = new float[16];
								// The SDK's head-tracking matrix replaces the view matrix, so the
								// scene follows head motion.
								MojingSDK.getLastHeadView(Matrix);
								MatrixState.setViewMatrix(Matrix);

								// The sphere background is drawn first, then the game rectangle;
								// with depth testing off, draw order decides what is on top.
								sphere.drawSelf(g_TexId);
								rect.drawSelf(texid);
								MatrixState.popMatrix();

							}
						}
						// Detaching the texture and unbinding after each eye keeps later draws,
						// including the next eye's clear, out of this eye's texture.
						GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
						GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					}

					// Both eye textures go to the SDK together, each 0 if its eye was skipped.
					MojingSDK.DrawTexture(EyeTex[0], EyeTex[1]);
				}else if(EmuVRMenu.isOverlayForGame){
					// The overlay textures are sized to the native frame, so they are created on
					// the first frame after each surface change.
					if (isSurfaceChanged){
						drawUtils = new DrawUtils();
						tmpid = initBlankTexture(NativeApp.getFboWidth(), NativeApp.getFboHeight(), true);
						dstid = initBlankTexture(NativeApp.getFboWidth(), NativeApp.getFboHeight(), false);
						isSurfaceChanged = false;
					}
					// Copies the native frame into dstid. The background bitmap is then uploaded
					// into bgid, and the SDK composites dstid over it at the position from
					// getOverlayParam.
					drawUtils.drawTextureTo(texid, dstid, NativeApp.getFboWidth(), NativeApp.getFboHeight());

					float[] param = mVRMenu.getOverlayParam();
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bgid);
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmapBg, 0);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dstid);
					MojingSDK.SetOverlayPosition( param[0],param[1],param[2],param[3]);
					MojingSDK.DrawTextureWithOverlay( bgid,0,dstid,0);
				} else {
					// Plain layout: the native texture goes straight to the SDK, with 0 for the
					// second texture.
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texid);
					MojingSDK.DrawTexture(texid, 0);
				}
			}

		}
		private int generateFrameBufferObject() {
			// Generates one framebuffer name; its colour attachment is set per eye in onDrawFrame.
			IntBuffer framebuffer = IntBuffer.allocate(1);
			GLES20.glGenFramebuffers(1, framebuffer);
			int fbo = framebuffer.get(0);
			return fbo;
		}
		public void onDestroyed() {
			displayShutdown();
		}
	}

	String romPath;
	CodeReceiverHelper prirofenHelper;

	SppHandler sppHandler;
	String emuType;

	public void pspOnCreate(Bundle savedInstanceState) {
		// installID is passed on to NativeApp.init2 in Initialize.
		installID = Installation.id(this);

		// cleanControlSetting may set keymapUpdated here, which turns off the automatic mapping in
		// updateKeyMap for this run.
		cleanControlSetting(this);

		self = this;

		// The native init() runs before Initialize. Initialize, which runs only on the first call
		// in a process, must come before gainAudioFocus below, because it creates audioManager and
		// the focus listener.
		init();
		nativeInterface = GarranixNativeInterface.createInterface();
		if (!initialized) {
			Initialize();
			initialized = true;
		}

		// 防锁屏
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Control the volume stream type, so that the
		// volume is correct when the user hasn't touched the
		// volume buttons.
		// 使用音乐音量控制
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 注册背景音乐
		enableBgMusic = NativeApp.queryConfig("EnableBgMusic").equals("1");
		// Nothing is requested when audioManager is null or background music is enabled.
		gainAudioFocus(audioManager, audioFocusChangeListener);
		NativeApp.audioInit();

		// Resets the static upload flag so that the first gamepad key of this run is reported
		// again in pspDispatchKeyEvent.
		NativeActivity.gamepadUpload = new UploadHandleUserMessage(this);
		NativeActivity.gamepadUploaded = false;
		NativeActivity.handUpload = (HandUpload) getIntent().getSerializableExtra("handupload");
		// When SppHandler asks for it, KeyMap is set to the first default table and pushed to the
		// native side.
		sppHandler = new SppHandler(this, new SppHandler.UpdateKeyMapCallback() {

			@Override
			public void updateKeyMap() {
				PspMojingActivity.this.KeyMap = EmuKeyUtils.defaultKeymap[0];
				updateDefalutKeymap(KeyMap);
			}
		});
	}

	public void postCommand(String command, String parameter) {

	}

	@SuppressLint("NewApi")
	public void updateKeyMap(KeyEvent event) {
		int deviceId = event.getDeviceId();
		int player = HandleKeyUtils.getPlayerIndex(this, deviceId);

		if (player == 0 && !keymapUpdated) {
			// 查找手柄按键映射
			if (!EmuKeyUtils.isGamepadKeyCode(event.getKeyCode())) {
				return;
			}
			int[] gamepadmap = HandleKeyUtils.loadKeysByInputdeviceId(this, deviceId);
			int[] emumap = HandleKeyUtils.loadEmuMap(this, "PSP");
			// Slots 0-8 and 10-12 take the same index, while slot 9 uses index 34 and slot 13 uses
			// index 33.
			this.KeyMap[0] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 0);
			this.KeyMap[1] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 1);
			this.KeyMap[2] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 2);
			this.KeyMap[3] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 3);
			this.KeyMap[4] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 4);
			this.KeyMap[5] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 5);
			this.KeyMap[6] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 6);
			this.KeyMap[7] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 7);

			this.KeyMap[8] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 8);
			this.KeyMap[9] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 34);
			this.KeyMap[10] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 10);
			this.KeyMap[11] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 11);
			this.KeyMap[12] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 12);
			this.KeyMap[13] = HandleKeyUtils.findRightHandKey(gamepadmap, emumap, 33);

			// The finished map is pushed to the native side, and the flag then stops further
			// rebuilds.
			updateDefalutKeymap(KeyMap);
			keymapUpdated = true;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static String getInputDesc(InputDevice input) {
		String ans = "";
		if (Build.VERSION.SDK_INT >= 16) {
			ans = input.getDescriptor();
		} else {
			List<InputDevice.MotionRange> motions = input.getMotionRanges();
			for (InputDevice.MotionRange range : motions) {
				ans += range.getAxis();
			}
		}
		return ans;
	}

	@TargetApi(9)
	private InputDeviceState getInputDeviceState(InputEvent event) {
		InputDevice device = event.getDevice();
		if (device == null)
			return null;

		// Optimization for single-input devices.
		if (inputPlayerA == null) {
			// As soon as we find the first input device, we take it up as
			// player A!
			inputPlayerADesc = getInputDesc(device);
			Log.i(TAG, "Input player A registered: desc = " + inputPlayerADesc);
			inputPlayerA = new InputDeviceState(device);
		}

		if (inputPlayerA.getDevice() == device) {
			return inputPlayerA;
		}

		if (inputPlayerB == null) {
			Log.i(TAG, "Input player B registered: desc = " + getInputDesc(device));
			inputPlayerB = new InputDeviceState(device);
		}

		if (inputPlayerB.getDevice() == device) {
			return inputPlayerB;
		}

		if (inputPlayerC == null) {
			Log.i(TAG, "Input player C registered");
			inputPlayerC = new InputDeviceState(device);
		}

		if (inputPlayerC.getDevice() == device) {
			return inputPlayerC;
		}

		return inputPlayerA;  // any further device falls back to player A
	}

	@Override
	@TargetApi(12)
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Checks run in a fixed order: the menu-open gesture, then key code 23 and the
		// first-select check (both swallowed), then menu handling, and only then game input.
		Log.d("kmt", "pspMojing dispatchKeyEvent:" + event.getKeyCode());

		if (mVRMenu.isShowVRMenu(event.getAction(), event.getKeyCode())) {
			mVRMenu.setShowVRMenuFlag(true);
			return true;
		}
		if (event.getKeyCode() == 23 || mVRMenu.isFirstSelect(event.getAction(), event.getKeyCode())) {
			return true;
		}
		// While the menu is open, its close keys, SELECT and MENU are swallowed and all other keys
		// go to the menu, so no key reaches the game.
		if (mVRMenu.getShowVRMenuFlag()) {
			if (mVRMenu.isCloseVrMenu(event) || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
			return mVRMenu.dispatchKeyEvent(event);
		} else {
			return pspDispatchKeyEvent(event);
		}
	}

	/**
	 * After the keymap update, the event goes to default dispatch below API 12, on models
	 * IsXperiaPlay matches, for events without a device, for BACK/MENU from non-gamepad sources,
	 * and for key-downs once a banned gamepad is detected. Everything else goes to the device's
	 * InputDeviceState, with default dispatch when the state does not consume it.
	 */
	public boolean pspDispatchKeyEvent(KeyEvent event) {
		updateKeyMap(event);

		if (Build.VERSION.SDK_INT < 12 || isXperiaPlay) {
			return super.dispatchKeyEvent(event);
		}

		InputDeviceState state = getInputDeviceState(event);
		if (state == null) {
			return super.dispatchKeyEvent(event);
		}

		boolean isKeyboard = false;

		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
				isKeyboard = true;
				break;
		}

		// Events from gamepad sources are never passed through.
		switch (event.getSource()) {
			// The source is compared for exact equality, so a source with several class bits set
			// matches none of these cases, and BACK/MENU from it still count as keyboard.
			case InputDevice.SOURCE_DPAD:
			case InputDevice.SOURCE_GAMEPAD:
			case InputDevice.SOURCE_JOYSTICK:
				isKeyboard = false;
				break;
		}

		// 跳过键盘
		if (isKeyboard) {
			// Default dispatch hands these to onKeyDown/onKeyUp, where BACK returns to the VR
			// list.
			return super.dispatchKeyEvent(event);
		}

		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// Only the first gamepad key-down since pspOnCreate uploads the device and decides
				// whether it is banned; later presses reuse that result.
				if (!NativeActivity.gamepadUploaded && EmuKeyUtils.isGamepadKeyCode(event.getKeyCode())) {
					NativeActivity.gamepadUpload.upload(event.getDeviceId(), NativeActivity.handUpload);
					NativeActivity.gamepadUploaded = true;

					blackGamepad = EmuKeyUtils.isBanedGamepad(this, "psp", event.getDeviceId());
				}
				// Only key-downs are diverted for a banned gamepad; key-ups still go to the state
				// below.
				if (blackGamepad) {
					return super.dispatchKeyEvent(event);
				}
				if (state.onKeyDown(event, isKeyboard)) {
					return true;
				}
				break;

			case KeyEvent.ACTION_UP:
				if (state.onKeyUp(event, isKeyboard)) {
					return true;
				}
				break;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	@TargetApi(12)
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {

		if (mVRMenu.getShowVRMenuFlag()) {
			return super.dispatchGenericMotionEvent(ev);
		}

		return super.dispatchGenericMotionEvent(ev);
	}

	@Override
	@TargetApi(12)
	public boolean onGenericMotionEvent(MotionEvent event) {
		// While the menu is open, motion gets default handling. Otherwise joystick events feed the
		// device's InputDeviceState, a mouse scroll goes to NativeApp.mouseWheelEvent with the
		// pointer position, hover moves are consumed, and anything else is left to the default
		// handler.
		boolean handled = false;

		if (mVRMenu.getShowVRMenuFlag()) {
			return super.onGenericMotionEvent(event);
		}

		// Tested as a bit mask, so any source that includes the joystick bits qualifies.
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != 0 && Build.VERSION.SDK_INT >= 12) {
			InputDeviceState state = getInputDeviceState(event);
			if (state == null) {
				Log.w(TAG, "Joystick event but failed to get input device state.");
				return super.onGenericMotionEvent(event);
			}
			state.onJoystickMotion(event);
			handled = true;
		} else if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_SCROLL:
					NativeApp.mouseWheelEvent(event.getX(), event.getY());
					handled = true;
					break;
				case MotionEvent.ACTION_HOVER_MOVE:
					handled = true;
					break;
			}
			if (!handled)
				handled = super.onGenericMotionEvent(event);
		} else
			handled = super.onGenericMotionEvent(event);
		return handled;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean retval = true;
		Log.d("kmt", "pspMojing onkeydown:" + keyCode);
		// Every native key call uses device index 0. BACK leaves for the VR list and returns true,
		// while MENU and SEARCH are forwarded and always report handled.
		boolean repeat = (event.getRepeatCount() > 0);
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				gotoVRList();
				break;
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
				NativeApp.keyDown(0, keyCode, repeat);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// D-pad keys whose source is exactly a joystick get default handling; from any
				// other source the case falls through to default and reaches the native side.
				if (Build.VERSION.SDK_INT >= 12 && event.getSource() == InputDevice.SOURCE_JOYSTICK) {
					retval = super.onKeyDown(keyCode, event);
					break;
				}
			default:
				retval = NativeApp.keyDown(0, keyCode, repeat);
				break;
		}

		return retval;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// BACK with Alt held goes to the native side as a separate code. When
		// NativeApp.isAtTopLevel is true, BACK gets default handling; otherwise the native side
		// receives the key.
		boolean retval = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.isAltPressed()) {
					// Alt+Back 以原生按键码 1004 交给原生层
					NativeApp.keyUp(0, 1004);
				} else if (NativeApp.isAtTopLevel()) {
					Log.i(TAG, "IsAtTopLevel returned true.");
					retval = super.onKeyUp(keyCode, event);
				} else {
					NativeApp.keyUp(0, keyCode);
				}
				break;
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
				NativeApp.keyUp(0, keyCode);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Same split as in onKeyDown: an exact joystick source gets default handling, and
				// others fall through to default.
				if (Build.VERSION.SDK_INT >= 12 && event.getSource() == InputDevice.SOURCE_JOYSTICK) {
					retval = super.onKeyUp(keyCode, event);
					break;
				}
		default:
				retval = NativeApp.keyUp(0, keyCode);
				break;
		}
		return retval;
	}

	/**
	 * Native method from the library loaded in the static block; pspOnCreate calls it before
	 * Initialize.
	 */
	public native void init();

	@Override
	protected void onResume() {
		// Resumes the GL thread, starts handle input, and restores the menu and audio focus before
		// resuming the native side; onPause undoes the same steps after the base class pauses.
		super.onResume();
		mView.onResume();
		registerHeadsetPlugReceiver();
		mVRMenu.onResume();
		gainAudioFocus(audioManager, audioFocusChangeListener);
		NativeApp.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mView.onPause();
		unregisterHeadsetPlugReceiver();
		mVRMenu.onPause();

		loseAudioFocus(audioManager, audioFocusChangeListener);
		/*运行状态下焦点丢失*/
		NativeApp.pause();
	}

	/**
	 * Requests music-stream focus unless background music is enabled; in that case focus is
	 * neither taken nor released, so other playback is not asked to stop. A null audioManager also
	 * makes it a no-op.
	 */
	public static void gainAudioFocus(AudioManager audioManager, AudioFocusChangeListener focusChangeListener) {
		if (audioManager != null && !enableBgMusic) {
			audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	public static void loseAudioFocus(AudioManager audioManager, AudioFocusChangeListener focusChangeListener) {
		if (audioManager != null && !enableBgMusic) {
			audioManager.abandonAudioFocus(focusChangeListener);
		}
	}

	@TargetApi(17)
	private void detectOptimalAudioSettings() {
		try {
			optimalFramesPerBuffer = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
		} catch (NumberFormatException e) {
			// No Optimal Frames Per Buffer.  Ignore. No fancy post-JellyBean audio for you.
		}

		try {
			optimalSampleRate = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
		} catch (NumberFormatException e) {
			// No Optimal Sample Rate.  Ignore. No fancy post-JellyBean audio for you.
		}
	}

	/**
	 * Reads ApplicationInfo.nativeLibraryDir through reflection. If the field is missing or
	 * unreadable, it falls back to dataDir plus "/lib", so a dataDir of "X" gives "X/lib".
	 */
	String getApplicationLibraryDir(ApplicationInfo application) {
		String libdir = null;
		try {
			Field field = ApplicationInfo.class.getField("nativeLibraryDir");
			// Use Gingerbread gracefully
			libdir = (String) field.get(application);
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		if (libdir == null) {
			// Fallback for pre-Gingerbread OS versions.
			libdir = application.dataDir + "/lib";
		}
		return libdir;
	}

	/**
	 * True only for the six listed model strings; Initialize stores the result in isXperiaPlay.
	 */
	public boolean IsXperiaPlay() {
		if (Build.MODEL.equals("R800a") || Build.MODEL.equals("R800i") || Build.MODEL.equals("R800x") || Build.MODEL.equals("R800at") || Build.MODEL.equals("SO-01D") || Build.MODEL.equals("zeus")) {
			return true;
		} else {
			return false;
		}
	}

	@TargetApi(17)
	void GetScreenSizeJB(Point size, boolean real) {
		WindowManager w = getWindowManager();
		if (real) {
			w.getDefaultDisplay().getRealSize(size);
		}
	}

	@TargetApi(13)
	void GetScreenSizeHC(Point size, boolean real) {
		WindowManager w = getWindowManager();
		if (real && Build.VERSION.SDK_INT >= 17) {
			GetScreenSizeJB(size, real);
		} else {
			w.getDefaultDisplay().getSize(size);
		}
	}

	/**
	 * Gives the real display size, system bars included, only with immersive mode on API 17 or
	 * later; otherwise it gives the usable display size. Below API 13 the older width/height
	 * getters are used.
	 */
	public void GetScreenSize(Point size) {
		boolean real = useImmersive();
		if (Build.VERSION.SDK_INT >= 13) {
			GetScreenSizeHC(size, real);
		} else {
			WindowManager w = getWindowManager();
			Display d = w.getDefaultDisplay();
			size.x = d.getWidth();
			size.y = d.getHeight();
		}
	}

	private boolean useImmersive() {
		// True only when the native config immersiveMode is "1" and the device runs API 19 or
		// later.
		return NativeApp.queryConfig("immersiveMode").equals("1") && Build.VERSION.SDK_INT >= 19;
	}

	/**
	 * Runs once per process from pspOnCreate. It sets up audio, gathers device paths, locale,
	 * screen size and the launch target, hands them to NativeApp.init2, then forwards optional
	 * server settings from the intent. A missing package entry aborts with a RuntimeException.
	 */
	public void Initialize() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioFocusChangeListener = new AudioFocusChangeListener();

		if (Build.VERSION.SDK_INT >= 17) {
			detectOptimalAudioSettings();
		}

		boolean landscape = NativeApp.isLandscape();
		Log.d(TAG, "Landscape: " + landscape);

		PackageManager packMgmr = this.getPackageManager();
		String packageName = this.getPackageName();
		ApplicationInfo appInfo;
		try {
			appInfo = packMgmr.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		switch (uiModeManager.getCurrentModeType()) {
			case 2:
				Log.i(TAG, "Running on an Android desktop computer (!)");
				break;
			case 4:
				Log.i(TAG, "Running on an Android TV Device");
				break;
			default:
				break;
		}

		isXperiaPlay = IsXperiaPlay();

		String libraryDir = getApplicationLibraryDir(appInfo);
		File sdcard = Environment.getExternalStorageDirectory();
		String externalStorageDir = sdcard.getAbsolutePath();
		String dataDir = this.getFilesDir().getAbsolutePath();
		String apkFilePath = appInfo.sourceDir;
		int sdkVersion = Build.VERSION.SDK_INT;

		String model = Build.MANUFACTURER + ":" + Build.MODEL;

		// For example, an English US locale gives "en_US".
		String languageRegion = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();

		Point size = new Point();
		GetScreenSize(size);

		NativeApp.audioConfig(optimalFramesPerBuffer, optimalSampleRate);

		// 支持快捷方式直接启动游戏
		if (shortcutParam == null || shortcutParam == "") {
			// The launch target is the intent's data string when that file exists, and
			// "-selectmode" otherwise, including when no data was given. This branch runs while
			// shortcutParam still holds its initial value.
			String isopath = this.getIntent().getDataString();
			if (isopath != null) {

				File f = new File(isopath);
				if (!f.exists()) {
					isopath = "-selectmode";
					Log.e("isopath error", "file not exist!" + isopath);
				}

			} else {
				isopath = "-selectmode";
			}
			shortcutParam = isopath;
			Log.e("isoPath", isopath);
			Log.e("garranix", "shortcutParam:" + shortcutParam);
			Log.e("garranix", "after shortcutParam:" + shortcutParam);
		}
		String StatePath = this.getIntent().getStringExtra("StatePath");
		// State paths shorter than 5 characters count as none, so init2 gets "--state=" with
		// nothing after it; "abc" is dropped, for example.
		if (StatePath == null || StatePath.length() < 5) {
			StatePath = "";
		}

		NativeApp.init2(model, size.x, size.y, languageRegion, apkFilePath, dataDir, externalStorageDir, libraryDir, shortcutParam,
				installID, sdkVersion, "--state=" + StatePath);

		//// SERVER PARAMETER INPUT START
		String serverIP = this.getIntent().getStringExtra("ServerIP");
		int ServerPort = this.getIntent().getIntExtra("ServerPort", 0);
		String sessionID = this.getIntent().getStringExtra("session");
		// Server settings are sent only with an IP of at least 7 characters and a positive port;
		// the session is sent as given, possibly null.
		if (serverIP != null && serverIP.length() >= 7 && ServerPort > 0) {
			NativeApp.sendMessage("ServerIP", serverIP);
			NativeApp.sendMessage("ServerPort", "" + ServerPort);
			NativeApp.sendMessage("session", sessionID);
		}
		String openasserver = this.getIntent().getStringExtra("asserver");
		if (openasserver != null && openasserver.equals("true")) {
			NativeApp.sendMessage("openasserver", "");
		}
		//// SERVER PARAMETER INPUT END

		NativeApp.sendMessage("cacheDir", getCacheDir().getAbsolutePath());

		if (Build.VERSION.SDK_INT >= 9) {
			// Landscape is forced from API 9 on, and touch controls are switched off afterwards.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		NativeApp.showTouchControll(false);
	}


	@SuppressLint("NewApi")
	void cleanControlSetting(Context context) {
		// When the intent carries a "keymap" array, this turns off the automatic keymap build and
		// deletes controls.ini from PSP/SYSTEM in external storage; without that array nothing
		// changes.
		int[] KeyMap = ((Activity) context).getIntent().getIntArrayExtra("keymap");
		if (KeyMap != null) {
			this.keymapUpdated = true;
			File f = new File(Environment.getExternalStorageDirectory() + "/PSP/SYSTEM/controls.ini");
			if (f.exists()) {
				f.delete();
			}
		}
	}

	public native void displayInit();

	/**
	 * Called from onSurfaceChanged with the surface size, the scaled dpi and the display refresh
	 * rate.
	 */
	public native void displayResize(int pixel_width, int pixel_height,
	                                 int dpi,
	                                 float xdpi);

	public native void displayRender();

	public native void displayShutdown();

	/**
	 * Receives KeyMap from updateKeyMap and from SppHandler's callback.
	 */
	public native void updateDefalutKeymap(int[] keymap);


}
