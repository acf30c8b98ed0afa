/*
 * Singleton that runs both overnet transports and turns what they deliver into device connects,
 * disconnects and data for the input manager. StartScan creates a service client and a UDP client,
 * each with its parser. Raw UDP bytes go to the UDP parser, which calls back per device A or B,
 * and service event packets go to the service parser, which calls back with each newer event.
 * Device names are the shared device name plus a suffix (_A, _B or the controller id), and later
 * data finds the registered device by that name.
 */
package com.cyveto.mojing.input.overnet;

import android.app.Activity;
import android.util.Log;

import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.MojingInputManagerBaseClass;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingInputDeviceFactory;
import com.cyveto.mojing.input.controller.MjControllerEvent;

public class MojingInputDeviceFactoryOverNet extends MojingInputDeviceFactory implements DataClient.IDataClient
																						, UDPDataParser.IDeviceStatus
																						,ServiceDataParser.IDeviceStatus	{
	private static final String TAG = MojingInputDeviceFactoryOverNet.class.getSimpleName();
	private final String CONNECTION = "overnet";
	
	/**
	 * Set by the constructor, so every later lookup returns the same instance.
	 */
	private static MojingInputDeviceFactoryOverNet mFactory = null;
	private MojingInputManagerBaseClass mManager = null;

	private MojingInputDeviceFactoryOverNet() {
		super();
		mFactory = this;
		mConnection = CONNECTION;
	}
	
	/**
	 * Creates the instance on the first call but refreshes mManager on every call, so the manager
	 * in use is whichever slave manager was current at the latest lookup.
	 */
	public static MojingInputDeviceFactoryOverNet getMojingBluetoothFactory() {
		if (null == mFactory) {
			mFactory = new MojingInputDeviceFactoryOverNet();
		}
		mFactory.mManager = MojingInputManager.getCurrentMojingInputManagerSlave();
		return mFactory;
	}
	
	@Override
	public void Scan() {
		
	}

	private DataClient _dataclientService = null;
	private DataClient _dataclientUDP = null;
	private UDPDataParser _udpDataParser = null;
	private ServiceDataParser _serviceDataParser = null;
	@Override
	public void StartScan(Activity activity) {
		// Each parser is created before its client starts, because the clients can deliver data
		// through this object as soon as they run.
		_serviceDataParser = new ServiceDataParser(this);
		_dataclientService = new ServiceClient();
		_dataclientService.startClient(this,activity);
		_udpDataParser = new UDPDataParser(this);
		_dataclientUDP = new UDPClient();
		_dataclientUDP.startClient(this);
	}
	
	@Override
	public void StopScan(Activity activity) {
		// Must follow StartScan, because it dereferences the clients created there.
		_dataclientService.stopClient();
		_dataclientUDP.stopClient();
	}

	@Override
	public void ReconnectSpp(Activity activity) {
		
	}

	@Override
	public void onData(byte[] data) {
		_udpDataParser.parse(data);
	}

	@Override
	public void onControllerStateChanged(int controllerId, int newState) {
		Log.i(TAG, "onControllerStateChanged: ctrl id\uff1a" + controllerId
				+ "  state:" + newState);
		// 2001: controller connected
		if (newState == 2001) {
			ConnectStatusChange(true, MojingOvernet.DeviceName + "_" + controllerId);
		}
		// 2000: controller disconnected
		if (newState == 2000) {
			ConnectStatusChange(false, MojingOvernet.DeviceName + "_" + controllerId);
		}
	}

	@Override
	public void onControllerEventPacket(MjControllerEvent mjControllerEvent) {
		_serviceDataParser.parse(mjControllerEvent);	
	}
	
	@Override
	public void onDeviceAConnectStatusChange(boolean bIsConencted) {
		ConnectStatusChange(bIsConencted,MojingOvernet.DeviceName + "_A");
	}

	@Override
	public void onDeviceBConnectStatusChange(boolean bIsConencted) {
		ConnectStatusChange(bIsConencted,MojingOvernet.DeviceName + "_B");
	}

	@Override
	public void onDevcieAData(byte[] data) {
		String strName = MojingOvernet.DeviceName + "_A";
		onDevcieData(data,strName);
	}

	@Override
	public void onDeviceBData(byte[] data) {
		String strName = MojingOvernet.DeviceName + "_B";
		onDevcieData(data,strName);
	}
	
	protected void onDevcieData(byte[] data,String strName) {
		MojingInputBase device = mManager.getMojingInputDevice(strName);
		if (device != null) {
			device.onDeviceData(data);
		}
	}
	
	
	/**
	 * A connect builds a fresh MojingOvernet under the given name and hands it to the manager; a
	 * disconnect passes only the name.
	 */
	protected void ConnectStatusChange(boolean bIsConencted,String strName) {
		if (true == bIsConencted) {
			MojingInputBase device = new MojingOvernet();
			device.Init(MojingOvernet.DeviceName, strName, CONNECTION, null);
			mManager.onConnect(device);
		} else {
			mManager.onDisconnect(strName);
		}
	}

	@Override
	public void onDevcieData(MjControllerEvent mjControllerEvent) {
		// Example: controller id 1 gives mojing-motion_1, the name under which state 2001 for id 1
		// registered the device; events with no registered device are dropped.
		String DevcieName = MojingOvernet.DeviceName + "_" + mjControllerEvent.getControllerId();
		MojingInputBase device = mManager.getMojingInputDevice(DevcieName);
		if (device != null) {
			device.onDeviceData(mjControllerEvent);
		}
	}

}
