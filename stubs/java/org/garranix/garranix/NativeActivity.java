/*
 * Stand-in for the PSP front end's NativeActivity (the engine's own non-VR game screen). The app
 * plays through its own PspMojingActivity and uses only these shared settings of the front end:
 * when the core shows its touch pad, and the one-time gamepad report of a game.
 */
package org.garranix.garranix;

import com.zenverex.emu.utils.UploadHandleUserMessage;
import com.zenverex.entity.HandUpload;

public class NativeActivity {
	/** 0 never, 1 always, 2 until the first gamepad key: when the core shows its touch pad. */
	public static int globalShowTouchSetting = 2;
	public static UploadHandleUserMessage gamepadUpload;
	public static boolean gamepadUploaded = false;
	public static HandUpload handUpload;
}
