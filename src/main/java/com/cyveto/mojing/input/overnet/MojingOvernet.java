/*
 * Input device for one overnet controller, created by the factory on connect and fed either
 * decoded service events or raw UDP packets. Both paths keep the last reported touch and button
 * state in fields and notify the manager only on a change, so repeated identical packets produce
 * no events. Service events also carry orientation, acceleration and gyro values, which are packed
 * and sent to the SDK on every event. Key events are forwarded only when the SDK is not in its
 * Unity mode.
 */
package com.cyveto.mojing.input.overnet;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.base.AxisTranslation;
import com.cyveto.mojing.input.base.AxisTranslationOriginal;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.controller.MjControllerEvent;

public class MojingOvernet extends MojingInputBase {
	/**
	 * Not final, and the factory builds every device's unique name from it plus a suffix.
	 */
	public static String DeviceName = "mojing-motion";
	public static final int UNKNOWN_DEVICE = -1;
	public static final int DEVICE_OVERNET_A = 1;
	public static final int DEVICE_OVERNET_B = 2;
	
	static String TAG = MojingOvernet.class.getSimpleName();
	
	public MojingOvernet() {
		super();
		mType = 2;
	}

	@Override
	protected void _initAxes() {
		// For axes 0 and 1, each translation that does not use the axis adds that axis with value
		// 0 to the last translation in the list when that one is an AxisTranslationOriginal; then
		// every translation gets range arguments 1.0 and -1.0 for axis 0.
		if (mAxisTranslationList != null) {
			AxisTranslation axisTranslationTemp = mAxisTranslationList
					.get(mAxisTranslationList.size() - 1);
			AxisTranslationOriginal axisTranslationOriginalTemp = null;
			if (axisTranslationTemp instanceof AxisTranslationOriginal) {
				axisTranslationOriginalTemp = (AxisTranslationOriginal) axisTranslationTemp;
			}

			for (int i = 0; i < 2; ++i) {
				for (AxisTranslation axisTranslation : mAxisTranslationList) {
					if (!axisTranslation.isUsedAxis(i)) {
						axisTranslationOriginalTemp.addAxisAndAxisValue(i, 0f);
					}
				}
			}

			for (AxisTranslation axisTranslation : mAxisTranslationList) {
				axisTranslation.setOriginalRangeForAxis(0, 1.0f, -1.0f);
			}
		}
	}

	@Override
	protected boolean _Connect() {
		mbIsDeviceConnect = true;
		return true;
	}

	@Override
	protected boolean _Disconnect() {
		mbIsDeviceConnect = false;
		return true;
	}

	/**
	 * Raw packet layout: at least 9 bytes, byte 1 a version that must equal 1, byte 0 key and
	 * touch flags, bytes 3 and 4 touch X and Y.
	 */
	static final int EXSPECT_DATA_LEN = 9;
	static final int TOUCH_X_DATA_POS = 3;
	static final int TOUCH_Y_DATA_POS = 4;
	static final int VER_DATA_POS = 1;	
	static final byte EXSPECT_VER = 1;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return false;
	}
	static final boolean TOUCH_STATUS_UP = false;
	static final boolean TOUCH_STATUS_DOWN = true;

	static final int TOUCH_STATUS_DATA_BIT_POS = 16;
	static final int TOUCH_STATUS_VALUE = 16;
	/**
	 * Shared by both data paths: the service path stores the event's touched value, the raw path
	 * stores the masked flag, 0 or 16.
	 */
	int _touchStatus = 0;
	int _toucheX = 0;
	int _toucheY = 0;

	float _ftoucheX = 0f;
	float _ftoucheY = 0f;

	boolean _isClick = false;
	boolean _isHome = false;
	boolean _isApp = false;
	boolean _isVolumeUp = false;
	boolean _isVolumeDown = false;	
	
	@Override
	public void onDeviceData(MjControllerEvent mjControllerEvent) {
		// Position is reported only when a coordinate moved more than 0.008; from 0.500, a move to
		// 0.505 is suppressed and a move to 0.510 is reported.
		if(  Math.abs(mjControllerEvent.getTouchpadX()- _ftoucheX) > 0.008
				|| Math.abs(mjControllerEvent.getTouchpadY()- _ftoucheY) > 0.008 ){

			_ftoucheX = mjControllerEvent.getTouchpadX();
			_ftoucheY = mjControllerEvent.getTouchpadY();
			mManager.onTouchPadPos(mUniqueName, _ftoucheX, _ftoucheY);
		}
		
		// Any change of the touched value fires one status event: leaving 1 reports up, and
		// leaving any other value reports down.
		if( _touchStatus != mjControllerEvent.getTouched() ){
			if( _touchStatus == 1  ){
				mManager.onTouchPadStatusChange(mUniqueName, TOUCH_STATUS_UP);
			}else {
				mManager.onTouchPadStatusChange(mUniqueName, TOUCH_STATUS_DOWN);
			}
			_touchStatus = mjControllerEvent.getTouched();
		}
		
		//check key
		boolean isClick = false;
		boolean isHome = false;
		boolean isApp = false;
		boolean isVolumeUp = false;
		boolean isVolumeDown = false;	
		
		// Key state bits: 0x1 click, 0x2 home, 0x4 app, 0x8 volume down, 0x10 volume up; for
		// example 0x5 means click and app are held.
		isClick = (mjControllerEvent.getKeyState() & 0x1)==0?false:true;
		isHome = (mjControllerEvent.getKeyState() & 0x2)==0?false:true;
		isApp = (mjControllerEvent.getKeyState() & 0x4)==0?false:true;
		isVolumeUp = (mjControllerEvent.getKeyState() & 0x10)==0?false:true;
		isVolumeDown = (mjControllerEvent.getKeyState() & 0x8)==0?false:true;

		// Each key fires down or up only on a transition; click maps to button A, home to button X
		// and app to button B.
		if( _isClick != isClick ){
			if( isClick ){
				onKeyDown(mUniqueName,KeyEvent.KEYCODE_BUTTON_A);
			}else {
				onKeyUp(mUniqueName,KeyEvent.KEYCODE_BUTTON_A );
			}
			_isClick = isClick;
		}
		if( _isHome != isHome ){
			if( isHome ){
				onKeyDown(mUniqueName,KeyEvent.KEYCODE_BUTTON_X);
			}else {
				onKeyUp(mUniqueName,KeyEvent.KEYCODE_BUTTON_X);
			}
			_isHome = isHome;
		}	
		if( _isApp != isApp ){
			if( isApp ){
				onKeyDown(mUniqueName,KeyEvent.KEYCODE_BUTTON_B);
			}else {
				onKeyUp(mUniqueName,KeyEvent.KEYCODE_BUTTON_B );
			}
			_isApp = isApp;
		}
		if( _isVolumeDown != isVolumeDown ){
			if( isVolumeDown ){
				onKeyDown(mUniqueName,KeyEvent.KEYCODE_VOLUME_DOWN);
			}else {
				onKeyUp(mUniqueName,KeyEvent.KEYCODE_VOLUME_DOWN);
			}
			_isVolumeDown = isVolumeDown;
		}
		if( _isVolumeUp != isVolumeUp ){
			if( isVolumeUp ){
				onKeyDown(mUniqueName,KeyEvent.KEYCODE_VOLUME_UP);
			}else {
				onKeyUp(mUniqueName,KeyEvent.KEYCODE_VOLUME_UP);
			}
			_isVolumeUp = isVolumeUp;
		}

		// Fourteen floats: the orientation quaternion with X and Y negated, then accelerometer,
		// then gyroscope, then the recentered quaternion with the same negation.
		float[] sensor = new float[14];
		
		sensor[0] =   -mjControllerEvent.getOrientationX();
		sensor[1] =   -mjControllerEvent.getOrientationY();
		sensor[2] =    mjControllerEvent.getOrientationZ();
		sensor[3] =    mjControllerEvent.getOrientationW();
		
		sensor[4] =   mjControllerEvent.getAccelX();
		sensor[5] =   mjControllerEvent.getAccelY();
		sensor[6] =   mjControllerEvent.getAccelZ();
		
		sensor[7] =   mjControllerEvent.getGyroX();
		sensor[8] =   mjControllerEvent.getGyroY();
		sensor[9] =   mjControllerEvent.getGyroZ();
		
		sensor[10] =   -mjControllerEvent.getRecenteredOrienX();
		sensor[11] =   -mjControllerEvent.getRecenteredOrienY();
		sensor[12] =    mjControllerEvent.getRecenteredOrienZ();
		sensor[13] =   mjControllerEvent.getRecenteredOrienW();
		
		// Integer division truncates, so 2,500,000,000 becomes 2.
		long timestamp = mjControllerEvent.getTimestamp()/1000000000L;
		
		boolean isResenter = false;
		MojingSDK.SendControllerDataV2(sensor, timestamp, isResenter);
	}

	void onKeyDown(String DevcieName ,int keyCode ){
		// In Unity mode, key events are dropped here instead of being passed to the manager.
		if( false == MojingSDK.IsUseUnityForSVR() ){
			mManager.onKeyDown(DevcieName, keyCode);
		}
	}
	void onKeyUp(String DevcieName ,int keyCode ){
		if( false == MojingSDK.IsUseUnityForSVR() ){
			mManager.onKeyUp(DevcieName, keyCode);
		}
	}

	@Override
	public void onDeviceData(byte[] data) {
		
		// Shorter packets or other versions are ignored and leave all state unchanged.
		if (data.length >= EXSPECT_DATA_LEN
				&& data[VER_DATA_POS] == EXSPECT_VER) {
			byte KeyValue = data[0];
			// Masking reads the bytes as 0 to 255, and dividing by 255 maps them to 0 to 1, so 128
			// gives about 0.502; moves of 2 raw units or less are not reported.
			int X = data[TOUCH_X_DATA_POS] & 0xff;
			int Y = data[TOUCH_Y_DATA_POS] & 0xff;
			
			if ((KeyValue & TOUCH_STATUS_VALUE) == TOUCH_STATUS_VALUE) {
				if (Math.abs(X - _toucheX) > 2 || Math.abs(Y - _toucheY) > 2) {
					float fX = X / 255.0f;
					float fY = Y / 255.0f;
					mManager.onTouchPadPos(mUniqueName, fX, fY);
					_toucheX = X;
					_toucheY = Y;
				}
			}

			// A press reports its position before the down event, because the position check runs
			// first.
			if ((KeyValue & TOUCH_STATUS_VALUE) != _touchStatus) {
				if ((KeyValue & TOUCH_STATUS_VALUE) == TOUCH_STATUS_VALUE) {
					mManager.onTouchPadStatusChange(mUniqueName, true);
				} else {
					mManager.onTouchPadStatusChange(mUniqueName, false);
					_touchStatus = (KeyValue & TOUCH_STATUS_VALUE);
					return;
				}	
			}
			_touchStatus = (KeyValue & TOUCH_STATUS_VALUE);
		}

	}

	@Override
	public boolean dispatchGenericMotionEvent(int axixId, float cx, float cy,
			float dis) {
		if (mAxisTranslationList != null) {
			// Stops at the first translation that handles the event; the result is not reported
			for (AxisTranslation axisTranslation : mAxisTranslationList) {
				if (true == axisTranslation.dispatchGenericMotionEvent(axixId,
						cx, cy, dis, mManager, mUniqueName)) {
					break;
				}
			}
		}
		return false;
	}

}
