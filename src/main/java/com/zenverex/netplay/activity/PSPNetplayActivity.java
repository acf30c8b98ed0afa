/*
 * Lets a player host or join a local netplay session for a PSP game, either over an existing Wi-Fi
 * network or through a phone hotspot. Static fields hold the game and player settings read from
 * the launching intent, so the static helpers (onHostCreate, startServer, ConnectServer) and the
 * background search can use them. The selected tab, Wi-Fi or hotspot, decides each path. Creating
 * starts a hotspot or uses the loopback address, then starts the discovery host once and launches
 * the game. Joining first connects to the hotspot if needed, then discovers a server on a worker
 * thread and hands its address to the launcher.
 */
package com.zenverex.netplay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zenverex.emu.ui.TileButton;
import com.zenverex.emu.utils.LogUtil;
import com.zenverex.netplay.R;
import com.zenverex.netplay.connection.ConnectItem;
import com.zenverex.netplay.lan.Network;
import com.zenverex.netplay.lan.WifiDiscovery;
import com.zenverex.netplay.operator.util.Environ;
import com.zenverex.netplay.wedget.ScanView;
import com.zenverex.netplay.wifihot.ConnectWifiUtils;
import com.zenverex.netplay.wifihot.WifiServiceAdmin;

public class PSPNetplayActivity extends Activity implements View.OnClickListener{
	/**
	 * Session settings copied from the intent by handleIntent; ConnectServer joins gamePath and
	 * gameName with "/" to form the path it launches.
	 */
	public static String gamePath = "";
	public static String gameName = "";
	public static String account = "";
	public static String playerName = "";
	public static byte sex;
	public static String gameId = "0";
	/**
	 * Player count; handleIntent replaces any value below 2 with 4.
	 */
	public static int max = 4;
	/**
	 * False while a started host is running, so later room creations reuse the running
	 * host instead of starting another.
	 */
	public static boolean netplayerServerStop = true;
	/**
	 * True after netplayCreate, false after a join or a hotspot connection; passed to the launcher
	 * and checked in onDestroy to decide whether to stop the host.
	 */
	public static boolean runAsServer = false;
	/**
	 * Address the host paths last passed to ConnectServer: loopback for a Wi-Fi host, the local IP
	 * for a hotspot host.
	 */
	public static String ServerIp = "";
	/**
	 * External launcher support.
	 * 
	 */
	public static PSPNetplayLauncher netplayLauncher = null;
	/**
	 * external launcher interface
	 */
	public interface PSPNetplayLauncher
	{
		/**
		 * gamePath here is the full file path built by ConnectServer, not the folder stored in the
		 * static field.
		 */
		void launch(Context ctx,String gamePath, String gameId, boolean runAsServer, String remoteIp);
	}
	
	/**
	 * Shared instance that owns the running host (startHost/stopHost); SearchRunnable creates its
	 * own instance for discovery.
	 */
	public static WifiDiscovery discovery = new WifiDiscovery();
	public static boolean isNeed2Jump = true;
	private TileButton mManualImage;
	/**
	 * Static so the static scanSearchHelp can reach them; each onCreate reassigns them to the
	 * newest activity's views.
	 */
	private static ScanView mRoomScan;
	private static TextView mSearchText;
	/**
	 * Back first returns from the search page (child 1) to the choice page (child 0) and only then
	 * closes the hotspot and finishes; the tab images update the selection and the prompt text.
	 */
	private View.OnClickListener titleListener = new View.OnClickListener() {
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.back) {
				if(mContainFliper.getDisplayedChild() == 1){
					mContainFliper.setDisplayedChild(0);
				}else {
					WifiServiceAdmin.closeWifiAp(PSPNetplayActivity.this);
					finish();
				}
			} else if(i == R.id.s_title){
				WifiServiceAdmin.closeWifiAp(PSPNetplayActivity.this);
				Intent itx = new Intent();
				itx.setClassName(PSPNetplayActivity.this, "com.zenverex.emulator.ui.activity.AppStoreActivity");
				// CLEAR_TOP brings an existing instance of the target activity forward and removes
				// the activities above it.
				itx.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(itx);
			}else if (i == R.id.wifi_image) {
				selectView(mWifiImage);
				mContainFliper.setDisplayedChild(0);
				if(Environ.isWifiEnabled(self)) mPoWifiT.setText(getString(R.string.create_host_wifi, Environ
						.getWifiName(self)));
				else mPoWifiT.setText(R.string.create_host);
			} else if (i == R.id.hot_image) {
				selectView(mHotImage);
				mContainFliper.setDisplayedChild(0);
				if(WifiServiceAdmin.isWifiApEnabled((WifiManager) self.getSystemService(WIFI_SERVICE))) mPoWifiT.setText(getString(R.string.connect_host_hot, "ZenveRexWifi"));
				else mPoWifiT.setText(R.string.connect_host);
			}
		}
	};
	private WifiServiceAdmin wifiServiceAdmin;
	private ConnectWifiUtils connectWifiUtils;
	private Dialog mInputDialog;
	/**
	 * Delays the room search by 2000 ms after a Wi-Fi connection change.
	 */
	private static Handler sDelayHandler = new Handler();
	private ViewFlipper mContainFliper;
	private TextView mPoWifiT;
	private static ImageView mHotImage;
	private static ImageView mWifiImage;
	/**
	 * Current instance, used as context by the static methods; cleared in onDestroy, so static
	 * calls after that pass a null context.
	 */
	public static PSPNetplayActivity self = null;
	/**
	 * Holds mWifiImage or mHotImage; every create, join, scan and manual action branches on it.
	 */
	private static View mSelectedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_wifi_hot);
		// Must be set before initView, which passes self to Environ.
		self = this;
		// Without a launcher set from outside, connections go to the PSP player.
		if (netplayLauncher == null)
			netplayLauncher = new com.zenverex.netplay.PspNetplayLauncher();
		// initActionBar must run before initView, which selects mWifiImage; initWifi must run
		// before any click uses wifiServiceAdmin or connectWifiUtils.
		initActionBar();
		initView();
		initWifi();
		handleIntent();
	}

	private void handleIntent(){
		Intent intent = getIntent();
		// Missing string extras come back as null.
		PSPNetplayActivity.gamePath = intent.getStringExtra("gamePath");
		PSPNetplayActivity.gameName = intent.getStringExtra("gameName");
		PSPNetplayActivity.account = intent.getStringExtra("account");
		PSPNetplayActivity.playerName = intent.getStringExtra("playerName");
		// The int is narrowed to a byte, so for example 300 becomes 44.
		PSPNetplayActivity.sex = (byte) intent.getIntExtra("Sex", 0);
		Log.e("netplay", "playerName:" + PSPNetplayActivity.playerName + " sex:" + PSPNetplayActivity.sex);
		PSPNetplayActivity.gameId = intent.getStringExtra("gameId");
		PSPNetplayActivity.max = intent.getIntExtra("max", 4);
		// A missing or bad value such as 0 or 1 becomes 4; a value of 2 is kept.
		if(PSPNetplayActivity.max < 2){
			PSPNetplayActivity.max = 4;
		}
		 
		LogUtil.i("max","===max"+PSPNetplayActivity.max);
		
		// Only warns; setup continues with an empty account.
		if (TextUtils.isEmpty(PSPNetplayActivity.account)) {
			Toast.makeText(PSPNetplayActivity.this, "account not set right", Toast.LENGTH_LONG).show();
		}
	}
	
	private void initActionBar() {
		((Button) findViewById(R.id.back)).setOnClickListener(titleListener);
		((Button) findViewById(R.id.s_title)).setOnClickListener(titleListener);
		mWifiImage = (ImageView) findViewById(R.id.wifi_image);
		mWifiImage.setOnClickListener(titleListener);
		mHotImage = (ImageView) findViewById(R.id.hot_image);
		mHotImage.setOnClickListener(titleListener);
	}

	private void initView() {
		mPoWifiT = (TextView) findViewById(R.id.wifi_po_text);

		// flipper
		mRoomScan = (ScanView) findViewById(R.id.scan);
		// Keeps the view's own drawing from being skipped, so the scan animation can render.
		mRoomScan.setWillNotDraw(false);
		mRoomScan.setSearching(false);
		mSearchText = (TextView)  findViewById(R.id.search_text);
		mManualImage = (TileButton) findViewById(R.id.manual_image);

		mContainFliper = (ViewFlipper) findViewById(R.id.contain_flipper);
		mContainFliper.setDisplayedChild(0);

		if(Environ.isWifiEnabled(self)) mPoWifiT.setText(getString(R.string.create_host_wifi, Environ
			.getWifiName(self)));
		else mPoWifiT.setText(R.string.create_host);

		// set default select wifi
		mWifiImage.setSelected(true);
		mSelectedView = mWifiImage;
		mManualImage.setOnClickListener(this);
		// Tapping the idle scan retries. In hotspot mode without a Wi-Fi IP, or when not on the
		// expected hotspot network, it joins the hotspot first and the search starts later from
		// wifiConnectChange. Otherwise it searches directly.
		mRoomScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mRoomScan.isSearching()) {

					if (mSelectedView == mHotImage
							&& (TextUtils.isEmpty(Environ
									.getWifiIp(PSPNetplayActivity.this)) || !Environ
									.getWifiName(PSPNetplayActivity.this)
									.contains("ZenveRexWifi"))) {
						WifiServiceAdmin.closeWifiAp(PSPNetplayActivity.this);
						connectWifiUtils.registerReceiver();
						connectWifiUtils.connectWifi();
						scanSearchEnable();
					}else {
						scanSearchEnable();
						startSearchServer();
					}

				}

			}
		});
	}
	
	/**
	 * Keeps exactly one tab marked selected.
	 */
	private void selectView(View view){
		if(mSelectedView != null){
			mSelectedView.setSelected(false);
		}
		view.setSelected(true);
		mSelectedView = view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Wi-Fi mode lets the user type a server address; hotspot mode opens network settings with
		// instructions for joining the hotspot.
		if(id == R.id.manual_image && mSelectedView == mWifiImage){
			showInputIpPop();
		}
		if(id == R.id.manual_image && mSelectedView == mHotImage){
			Environ.openNetworkActivity(PSPNetplayActivity.this, getString(R.string.network_tip), getString(R.string.zenverex_hot_contect, "ZenveRexWifi", "zenverex2013"));
		}
	}
	
	
	
	/**
	 * 创建房间
	 */
	public void netplayCreate(View view) {
		// Set before branching so the hotspot success callback sees this device as host.
		runAsServer = true;
		// In hotspot mode the host start and game launch wait for CreatWifiApSuccess.
		if(mSelectedView == mHotImage) wifiServiceAdmin.startWifiAp();
		else{
			WifiServiceAdmin.tryCloseWifiAp(this);
			if (!Environ.isWifiEnabled(this)) {
				Environ.openNetworkActivity(this);
			} else {
				// The host connects to its own server over loopback.
				onHostCreate("127.0.0.1");
			}
		} 
		
			
	}

	/**
	 * Starts the discovery host once, guarded by netplayerServerStop, then launches the game
	 * against serverIp on Network.PORT.
	 */
	public static void onHostCreate(String serverIp){
		ServerIp = serverIp;
		if(runAsServer && netplayerServerStop){
			startServer();
			netplayerServerStop = false;
		}
		ConnectServer(PSPNetplayActivity.self, ServerIp, Network.PORT);
	}

	/**
	 * 加入Wifi房间
	 */
	public void netplayJoin(View view){

		// Turns off this device's own hotspot before any join.
		WifiServiceAdmin.tryCloseWifiAp(this);
		if(mSelectedView == mWifiImage && !Environ.isWifiEnabled(this)){
			Environ.openNetworkActivity(this);
		}else {
			if(mSelectedView == mHotImage){
				// Not yet on the hotspot network: start connecting, show the search page and
				// return; wifiConnectChange continues the search once connected.
				if(TextUtils.isEmpty(Environ.getWifiIp(PSPNetplayActivity.this)) || !Environ.getWifiName(PSPNetplayActivity.this).contains("ZenveRexWifi")){
					WifiServiceAdmin.closeWifiAp(PSPNetplayActivity.this);
					connectWifiUtils.registerReceiver();
					connectWifiUtils.connectWifi();
					mContainFliper.setDisplayedChild(1);
					scanSearchEnable();
					return;
				}
			}
			mContainFliper.setDisplayedChild(1);
			scanSearchEnable();
			// Cleared before searching so the launcher starts the game as a client.
			runAsServer = false;
			startSearchServer();
		} 
	}

	private void scanSearchEnable(){
		mSearchText.setText(R.string.search_room);
		mRoomScan.setSearching(true);
	}

	private void scanSearchDisable(){
		mRoomScan.setSearching(false);
		mSearchText.setText(R.string.not_room);
	}

	/**
	 * Shows the tap-to-search prompt; used after a Wi-Fi connect timeout.
	 */
	private static void scanSearchHelp(){
		mRoomScan.setSearching(false);
		mSearchText.setText(R.string.click_search);
	}
	
	public static void startServer()
	{
		/**
		 * 开主机
		 */
		try{
			Log.e("netplay", "start server");
			// Exceptions are only logged, and callers still set netplayerServerStop to false
			// afterwards.
			PSPNetplayActivity.discovery.startHost(self, Network.PORT, PSPNetplayActivity.gameName, PSPNetplayActivity.gameName);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("netplay","netplay activity onResume");
		if (mContainFliper.getDisplayedChild() == 1) {
		}
	}
	
	private void showInputIpPop(){
		if(mInputDialog == null){
			// Built on first use and reused for later taps.
			mInputDialog = new InputServerDialog(this);
		}
		mInputDialog.show();
	}
	
	/**
	 * The search thread keeps its result in a local variable instead of this field.
	 */
	ConnectItem[] servers = null;
	/**
	 * Runs discovery on a worker thread and posts every view change through runOnUiThread. Only
	 * the first result is used, and a first entry with a null address counts as no server.
	 */
	private class SearchRunnable implements Runnable{

		@Override
		public void run() {
			WifiDiscovery discovery = new WifiDiscovery();
			try{
				final ConnectItem[] servers = discovery.discover(PSPNetplayActivity.this, PSPNetplayActivity.gameName,true);
				if(servers.length > 0 && servers[0].addr != null){
					Log.e("netplay", "SearchRunnable get a server:"+servers[0].getDisplayName());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Uses the port the discovered server reported, not Network.PORT.
							ConnectServer(self, servers[0].addr.getHostAddress(), servers[0].port);
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							scanSearchDisable();
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A discovery error ends the scan the same way as finding no room.
						scanSearchDisable();
					}
				});
			}
		}
	}
	
	private void startSearchServer(){
		new Thread(new SearchRunnable()).start();
	}
	
	/**
	 * Does nothing when no launcher is set and logs any launcher exception. For example, gamePath
	 * "/sdcard/psp" and gameName "g.iso" give "/sdcard/psp/g.iso".
	 */
	public static void ConnectServer(Context context,String remoteIp,int port){
		try{
			if(netplayLauncher != null){
				Log.e("netplay", "will call psp launch "+gamePath+" name:"+gameName);
				netplayLauncher.launch(context, gamePath + "/" + gameName, gameId, runAsServer, remoteIp);
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy(){
		self = null;
		if(mInputDialog != null && mInputDialog.isShowing()){
			mInputDialog.dismiss();
		}
		// Only a host stops the discovery host; resetting the flag lets the next create start a
		// fresh one.
		if( runAsServer ) { discovery.stopHost(); netplayerServerStop = true; }
		Log.e("netplay","PSPNetplayActivity onDestroy");
		super.onDestroy();
		Log.e("netplay","PSPNetplayActivity ondestroy ok");
	}
	
	private void initWifi() {
		wifiServiceAdmin = new WifiServiceAdmin(PSPNetplayActivity.this, new WifiServiceAdmin.CreatWifiApListener() {
			
			@Override
			public void CreatWifiApSuccess() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						isNeed2Jump = false;
						// Takes the hotspot host's address from the local IP rather than loopback,
						// then follows the same once-only host start as onHostCreate.
						ServerIp = WifiDiscovery.instance.GetLocalIp();
						LogUtil.i("max",ServerIp);
						if(runAsServer && netplayerServerStop){
							startServer();
							netplayerServerStop = false;
						}
						ConnectServer(PSPNetplayActivity.this, ServerIp, Network.PORT);
						Toast.makeText(PSPNetplayActivity.this, getString(R.string.create_hot_success), Toast.LENGTH_LONG).show();							
					}
				});
			}
			
			@Override
			public void CreatWifiApFailed() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(PSPNetplayActivity.this, getString(R.string.open_network), Toast.LENGTH_LONG).show();
					}
				});
				
			}
		});
		connectWifiUtils = new ConnectWifiUtils(this, new ConnectWifiUtils.WifiEventListener() {
			
			@Override
			public void wifiStatusNotification() {
				
			}
			
			@Override
			public void scanResultsAvailable() {
				
			}
			
			@Override
			public void WTSearchTimeOut() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(PSPNetplayActivity.this, getString(R.string.wifi_fail), Toast.LENGTH_SHORT).show();
						scanSearchHelp();
					}
				});
				// Removes the receiver registered by the join or scan action.
				connectWifiUtils.cleanReceiver();
			}
			
			@Override
			public void wifiConnectChange() {
				// Waits 2000 ms before searching as a client; the receiver is removed at once,
				// before the delayed search runs.
				sDelayHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(PSPNetplayActivity.this, getString(R.string.wifi_success), Toast.LENGTH_SHORT).show();
						runAsServer = false;
						startSearchServer();
					}
				}, 2000);
				connectWifiUtils.cleanReceiver();
			}
		});
	}
}
