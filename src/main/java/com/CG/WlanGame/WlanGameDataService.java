/*
 * Bound service that exposes game-data operations to other processes. onBind hands out a Stub
 * whose methods pass each IRemoteService call to the shared business center that Common holds.
 * Several of the calls log under the "sdk" tag before forwarding.
 */
package com.CG.WlanGame;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.CG.WlanGame.common.Common;

public class WlanGameDataService extends Service {

	public WlanGameDataService(){
		
	}
	
	/**
	 * Created once per service instance and returned by onBind, so every client bound to this
	 * instance talks to the same binder.
	 */
	private IBinder mBinder = new IRemoteService.Stub(){

		@Override
		public boolean sendGameData2(byte[] data1, int datalen) throws RemoteException {
			return Common.getBusinessCenter().sendData(data1, datalen, true);
		}

		@Override
		public int ReadGameData(byte[] data, int datalen, int TimeOut) throws RemoteException {
			return Common.getBusinessCenter().ReadGameData(data, datalen, TimeOut);
		}

		@Override
		public void ScenseLoadOK() throws RemoteException {
			Log.e("sdk", "ScenseLoadOK");
			Common.getBusinessCenter().ScenseLoadOK();
			
		}
		
		@Override
		public void exitGame() throws RemoteException {
			Common.getBusinessCenter().exitGame();
			
		}
		
		@Override
		public boolean isInGame() throws RemoteException {
			Log.e("sdk", "isInGame");
			return Common.getBusinessCenter().getGameState();
		}

		@Override
		public boolean isConnected() throws RemoteException {
			Log.e("sdk", "isConnected");
			return Common.getBusinessCenter().getConnectState();
		}

		@Override
		public void UnloadWlanGameSDK() throws RemoteException {
			Log.e("sdk", "isConnected");
			// Clears the business center through Common; the service itself keeps running and
			// stays bound.
			Common.clearBusinessCenter();
			
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
}
