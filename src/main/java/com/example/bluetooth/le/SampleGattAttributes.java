package com.example.bluetooth.le;

import java.util.HashMap;

/**
 * The GATT service and characteristic of the Prirofen gamepad: key reports arrive as notifications
 * on the handle characteristic, and vibration bytes are written to it.
 */
public class SampleGattAttributes {
    public static final String PRIROFEN_BLE_SERVICE_UUID_STR = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String PRIROFEN_BLE_CHARACTERISTICS_HANDLE_UUID_STR = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    private static HashMap<String, String> attributes = new HashMap<String, String>();

    static {
        attributes.put(PRIROFEN_BLE_SERVICE_UUID_STR, "Prirofen Gamepad Service");
        attributes.put(PRIROFEN_BLE_CHARACTERISTICS_HANDLE_UUID_STR, "Prirofen Gamepad Handle");
    }

    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
