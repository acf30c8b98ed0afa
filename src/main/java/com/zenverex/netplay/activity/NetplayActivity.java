/*
 * Runs the LAN netplay lobby: the user chooses between the current Wi-Fi network and a hotspot
 * named ZenveRexWifi, then hosts or joins a room. handleIntent copies the launch extras into
 * static fields and creates the shared NetplayServiceHelper. Hosting starts LanNetplayServer once
 * and connects to its own address, while joining runs WifiDiscovery on a worker thread. Both
 * hosting and joining end in ConnectServer, which waits for the emulator service, hands it the
 * game and player, and opens WaitOtherActivity. The views, flags and self are static, so
 * InputServerDialog and background threads reach the latest instance through them.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zenverex.emu.ui.TileButton;
import com.zenverex.emu.utils.ActivityQuitManager;
import com.zenverex.emu.utils.LogUtil;
import com.zenverex.netplay.NetplayServiceHelper;
import com.zenverex.netplay.R;
import com.zenverex.netplay.connection.ConnectItem;
import com.zenverex.netplay.lan.LanNetplayServer;
import com.zenverex.netplay.lan.Network;
import com.zenverex.netplay.lan.WifiDiscovery;
import com.zenverex.netplay.operator.util.Environ;
import com.zenverex.netplay.wedget.ScanView;
import com.zenverex.netplay.wifihot.ConnectWifiUtils;
import com.zenverex.netplay.wifihot.WifiServiceAdmin;

public class NetplayActivity extends Activity implements View.OnClickListener {
	/**
	 * These are static so that the static connect path can read them; handleIntent fills them from
	 * the launch intent.
	 */
	public static String gamePath = "";
	public static String gameName = "";
	
	public static String account = "";
	public static String playerName = "";
	public static byte sex = 0;
	public static String gameId = "0";
	/**
	 * Player limit passed to LanNetplayServer.run; handleIntent replaces any value below 2 with 4.
	 */
	public static int max = 4;
	public static String emuType = ""; 
	
	/**
	 * Stays null when the account or emuType extra is empty.
	 */
	public static NetplayServiceHelper serviceHelper = null;
	
	private static ImageView mWifiImage;
	private static ImageView mHotImage;
	
	private TextView mPoWifiT;
	
	/**
	 * Static so that the static go2WaitOtherActivity can pick the battle mode. It points to either
	 * mWifiImage or mHotImage.
	 */
	private static View mSelectedView = null;
	private static ScanView mRoomScan;
	private static TextView mSearchText;
	private TileButton mManualImage;
	private ViewFlipper mContainFliper;
	private LinearLayout mCLinear;

	/**
	 * startServer runs only while this is true, and it becomes false right after. Nothing in this
	 * file sets it back to true, so the server starts at most once per process.
	 */
	public static boolean netplayerServerStop = true;
	/**
	 * Set true only by netplayCreate; joins and InputServerDialog set it false. onHostCreate
	 * starts a server only while it is true.
	 */
	public static  boolean runAsServer = false;
	public static String ServerIp = ""; 
	public static WifiDiscovery discovery = new WifiDiscovery();
	
	/**
	 * The hotspot success callback clears this because netplayCreate has already opened the wait
	 * screen. connectBoundServer then skips one jump and sets it back to true.
	 */
	public static boolean isNeed2Jump = true;
	

	/**
	 * connectBoundServer runs on the looper of the thread that created this Handler, which is the
	 * thread that first initialised the class.
	 */
	private static Handler sDelayHandler = new Handler();

	/**
	 * The latest created instance, cleared in onDestroy. The static methods use it as their
	 * Context.
	 */
	public static NetplayActivity self = null;

	// Click Action
	private View.OnClickListener titleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back) {
				// On the search page (child 1), Back returns to the choice page; otherwise it
				// closes the hotspot and finishes.
				if(mContainFliper.getDisplayedChild()==1){
					setCurDisplayChild(0);
				}else{
					wifiServiceAdmin.closeWifiAp(NetplayActivity.this);
					finish();
				}
			} else if (id == R.id.s_title) {
				wifiServiceAdmin.closeWifiAp(NetplayActivity.this);
				// The title closes the hotspot and pops every activity on the stack except one.
				ActivityQuitManager.getScreenManager().popAllActivityExceptOne();
			} else if (id == R.id.wifi_image) {
				selectView(mWifiImage);
				setCurDisplayChild(0);
				if(Environ.isWifiEnabled(self)){
					mPoWifiT.setText(getString(R.string.create_host_wifi, Environ.getWifiName(self)));
				}else{
					mPoWifiT.setText(R.string.create_host);
				}
			} else if (id == R.id.hot_image) {
				selectView(mHotImage);
				setCurDisplayChild(0);
				if(WifiServiceAdmin.isWifiApEnabled((WifiManager) (NetplayActivity.self.getSystemService(WIFI_SERVICE)))){
					mPoWifiT.setText(getString(R.string.connect_host_hot, "ZenveRexWifi"));
				}else{
					mPoWifiT.setText(R.string.connect_host);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_wifi_hot);
		// self must be set before initView, which passes self to Environ.
		self = this;
		mContext = this;

		initActionBar();
		initView();
		
		initWifi();
		handleIntent();

		ActivityQuitManager.getScreenManager().pushActivity(this);
	}

	private void handleIntent() {
		Intent intent = getIntent();
		gamePath = intent.getStringExtra("gamePath");
		gameName = intent.getStringExtra("gameName");
		account = intent.getStringExtra("account");
		playerName = intent.getStringExtra("playerName");
		sex = (byte) intent.getIntExtra("Sex",0);

		Log.e("netplay", "playerName:" + playerName + " sex:" + sex);
		
		gameId = intent.getStringExtra("gameId");
		
		// For example, a max of 0 or 1 becomes 4, while 2 stays 2.
		max = intent.getIntExtra("max", 4);
		if(max<2){
			max = 4;
		}
		
		LogUtil.i("max", "===max"+max);
		
		// The helper is created only when both account and emuType are non-empty.
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(NetplayActivity.this,
					"account not set right", Toast.LENGTH_LONG).show();
		} else {
			emuType = intent.getStringExtra("emuType");
			if (TextUtils.isEmpty(emuType)) {
				Toast.makeText(NetplayActivity.this,
						"emuType not set right", Toast.LENGTH_LONG).show();
			} else {
				serviceHelper = new NetplayServiceHelper(NetplayActivity.this, emuType);
			}
		}
	}

	private void initActionBar() {
		((Button) findViewById(R.id.back)).setOnClickListener(titleListener);
		((Button) findViewById(R.id.s_title)).setOnClickListener(titleListener);
		mWifiImage = (ImageView) findViewById(R.id.wifi_image);
		mWifiImage.setOnClickListener(titleListener);
		mHotImage = (ImageView) findViewById(R.id.hot_image);
		mHotImage.setOnClickListener(titleListener);
		mCLinear = (LinearLayout) findViewById(R.id.c_linear);
		mCText = (TextView) findViewById(R.id.c_title);
	}

	private void initView() {

		mPoWifiT = (TextView) findViewById(R.id.wifi_po_text);
		mRoomScan = (ScanView) findViewById(R.id.scan);
		mRoomScan.setWillNotDraw(false);
		mRoomScan.setSearching(false);
		mSearchText = (TextView) findViewById(R.id.search_text);
		mManualImage = (TileButton) findViewById(R.id.manual_image);
		
		mContainFliper = (ViewFlipper) findViewById(R.id.contain_flipper);
		setCurDisplayChild(0);
		
		
		if(Environ.isWifiEnabled(self)){
			mPoWifiT.setText(getString(R.string.create_host_wifi, Environ.getWifiName(self)));
		}else{
			mPoWifiT.setText(R.string.create_host);
		}

		mWifiImage.setSelected(true);
		mSelectedView = mWifiImage;
		
		mManualImage.setOnClickListener(this);
		mRoomScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while a search runs. Wi-Fi mode, or hotspot mode already on
				// ZenveRexWifi, searches at once. Hotspot mode with no Wi-Fi IP, or on another
				// network, first joins ZenveRexWifi; wifiConnectChange then starts the search.
				if(!mRoomScan.isSearching()){
					if(mSelectedView != mHotImage){
						scanSearchEnable();
						startSearchServer();
					}else if(TextUtils.isEmpty(Environ.getWifiIp(NetplayActivity.this))){
						wifiServiceAdmin.closeWifiAp(NetplayActivity.this);
						connectWifiUtils.registerReceiver();
						connectWifiUtils.connectWifi();
						scanSearchEnable();
					}else if(Environ.getWifiName(NetplayActivity.this).contains("ZenveRexWifi")){
						scanSearchEnable();
						startSearchServer();
					}else{
						wifiServiceAdmin.closeWifiAp(NetplayActivity.this);
						connectWifiUtils.registerReceiver();
						connectWifiUtils.connectWifi();
						scanSearchEnable();
					}
				}
				
			}
		});
	}

	/**
	 * Only 0 or 1 is stored, so setDisplayedChild(2) is ignored. onResume applies the stored
	 * value.
	 */
	public void setDisplayedChild(int child) {
		if(child<0 || child>1){
			return ;
		}
		mWhichChild = child;
	}

	private void selectView(View view) {
		if(mSelectedView != null){
			mSelectedView.setSelected(false);
		}
		view.setSelected(true);
		mSelectedView = view;
	}

	@Override
	public void onClick(View view) {
		// The manual button opens the IP dialog in Wi-Fi mode and the network settings with
		// hotspot instructions in hotspot mode.
		if (view.getId() == R.id.manual_image) {
			if(mSelectedView == mWifiImage){
				showInputIpPop();
			}
		}
		if(view.getId()==R.id.manual_image && mSelectedView == mHotImage){//热点连接
			Environ.openNetworkActivity(this,getString(R.string.network_tip), getString(R.string.zenverex_hot_contect, "ZenveRexWifi","zenverex2013"));
		}
	}

	public void netplayCreate(View view) {
		runAsServer = true;
		// In hotspot mode the wait screen opens at once, and the server starts later in
		// CreatWifiApSuccess.
		if (mSelectedView == mHotImage) {
			wifiServiceAdmin.startWifiAp();
			go2WaitOtherActivity(self);
		} else {
			wifiServiceAdmin.tryCloseWifiAp(this);
			if(!Environ.isWifiEnabled(this)){
				Environ.openNetworkActivity(this);
			}else{
				// On Wi-Fi the host's own emulator connects through loopback to the server on this
				// phone.
				NetplayActivity.onHostCreate("127.0.0.1");
			}
		}
	}

	/**
	 * Static, and it passes self as the Context, so it needs a live activity.
	 */
	public static void onHostCreate(String ipString){
		ServerIp = ipString;
		if (runAsServer && netplayerServerStop) {
			startServer();
			netplayerServerStop = false;
		}

		ConnectServer(self, ServerIp,Network.PORT);
	}
	
	private WifiServiceAdmin wifiServiceAdmin;
	public void netplayJoin(View view) {
		// Joining closes this phone's own hotspot first.
		wifiServiceAdmin.tryCloseWifiAp(this);
		if (mSelectedView == mWifiImage && !Environ.isWifiEnabled(this)) {
			Environ.openNetworkActivity(this);
		} else {
			try{
				// When not yet on ZenveRexWifi, the phone connects first and returns; the search
				// starts later from wifiConnectChange.
				if(mSelectedView == mHotImage && TextUtils.isEmpty(Environ.getWifiIp(this))){
					wifiServiceAdmin.closeWifiAp(this);
					connectWifiUtils.registerReceiver();				//注册事件
					connectWifiUtils.connectWifi();						//正式 连接wifi
					setCurDisplayChild(1);
					scanSearchEnable();									//搜索界面切换			
					return;
				}else if(mSelectedView == mHotImage && !Environ.getWifiName(this).contains("ZenveRexWifi")){
				//搜索热点wifi
					wifiServiceAdmin.closeWifiAp(this);
					connectWifiUtils.registerReceiver();
					connectWifiUtils.connectWifi();
					setCurDisplayChild(1);
					scanSearchEnable();
					return;
				}
			}catch(NullPointerException e){
				LogUtil.i("NetplayActivity", e.getMessage());
			}
			setCurDisplayChild(1);
			scanSearchEnable();
			// Cleared before the search so that a found server is joined as a client.
			runAsServer = false;
			
			startSearchServer();
			
		}
	}

	private void scanSearchEnable() {
		mSearchText.setText(R.string.search_room);
		mRoomScan.setSearching(true);
	}
	
	private void scanSearchDisable() {
		mRoomScan.setSearching(false);
		mSearchText.setText(R.string.not_room);
	}
	
	/**
	 * Static so that connectBoundServer can reset the scan view after connecting.
	 */
	private static void scanSearchHelp() {
		mRoomScan.setSearching(false);
		mSearchText.setText(R.string.click_search);
	}
	
	public static void startServer() {
		try {
			Log.e("netplay", "start server");
			// Exceptions are only logged, and the callers still set netplayerServerStop to false.
			LanNetplayServer.Instance().run(max);		//正式 启动服务器
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("netplay", "netplay activity onResume");
		
		// doBind only requests parts that are not connected, so repeating it on every resume is
		// harmless.
		if (serviceHelper != null)
			serviceHelper.doBind();
		
		if(mContainFliper.getDisplayedChild() == 1){
		}
		// A child stored by setDisplayedChild is applied once, then reset to -1.
		if(mWhichChild != -1 && mContainFliper != null){
			setCurDisplayChild(mWhichChild);
			mWhichChild = -1;
		}

	}
	
	private int mWhichChild = -1;
	private TextView mCText;
	private Context mContext;
	/**
	 * Child 0 shows the mode choice bar and child 1 the mode title. Any other value changes only
	 * the flipper.
	 */
	private void setCurDisplayChild(int child) {
		if(mContainFliper != null){
			mContainFliper.setDisplayedChild(child);
		}
		if(child == 0){
			mCLinear.setVisibility(View.VISIBLE);
			mCText.setVisibility(View.GONE);
		}
		if(child == 1){
			mCText.setVisibility(View.VISIBLE);
			mCLinear.setVisibility(View.GONE);
			
			if(mSelectedView == mHotImage){
				mCText.setText(R.string.hot_mode);
			}
			if(mSelectedView == mWifiImage){
				mCText.setText(R.string.wifi_mode);
			}
		}
	}

	private Dialog mInputDialog;

	private void showInputIpPop() {
		// The dialog is created once and reused on later clicks.
		if (mInputDialog == null) {
			mInputDialog = new InputServerDialog(this);
		}
		mInputDialog.show();
	}
	
	private void startSearchServer() {
		// Each call starts a new thread; only the isSearching check in the scan click prevents
		// overlapping searches.
		Thread searchThread = new Thread(new SearchRunnable());
		searchThread.start();
	}
	
	private class SearchRunnable implements Runnable{

		@Override
		public void run() {
			WifiDiscovery discovery = new WifiDiscovery();
			try {
				final ConnectItem[] servers = discovery.discover(NetplayActivity.this, gameName,true);
				// Only the first server found is used. An empty result shows the no-room text, and
				// an exception is only logged.
				if (servers.length > 0 && servers[0].addr != null) {
					Log.e("netplay","SearchRunnable get a server:" + servers[0].getDisplayName());
					runOnUiThread(new Runnable() {
						@Override
						public void run() { //发现了局域网内 服务器
							ConnectServer(self,servers[0].addr.getHostAddress(),servers[0].port);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							scanSearchDisable();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	ConnectItem servers[] = null;

	/**
	 * Polls up to 20 times, 1 second apart (about 20 s at most), for the emulator service, calling
	 * doBind on each try. The polling runs on a worker thread, since the bind itself is delivered
	 * on the UI thread; the connect then continues on the UI thread.
	 */
	public static void ConnectServer(final Context context, final String ip, final int port) {
		new Thread(new Runnable() {
			public void run() {
				// waitServiceBind returns either once bound or after its retries;
				// connectBoundServer then checks again.
				waitServiceBind();
				sDelayHandler.post(new Runnable() {
					public void run() {
						connectBoundServer(context, ip, port);
					}
				});
			}
		}, "netplay-bind").start();
	}

	private static void waitServiceBind() {
		try {
			// For example, if the service connects after 3 s, there are three doBind calls and the
			// fourth check breaks out.
			int testTime = 20;
			while (testTime > 0) {
				Log.e("netplay", "wait service bind in ConnectServer");
				// A null serviceHelper throws here, and the outer catch ends the wait at once.
				if (serviceHelper.GetEmuNetPlayService() != null){
					break;
				}
				
				serviceHelper.doBind();
				testTime--;

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void connectBoundServer(Context context, String ip, int port) {
		try {
			// Reached when all 20 tries pass without a bind.
			if (serviceHelper.GetEmuNetPlayService() == null) {
				Toast.makeText(context,
								"remoteServiceName not set right",
								Toast.LENGTH_LONG).show();
			} else {
				Log.e("netplay", "ConnectServer " + ip + " " + port);
				if (serviceHelper.GetEmuNetPlayService() != null) {	//启动 联网 打游戏
					// The ROM path joins folder and file, so "/sdcard/roms" and "a.nes" give
					// "/sdcard/roms/a.nes".
					serviceHelper.GetEmuNetPlayService().ConnectServer(ip,port,gamePath + "/" + gameName,emuType,account,playerName,sex);
					
					if (isNeed2Jump) {
						go2WaitOtherActivity(context);
					}else{
						isNeed2Jump = true;
						LogUtil.i("max", "not jump");
					}
					scanSearchHelp();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void go2WaitOtherActivity(Context context){
		Intent intent = new Intent(context, WaitOtherActivity.class);
		// Hotspot mode sends 104 and Wi-Fi mode sends 103.
		if(mSelectedView == mHotImage){
			intent.putExtra("battlemode", 104);
		}else{
			intent.putExtra("battlemode", 103);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setAction(Intent.ACTION_VIEW);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// After this, static paths that use self, such as onHostCreate, get a null Context.
		self = null;

		if (mInputDialog != null && mInputDialog.isShowing()) {
			mInputDialog.dismiss();
		}
		Log.e("netplay", "NetplayActivity onDestroy");
		super.onDestroy();
		// serviceHelper is static, so the unbind ends the shared helper's bindings.
		if (serviceHelper != null)
			serviceHelper.Unbind();
		Log.e("netplay", "NetplayActivity ondestroy ok");
	}

	private ConnectWifiUtils connectWifiUtils;
	private void initWifi() {
		wifiServiceAdmin = new WifiServiceAdmin(NetplayActivity.this, new WifiServiceAdmin.CreatWifiApListener() {
			@Override
			public void CreatWifiApSuccess() {
				NetplayActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						isNeed2Jump = false;
						 // The hotspot host uses its own local IP as the server address.
						 NetplayActivity.ServerIp = WifiDiscovery.instance.GetLocalIp();
						 LogUtil.i("max", ServerIp);
						 if (runAsServer && netplayerServerStop) {
								startServer();
								netplayerServerStop = false;
							}

						 ConnectServer(NetplayActivity.this, ServerIp,Network.PORT);
						Toast.makeText(NetplayActivity.this, getString(R.string.create_hot_success), Toast.LENGTH_LONG).show();
					}
				});
			}
			@Override
			public void CreatWifiApFailed() {
				NetplayActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(	NetplayActivity.this,getString(R.string.open_network),Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		connectWifiUtils = new ConnectWifiUtils(this, new ConnectWifiUtils.WifiEventListener() {
			public void scanResultsAvailable() {//扫描出范围内的wifi
			}
			public void wifiStatusNotification() {
			}
			public void wifiConnectChange() {
				// The search starts 2 s after the Wi-Fi connection changes. The receiver is
				// removed after the first change or a timeout.
				sDelayHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(NetplayActivity.this,getString(R.string.wifi_success) , Toast.LENGTH_SHORT).show();//连接成功
						runAsServer = false;
						startSearchServer();
					}
				}, 2 * 1000);
				connectWifiUtils.cleanReceiver();
			}
			public void WTSearchTimeOut() {
				NetplayActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(NetplayActivity.this, getString(R.string.wifi_fail), Toast.LENGTH_SHORT).show();
						scanSearchHelp();
					}
				});
				connectWifiUtils.cleanReceiver();
			}

		});
	}
}
