/*
 * Looks up the game server address for the current game ID through FightOperator and keeps it for
 * the later connection. On a successful reply, the SIP and SPort fields replace serverip and
 * serverport and mHandle is notified. Unparsable JSON posts a disconnection warning to pubHandler
 * with 1003, and null data or a failed request posts one with 1002. cancel clears isRun, which
 * stops these messages but not the field updates.
 */
package com.CG.WlanGame.business;

import android.util.Log;

import com.CG.WlanGame.Const.ConstActivity;
import com.CG.WlanGame.business.base.Business;
import com.CG.WlanGame.common.Common;
import com.CG.WlanGame.operator.FightOperator;
import com.zenverex.netplay.operator.util.DEResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGet extends Business{
	/** Login server used when getgameinfo names none; a setting points it at the stand-in in runs and tests. */
	static final String DEFAULT_IP = System.getProperty("battle.login.ip", "192.168.1.13");
	/**
	 * The port comes from a system property, with 33001 as the default.
	 */
	static final int DEFAULT_PORT = Integer.getInteger("battle.login.port", 33001);
	private String serverip = DEFAULT_IP;

	private int serverport = DEFAULT_PORT;
	/**
	 * Nothing here sets it back to true, so once cancel runs this instance posts no more messages.
	 */
	boolean isRun = true;


	public int readZoneList()
	{
		HTTPPost();
		return 0;

	}
	public int cancel()
	{
		isRun = false;
		return 0;
	}

	public String getZoneIP()
	{
		// A null or empty address falls back to the default.
		if(this.serverip == null || this.serverip.equals(""))
		{
			this.serverip = DEFAULT_IP;
		}
		return this.serverip;
	}

	public int getZonePort()
	{
		// 0 counts as unset and falls back to the default port.
		if(this.serverport == 0)
		{
			this.serverport = DEFAULT_PORT;
		}
		return this.serverport;
	}

	public void HTTPPost()
	{
		Log.e("fba","HTTPPost");
		  String strGameID = ""+Common.getBusinessCenter().getGameID();
		  
		  
		  FightOperator.getInstance(Common.getContext()).getGameServerInfo(strGameID, new DEResponse<String, Exception>() {
				@Override
				public void onSuccessful(String data) {
					if(data != null){
						try {
							JSONObject jsonObj = new JSONObject(data);
							Log.i("data", data);
							try {
								
								// If SIP parses but SPort fails, serverip keeps the new value
								// while serverport keeps the old one.
								serverip = jsonObj.getString("SIP");
								serverport = jsonObj.getInt("SPort");
								if(true == isRun)
								{
									Common.getBusinessCenter().sendMessage(mHandle, 0, 0,1);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								if(true == isRun)
								{
									Common.getBusinessCenter().sendMessage(Common.getBusinessCenter().pubHandler, ConstActivity.GAME_UIWARNING_DISCONNECTION,1003, 0);
								}
							}
						} catch (JSONException e) {
							// Reached when the data is not a valid JSON object.
							e.printStackTrace();
							if(true == isRun)
							{
								Common.getBusinessCenter().sendMessage(Common.getBusinessCenter().pubHandler, ConstActivity.GAME_UIWARNING_DISCONNECTION,1003, 0);
							}
						}
					}
					else
					{
						if(true == isRun)
						{
							Common.getBusinessCenter().sendMessage(Common.getBusinessCenter().pubHandler, ConstActivity.GAME_UIWARNING_DISCONNECTION,1002, 0);
						}
					}
				}
				@Override
				public void onFailed(Exception exception) {
					if(true == isRun)
					{
						Common.getBusinessCenter().sendMessage(Common.getBusinessCenter().pubHandler, ConstActivity.GAME_UIWARNING_DISCONNECTION,1002, 0);
					}
					
				}
			});
	}

	
}
