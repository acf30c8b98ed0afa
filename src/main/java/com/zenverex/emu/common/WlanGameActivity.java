/*
 * Launch-only activity: it reads match parameters from its intent, builds the netplay setup,
 * initialises the native emulator and the WLAN game SDK, enters the lobby and finishes at once.
 * Later SDK events reach WGFbaCallback. Loading a scene launches FbaActivity with the ROM path,
 * game start sets gameStart and notifies gameStartLock, and a pack failure unloads the SDK. Static
 * fields keep the SDK and setup reachable by other classes after the activity has finished.
 */
package com.zenverex.emu.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.CG.WlanGame.WlanGameCallBack;
import com.CG.WlanGame.WlanGameSDK;
import com.CG.WlanGame.business.BusinessCenter;
import com.CG.WlanGame.common.Common;
import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.fba.FbaActivity;
import com.zenverex.emu.fba.FbaEmu;
import com.zenverex.emu.utils.LogUtil;

import java.util.ArrayList;

public class WlanGameActivity extends Activity {

	public static NetPlaySetup netPlaySetup;
	public static WlanGameSDK sdk;
	
	
	/**
	 * onGameStart sets gameStart under this lock and notifies every waiter, while
	 * onBeginLoadScense clears it without taking the lock.
	 */
	static public Object gameStartLock = new Object();
	static public boolean gameStart = false;
	static public int showBtn = 0 ;
	static public int gameId = 0;

	/**
	 * A non-null SDK marks netplay mode; unload sets it back to null.
	 */
	public static boolean isWlanGame(){
		return sdk != null;
	}
	
	public static boolean isInGame(){
		return isWlanGame()  && Common.getBusinessCenter().getGameState();
	}
	
	public static boolean isConnected(){
		return isWlanGame() && Common.getBusinessCenter().getConnectState();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i("gamelog","WlanGameActivity--onCreate");
		AppConfig.initialise(this);
		NetPlaySetup.initVolley(this);
		 Intent intent = getIntent();
		 // Both extras default to 0 when absent.
		 showBtn = intent.getIntExtra("showBtn" , 0);
		 gameId = intent.getIntExtra("gameid", 0);
		 String path = intent.getStringExtra("romPath");
		 String avatar = intent.getStringExtra("avatar");
		 System.out.println("avatar="+avatar);
		 ArrayList<String> p1 = intent.getStringArrayListExtra("lists");
		 // A missing or empty list shows a toast and ends startup here.
		 if(p1==null||p1.size()==0) {
				Toast.makeText(this, "启动参数读取错误，请退出后再试", Toast.LENGTH_SHORT).show();
				finish();
				return;
		 }
		 
		 // Steps come from the "lists" extra, and the "spare" extra is passed to fetch as the win
		 // expression. The fixed game name is used only to build the HTTP URL.
		 netPlaySetup = new NetPlaySetup("kof97", p1);
		 String win = intent.getStringExtra("spare");
		 netPlaySetup.fetch(win);
		 System.out.println(p1);
		 Log.e("fba", "pre run frame:" + p1);

		 
		 String UID = intent.getStringExtra("UID");
		 String Ticket = intent.getStringExtra("Ticket");
		 String BusinessCenter1 = intent.getStringExtra("BusinessCenter");
		 int gameType = intent.getIntExtra("gameType", 0);
		 int fightModel = intent.getIntExtra("fightModel", 1);
		 System.out.println("UID="+UID+"       Ticket="+(Ticket != null ? "***" : null)+"       BusinessCenter="+BusinessCenter1+"       p1_val=");

		 
			 // An SDK left over from an earlier launch is unloaded before a new instance is
			 // obtained.
			 if(sdk != null) {
				 sdk.UnloadWlanGameSDK();
				 sdk = null;
			 }
			 
			
			BusinessCenter.emuType = "ARCADE";
		 sdk = WlanGameSDK.getInstance(this);
		 sdk.setAvatar(avatar);
		 // The native emulator gets the ROM file name without its extension.
		 FbaEmu.soInit(0, AppConfig.language, AppConfig.getLibDir(this ), AppConfig.getNameNoExt(path), this);
		 
		 String gameIcon = intent.getStringExtra("gameIcon");
		 sdk.setGameIcon(gameIcon);
		
		 
		 

		 
		 Log.e("fba", "gameId:"+gameId+"fightModel:"+fightModel);
		 // The callback keeps the ROM path for the later FbaActivity launch. The empty-string
		 // prefix turns a null UID into the text "null".
		 sdk.GameInit(""+UID, Ticket, gameId, gameType, BusinessCenter1, new WGFbaCallback(path));
		 sdk.enterHall(fightModel);

		// Finishes right after entering the lobby, yet the callbacks still use this instance as
		// the Context for startActivity.
		finish();
		
	}
	
	private void unload() {
		sdk.UnloadWlanGameSDK();
		sdk = null;
	}
	

		class WGFbaCallback implements WlanGameCallBack
		{
			String path;
			
			public WGFbaCallback(String path)
			{
				this.path=path;
			}
			@Override
			public void onGameStart(int gameid,int houseid, String playno, String players) {
				AppConfig.log("Blah! Game Started! Blah!");
				synchronized (gameStartLock) {
					gameStart = true;
					gameStartLock.notifyAll();
				}
				
			}

			@Override
			public void onBeginLoadScense(int PlayerIndex) {
				
				gameStart = false;
				Intent intent = new Intent(WlanGameActivity.this, FbaActivity.class);
				intent.putExtra("flag", "3");
				intent.putExtra("romPath", path);

				intent.setData(Uri.parse(path));
				// "WlanGame" is true only for player index 0.
				intent.putExtra("WlanGame", (PlayerIndex == 0));
				intent.setData(Uri.parse(path));
				startActivity(intent);
			}

			@Override
			public void onSDKExit() {
				Log.e("onDisconnect", "unload onRecvListFull");
			}

			@Override
			public void onDisconnect() {
				
				Log.e("onDisconnect", "unload onDisconnect");
				
				
			}

			@Override
			public void onPackFail() {
				Log.e("onDisconnect", "unload onPackFail");
				WlanGameActivity.this.unload();
			}

			@Override
			public void onPlayerLeaveRoom(int seatIndex) {
				Log.e("fba", "onPlayerLeaveRoom seatIndex:"+seatIndex);
				// Acts only while an FbaActivity exists and is not showing a result, and only for
				// game id 2400041. It sets the escape flag and sends message 6 to that activity's
				// netplay handler.
				if(FbaActivity.self!=null && !FbaActivity.self.IsShowResult)
				{
					if(WlanGameActivity.gameId==2400041) {
						FbaActivity.self.hasPlayerEscape = true;
						FbaActivity.self.netPlayHandler.obtainMessage(6).sendToTarget();
					}
				}
			}

			@Override
			public void onRecvListFull() {
				Log.e("onDisconnect", "unload onRecvListFull");
			}

		}

}
