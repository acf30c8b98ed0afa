/*
 * Starts microphone capture when a plug broadcast reports a headset with a microphone and stops it
 * on unplug; AudioProcess then reports decoded keys and stick values through the onSend callbacks.
 * In a game, a key code is matched against AppConfig.fbaDefaultKeymap, and the resulting bit is
 * set or cleared in AppConfig.mInputData for the current player, using the rotated table when bit
 * 4 of GameConfig.romOrient is set. Stick values go through the FbaJoystick instances, which write
 * into the same words. The onPrirofen callbacks use the same paths after picking the player from
 * the device index.
 */
package com.zenverex.emu.input;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;
import android.view.KeyEvent;

import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.afba.GameConfig;
import com.zenverex.emu.fba.FbaActivity;
import com.zenverex.emu.utils.HandleKeyUtils;
import com.zenverex.prirofen.service.CodeReceiverHelper;
import com.zenverex.input.AudioProcess;
import com.zenverex.input.Joystick;

/**
 * Turns headset-jack controller audio and Prirofen gamepad events into FBA input bits. Keys are
 * written to the input data only when the receiver is built with an FbaActivity; otherwise they
 * are dispatched to the activity as key events.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver implements AudioProcess.OnSendKeyListener , CodeReceiverHelper.OnPrirofenKeyListener {

	public static final boolean DEBUG = true;
	private static final int FREQUENCY = 44100;
	private static final int CHANNEL = 2;
	private static final int ENCODING = 2;

    /**
     * True only when the constructor receives an FbaActivity; the no-argument constructor leaves
     * this false and activity unset.
     */
    private boolean inGame = false;

	private Joystick left = new FbaJoystick(1, 2, 4, 8);
	/**
	 * leftR uses the same four bits as left in rotated roles, and it replaces left whenever bit 4
	 * of GameConfig.romOrient is set.
	 */
	private Joystick leftR = new FbaJoystick(8, 4, 1, 2);
	private Joystick right = new FbaJoystick(512, 64, 256, 128);

    /**
     * 音频识别对象
     */
    private AudioProcess audioProcess;
    /**
     * 录音机对象
     */
    private AudioRecord audioRecord;

    private Activity activity;

	/**
	 * Index into AppConfig.mInputData; it stays 0 until an onPrirofen callback sets it.
	 */
	private int player = 0;

	private FbaActivity fbaActivity;

	private boolean leftAnalogMoved = false;
	private boolean rightAnalogMoved = false;

	private int[] leftDirs = new int[2];
	private int[] rightDirs = new int[2];

    public HeadsetPlugReceiver(Activity activity){
        this.activity = activity;
        inGame = false;
        if(activity instanceof FbaActivity){
        	this.fbaActivity = (FbaActivity)activity;
            inGame = true;
		}
    }


    public HeadsetPlugReceiver() {

    }

    /**
	 * 开始捕获声音信息
	 */
	public void startCapture() {
		// 先停止
		stopCapture();
		// 获取编码缓冲大小
		int bufSize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
		// 初始化录音机和声音识别进程
		if (audioRecord == null)
			audioRecord = new AudioRecord(AudioSource.MIC,
					FREQUENCY, CHANNEL, ENCODING, bufSize);
		// startCapture calls stopCapture first, which clears audioProcess, so a new processor is
		// built on every start; a recorder is created only if none is held.
		if (audioProcess == null) {
			audioProcess = new AudioProcess(this);
			audioProcess.frequence = FREQUENCY;
		}
		audioProcess.start(audioRecord, bufSize);
	}

	/**
	 * 停止捕获声音信息
	 */
	public void stopCapture() {
		// Both references are cleared only while a processor exists, so a second call does
		// nothing.
		if (audioProcess != null) {
			audioProcess.stop();
			audioProcess = null;
			audioRecord = null;
		}
	}



    @Override
	public void onReceive(final Context context, Intent intent) {
		// Broadcasts without a state extra are ignored. State 0 acts only while capture is
		// running. State 1 starts capture only when the microphone extra is 1 and nothing is
		// capturing yet, so repeated plug broadcasts start capture once.
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
				if (audioProcess != null) {
					stopCapture();
                    onDisconnected();
					if (fbaActivity != null) {
						fbaActivity.updateControllerWindow(false);
					}
				}
			} else {
				if (intent.getIntExtra("state", 0) == 1) {
					if (intent.getIntExtra("microphone", 0) == 1) {
						if (audioProcess == null) {

                            // An open broadcast is sent first, and onReceive then blocks for one
                            // second before capture starts.
                            Intent xiaojii = new Intent();
                            xiaojii.setAction("zenverex_open_ation");
                            xiaojii.putExtra("open", true);
                            activity.sendBroadcast(xiaojii);

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

							startCapture();

                            onConnected();
						}
					}
				}
			}
		}
	}

	/**
	 * 根据传入的按钮返回模拟器本身的键值
	 *
	 * @param keyCode
	 *            用户按下的按钮
	 * @return 模拟器本身的键值
	 */
	private int getMappedKey(int keyCode, String netplayFlag) {
		int mappedKey;
		// Returns the index of the first of the 15 keymap entries equal to keyCode; for example, a
		// code stored at fbaDefaultKeymap[4] gives 4. Zero, negative or unmatched codes give -1,
		// and when netplayFlag is "3" index 0 also becomes -1, so that key is dropped.
		if (keyCode > 0) {
			for (mappedKey = 0; mappedKey < 15; mappedKey++) {
				if (keyCode == AppConfig.fbaDefaultKeymap[mappedKey]) {
					if (netplayFlag != null && netplayFlag.equals("3")) {
						if (mappedKey == 0) {
							mappedKey = -1;
						}
					}
					return mappedKey;
				}
			}
		}
		return -1;
	}

	void handleKey(int key, boolean down) {

        int iKey;
		// With an FbaActivity, the pad is hidden and the controller window updated on every event,
		// even for keys that then map to -1.
		if (fbaActivity != null) {
            iKey = getMappedKey(key, fbaActivity.netplayFlag);
            fbaActivity.showVirtualPad(false);
            fbaActivity.updateControllerWindow(true);
        }
        else{
            iKey = getMappedKey(key, null);
        }

        if(iKey == -1){
            return;
        }
		// Bit 4 of romOrient selects keyMapValueRot over keyMapValue. The mapped index picks a
		// mask that is ORed in on press and cleared on release, and turbo for that mask is
		// switched off in both cases.
		if ((GameConfig.romOrient & 4) != 0) {
			if (down) {
				AppConfig.mInputData[player] |= AppConfig.keyMapValueRot[iKey];
			} else {
				AppConfig.mInputData[player] &= ~AppConfig.keyMapValueRot[iKey];
			}
			GameConfig.setTurboKeyOn(AppConfig.keyMapValueRot[iKey], false);
		} else {
			if (down) {
				AppConfig.mInputData[player] |= AppConfig.keyMapValue[iKey];
			} else {
				AppConfig.mInputData[player] &= ~AppConfig.keyMapValue[iKey];
			}
			GameConfig.setTurboKeyOn(AppConfig.keyMapValue[iKey], false);
		}
	}

	@Override
	public void onSendKeyDown(int sendkey) {
		// Outside a game, the raw code is sent back to the activity as a KeyEvent and the input
		// data is left alone.
		if(!inGame){
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, sendkey));
        }else {
			handleKey(sendkey, true);
		}
		Log.d("debug", "keydown:" + sendkey);
	}

	@Override
	public void onSendKeyUp(int sendkey) {
		if(!inGame){
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, sendkey));
        }else {
			handleKey(sendkey, false);
		}
	}

	@Override
	public void onSendMotion(int[] current) {
		int leftx;
		int lefty;
		int rightx;
		int righty;

		if (inGame) {
			// Subtracting 128 recentres each value on zero: 0 becomes -128, 128 becomes 0 and 255
			// becomes 127. Outside a game these values are dropped.
			leftx = current[0] - 128;
			lefty = current[1] - 128;
			rightx = current[2] - 128;
			righty = current[3] - 128;

            if ((GameConfig.romOrient & 4) != 0) {
                leftR.update(player, leftx, lefty);
            } else {
                left.update(player, leftx, lefty);
            }
            right.update(player, rightx, righty);
        }

	}

	private class FbaJoystick extends Joystick {

		public FbaJoystick(int up, int down, int left, int right) {
			super(up, down, left, right);
		}

		@Override
		public void press(int player, int direction) {
			// Press and release set or clear the direction bit in the same per-player word the
			// buttons use, so stick and key input combine there.
			AppConfig.mInputData[player] |= direction;
		}

		@Override
		public void release(int player, int direction) {
			AppConfig.mInputData[player] &= ~direction;
		}
	}

    @Override
    public void onProductId(long productId, int productKey) {
    }

    @Override
    public void onConnected() {
        
    }

    @Override
    public void onDisconnected() {
        
    }

	@Override
	public void onPrirofenKeyDown(String deviceIndex, int keyCode) {
		// player is a field, so it stays on the last Prirofen device's player, and audio-controller
		// input also goes to that player.
		player = HandleKeyUtils.getPlayerIndex(activity, deviceIndex);
		handleKey(keyCode, true);
		// Because gamepadUploaded is static, the upload happens only on the first key-down seen
		// while that flag is false and gamepadUpload is set.
		if (!FbaActivity.gamepadUploaded && FbaActivity.gamepadUpload != null) {
			FbaActivity.gamepadUpload.upload(-1, FbaActivity.handUpload);
			FbaActivity.gamepadUploaded = true;
		}
	}

	@Override
	public void onPrirofenKeyUp(String deviceIndex, int keyCode) {
		player = HandleKeyUtils.getPlayerIndex(activity, deviceIndex);
		handleKey(keyCode, false);
	}

	@Override
	public void onPrirofen3D(String deviceIndex, float[] values) {
		// Values are scaled by 128 with no offset, so 0.5 becomes 64 and -1.0 becomes -128. Unlike
		// onSendMotion, this runs whether or not a game is active.
		int x1 = (int) (values[0] * 128);
		int y1 = (int) (values[1] * 128);
		int x2 = (int) (values[2] * 128);
		int y2 = (int) (values[3] * 128);
		player = HandleKeyUtils.getPlayerIndex(activity, deviceIndex);
		if ((GameConfig.romOrient & 4) != 0) {
			leftR.update(player, x1, y1);
		} else {
			left.update(player, x1, y1);
		}
		right.update(player, x2, y2);
	}
}
