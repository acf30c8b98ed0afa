/*
 * Base for the transports that feed controller input to the factory: a start call stores the
 * callback, subclasses push received bytes through onData, and bytes are dropped while no callback
 * is stored.
 */
package com.cyveto.mojing.input.overnet;

import android.app.Activity;

import com.cyveto.mojing.input.controller.MjControllerEvent;

public abstract class DataClient {

	
	/**
	 * Receiver for raw packets, controller connection states and controller event packets; the
	 * overnet factory implements it.
	 */
	public interface IDataClient{
		void onData(byte[] data);
		void onControllerStateChanged(int controllerId, int newState);
		
		void onControllerEventPacket(MjControllerEvent mjControllerEvent);
	}
	
	IDataClient _dataCallback = null;
	
	boolean startClient(IDataClient dataCallback){
		_dataCallback = dataCallback;
		return true;
	}
	boolean startClient(IDataClient dataCallback,Activity activity) {
		_dataCallback = dataCallback;
		return true;
	}
	
	abstract boolean stopClient();
	
	protected void onData(byte[] Data){
		if ( _dataCallback != null ){
			_dataCallback.onData(Data);
		}
	}

}
