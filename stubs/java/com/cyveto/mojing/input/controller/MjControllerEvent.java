/*
 * Stand-in for the Mojing SDK's com.cyveto.mojing.input.controller.MjControllerEvent: one packet of
 * a motion controller's state, sent by the controller service app (com.cyveto.mj) over its AIDL
 * listener. The sender fills the public fields; the SDK reads them through the getters.
 */
package com.cyveto.mojing.input.controller;

import android.os.Parcel;
import android.os.Parcelable;

public class MjControllerEvent implements Parcelable {
	public int controllerId;
	/* nanoseconds */
	public long timestamp;
	public float touchpadX;
	public float touchpadY;
	/* 1 while the touch pad is touched */
	public int touched;
	/* bits: 0x1 click, 0x2 home, 0x4 app, 0x8 volume down, 0x10 volume up */
	public int keyState;
	public float orientationX, orientationY, orientationZ, orientationW = 1f;
	public float accelX, accelY, accelZ;
	public float gyroX, gyroY, gyroZ;
	public float recenteredOrienX, recenteredOrienY, recenteredOrienZ, recenteredOrienW = 1f;

	public MjControllerEvent() {
	}

	protected MjControllerEvent(Parcel in) {
		controllerId = in.readInt();
		timestamp = in.readLong();
		touchpadX = in.readFloat();
		touchpadY = in.readFloat();
		touched = in.readInt();
		keyState = in.readInt();
		orientationX = in.readFloat();
		orientationY = in.readFloat();
		orientationZ = in.readFloat();
		orientationW = in.readFloat();
		accelX = in.readFloat();
		accelY = in.readFloat();
		accelZ = in.readFloat();
		gyroX = in.readFloat();
		gyroY = in.readFloat();
		gyroZ = in.readFloat();
		recenteredOrienX = in.readFloat();
		recenteredOrienY = in.readFloat();
		recenteredOrienZ = in.readFloat();
		recenteredOrienW = in.readFloat();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(controllerId);
		dest.writeLong(timestamp);
		dest.writeFloat(touchpadX);
		dest.writeFloat(touchpadY);
		dest.writeInt(touched);
		dest.writeInt(keyState);
		dest.writeFloat(orientationX);
		dest.writeFloat(orientationY);
		dest.writeFloat(orientationZ);
		dest.writeFloat(orientationW);
		dest.writeFloat(accelX);
		dest.writeFloat(accelY);
		dest.writeFloat(accelZ);
		dest.writeFloat(gyroX);
		dest.writeFloat(gyroY);
		dest.writeFloat(gyroZ);
		dest.writeFloat(recenteredOrienX);
		dest.writeFloat(recenteredOrienY);
		dest.writeFloat(recenteredOrienZ);
		dest.writeFloat(recenteredOrienW);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MjControllerEvent> CREATOR = new Creator<MjControllerEvent>() {
		@Override
		public MjControllerEvent createFromParcel(Parcel in) {
			return new MjControllerEvent(in);
		}

		@Override
		public MjControllerEvent[] newArray(int size) {
			return new MjControllerEvent[size];
		}
	};

	public int getControllerId() { return controllerId; }
	public long getTimestamp() { return timestamp; }
	public float getTouchpadX() { return touchpadX; }
	public float getTouchpadY() { return touchpadY; }
	public int getTouched() { return touched; }
	public int getKeyState() { return keyState; }
	public float getOrientationX() { return orientationX; }
	public float getOrientationY() { return orientationY; }
	public float getOrientationZ() { return orientationZ; }
	public float getOrientationW() { return orientationW; }
	public float getAccelX() { return accelX; }
	public float getAccelY() { return accelY; }
	public float getAccelZ() { return accelZ; }
	public float getGyroX() { return gyroX; }
	public float getGyroY() { return gyroY; }
	public float getGyroZ() { return gyroZ; }
	public float getRecenteredOrienX() { return recenteredOrienX; }
	public float getRecenteredOrienY() { return recenteredOrienY; }
	public float getRecenteredOrienZ() { return recenteredOrienZ; }
	public float getRecenteredOrienW() { return recenteredOrienW; }
}
