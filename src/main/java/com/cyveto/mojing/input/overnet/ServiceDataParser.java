/*
 * Passes on only events newer than the last one passed on; an event with an equal or older
 * timestamp, such as a repeat of the last one, is dropped.
 */
package com.cyveto.mojing.input.overnet;

import com.cyveto.mojing.input.controller.MjControllerEvent;

public class ServiceDataParser {
	public interface IDeviceStatus {
		void onDevcieData(MjControllerEvent mjControllerEvent);
	}

	IDeviceStatus _IDeviceStatus = null;
	
	public ServiceDataParser(IDeviceStatus iDeviceStatus) {
		_IDeviceStatus = iDeviceStatus;
	}

	long _timestamp = 0;
	void parse(MjControllerEvent mjControllerEvent){
		if( mjControllerEvent.getTimestamp() > _timestamp ){
			_IDeviceStatus.onDevcieData(mjControllerEvent);
			_timestamp = mjControllerEvent.getTimestamp();
		}
	}
}
