/*
 * Shared extra keys, broadcast action names and a few fixed values for the messages exchanged with
 * the input service. InputInterceptor and CodeReceiverHelper write these strings out as literals
 * instead of referring to them, so any change here must be made there too.
 */
package com.xj.prirofen.sdk.bluetooth;

public class Constants {
	public static final int MAX_THREAD_COUNT = 1;
	public static final byte[] VIBRATION_DATA = new byte[] { 0x04, (byte) 0xff, 0x04, (byte) 0xff, 0x04 };

	

	/**
	 * Gamepad name
	 */
	public static final String HANDLE_NAME_PRIROFEN = "Prirofen";

	/**
	 * Key-code Key
	 */
	public static final String KEY_CODE = "KEY_CODE";

	/**
	 * Key-3D Key
	 */
	public static final String KEY_3D = "KEY_3D";
	/**
	 * Key-code & Key-3D action for SDK
	 */
	public static final String KEY_CODE_FROM_SERVICE = "KEY_CODE_FROM_SERVICE_SDK";
	/**
	 * Key-code & Key-3D action
	 */
	public static final String KEY_CODE_FROM_SERVICE_ZENVEREX = "KEY_CODE_FROM_SERVICE";
	
	/**
	 * State data key
	 */
	public static final String STATE_DATA = "KEY_CODE_FROM_SERVICE_STATE_DATA";


	/**
	 * The connection is successful
	 */
	public static final String ACTION_BLE_CONNECTED = "ACTION_BLE_CONNECTED";

	/**
	 * Connection is disconnected
	 */
	public static final String ACTION_BLE_DISCONNECTED = "ACTION_BLE_DISCONNECTED";

	public static final String ACTION_BLE_SCAN_START = "ACTION_BLE_SCAN_START";

	public static final String ACTION_BLE_SCAN_STOP = "ACTION_BLE_SCAN_STOP";

	
	
	/**
	 * Key of the int extra that carries the pad number. CodeReceiverHelper reads it with 10000 as
	 * the default.
	 */
	public static final String BLE_DEVICE_NAME = "BLE_DEVICE_NAME";
	public static final String KEY_INDEX = "KEY_INDEX";

}
