package com.example.bluetooth.le;

/**
 * The GATT service and characteristic of the Prirofen gamepad: key reports arrive as notifications
 * on the handle characteristic, and vibration bytes are written to it.
 */
public class SampleGattAttributes {
    public static final String PRIROFEN_BLE_SERVICE_UUID_STR = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String PRIROFEN_BLE_CHARACTERISTICS_HANDLE_UUID_STR = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
