/*
 * Connects the game hall screens to the business center and turns its messages into the abstract
 * callbacks that subclasses implement. onCreate reads the zone list, makes the window fullscreen,
 * registers with the application and publishes the instance in self. onResume forces landscape and
 * registers mUiHandler under keys 0 and 3. A code 0 message with a positive server result
 * registers key 1 and connects to the login server, whose code 1 reply reaches
 * LoginSucessCallBack. Code 3 reports the player search, and the room codes reach the room
 * callbacks. The back key exits the whole app.
 */
package com.CG.WlanGame.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.CG.WlanGame.Const.ConstActivity;
import com.CG.WlanGame.R;
import com.CG.WlanGame.business.BusinessCenter;
import com.CG.WlanGame.business.GameHall;
import com.CG.WlanGame.common.Common;

/**
 * Base of the game hall screen.
 */
public abstract class GameHallActivityBase extends ActivityBase
{
	/**
	 * Child result code that makes onActivityResult start a quick join after a delay.
	 */
	public static final int RESULT_FOR_QUICKJOIN = 1;
	public static final int RESULT_FOR_OK = 2;

	/**
	 * The live instance: set in onCreate and cleared at the end of onDestroy. Subclass toasts use
	 * it as their context, and the search-timeout branch checks it.
	 */
	public static GameHallActivityBase self;

	/**
	 * Set in onDestroy. Messages that arrive afterwards are dropped.
	 */
	private boolean mDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Common.getBusinessCenter().readZoneList();
		// requestWindowFeature must run before setContentView, which the subclass calls after
		// super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MyApplication.getInstance().addActivity(this);
		self = this;
	}

	public void onBack(View v)
	{
		// The search-stop flag is set before the login is cancelled and every registered activity
		// is closed.
		GameHall.searchPlayerStopTimerFlag = 1;
		Common.getBusinessCenter().cancelLogin();
		MyApplication.getInstance().exitAll();
	}

	@Override
	public void onDestroy()
	{
		Common.getBusinessCenter().cancelLogin();
		// The flag covers messages the business center may post later through its stored handler.
		// removeCallbacksAndMessages drops those already queued, including the pending quick-join
		// runnable.
		mDestroyed = true;
		mUiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		self = null;
	}

	protected void getServerIP(int Result)
	{
		Log.i("netplay", "getServerIP result:" + Result);
		// The handle for key 1 is registered before connecting, so the login reply can reach it. A
		// non-positive result warns and closes the screen.
		if (Result > 0)
		{
			Common.getBusinessCenter().setHandle(mUiHandler, 1);
			Common.getBusinessCenter().connectLoginServer();
		} else
		{
			PublicHandle.getInstance().showWarning(R.string.wg_string_noserver, this, 0);
			finish();
		}
	}

	protected void searchSucc()
	{
		Intent intent = new Intent();
		// The room screen is chosen by emulator type and started with request code 100.
		if (BusinessCenter.emuType.equals("ARCADE"))
		{
			intent.setClassName(Common.getContext(), "com.CG.WlanGame.Activity." + "RoomActivity");
		} else if (BusinessCenter.IsWlanEmuType(BusinessCenter.emuType))
		{
			intent.setClassName(Common.getContext(), "com.zenverex.netplay.WlanGameRoomActivity");
		}
		startActivityForResult(intent, 100);
	}

	public void onExitSDKButton(View v)
	{
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only BACK is consumed; every other key returns false without reaching super.
		boolean isReturn = false;
		switch (keyCode)
		{
			// if the user press the back key, then close all the activity of this
			// application and exit the application.
			case KeyEvent.KEYCODE_BACK:
				onBack(null);
				isReturn = true;
				break;
		}
		return isReturn;
	}

	@Override
	public void onResume()
	{
		// Orientation is fixed before super.onResume; handles are registered again on every
		// resume.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
		PublicHandle.getInstance().addContext(this);
		Common.getBusinessCenter().setPubHandle(PublicHandle.getInstance().getPubHandler());
		Common.getBusinessCenter().setHandle(mUiHandler, 0);
		Common.getBusinessCenter().setHandle(mUiHandler, 3);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any child returning 1 triggers the
		// quick join.
		switch (resultCode)
		{
			case RESULT_FOR_QUICKJOIN:
			{
				// Delayed 500 ms on mUiHandler, so onDestroy's removeCallbacksAndMessages also
				// cancels it.
				mUiHandler.postDelayed(new Runnable() {
					
					@Override
					public void run()
					{
						onQuickJoinRoomCallBack();
					}
				}, 500);
				break;
			}
		}
	}

	public abstract void onQuickJoinRoomCallBack();

	/**
	 * socket 连接之后的回调函数
	 * 
	 * @param result
	 *            连接结果
	 */
	public abstract void LoginSucessCallBack(int result);

	/**
	 * 刷新房间列表的回调函数
	 */
	public abstract void RefreshRoomListViewCallBack();

	/**
	 * 进入房间之后回调
	 * 
	 * @param result
	 *            结果
	 */
	public abstract void OnEnterRoomByIDCallBack(int result);

	/* dispatches messages from the business layer to the callbacks */
	public Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			Log.e("netplay", "");
			if (mDestroyed)
			{
				return;
			}
			switch (msg.what)
			{
				case 0:
				{
					// This code reads arg2, while the others read arg1.
					getServerIP(msg.arg2);
					break;
				}
				case 1:
				{
					// The subclass callback runs even on failure; any non-zero code then also
					// shows the login warning.
					LoginSucessCallBack(msg.arg1);
					if (msg.arg1 != 0)
					{
						Log.e("netplay", "login error");
						PublicHandle.getInstance().showWarning(R.string.wg_string_loginfail,
								GameHallActivityBase.this, 1);
					}
					break;
				}
				case 3:
				{
					// 0 opens the room screen and stops the search. 10 means a timeout: it exits
					// the SDK and toasts only while self is set. Other values do nothing.
					if (msg.arg1 == 0)
					{
						searchSucc();
						GameHall.searchPlayerStopTimerFlag = 1;
					} else if (msg.arg1 == 10)
					{

						Common.getBusinessCenter().exitSDK();
						Log.e("netplay", "GameHallActivityBase search timeout");
						if (self != null)
						{
							Toast.makeText(GameHallActivityBase.this,
									getString(R.string.wg_string_searchplayertimeout), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}

				case ConstActivity.GAME_UIWARNING_GETROOMLISTACK:
				{
					RefreshRoomListViewCallBack();
					break;
				}
				case ConstActivity.GAME_UIWARNING_ENTERROOMBYIDACK:
				{
					OnEnterRoomByIDCallBack(msg.arg1);
					break;
				}
				case ConstActivity.GAME_UIWARNING_CREATEROOMACK:
				{
					// Only a positive arg1 is reported; zero or negative replies are silent.
					if (msg.arg1 > 0)
						Toast.makeText(GameHallActivityBase.this, R.string.wg_string_createroomfail_1,
								Toast.LENGTH_LONG).show();
					break;
				}

			}
		}
	};
}
