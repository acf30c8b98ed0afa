/*
 * Transport that receives controller events from a separate Android service through a bound
 * interface. startClient binds with an explicit action and package. When the system reports the
 * connection, one listener is registered, and its callbacks forward state changes and event
 * packets to the stored callback. The connection, service handle, listener and callback are
 * static, so all instances share them. stopClient unregisters the listener, unbinds and clears the
 * callback, so any later callbacks are dropped.
 */
package com.cyveto.mojing.input.overnet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyveto.mojing.input.controller.IMjControllerListener;
import com.cyveto.mojing.input.controller.IMjControllerService;
import com.cyveto.mojing.input.controller.MjControllerEvent;


public class ServiceClient extends DataClient {
	static final String TAG = "ServiceClient";
	/**
	 * Static field that hides the inherited one; the static listener reads this field, which is
	 * why startClient sets both.
	 */
	static IDataClient _dataCallback = null;
	@Override
	boolean startClient(IDataClient dataCallback,Activity activity) {
		super.startClient(dataCallback);
		
		_activity = activity;
		_dataCallback = dataCallback;
		bindService(_activity);
		return true;
	}

	@Override
	boolean stopClient() {
		if ( _activity != null ){
			unbindService(_activity);
		}
		_dataCallback = null;
		_activity = null;
		return false;
	}


	Activity _activity = null;

	private static IMjControllerService mService = null;
	/**
	 * The service handle is null until this connection is made and becomes null again after the
	 * service disconnects.
	 */
	private static ServiceConnection connection = new ServiceConnection() {

	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	        mService = null;
	    }

	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
	        mService = IMjControllerService.Stub.asInterface(service);
	        try {
	            // Registers under this class's name, the same key unbindService uses to
	            // unregister.
	            mService.registerListener(0, ServiceClient.class.getName(), listener);
				Log.i(TAG,"onServiceConnected!!!");
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
	    }
	};

	private static void bindService(Activity activity) {
		Log.i(TAG,"bindService!!!");
		Intent intent = new Intent();
		intent.setAction("com.google.vr.vrcore.controller.BIND_MJSDK");
		intent.setPackage("com.cyveto.mj");
		intent.putExtra("isMojingSdk", true);
        // bindService returns false when no matching service is installed; this is logged, and the
        // client then receives no data.
        if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.w(TAG, "ServiceApp 'com.cyveto.mj' not found!");
        }
	}
	
	private static void unbindService(Activity activity) {
	    // Unregistering is skipped when the service never connected, but the binding is still
	    // released.
	    if (mService != null) {
	        try {
	            mService.unregisterListener(ServiceClient.class.getName());
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
	    }

	    activity.unbindService(connection);
	}

	private static final IMjControllerListener.Stub listener =
	        new IMjControllerListener.Stub() {
	            @Override
	            public void onControllerStateChanged(int controllerId, int newState)
	                    throws RemoteException {
					Log.i(TAG,"onControllerStateChanged get data!!!");
					if ( _dataCallback != null ){
						_dataCallback.onControllerStateChanged(controllerId, newState);
					}
	            }
	            @Override
	            public void onControllerEventPacket(MjControllerEvent mjControllerEvent)
	                    throws RemoteException {
					if ( _dataCallback != null ){
						_dataCallback.onControllerEventPacket(mjControllerEvent);
					}
	            }

	            @Override
	            public void onControllerRecentered() throws RemoteException {
	            }
	            @Override
	            public int getApiVersion() throws RemoteException {
					return 0;
				}
	        };


	
}
