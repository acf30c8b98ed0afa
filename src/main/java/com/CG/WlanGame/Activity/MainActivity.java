/*
 * Runs the startup screen: it reads the zone list, waits for a server address, connects to the
 * login server behind a full-screen wait popup and, on login success, opens the hall that matches
 * the emulator type. The business center reports back through mUiHandler: what 0 carries the
 * server lookup result in arg2, and what 1 carries the login result in arg1. onResume registers
 * the shared PublicHandle and this handler (slot 0) each time the activity comes forward.
 */
package com.CG.WlanGame.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.CG.WlanGame.R;
import com.CG.WlanGame.business.BusinessCenter;
import com.CG.WlanGame.common.Common;

@SuppressLint("HandlerLeak")
public class MainActivity extends ActivityBase 
{
	private PopupWindow mWaitPopup = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; calling it afterwards makes Android
		// throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wg_main);
		
		View viewGiftPop = View.inflate(this, R.layout.wg_requesting, null);	
		// The -1 sizes are MATCH_PARENT, so the wait popup covers the screen; focusable true lets
		// it take input.
		mWaitPopup = new PopupWindow(viewGiftPop, -1, -1, true);
		
		// Registered so that exitAll on the back key can finish this activity too.
		MyApplication.getInstance().addActivity(this);
		Common.getBusinessCenter().readZoneList();
	}
	public void onCancelLoginButton(View view) {
		Common.getBusinessCenter().cancelLogin();
		mWaitPopup.dismiss();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    	onCancelLoginButton(null);
	    	MyApplication.getInstance().exitAll(); // 结束整个应用程序的所有Activity
	    	return true;
	    } 
	    return super.onKeyDown(keyCode, event);
	}

	public void onResume() {
		// Landscape is requested only when it differs from the current request, so a resume that
		// is already landscape changes nothing.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
		PublicHandle.getInstance().addContext(this);
		Common.getBusinessCenter().setPubHandle(PublicHandle.getInstance().getPubHandler());
		Common.getBusinessCenter().setHandle(mUiHandler, 0);
	}
	public void onDestroy() {
		super.onDestroy();
		if(mWaitPopup != null){
			mWaitPopup.dismiss();
		}
	} 
	
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// arg2 above 0 means a server was found; 0 or less shows the no-server warning and
				// closes.
				getServerIP(msg.arg2);
				break;
			case 1:
				// arg1 0 is success; any other value warns with type 1, which also calls
				// onDisconnected.
				if (msg.arg1 == 0) {
					mWaitPopup.dismiss();
					enterGameHall();
				} else {
					PublicHandle.getInstance().showWarning(R.string.wg_string_loginfail, MainActivity.this, 1);
				}
				break;
			}
		}
	};
	private void getServerIP(int Result) {
		if(Result > 0){
			// Layout_load is hidden and the popup shown 20 ms later, while the slot-1 registration
			// and the login connect run at once.
			new Handler().postDelayed(new Runnable(){public void run(){			
				findViewById(R.id.layout_load).setVisibility(View.GONE);

				mWaitPopup.showAtLocation((View) findViewById(R.id.interpkWait), Gravity.FILL, 0, 0);}}, 20);
			Common.getBusinessCenter().setHandle(mUiHandler, 1);
			Common.getBusinessCenter().connectLoginServer();
		}else
		{
			PublicHandle.getInstance().showWarning(R.string.wg_string_noserver, this, 0);
			Common.getBusinessCenter().exitSDK();
			finish();
		}
	}
	private void enterGameHall(){
		Intent intent = new Intent();
		Log.e("fba", "game type:" + BusinessCenter.emuType);
		// ARCADE opens GameHallActivity, and types accepted by IsWlanEmuType open
		// WlanGameMainActivity.
		if(BusinessCenter.emuType.equals("ARCADE")){
			intent.setClassName(Common.getContext(), "com.CG.WlanGame.Activity.GameHallActivity");
		}else
		if (BusinessCenter.IsWlanEmuType(BusinessCenter.emuType)) {
			intent.setClassName(Common.getContext(), "com.zenverex.netplay.WlanGameMainActivity");
		}
		startActivity(intent);
		// Finishing here removes the startup screen, so back from the hall does not return to it.
		finish();
	}
	@Override
	public void onDisconnected() {
		// Reached from PublicHandle.showWarning; it cancels login and closes the screen.
		Common.getBusinessCenter().cancelLogin();
		finish();
	}
}
