/*
 * Singleton that turns disconnection reports into warnings on the activity last registered with
 * addContext, which MainActivity does in onResume. The business center gets the handler from
 * getPubHandler, and a GAME_UIWARNING_DISCONNECTION message carries the state in arg1 and the
 * server type in arg2 to onDisconnected. That method picks a message and, for types 0 and 1, also
 * exits the SDK. The int showWarning shows a toast and calls back the activity's onDisconnected,
 * while the string version does so only after the dialog's OK.
 */
package com.CG.WlanGame.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.CG.WlanGame.Const.ConstActivity;
import com.CG.WlanGame.R;
import com.CG.WlanGame.common.Common;

@SuppressLint("HandlerLeak")
public class PublicHandle {
    static PublicHandle mPublicHandle;
    /**
     * Holds only the most recent activity; it stays null until addContext runs, and a later call
     * replaces it.
     */
    private ActivityBase  context;
    public  int isError;//是否错误
    public  Handler  mUiHandler;
    AlertDialog.Builder builder;

	public static PublicHandle getInstance()
	{
		if(mPublicHandle == null )
			mPublicHandle = new PublicHandle();
		return mPublicHandle;
	}
	
	public void addContext( ActivityBase cont)
	{
		context = cont;
	}
	
	public Handler getPubHandler()
	{
		// Created once and reused, so every caller shares one handler.
		if(mUiHandler == null)
		mUiHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ConstActivity.GAME_UIWARNING_DISCONNECTION:
					onDisconnected(msg.arg1,msg.arg2);
					break;
				}
			}
		};
		return mUiHandler;
	}
	
	// 掉线回调
	public void onDisconnected(int State,int serverType) {
		switch (serverType) {
		case 0:
			// State 1003 on server type 0 shows the game-not-open message, and any other state
			// shows the address-lookup failure.
			if(State==1003){
				showWarning(R.string.wg_string_gamenotopen,context,serverType);
			}else{
				showWarning(R.string.wg_string_getipfail,context,serverType);
			}
			Common.getBusinessCenter().exitSDK();
			break;
		case 1:
			showWarning(R.string.wg_string_loginconnectfail,context,serverType);
			Common.getBusinessCenter().exitSDK();
			break;
		// Types 2 and 3 warn without exiting the SDK, and type 3 shows nothing at all because
		// showWarning skips it.
		case 2:
			showWarning(R.string.wg_string_gamelobby,context,serverType);
			break;
		case 3:
			showWarning(R.string.wg_string_gamedata,context,serverType);
			break;
		default:
			break;
		}
	}

	// 显示提示
	public void showWarning(int msgId, final ActivityBase mActivity,final int WarningType) {
		Log.i("WarningType", ""+WarningType);
			// Type 3 is suppressed entirely: no toast and no onDisconnected callback.
			if(WarningType!=3){
				Toast.makeText(mActivity, msgId, Toast.LENGTH_LONG).show();
				mActivity.onDisconnected();
			}

	}
	public void showWarning(String strmsg, final  ActivityBase mActivity,final int WarningType) {
		// A new builder replaces the field on each call, and onDisconnected runs only after OK,
		// skipped for types 3 and 4.
		builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(strmsg);
		builder.setPositiveButton(R.string.wg_string_ok,new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(WarningType!=4){
                   if(WarningType!=3){
                	  mActivity.onDisconnected();        	
                   }           
				}
	
			}
		});
		builder.create().show();
		
	}
}
