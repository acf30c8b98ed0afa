/*
 * Stand-in for the PSP core's Java bridge (org.garranix.garranix.NativeApp of the PSP engine's
 * Android front end). Its natives live in stubs/native/garranix_jni.c, a plain stand-in core that
 * keeps the state the app reads back: the game it boots, frames run, keys and axes, the key map,
 * save states and cheats. queryConfig also answers the core's status keys "game", "frames",
 * "buttons", "keymap", "lastState" and "cheats".
 */
package org.garranix.garranix;

public class NativeApp {
	public static native void audioConfig(int framesPerBuffer, int sampleRate);

	public static native void audioInit();

	public static native void init2(String model, int deviceWidth, int deviceHeight, String languageRegion,
			String apkPath, String dataDir, String externalDir, String libraryDir, String shortcutParam,
			String installID, int androidVersion, String stateArg);

	public static native void shutdown();

	public static native boolean isLandscape();

	public static native boolean isAtTopLevel();

	public static native String queryConfig(String queryName);

	public static native void sendMessage(String msg, String arg);

	public static native void pause();

	public static native void resume();

	public static native boolean keyDown(int deviceId, int key, boolean isRepeat);

	public static native boolean keyUp(int deviceId, int key);

	public static native void beginJoystickEvent();

	public static native void joystickAxis(int deviceId, int axis, float value);

	public static native void endJoystickEvent();

	public static native void mouseWheelEvent(float x, float y);

	public static native void showTouchControll(boolean show);

	public static native int getFboId();

	public static native int getFboWidth();

	public static native int getFboHeight();
}
