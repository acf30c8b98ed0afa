/*
 * A lobby screen for local netplay that shows up to four player slots while the match waits for
 * players. onCreate reads the battle mode from the intent and binds the views. It then lays out a
 * two-player host view, a larger host view or a joining view, chosen by NetplayActivity's static
 * runAsServer and max. While the screen is resumed, a Handler runnable polls the netplay service
 * every 500 ms for its slot-to-uid map, fills newly seen slots and resets emptied ones. onDestroy
 * closes the client and, on a host, stops the LAN server and discovery once, guarded by
 * NetplayActivity.netplayerServerStop.
 */
package com.zenverex.netplay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverex.emu.ui.TileButton;
import com.zenverex.emu.ui.ToastUtil;
import com.zenverex.emu.utils.ActivityQuitManager;
import com.zenverex.emu.utils.LogUtil;
import com.zenverex.netplay.R;
import com.zenverex.netplay.lan.LanNetplayServer;
import com.zenverex.netplay.lan.WifiDiscovery;
import com.zenverex.netplay.operator.util.Environ;
import com.zenverex.netplay.wifihot.WifiApInfo;

import java.util.Iterator;
import java.util.Map;

public class WaitOtherActivity extends Activity implements View.OnClickListener{

	/**
	 * Points at the live instance from onCreate until onDestroy; the poll runnable and the tap
	 * listener use it as the Context for their toasts.
	 */
	public static WaitOtherActivity self = null;

	public static final int BATTLE_WIFI = 103;
	public static final int BATTLE_HOT = 104;
	private int mBattleMode = BATTLE_WIFI;
	private TextView mWaitT1;
	private TextView mWaitT2;
	private TextView mWaitT3;
	private TextView mWaitT4;
	private TextView mWaitT0;
	private TextView mPoT;
	private TextView mTPoT;
	private Button mReadyT;

	private ImageView mHeadI1;
	private ImageView mHeadI2;
	private ImageView mHeadI3;
	private ImageView mHeadI4;
	private ImageView[] mHeadIArray;

	private LinearLayout mJoinLinear;
	private TextView mPoJoinT;
	private ImageView mJoinI;

	private LinearLayout mRoleLinear;
	private RelativeLayout mWait0Relative;
	private TextView[] mWaitTArray;
	/**
	 * Index 0 is drawn for players whose sex is not 2, index 1 for sex 2, and index 2 marks an
	 * empty slot.
	 */
	private static int[] mSexResArray = { R.drawable.battle_content_host_male1,
			R.drawable.battle_content_host_female,
			R.drawable.battle_content_challenger_wait };
	Thread getplayersThread = null;
	/**
	 * Slot keys seen at the previous poll; an entry may be set to -1 so that slot is drawn again.
	 */
	private Object[] mLastPlayArray;
	
	/**
	 * count tallies taps on the slot views, and loop alternates which toast appears every eighth
	 * tap.
	 */
	private int count;
	private int loop;

	private String mDisplayName ="";
	private String mPassword = "";
	private String mIp = "";
	private Dialog mInputDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_wait_other);
		self = this;
		initActionBar();
		// handleIntent must run before initCreateText, which formats mDisplayName, mIp and
		// mPassword. initView must run before initJoke and the layout methods, which use the bound
		// views.
		handleIntent(getIntent());
		initView();
		initJoke();
		ActivityQuitManager.getScreenManager().pushActivity(this);
		if (NetplayActivity.runAsServer) {

			if (NetplayActivity.max == 2) {
				initTwoBattle();
				initCreateText(mTPoT);
			} else {
				initHost(NetplayActivity.max);
				initCreateText(mPoT);
			}

		} else {
			initParasitic(NetplayActivity.max);
		}
	}

	/**
	 * Hotspot mode shows the network name and password; any other mode shows the Wi-Fi name and
	 * the local IP.
	 */
	private void initCreateText(TextView tv) {
		if (mBattleMode == BATTLE_HOT) {
			tv.setText(getString(R.string.hot_ip_create, mDisplayName, mPassword));
		} else {
			tv.setText(getString(R.string.wifi_ip_create, mDisplayName, mIp));
		}
	}

	private void initActionBar() {
		((TextView) findViewById(R.id.c_title))
		.setText(R.string.battle_loacl);
		((Button) findViewById(R.id.back1))
		.setOnClickListener(titleListener);
		((Button) findViewById(R.id.s_title1))
		.setOnClickListener(titleListener);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the mode fields are refreshed here; the room text set in onCreate is not redrawn.
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent){
		mBattleMode = intent.getIntExtra("battlemode",
				WaitOtherActivity.BATTLE_WIFI);
		LogUtil.i("max", "mBattleMode" + mBattleMode);
		if (mBattleMode == BATTLE_WIFI) {
			mIp = WifiDiscovery.instance.GetLocalIp();
			mDisplayName = Environ.getWifiName(this);
		} else {
			mDisplayName = WifiApInfo.WIFI_AP_NAME;
			mPassword = WifiApInfo.WIFI_AP_PASSWORD;
		}
	}

	/**
	 * max is clamped so a value above 4 becomes 4 and one below 2 also becomes 4. For example, max
	 * 3 hides child 3 with INVISIBLE, which keeps its space in the row.
	 */
	private void initParasitic(int max) {
		mReadyT.setVisibility(View.GONE);
		mJoinLinear.setVisibility(View.VISIBLE);
		mPoT.setVisibility(View.GONE);
		if (max >= 4) {
			max = 4;
		}
		if (max < 2) {
			max = 4;
		}

		for (int i = max; i < mRoleLinear.getChildCount(); i++) {
			mRoleLinear.getChildAt(i).setVisibility(View.INVISIBLE);

		}

	}

	private void initHost(int max) {

		if (max >= 4) {
			max = 4;
		}
		if (max < 2) {
			max = 4;
		}

		for (int i = max; i < mRoleLinear.getChildCount(); i++) {
			mRoleLinear.getChildAt(i).setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * Only the first role view stays; the others are GONE, so the row collapses to a single slot.
	 */
	private void initTwoBattle() {
		mTPoT.setVisibility(View.VISIBLE);
		mPoT.setVisibility(View.GONE);
		mReadyT.setVisibility(View.GONE);
		mWaitT1.setVisibility(View.VISIBLE);
		for (int i = 1; i < mRoleLinear.getChildCount(); i++) {

			mRoleLinear.getChildAt(i).setVisibility(View.GONE);

		}

	}

	private void initView() {
		mWaitT1 = (TextView) findViewById(R.id.wait1);
		mWaitT2 = (TextView) findViewById(R.id.wait2);
		mWaitT3 = (TextView) findViewById(R.id.wait3);
		mWaitT4 = (TextView) findViewById(R.id.wait4);
		mWaitT0 = (TextView) findViewById(R.id.wait0);
		mPoT = (TextView) findViewById(R.id.po_text);
		mTPoT = (TextView) findViewById(R.id.po_two_text);
		mReadyT = (Button) findViewById(R.id.start_text);

		mHeadI1 = (ImageView) findViewById(R.id.head1);
		mHeadI2 = (ImageView) findViewById(R.id.head2);
		mHeadI3 = (ImageView) findViewById(R.id.head3);
		mHeadI4 = (ImageView) findViewById(R.id.head4);
		mHeadIArray = new ImageView[] { mHeadI1, mHeadI2, mHeadI3, mHeadI4 };
		// Slot index maps to wait0, wait2, wait3 and wait4, so position 0 writes to mWaitT0 rather
		// than mWaitT1; the indices line up with mHeadIArray.
		mWaitTArray = new TextView[] { mWaitT0, mWaitT2, mWaitT3, mWaitT4 };
		mRoleLinear = (LinearLayout) findViewById(R.id.role_linear);

		mJoinLinear = (LinearLayout) findViewById(R.id.join_linear);
		mWait0Relative = (RelativeLayout) findViewById(R.id.wait0_relative);
		mPoJoinT = (TextView) findViewById(R.id.join_room_text);
		mJoinI=(TileButton) findViewById(R.id.manual_image);
		mJoinI.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.manual_image) {
			showInputIpPop();
		}

	}

	/**
	 * Polling is removed whether or not the service was bound or StartPlay threw, so the slots
	 * stop updating after this call.
	 */
	public void startplay(View view) {
		Log.e("netplay", "startplay startplay");
		if (NetplayActivity.serviceHelper.GetEmuNetPlayService() != null) {
			try {
				Log.e("netplay", "start call StartPlay");
				NetplayActivity.serviceHelper.GetEmuNetPlayService().StartPlay();
			} catch (RemoteException e) {
				Log.e("netplay", "start call StartPlay error:" + e.getMessage());
				e.printStackTrace();
			}
		}

		mHandler.removeCallbacks(mScheduleRunnable);
	}

	@Override
	protected void onDestroy() {
		// The input dialog is dismissed before the activity goes away so no dialog window outlives
		// it.
		if(mInputDialog!=null&&mInputDialog.isShowing()){
			mInputDialog.dismiss();
		}
		mHandler.removeCallbacks(mScheduleRunnable);
		Log.e("netplay", "WaitOtherActivity onDestroy");
		super.onDestroy();
		
		// Any failure from CloseClient is swallowed so the server shutdown below still runs.
		try{
			if (NetplayActivity.serviceHelper.GetEmuNetPlayService() != null) {
				NetplayActivity.serviceHelper.GetEmuNetPlayService().CloseClient();
			}
		}catch(Exception e){
		}
		// The flag makes the server and discovery stop only once, and only on the hosting side.
		if (NetplayActivity.netplayerServerStop == false
				&& NetplayActivity.runAsServer) {
			NetplayActivity.netplayerServerStop = true;
			Log.e("netplay", "WaitOtherActivity ondestroy and call stop server");
			LanNetplayServer.Instance().stop();
			NetplayActivity.discovery.stopHost();
		}
		self = null;
		Log.e("netplay", "WaitOtherActivity ondestroy ok");

	}
	
	private void showInputIpPop(){
		if(mInputDialog==null){
			mInputDialog=new InputServerDialog(this);
		}
		mInputDialog.show();
	}

	/**
	 * Back finishes only this screen; s_title1 asks ActivityQuitManager to pop every activity
	 * except one.
	 */
	private View.OnClickListener titleListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (view.getId() == R.id.back1) {
				finish();

			} else if (view.getId() == R.id.s_title1) {
				ActivityQuitManager.getScreenManager()
						.popAllActivityExceptOne();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Polling runs only between onResume and onPause, with its first run 500 ms after
		// resuming.
		mHandler.postDelayed(mScheduleRunnable, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mScheduleRunnable);
	}

	private Handler mHandler = new Handler();
	// Polls the player list every 500 ms and updates the slots
	private Runnable mScheduleRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (NetplayActivity.serviceHelper.GetEmuNetPlayService() == null) {
					mHandler.postDelayed(this, 500);
					return;
				}
				Map getPlayerMap = NetplayActivity.serviceHelper.GetEmuNetPlayService()
						.GetPlayers();

				if (getPlayerMap == null) {
					mHandler.postDelayed(this, 500);
					return;
				}
				// The snapshot is taken before shown keys are removed below, so mLastPlayArray
				// keeps every current key, not just new ones.
				Object[] tempPlayArray = getPlayerMap.keySet().toArray();
				if (mLastPlayArray != null) {

					// Players already shown are skipped; slots whose player left are reset
					for (Object o : mLastPlayArray) {
						// This mutates the map returned by the service, so afterwards it holds
						// only players not yet drawn. For example, last {0,1} and now {0,2}: key 0
						// is dropped, slot 1 is reset, and slot 2 is drawn.
						if (getPlayerMap.containsKey(o)) {

							getPlayerMap.remove(o);
						} else {
							// Keys are cast to Integer; a -1 placed by displayPlayerInfo falls
							// outside 0..3 and resets nothing.
							int id = (Integer) o;
							if (id >= 0 && id <= 3) {
								mHeadIArray[(Integer) o]
										.setImageResource(mSexResArray[2]);
								if (id > 0) {
									mWaitTArray[id].setVisibility(View.GONE);
									mWaitTArray[id]
											.setText(R.string.waiting);
								}

								// Slot 0 keeps its text view visible and only clears the name,
								// unlike slots 1 to 3.
								if (id == 0) {
									mWaitTArray[0].setText("");
								}
								// On a joining client, losing slot 0 means the host is gone, so
								// the screen toasts and finishes.
								if (NetplayActivity.runAsServer == false
										&& id == 0) {
									Toast.makeText(self,
											R.string.host_close,
											Toast.LENGTH_LONG).show();
									mPoJoinT.setText(getString(R.string.joined_room, "---"));
									finish();
								}
							}

						}

					}
				}
				mLastPlayArray = tempPlayArray;
				Iterator<Map.Entry<Integer, String>> iter = getPlayerMap.entrySet()
						.iterator();

				while (iter.hasNext()) {
					Map.Entry<Integer, String> entry = iter
							.next();
					displayPlayerInfo(entry.getKey(), entry.getValue());
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			// Reached after handled exceptions too; the early returns above re-post as well.
			mHandler.postDelayed(this, 500);
		}
	};

	/**
	 * Positions outside 0..3 are ignored. A sex value of 2 picks the second avatar; any other
	 * value picks the first.
	 */
	private void displayPlayerInfo(int position, String uid) {
		if (position >= 0 && position <= 3) {
			String name = null;
			try {
				name = NetplayActivity.serviceHelper.GetEmuNetPlayService().GetPlayerName(uid);
				int resId = 0;
				if (NetplayActivity.serviceHelper.GetEmuNetPlayService().GetPlayerSex(uid) == 2) {
					resId = mSexResArray[1];
				} else {
					resId = mSexResArray[0];
				}
				mHeadIArray[position].setImageResource(resId);

				mWaitTArray[position].setVisibility(View.VISIBLE);
				LogUtil.i("max", "name" + name);
				if (!TextUtils.isEmpty(name)) {
					mWaitTArray[position].setText(name);
					if(!NetplayActivity.runAsServer && position == 0){
						mPoJoinT.setText(getString(R.string.joined_room, name));
					}
				} else {
					// No name yet: forget this slot so it is shown again on the next poll
					for (int i = 0; i < mLastPlayArray.length; i++) {
						// On the next poll, -1 is not a key of the map, so the reset branch skips
						// it. The real key is no longer in mLastPlayArray, so it stays in the map
						// and is displayed again.
						if (((Integer) mLastPlayArray[i]).intValue() == position) {
							mLastPlayArray[i] = -1;
						}
					}
				}

			} catch (RemoteException e) {

				e.printStackTrace();

			}

		}

	}
	
	/**
	 * One counter is shared by every view that has this listener. Taps 8, 16, 24 and so on show a
	 * toast: "you_boring" when loop is even and "donnt_touch_me" when it is odd.
	 */
	private View.OnClickListener jokeListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			count++;
			if(count%8==0){
				if(loop%2==0){
					ToastUtil.poShort(self, self.getString(R.string.you_boring), Gravity.CENTER);
				}else{
					ToastUtil.poShort(self, self.getString(R.string.donnt_touch_me), Gravity.CENTER);
				}
				loop++;
			}
		}
	};
	/**
	 * Taps are counted on the slot-0 area and heads 2 to 4; head 1 does not get this listener.
	 */
	private void initJoke(){
		mWait0Relative.setOnClickListener(jokeListener);
		mHeadI2.setOnClickListener(jokeListener);
		mHeadI3.setOnClickListener(jokeListener);
		mHeadI4.setOnClickListener(jokeListener);
	}
}
