/*
 * Stand-in for the PSP front end's NativeActivity (the engine's own non-VR game screen): it
 * starts the core (NativeApp) on the game file of the intent's data, shows the core's picture in
 * a GLSurfaceView, and hands keys, gamepad axes, pause and resume to the core.
 */
package org.garranix.garranix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.zenverex.emu.utils.UploadHandleUserMessage;
import com.zenverex.entity.HandUpload;

import java.io.File;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NativeActivity extends Activity {
	/** 0 never, 1 always, 2 until the first gamepad key: when the core shows its touch pad. */
	public static int globalShowTouchSetting = 2;
	public static UploadHandleUserMessage gamepadUpload;
	public static boolean gamepadUploaded = false;
	public static HandUpload handUpload;

	private GLSurfaceView mGLView;
	private InputDeviceState mPadState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			// The subclass could not load the core and is closing: start nothing.
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		String isopath = intent.getDataString();
		if (isopath == null || !new File(isopath).exists()) {
			isopath = "-selectmode";
		}
		String statePath = intent.getStringExtra("StatePath");
		if (statePath == null) {
			statePath = "";
		}
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);

		NativeApp.audioConfig(0, 0);
		NativeApp.init2(Build.MANUFACTURER + ":" + Build.MODEL, size.x, size.y,
				Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(),
				getApplicationInfo().sourceDir, getFilesDir().getAbsolutePath(),
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				getApplicationInfo().nativeLibraryDir, isopath, Installation.id(this),
				Build.VERSION.SDK_INT, "--state=" + statePath);
		NativeApp.sendMessage("cacheDir", getCacheDir().getAbsolutePath());
		NativeApp.audioInit();
		NativeApp.showTouchControll(globalShowTouchSetting != 0);

		gamepadUpload = new UploadHandleUserMessage(this);
		gamepadUploaded = false;
		handUpload = (HandUpload) intent.getSerializableExtra("handupload");

		mGLView = new GLSurfaceView(this);
		mGLView.setEGLContextClientVersion(2);
		mGLView.setRenderer(new GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				displayInit();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				displayResize(width, height, getResources().getDisplayMetrics().densityDpi,
						getWindowManager().getDefaultDisplay().getRefreshRate());
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				displayRender();
			}
		});
		setContentView(mGLView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLView != null) {
			mGLView.onResume();
			NativeApp.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mGLView != null) {
			mGLView.onPause();
			NativeApp.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGLView != null) {
			NativeApp.shutdown();
		}
	}

	private boolean isPad(int source) {
		return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
				|| (source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (isPad(event.getSource()) && event.getDevice() != null
				&& event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			if (mPadState == null || mPadState.getDevice() != event.getDevice()) {
				mPadState = new InputDeviceState(event.getDevice());
			}
			if (globalShowTouchSetting == 2) {
				NativeApp.showTouchControll(false);
			}
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!gamepadUploaded) {
					gamepadUpload.upload(event.getDeviceId(), handUpload);
					gamepadUploaded = true;
				}
				return mPadState.onKeyDown(event, false);
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				return mPadState.onKeyUp(event, false);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != 0 && event.getDevice() != null) {
			if (mPadState == null || mPadState.getDevice() != event.getDevice()) {
				mPadState = new InputDeviceState(event.getDevice());
			}
			return mPadState.onJoystickMotion(event);
		}
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return NativeApp.keyDown(1, keyCode, event.getRepeatCount() > 0);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At the core's top level Back leaves the game; inside its own screens the core takes it.
			if (NativeApp.isAtTopLevel()) {
				finish();
			} else {
				NativeApp.keyUp(1, keyCode);
			}
			return true;
		}
		return NativeApp.keyUp(1, keyCode);
	}

	public native void displayInit();

	public native void displayResize(int width, int height, int dpi, float refreshRate);

	public native void displayRender();
}
