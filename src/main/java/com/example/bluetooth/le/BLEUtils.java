/*
 * Scans for Bluetooth LE devices and broadcasts each one whose name matches a filter, then starts
 * BluetoothLeService to connect to or disconnect from a device by its address. scanLeDevice starts
 * a scan through the shared adapter with mLeScanCallback, and a timer on mHandler ends it after
 * 5000 ms. Connection state is read back from the system BluetoothManager's list of connected GATT
 * devices.
 */
package com.example.bluetooth.le;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.util.List;

@SuppressLint("NewApi")
public class BLEUtils {

    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    private boolean mScanning;
    /**
     * Created in the constructor with the no-argument Handler, so the constructing thread must
     * have a Looper.
     */
    private Handler mHandler;
    public BLEUtils(BluetoothAdapter mBluetoothAdapter, Context mContext) {
        this.mBluetoothAdapter = mBluetoothAdapter;
        this.mContext = mContext;
        mHandler = new Handler();
    }

    /**
     * 开始/停止扫描
     */
    public void
    scanLeDevice(final boolean enable) {
        if (mBluetoothAdapter != null) {
            // Clears any pending stop first, so repeated calls never stack timers and each new
            // scan gets a full 5000 ms.
            mHandler.removeCallbacksAndMessages(null);
            if (enable) {
                // 扫描一段时间后停止
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Runs 5000 ms after the scan starts and stops it through the same
                        // callback it was started with.
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                }, 5000);
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {

                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);

            }
        }
    }

    public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Names are lowercased first, so the filter is case-insensitive; a device with a null
            // or empty name is skipped.
            if (!TextUtils.isEmpty(device.getName()) && device.getName().toLowerCase().contains("prirofen")) {
                Intent intent = new Intent();
                intent.putExtra("DEVICE_NAME", device.getName());
                intent.putExtra("DEVICE_ADDRESS", device.getAddress());
                intent.putExtra("DEVICE", device);
                intent.setAction("ble_find");
                // Receivers listening for the "ble_find" action get the name, the address and the
                // device itself.
                mContext.sendBroadcast(intent);
            }
        }
    };

    public void connectBle(BluetoothDevice mBluetoothDevice) {
        Intent mintent = new Intent(mContext, BluetoothLeService.class);
        mintent.putExtra("blue_address", mBluetoothDevice.getAddress());
        mContext.startService(mintent);
    }

    public void disConnectBle(BluetoothDevice mBluetoothDevice) {
        // Same intent as connectBle, plus a "disconnect" extra for the service to tell the two
        // requests apart.
        Intent mintent = new Intent(mContext, BluetoothLeService.class);
        mintent.putExtra("blue_address", mBluetoothDevice.getAddress());
        mintent.putExtra("disconnect", "disconnect");
        mContext.startService(mintent);
    }

    public List<BluetoothDevice> getBleList() {
        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager == null) {
            // Returns null when no BluetoothManager is available, so callers must check for null.
            return null;
        } else {
            List<BluetoothDevice> mlist = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            return mlist;
        }
    }

    public boolean isBleConnect(BluetoothDevice mBluetoothDevice) {
        // A null device, or no available BluetoothManager, counts as not connected.
        if (mBluetoothDevice == null||getBleList()==null) {
            return false;
        }
        List<BluetoothDevice> mlist = getBleList();
        for (BluetoothDevice mBluetoothDevice_1 : mlist) {
            // A match means the connected address ends with the given one, so equal addresses
            // always match.
            if (mBluetoothDevice_1.getAddress().endsWith(mBluetoothDevice.getAddress())) {
                return true;
            }
        }
        return false;
    }
}
