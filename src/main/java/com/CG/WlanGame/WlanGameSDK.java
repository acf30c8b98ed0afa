/*
 * Lazily created singleton facade. It stores the Context in Common and passes each game operation
 * to the business center that it fetches from Common on every call. UnloadWlanGameSDK clears that
 * center and drops the singleton, so the next getInstance builds a new instance and stores a
 * Context again.
 */
package com.CG.WlanGame;

import android.annotation.SuppressLint;
import android.content.Context;

import com.CG.WlanGame.common.Common;

@SuppressLint("HandlerLeak")
public class WlanGameSDK {
	private static WlanGameSDK mInterface = null;
	
	/**
	 * Once an instance exists, the Context passed to later calls is ignored.
	 */
	public static WlanGameSDK getInstance(Context con) {
		if(mInterface == null){
			
			mInterface = new WlanGameSDK(con);
		}
		
		return mInterface;
	}
	
	public WlanGameSDK(Context con){
		Common.setContext(con);
	}
	
	public void UnloadWlanGameSDK(){
		Common.clearBusinessCenter();
		mInterface = null;
	}
	
	public boolean GameInit(String UserName,String PWD,int gameid,int gameType,String GameVersion,WlanGameCallBack CBgame){
		// The version is set before GameInit runs, so initialization already sees it.
		Common.getBusinessCenter().setGameVersion(GameVersion);
		
		return Common.getBusinessCenter().GameInit(UserName, PWD, gameid, gameType,CBgame);
		}
	
	public void quickStart(){
		Common.getBusinessCenter().quickStart();
	}
	
	public void enterHall() {
		// The no-argument form uses fight model 1.
		Common.getBusinessCenter().enterHall(1);
	}
	
	public void enterHall(int fightModel) {
		Common.getBusinessCenter().enterHall(fightModel);
	}
	
	public void exitGame() {
		Common.getBusinessCenter().exitGame();
	}
	
	public void ScenseLoadOK() {
		Common.getBusinessCenter().ScenseLoadOK();
	}
	
	
	public void sendGameData(byte[] data,int len) {
		// Unlike sendGameData2, this passes no third argument and returns nothing to the caller.
		Common.getBusinessCenter().sendData(data, len);
		}
	
	public boolean sendGameData2(byte[] data,int len) {
		return Common.getBusinessCenter().sendData(data, len,true);
		}
	
	
	public int ReadGameData(byte[] data,int len) {
		
		return Common.getBusinessCenter().ReadGameData(data,len);
		}
	
	
	public int ReadGameData(byte[] data,int len,int TimeOut) {
		
		return Common.getBusinessCenter().ReadGameData(data,len,TimeOut);
		}
	
	
	
	
	/**
	 * Held only in this object, unlike the game icon, which lives in the business center; an
	 * instance built after UnloadWlanGameSDK starts with a null avatar.
	 */
	String avatar;
	public void setAvatar(String avatar) {
       this.avatar = avatar;
    }

    public String getAvatar() {
       return avatar;
    }
	
	public void setGameIcon(String gameicon) {
		Common.getBusinessCenter().setGameIcon(gameicon);
	}
	
	public String getGameIcon() {
		return Common.getBusinessCenter().getGameIcon();
	}
	
	
}
