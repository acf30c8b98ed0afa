package com.cyveto.mojing.input.overnet;

import java.util.Arrays;

/**
 * Reads the packets that carry two controllers (A and B) over UDP. Byte 0 names the device
 * (MojingOvernet.DEVICE_OVERNET_A or _B), byte 1 the packet type: 0 is a connect status (byte 2
 * non-zero = connected), 1 is the device's data (the rest of the packet, as
 * MojingOvernet.onDeviceData reads it). Data from a device not yet connected reports it connected
 * first; a status is reported only when it changes.
 */
public class UDPDataParser {
	public interface IDeviceStatus {
		void onDeviceAConnectStatusChange(boolean bIsConencted);
		void onDeviceBConnectStatusChange(boolean bIsConencted);
		void onDevcieAData(byte[] data);
		void onDeviceBData(byte[] data);
	}

	static final int TYPE_STATUS = 0;
	static final int TYPE_DATA = 1;

	IDeviceStatus _IDeviceStatus = null;
	boolean _isAConnected = false;
	boolean _isBConnected = false;

	public UDPDataParser(IDeviceStatus iDeviceStatus) {
		_IDeviceStatus = iDeviceStatus;
	}

	void parse(byte[] data) {
		if (data == null || data.length < 3) {
			return;
		}
		int device = data[0];
		if (device != MojingOvernet.DEVICE_OVERNET_A && device != MojingOvernet.DEVICE_OVERNET_B) {
			return;
		}
		if (data[1] == TYPE_STATUS) {
			setConnected(device, data[2] != 0);
		} else if (data[1] == TYPE_DATA) {
			setConnected(device, true);
			byte[] payload = Arrays.copyOfRange(data, 2, data.length);
			if (device == MojingOvernet.DEVICE_OVERNET_A) {
				_IDeviceStatus.onDevcieAData(payload);
			} else {
				_IDeviceStatus.onDeviceBData(payload);
			}
		}
	}

	private void setConnected(int device, boolean connected) {
		if (device == MojingOvernet.DEVICE_OVERNET_A) {
			if (_isAConnected != connected) {
				_isAConnected = connected;
				_IDeviceStatus.onDeviceAConnectStatusChange(connected);
			}
		} else if (_isBConnected != connected) {
			_isBConnected = connected;
			_IDeviceStatus.onDeviceBConnectStatusChange(connected);
		}
	}
}
