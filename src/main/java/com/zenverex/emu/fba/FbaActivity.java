/*
 * Runs one arcade emulator session on Android. onCreate reads the ROM path from the intent,
 * initialises the native core through FbaEmu, picks one of three render views by
 * AppConfig.renderMode and lays a software gamepad and popup menu over it; enterGame then loads
 * the ROM on a worker thread. Physical keys, motion events, the touch pad and the on-screen
 * joystick all fold into the shared AppConfig.mInputData bitmasks, one per player. Each
 * onFrameUpdate pushes those masks into the core, or, during a connected netplay session, keys
 * exchanged through NetPlayService. Network events arrive as messages on netPlayHandler, which
 * drives connection setup, state sync and the win or lose popup; onDisconnect tears the link down
 * and, in room battles, uploads fight records with Volley. The EmuOperation callbacks serve the
 * in-game menu (cheats, states, turbo and combo keys, orientation, sound), and exit ends the whole
 * process.
 */
package com.zenverex.emu.fba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.CG.WlanGame.common.Common;
import com.CG.WlanGame.operator.util.ClientParamsUtils;
import com.CG.WlanGame.operator.util.ConstantConfig;
import com.CG.WlanGame.operator.util.JsonUtil;
import com.aipai.recnow.RecNow;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenverex.emu.afba.AgentApp;
import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.afba.DeviceListActivity;
import com.zenverex.emu.afba.FightInfo;
import com.zenverex.emu.afba.GameCheat;
import com.zenverex.emu.afba.GameConfig;
import com.zenverex.emu.afba.GameListAct;
import com.zenverex.emu.afba.GameSettingCombiKey;
import com.zenverex.emu.afba.GameSettingScreen;
import com.zenverex.emu.afba.OptionAct;
import com.zenverex.emu.afba.R;
import com.zenverex.emu.afba.UploadFightInfoBean;
import com.zenverex.emu.common.BitmapUtilities;
import com.zenverex.emu.common.NetPlayFrameBuffer;
import com.zenverex.emu.common.NetPlayService;
import com.zenverex.emu.common.WlanGameActivity;
import com.zenverex.emu.common.WlanGameStream;
import com.zenverex.emu.common.Wrapper;
import com.zenverex.emu.input.HeadsetPlugReceiver;
import com.zenverex.emu.interfaces.EmuOperation;
import com.zenverex.emu.share.BattleGameShareUtils;
import com.zenverex.emu.ui.EmuBaseActivity;
import com.zenverex.emu.ui.EmuMenuVR;
import com.zenverex.emu.ui.GamePopupMenu;
import com.zenverex.emu.ui.ToastUtil;
import com.zenverex.emu.utils.EmuCmds;
import com.zenverex.emu.utils.EmuCommon;
import com.zenverex.emu.utils.EmuKeyUtils;
import com.zenverex.emu.utils.EmuSetting;
import com.zenverex.emu.utils.EmuStates;
import com.zenverex.emu.utils.GameStatus;
import com.zenverex.emu.utils.HandleKeyUtils;
import com.zenverex.emu.utils.LogUtil;
import com.zenverex.emu.utils.TurboKeyUtil;
import com.zenverex.emu.utils.UploadHandleUserMessage;
import com.zenverex.emu.utils.aipaiDiy;
import com.zenverex.entity.CheatItem;
import com.zenverex.entity.HandUpload;
import com.zenverex.entity.StateInfo;
import com.zenverex.prirofen.service.CodeReceiverHelper;
import com.zenverex.input.ControllerWindow;
import com.zenverex.input.Joystick;
import com.zenverex.netplay.FbaNetplayHandler;
import com.zenverex.netplay.NetplayServiceHelper;
import com.zenverex.netplay.lan.Util;
import com.zenverex.virtualpad.GamepadConfig;
import com.zenverex.virtualpad.GamepadHandler;
import com.zenverex.virtualpad.KeyCombinDialog;
import com.zenverex.virtualpad.SoftwareInputView;
import com.zenverex.virtualpad.util.XUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FbaActivity extends EmuBaseActivity implements GamePopupMenu.PopupMenuListener, GamepadHandler, EmuOperation {

	/**
	 * Static handle to the live instance, assigned in onCreate; InputEditWindow uses it as the
	 * context for KeyCombinDialog.
	 */
	public static FbaActivity self = null;
	final boolean NEW_MENU_DLG = true;
	protected SoftwareInputView XJinputView = null;
	public boolean gameLoaded;
	private Context mContext;
	public final int NO_SUPPRT_ROM = -1;
	/**
	 * The render view chosen in onCreate (VR GL surface, software view or GL surface). Every
	 * pause, load, save, reset and close request goes through this interface, so it must be set
	 * before enterGame runs.
	 */
	public IEmuControl fbaView = null;
	public String romPath = "";
	private String statePath = null;
	/**
	 * Holds the result of emuLoadRom, then of emuLoadState; a nonzero result from the ROM load
	 * finishes the activity, and a start timeout in a room battle sets it to -1.
	 */
	int startRet = 0;
	/**
	 * Number of room seats shown; onCreate clamps it to 2 because only two name and ping views
	 * exist.
	 */
	int seatCount;

	ProgressDialog prgDialog = null;
	public NetplayServiceHelper netplayHelper = null;
	public String netplayFlag;
	private NetPlayService netPlayService;
	FbaNetplayHandler netplay;
	private static RequestQueue requestQueue;
	private DisplayImageOptions options;
	private TextView mPlayerT1;
	private TextView mPlayerT2;
	private TextView mPingT1;
	private TextView mPingT2;
	/**
	 * Frame numbers at which shotBmp1 and shotBmp2 were last drawn; getVsResultShot compares them
	 * to choose a background image.
	 */
	private int shotCount1;
	private int shotCount2;
	TextView[] playerTextView = new TextView[2];
	/**
	 * Account ids of seats 0 and 1 as strings, filled by getRoomSeatInfo for occupied seats;
	 * onDisconnect uses them unless they are "0".
	 */
	String[] mAccountIDs = new String[2];
	/**
	 * Set on the first gamepad key press when that device is listed as banned under "fba" or
	 * "arcade"; while true, onKeyDown hands every key to the default handler instead of the core.
	 */
	private boolean blackGamepad = false;
	/**
	 * True once the win or lose popup is up; from then on onDisconnect neither closes nor finishes
	 * the activity and netPlayHandler shows no disconnect toast.
	 */
	public boolean IsShowResult = false;
	/**
	 * When true, a win is not reported to the room server and the result popup uses the
	 * opponent-left variant (isWin 2).
	 */
	public boolean hasPlayerEscape = false;
	/**
	 * One-shot key state written to player 0 on the next locally driven frame, then cleared;
	 * restart paths put VALUE_RESET here and onOtherCommand puts VALUE_DIAG.
	 */
	private int specialCtrl;
	private boolean isMore = true;
	private boolean isConnected;
	/**
	 * Guards the victory check in onFrameUpdate so only one result message is ever posted per
	 * activity.
	 */
	private boolean resultPosted = false;
	private NetWaitDialog waitDialog;
	private Intent newIntent;
	private boolean selectDown;
	private boolean startDown;

	View parentView;
	GamePopupMenu popupMenu;
	ControllerWindow controllerWindow;

	private HeadsetPlugReceiver headsetReceiver;

	CodeReceiverHelper prirofenHelper;
	public static HandUpload handUpload;
	public static boolean gamepadUploaded = false;
	public static UploadHandleUserMessage gamepadUpload;
	/**
	 * Dialog ids count up from 1; only DIALOG_WIFI_CONNECT (3) is built in onCreateDialog.
	 */
	private static final int DIALOG_QUIT_GAME = 1;
	private static final int DIALOG_REPLACE_GAME = DIALOG_QUIT_GAME + 1;
	private static final int DIALOG_WIFI_CONNECT = DIALOG_REPLACE_GAME + 1;
	/**
	 * Request codes for onActivityResult: the two Bluetooth enable requests continue the server or
	 * client flow, REQUEST_BT_DEVICE carries the picked device address.
	 */
	private static final int REQUEST_ENABLE_BT_SERVER = 3;
	private static final int REQUEST_ENABLE_BT_CLIENT = 4;
	private static final int REQUEST_BT_DEVICE = 5;

	/**
	 * Play modes 1 to 4. onCreate sets PLAY_WLAN for flag "3" and PLAY_LAN for flag "4"; any other
	 * launch stays PLAY_SINGLE.
	 */
	public static final int PLAY_SINGLE = 1;
	public static final int PLAY_WLAN	= PLAY_SINGLE + 1;
	public static final int PLAY_WIFI	= PLAY_WLAN + 1;
	public static final int PLAY_LAN = PLAY_WIFI + 1;
	public int playMode;

	/**
	 * Snapshot period in frames. shotBmp1 is drawn when frameCount is a multiple of 800 and
	 * shotBmp2 when frameCount mod 800 is 400, so frames 800, 1600 go to the first and 400, 1200
	 * to the second.
	 */
	private final int SHOT_INTERVAL = 800;
	private Bitmap shotBmp1;
	private Bitmap shotBmp2;	
	/**
	 * Counts every onFrameUpdate call in every mode, and drives the snapshot timing.
	 */
	private int frameCount = 0;
	AudioManager am;
	boolean showaipai;
	TurboKeyUtil turboUtil = new TurboKeyUtil();
	/**
	 * Taken from FbaEmu.getBtnCount for the loaded game; it decides which fire buttons the pad
	 * hides and sizes the arrays returned by getCombineKey and getTurboKey.
	 */
	private int fireBtnCnt = 4; // 按键的数量
	/**
	 * Turbo phase counter cycling from 0 to GameConfig.turboSpeed - 1 in processTurbo.
	 */
	private int turbo;
	private boolean showVpad = false;
	/**
	 * Touch-pad visibility setting, -1 until the first showVirtualPad call reads it: 1 keeps the
	 * pad active, 0 keeps it inactive, any other value follows the last input source.
	 */
	private int vPadVisibility = -1;
	/**
	 * Last connection state passed to controllerWindow, so updateControllerWindow posts only on a
	 * change.
	 */
	private boolean controllConnected = false;
	/**
	 * Cheat list cache: built once by getLocalCheats and replaced by each applyCheats call.
	 * localCheatNumb is how many entries come from the ROM itself, and MAX_CHEAT_ADDRESS bounds
	 * the address and value arrays handed to setCustomCheat.
	 */
	private ArrayList<CheatItem> fbaCheats;
	private int localCheatNumb = 0;
	private final int MAX_CHEAT_ADDRESS = 128;

	/**
	 * Starts the ROM load. The progress dialog is shown here on the UI thread and the worker
	 * dismisses it on each of its paths; in LAN mode the core is paused first so it cannot run
	 * before both sides report ready.
	 */
	void enterGame() {
		hasPlayerEscape = false;
		IsShowResult = false;
		prgDialog = ProgressDialog.show(this, (String) getResources()
				.getText(R.string.prg_title), (String) getResources()
				.getText(R.string.prg_loadgame), true);
		Log.e("netplay", "enterGame play with " + playMode);
		if (playMode == PLAY_LAN) {
			Log.e("netplay", "enterGame play with Lan and set pause");
			fbaView.emuSetPause(true);
		}
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				// Input state is rebuilt for four players before every load. devicesID is zeroed
				// so the != -1 test in onFrameUpdate passes for all four players.
				AppConfig.curPlayer = 0;
				AppConfig.mInputData = new int[4];
				AppConfig.mInputLingering = new int[4];
				AppConfig.devicesID = new int[4];

				AppConfig.devicesID[0] = AppConfig.devicesID[1] = AppConfig.devicesID[2] = AppConfig.devicesID[3] = 0;
				Log.e("emuLoadRom", "emuLoadRom romPath:" + romPath);

				// A nonzero result means the core rejected the ROM: the toast is posted back to
				// the UI thread, and the activity finishes without reaching gameLoaded.
				startRet = fbaView.emuLoadRom(romPath);
				if (startRet != 0) {
					prgDialog.dismiss();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(FbaActivity.this, R.string.file_not_support,
									Toast.LENGTH_SHORT).show();
						}
					});
					finish();
					return;
				}
				// Snapshot bitmaps match the core's video size in RGB_565; they must exist before
				// onFrameUpdate starts calling FbaEmu.drawBmp on them.
				shotBmp1 = Bitmap.createBitmap(FbaEmu.getVideoWidth(),FbaEmu.getVideoHeight(), Bitmap.Config.RGB_565);
				shotBmp2 = Bitmap.createBitmap(FbaEmu.getVideoWidth(),FbaEmu.getVideoHeight(), Bitmap.Config.RGB_565);
				// An optional save state passed by the launcher is applied right after the ROM
				// load; its result only overwrites startRet.
				if (statePath != null && statePath.length() > 0) {
					startRet = fbaView.emuLoadState(statePath);
				}

				Log.e("emuLoadRom", "emuLoadRom ok");

				
				if (playMode == PLAY_LAN) {
					// 等待netplaySevice 被绑定
					int testbindtime = 10;
					// Polls once a second, at most ten times, for the bound netplay service. If it
					// never appears the block below is skipped and the core stays paused from
					// enterGame.
					while (testbindtime > 0 && netplayHelper.GetEmuNetPlayService() == null)
					{
						testbindtime--;
						try {
							Thread.sleep(1000); 
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (netplayHelper.GetEmuNetPlayService() != null) {
						try {
							// lanStartLock guards NetplayServiceHelper.gameStart. wait(1000)
							// releases the lock so the service side can set the flag and notify;
							// there are at most ten such waits, about ten seconds.
							synchronized (NetplayServiceHelper.lanStartLock) {
								Log.e("neplay", "fba scense load ok");
								
								netplayHelper.GetEmuNetPlayService().ScenseLoadOK();
								testbindtime = 10;
								while (testbindtime > 0
										&& NetplayServiceHelper.gameStart == false) {
									testbindtime--;
									NetplayServiceHelper.lanStartLock.wait(1000);
								}
								// The outcome is only logged; the core is unpaused below either
								// way.
								if (NetplayServiceHelper.gameStart == false)
									Log.e("netplay", "wait on run game error");
								else
									Log.e("netplay", "wait on run game ok");
							}
						} catch (Exception e) {
							Log.e("netplay", e.getLocalizedMessage());
							e.printStackTrace();
						}
						fbaView.emuSetPause(false);
					}
				}
				if (WlanGameActivity.isWlanGame()) {
					Log.e("netplay", "isWlanGame");
					// While the setup object reports status code 1, this thread blocks on its
					// monitor with no timeout until another thread notifies it.
					synchronized (WlanGameActivity.netPlaySetup) {
						if (WlanGameActivity.netPlaySetup.getStatusCode() == 1) {
							try {
								Log.e("netplay"," will call WlanGameActivity.netPlaySetup.wait");
								WlanGameActivity.netPlaySetup.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					Log.e("netplay", " will call WlanGameActivity runSetupFrames");
					int testTime = 0;

					// The setup frames run on this worker through fbaView before the room SDK is
					// told the scene is loaded, so both ends start from the same frames.
					WlanGameActivity.netPlaySetup.runSetupFrames(fbaView);
					Log.e("neplay", "fba scense load ok");
					WlanGameActivity.sdk.ScenseLoadOK();
					// Same wait pattern as LAN, but up to 15 one-second waits. On timeout startRet
					// becomes -1 and the shared SDK session is exited and cleared, yet gameLoaded
					// is still set at the end.
					synchronized (WlanGameActivity.gameStartLock) {
						testTime = 15;
						try {
							while (WlanGameActivity.gameStart == false
									&& testTime > 0) {
								testTime--;
								WlanGameActivity.gameStartLock.wait(1000);
							}
							if (WlanGameActivity.gameStart == false) {
								Log.e("fba", "wait too long for start game");
								startRet = -1;
								if (WlanGameActivity.sdk != null) {
									WlanGameActivity.sdk.exitGame();
									WlanGameActivity.sdk = null;
								}

							}
							Log.e("neplay", "fba start game");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					prgDialog.dismiss();
				} else {
					// Without a room session nothing has to sync, so the core is unpaused as soon
					// as loading ends.
					fbaView.emuSetPause(false);
					prgDialog.dismiss();
				}
				gameLoaded = true;
			}
		});
		th.start();
	}

	/**
	 * Builds the whole session. Intent extras pick the ROM, an optional state, VR mode and the
	 * play mode; then the native core is initialised, the view and pad are created, the play-mode
	 * wiring is done, and finally enterGame starts loading. A missing ROM path sends the user to
	 * the game list instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		mContext = this;
		popmenuListener = this;
		super.onCreate(savedInstanceState);

		AgentApp.getInstance().addActivity(this);
		EmuSetting.setLanguage(this);
		self = this;

		// The Volley queue is static, created once from the application context and shared by
		// later instances of this activity.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		// Image options used by getIocInfo: the default avatar stands in while loading, for an
		// empty URL and on failure, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_room_avatar)
				.showImageForEmptyUri(R.drawable.default_room_avatar)
				.showImageOnFail(R.drawable.default_room_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();

		// The gamepad report is sent at most once per launch: onKeyDown sets gamepadUploaded after
		// the first gamepad key.
		gamepadUpload = new UploadHandleUserMessage(this);
		gamepadUploaded = false;
		playMode = PLAY_SINGLE;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		AppConfig.initialise(this);

		if (intent != null) {
			// The ROM path comes from the intent's data string first and falls back to the
			// "romPath" extra.
			String path = getIntent().getDataString();
			if (path == null)
				path = intent.getStringExtra("romPath");
			// The "vrmode" extra forces renderMode 2, which selects the VR surface below and the
			// activity-based menu.
			if (getIntent().getBooleanExtra("vrmode", false))
				AppConfig.renderMode = 2;
      
			handUpload = (HandUpload) intent.getSerializableExtra("handupload");
			Log.e("netplay", "romPath:" + path);
			if (path == null || path.length() == 0) {
				Intent iEnter = new Intent(this, GameListAct.class);
				startActivity(iEnter);
				finish();
			} else {

				Log.e("netplay", "romPath:" + path);
				romPath = path;
				// The state path is accepted under either spelling of the extra key.
				statePath = intent.getStringExtra("StatePath");
				if (statePath == null)
					statePath = intent.getStringExtra("statePath");
				AppConfig.lastRomPath = romPath;
				// ROM_PATH is the ROM's folder with a trailing slash, so "/sdcard/roms/game.zip"
				// gives "/sdcard/roms/".
				AppConfig.ROM_PATH = new File(romPath).getParent() + "/";
				// The native core gets the language, library folder and ROM base name before any
				// view exists; the views' Initialise calls below rely on this.
				FbaEmu.soInit(0, AppConfig.language, AppConfig.getLibDir(this), AppConfig.getNameNoExt(romPath), this);
				FbaEmu.ipsInit(AppConfig.language);
				// A "WlanGame" extra means a room battle: its boolean value marks the server side,
				// and the streams wrap the room SDK so NetPlayService exchanges frames over it.
				// isConnected stays false until netPlayHandler gets message 1.
				if (intent.hasExtra("WlanGame")) {
					boolean isServer = intent.getBooleanExtra("WlanGame", false);
					InputStream is = new WlanGameStream.WlanGameInputStream(
							WlanGameActivity.sdk);
					OutputStream os = new WlanGameStream.WlanGameOutputStream(
							WlanGameActivity.sdk);
					netPlayService = new NetPlayService(netPlayHandler);
					netPlayService.iostreamConnect(is, os, isServer);
					isConnected = false;
				} else if (WlanGameActivity.sdk != null) {

					// A room SDK session left over from an earlier launch is ended when this
					// launch is not a room battle.
					WlanGameActivity.sdk.exitGame();
					WlanGameActivity.sdk = null;
				}
				

	         	// "3" selects a room battle (PLAY_WLAN) and "4" a LAN game (PLAY_LAN) further
	         	// down; it also changes key mapping and which menus are allowed.
	         	netplayFlag=getIntent().getStringExtra("flag");
			Log.e("netplay", "netplayFlag "+netplayFlag);
				
				Log.e("netplay", "render mode:" + AppConfig.renderMode);
			  Log.e("netplay",AppConfig.autoSearchRom+" "+AppConfig.enableAudio+" "+AppConfig.enableVibrator+" "+AppConfig.renderMode+" "+AppConfig.screenMode+" "+AppConfig.vkeypadLayout+" "+AppConfig.controlScale+" "+AppConfig.enablePhysicalKey);
				LayoutInflater inflater = LayoutInflater.from(this);

				// renderMode 2 picks the VR GL surface, 0 the software view, and any other value
				// the GL surface; whichever view is chosen becomes fbaView after its Initialise
				// call.
				if (AppConfig.renderMode == 2) {
					parentView = inflater.inflate(R.layout.emulator_glvr, null);
					setContentView(parentView);
					FbaGLSurfaceVR view = (FbaGLSurfaceVR) findViewById(R.id.gameGLSurface);

					fbaView = view;
					view.Initialise();

				} else if (AppConfig.renderMode == 0) {
					parentView = inflater.inflate(R.layout.emulator, null);
					setContentView(parentView);
					FbaView view = (FbaView) findViewById(R.id.gameView);
					fbaView = view;
					view.Initialise();

				} else {
					parentView = inflater.inflate(R.layout.emulator_mygl, null);
					setContentView(parentView);
					FbaGLSurface view = (FbaGLSurface) findViewById(R.id.gameGLSurface);
					fbaView = view;
					view.Initialise();

				}

				setupParent(parentView);
				// GameStatus holds the per-platform menu state (turbo keys, sound, orientation,
				// zoom) that the popup menu and EmuOperation callbacks read and write.
				gameStatus = new GameStatus(this, "ARCADE");

				setEmuOpearation(this);

				Log.e("netplay", "oncreate will new ControllerWindow");
				controllerWindow = new ControllerWindow();
				controllerWindow.addFloatView(this);

				GamepadConfig.initialise(this, "/mnt/sdcard/",
						AppConfig.getNameNoExt(romPath));

				// The software pad sends key and stick events back to this activity through the
				// GamepadHandler callbacks onKey and onJoystick.
				XJinputView = new SoftwareInputView(this, XUtil.platformType.FBA);
				XJinputView.Initialise(this, (View) fbaView, this);
				XJinputView.setButtonVisible(801, false);
				XJinputView.setButtonVisible(99, false);
				XJinputView.setButtonVisible(291, true);
				XJinputView.setVibrator(AppConfig.enableVibrator);

				FbaEmu.getMaxPlayer(AppConfig
						.getNameNoExt(romPath));
				new File(AppConfig.CONFIG_PATH
						+ AppConfig.getNameNoExt(romPath) + ".ini");
				// The number of fire buttons the game uses, read from the core by ROM name.
				fireBtnCnt=FbaEmu.getBtnCount(AppConfig
						.getNameNoExt(romPath));

				// Loads the per-game ini from CONFIG_PATH; its screen mode becomes the active one.
				GameConfig.loadGameConfig(this, AppConfig.CONFIG_PATH
						+ AppConfig.getNameNoExt(romPath) + ".ini", 1);
				AppConfig.screenMode = GameConfig.screenMode;
				XJinputView.setButtonVisible(0, true);
				XJinputView.setButtonVisible(1, true);
				XJinputView.setButtonVisible(16, true);
				XJinputView.setButtonVisible(17, true);
				XJinputView.setButtonVisible(8, true);
				XJinputView.setButtonVisible(9, true);
				XJinputView.setButtonVisible(6, true);
				XJinputView.setButtonVisible(7, true);
				
				// Hides the fire buttons the game lacks, from the top down. Ids 6, 7, 8, 9, 16 and
				// 17 are the A to F keys used in the combo-key broadcast case. For example,
				// fireBtnCnt 4 hides 17 and 16 and keeps 6 to 9; button 6 is never hidden here.
				Log.e("fbadbg", "firecnt:"+fireBtnCnt);
				if(fireBtnCnt<=5)
				  XJinputView.setButtonVisible(17, false);
				if(fireBtnCnt<=4)
					XJinputView.setButtonVisible(16, false);
				if(fireBtnCnt<=3)
				  XJinputView.setButtonVisible(9, false);
				if(fireBtnCnt<=2)
				  XJinputView.setButtonVisible(8, false);
				if(fireBtnCnt<=1)
				  XJinputView.setButtonVisible(7, false);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);

				this.addContentView(XJinputView, layoutParams);

				popupMenu = new GamePopupMenu(this, parentView, "ARCADE", this);
				popupMenu.setEmuOperation(this);

				// Links the turbo-capable key indexes 6 to 11 with the saved per-key turbo flags.
				turboUtil.setTurboKeys(turboKeys, gameStatus.turboKeys);
				AppConfig.enableAudio = gameStatus.soundOn;
				// gameStatus.orientation becomes 0 when AppConfig.screenOrientation is 1, and 1
				// for any other value.
				if(AppConfig.screenOrientation == 1)
					gameStatus.orientation = 0;
				else
					gameStatus.orientation = 1;

				if (netplayFlag != null && netplayFlag.equals("3")) {
					playMode = PLAY_WLAN;

					// In a room battle, bit value 1 of showBtn controls pad button 1 and bit value
					// 2 controls button 0; showBtn 3 shows both, 2 shows only button 0.
					XJinputView.setButtonVisible(1, (WlanGameActivity.showBtn & 1) > 0);
					XJinputView.setButtonVisible(0, (WlanGameActivity.showBtn & 2) > 0);

					popupMenu.showFloatButton(false);

					mPlayerT1 = (TextView) parentView.findViewById(R.id.play1);
					mPlayerT2 = (TextView) parentView.findViewById(R.id.play2);
					mPingT1 = (TextView) parentView.findViewById(R.id.ping1);
					mPingT2 = (TextView) parentView.findViewById(R.id.ping2);
					playerTextView[0] = mPlayerT1;
					playerTextView[1] = mPlayerT2;
					mBatteInfoView = parentView.findViewById(R.id.titlebar);
					mBatteInfoView.setVisibility(View.VISIBLE);
					// The seat count is clamped to 2 because only two name and ping views exist;
					// getRoomSeatInfo also starts the two-second ping refresh.
					seatCount = Common.getBusinessCenter().getSeats();
					if (seatCount > 2) {
						seatCount = 2;
					}
					getRoomSeatInfo(seatCount);

				} else if (netplayFlag != null && netplayFlag.equals("4") ) {
					playMode = PLAY_LAN;
					Log.e("netplay", "set play mode PLAY_LAN ");
					
					// gameStart is cleared before the helper binds, so enterGame's wait only ends
					// on a start signalled for this session.
					NetplayServiceHelper.gameStart = false;
					NetplayServiceHelper.player_id = intent.getIntExtra(
							"player_id", 0);

					netplayHelper = new NetplayServiceHelper(
					 this,"ARCADE");
				} else if (playMode == PLAY_WIFI) {

				}

				// Menu commands sent as local broadcasts with action "GameMenuAct.action" reach
				// MyBroadcastReciver.
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("GameMenuAct.action");
				receiver = new MyBroadcastReciver();
				registerLocalReceiver(receiver, intentFilter);

				am = (AudioManager) getSystemService(AUDIO_SERVICE);

				// enterGame returns at once because the load runs on its own thread, so the
				// orientation lock and pad setup below happen while the ROM loads.
				enterGame();
				{
					// The VR layout always runs in portrait; other modes use the saved
					// orientation.
					if (AppConfig.renderMode == 2)
	
						AppConfig.lockScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					else
						AppConfig.lockScreenOrientation(this, AppConfig.screenOrientation);

					// The aipaiDiy recorder is initialised only when the "is_show_emu_gameplay"
					// menu setting is on, which is the default; the exit paths call
					// RecNow.stopRecord under the same flag.
					showaipai = getSharedPreferences("emu_menu_setting", Context.MODE_MULTI_PROCESS).getBoolean("is_show_emu_gameplay", true);
					
					// 只有打开了开关才执行爱拍SDK
					if(showaipai) {
						aipaiDiy.initializeWithApplication(getApplication(), getClass().getName());
					}
					
					// The pad starts shown, and this first call also reads the visibility setting;
					// VR mode hides the floating menu button because its menu is an activity.
					showVirtualPad(true);
					if (AppConfig.renderMode == 2)
						popupMenu.showFloatButton(false);
				}
			}
		} else {
			Intent iEnter = new Intent(this, GameListAct.class);
			startActivity(iEnter);
			finish();
		}
	}

	/**
	 * VR mode opens EmuMenuVR for a result, and onActivityResult acts on its command while
	 * renderMode is 2; other modes show the popup menu.
	 */
	private void showMenuActivity()
	{
		if (AppConfig.renderMode == 2)
		{
			Intent menuIntent = new Intent(this, EmuMenuVR.class);
			menuIntent.putExtra("EmuType", "ARCADE");
			menuIntent.putExtra("RomPath", romPath);
			startActivityForResult(menuIntent, 0);
		}
		else
			popupMenu.showMenu(true);
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Key releases clear both select and start flags, so ifToShowMenu opens the menu only while
	 * both are held at once. A mapped key clears its bit in the player's mask; when bit value 4 of
	 * GameConfig.romOrient is set, the keyMapValueRot table is used instead of keyMapValue.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (AppConfig.enablePhysicalKey) {
			int player = AppConfig.getUpdatedPlayer(this, event);

			startDown = false;
			selectDown = false;

			AppConfig.checkDefaultKeymap(this);
			int index = AppConfig.getMappedKey(player, keyCode,netplayFlag);
			if (index != -1) {
				AppConfig.log("keyup:" + index);
				if ((GameConfig.romOrient & 4) != 0) {
					AppConfig.mInputData[player] &= (~AppConfig.keyMapValueRot[index]);
					GameConfig.setTurboKeyOn(AppConfig.keyMapValueRot[index],
							false);
				} else {
					AppConfig.mInputData[player] &= (~AppConfig.keyMapValue[index]);
					GameConfig.setTurboKeyOn(AppConfig.keyMapValue[index],
							false);
				}
				return true;
			}
		}

		// Back released while the pad edit window is open closes it, leaves edit mode and resumes
		// the core.
		if (keyCode == KeyEvent.KEYCODE_BACK && menuWindow != null) {
			XJinputView.setEditMode(false);
			menuWindow.dismiss();
			menuWindow = null;

			fbaView.emuSetPause(false);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	} 

	/**
	 * Sends status 1 to the view before the base pause; onResume sends status 2. The plug receiver
	 * is unregistered here and registered again in onResume, so each pause undoes one resume.
	 */
	@Override
	protected void onPause() {
		fbaView.emuSetStatus(1);
		unregisterHeadsetPlugReceiver();
		super.onPause();

	}

	@Override
	protected void onResume() {

		// The view rereads configuration that may have changed in a settings screen while paused;
		// the four playSet flags are reset on every resume.
		fbaView.emuUpdateConfig();
		fbaView.emuSetStatus(2);
		for (int i = 0; i < 4; i++) {
			AppConfig.playSet[i] = false;
		}
		super.onResume();
		registerHeadsetPlugReceiver();
	}

	/**
	 * Stops the ping loop and releases the popups, receiver and edit window, then drops any
	 * netplay link. In LAN mode the service is closed and told ExitGame(2), whereas the menu exit
	 * paths use ExitGame(1). Key maps and audio and vibrator preferences are saved last.
	 */
	@Override
	protected void onDestroy() {
		LogUtil.i("gamehall", "fbaActivity onDestroy");
		sHandler.removeCallbacks(mPingRunable);
		com.zenverex.emu.utils.PopupWindowsHelper.dismiss();
		if (popupMenu != null) {
			popupMenu.release();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		if (menuWindow != null) {
			menuWindow.dismiss();
			menuWindow = null;
		}

		onDisconnect();
		Log.e("netplay", "fba ondestroy");
		if (playMode == PLAY_LAN) {

			try {
			
				netplayHelper.GetEmuNetPlayService().CloseClient();
				if (netplayHelper.GetNetPlayService() != null)
					netplayHelper.GetNetPlayService().ExitGame(2);
				netplayHelper.Unbind();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (controllerWindow != null)
			controllerWindow.removeFloatWindow(this);
		AppConfig.savePhysicKeyMapConfig(this);
		AppConfig.saveBoolPref(this, "enableAudio", AppConfig.enableAudio);
		AppConfig.saveBoolPref(this, "enableVibrator", AppConfig.enableVibrator);
		super.onDestroy();
	}

	// Menus
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {

		// A single placeholder item makes the options menu openable, so onMenuOpened can catch the
		// menu key.
		menu.add("menu");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Opens the game menu except in a room battle; returning false stops the system options
		// menu from appearing.
		if ((netplayFlag == null || netplayFlag.equals("3") == false)&&playMode!=PLAY_WLAN)
			showMenuActivity();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		// The soft-input item pauses the core while the pad is edited; InputEditWindow's OK and
		// Cancel buttons resume it.
		if (id == R.id.gameScreen) {
			Intent intent = new Intent();
			intent.setClass(this, GameSettingScreen.class);
			this.startActivityForResult(intent, 0);
		} else if (id == R.id.gameCombiKey) {
			Intent intent = new Intent();
			intent.setClass(this, GameSettingCombiKey.class);
			this.startActivityForResult(intent, 0);
		} else if (id == R.id.gameSoftInput) {
			if (menuWindow == null) {
				menuWindow = new InputEditWindow(this);
			}
			menuWindow.showAtLocation((View) this.findViewById(R.id.gameMain),
					Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
			XJinputView.setEditMode(true);
			fbaView.emuSetPause(true);
		} else if (id == R.id.gameSysSetting) {
			Intent intent = new Intent();
			intent.setClass(this, OptionAct.class);
			startActivity(intent);
		} else if (id == R.id.gameClose) {
			if (menuWindow != null) {
				menuWindow.dismiss();
				menuWindow = null;
			}
			fbaView.onClose();

			// Closing the game also deletes the temporary cheat file so the next game does not see
			// it.
			File tmpCheat = new File(AppConfig.TMP_PATH
					+ "tmpcheat.ini");
			if (tmpCheat.exists()) {
				tmpCheat.delete();
			}
		} else if (id == R.id.gameCheat) {

			File f = new File(AppConfig.CHEAT_PATH
					+ AppConfig.getNameNoExt(romPath) + ".ini");
			File tmpCheat = new File(AppConfig.TMP_PATH
					+ "tmpcheat.ini");
			// The cheat screen opens only if the game's own cheat ini or the temporary cheat file
			// exists; otherwise a toast explains why.
			if (!f.exists() && !tmpCheat.exists()) {
				Toast.makeText(this, R.string.no_cheat_file, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, GameCheat.class);
				startActivity(intent);
			}
		}
		return true;

	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	/**
	 * Decides whether a key press opens the menu instead of reaching the core. Index 0 marks
	 * select held and index 1 marks start held; the combined check runs for every index. Pressing
	 * select alone returns false and the select bit goes to the core; pressing start while select
	 * is still held returns true, opens the menu (unless in a room battle) and clears both flags,
	 * so start never reaches the core.
	 */
	private boolean ifToShowMenu(int index)
	{
		boolean ifToShow = true;
		if (index == 0)
			selectDown = true;
		else
			if (index == 1)
				startDown = true;
			if (selectDown && startDown) {
				if(playMode!=PLAY_WLAN)
				    showMenuActivity();
				startDown = false;
				selectDown = false;
			}
			else 
				ifToShow = false;
		return ifToShow;
	}
	
	/**
	 * Volume keys change the music stream and still go to the default handler. Mapped physical
	 * keys hide the touch pad, set the player's bit (or open the menu on select plus start) and
	 * are consumed. Back is always consumed except while the edit window shows.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}

		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}

		else {
			if (AppConfig.enablePhysicalKey) {
				int player = AppConfig.getUpdatedPlayer(this, event);
				// The first gamepad key of the session triggers the one-time device report and the
				// ban check against both platform names.
				if (gamepadUploaded == false
						&& EmuKeyUtils.isGamepadKeyCode(keyCode)) {
					new File(romPath);
					gamepadUpload.upload(event.getDeviceId(), handUpload);
					gamepadUploaded = true;
					blackGamepad = EmuKeyUtils.isBanedGamepad(this, "fba",
							event.getDeviceId());
					blackGamepad |= EmuKeyUtils.isBanedGamepad(this, "arcade",
							event.getDeviceId());

				}
               
				if (blackGamepad) {
					return super.onKeyDown(keyCode, event);
				}
				//判断之前是否通过方法设置默认按键
				AppConfig.checkDefaultKeymap(this);
				int index = AppConfig.getMappedKey(player, keyCode, netplayFlag);
					
				if (player != -1 && index != -1) {
					showVirtualPad(false);
					// Only gamepads recognised by isXiajiGamepad switch the floating controller
					// window to its connected state.
					if (EmuKeyUtils.isXiajiGamepad(event))
						updateControllerWindow(true);
					if (!ifToShowMenu(index)){
						AppConfig.log("keydown:" + index);
						
						if ((GameConfig.romOrient & 4) != 0) {
							AppConfig.mInputData[player] |= AppConfig.keyMapValueRot[index];
							GameConfig.setTurboKeyOn(
									AppConfig.keyMapValueRot[index], true);
						} else {
							AppConfig.mInputData[player] |= AppConfig.keyMapValue[index];
							GameConfig.setTurboKeyOn(
									AppConfig.keyMapValue[index], true);
						}
					}
					
					return true;
				} 
				else if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
					return true;
				}
			}

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// In a room battle, back asks for confirmation before leaving, because exitGame
				// ends the whole process.
				if (netplayFlag != null && netplayFlag.equals("3")) {
					Log.i("KEYCODE_BACK", "4");
	showConfirmPop();
					return true;
				}
				
				if (menuWindow != null && menuWindow.isShowing()) {
					return super.onKeyDown(keyCode, event);
				}
				
				if(playMode!=PLAY_WLAN)
			  showMenuActivity();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a full-screen exit popup. OK runs exitGame; cancel and taps on the background only
	 * dismiss it.
	 */
	private void showConfirmPop() {
		View v = com.zenverex.emu.utils.PopupWindowsHelper.showDecorviewPopup(this, R.layout.pop_exit_battle, 
				android.view.WindowManager.LayoutParams.MATCH_PARENT,android.view.WindowManager.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
		v.findViewById(R.id.ok).setOnClickListener(tipListener);
		v.findViewById(R.id.cancel).setOnClickListener(tipListener);
		v.findViewById(R.id.popup_layout).setOnClickListener(tipListener);
	}
	
	/**
	 * Static handler used for the ping refresh; onDestroy removes the pending callback so it stops
	 * with the activity.
	 */
	private static Handler sHandler = new Handler();
	/**
	 * Every two seconds shows the network delay of seats 0 and 1, displaying a delay of -1 as 0ms,
	 * and then reposts itself. getRoomSeatInfo starts it; it only runs in room battles where
	 * mPingT1 and mPingT2 are set.
	 */
	private Runnable mPingRunable = new Runnable() {

		@Override
		public void run() {
			int iAccountID = Common.getBusinessCenter().getPlayerAccountIDByIndex((short) 0);
			int idelay = Common.getBusinessCenter().getDelayInTime(iAccountID);

			int jAccountID = Common.getBusinessCenter().getPlayerAccountIDByIndex((short) 1);
			int jdelay = Common.getBusinessCenter().getDelayInTime(jAccountID);
			if (idelay == -1) {
				idelay = 0;
			}
			if (jdelay == -1) {
				jdelay = 0;
			}
			mPingT1.setText(idelay+"ms");
			mPingT2.setText(jdelay+"ms");
			sHandler.postDelayed(mPingRunable, 2000);
		}
	};

	protected final View.OnClickListener tipListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int i = v.getId();
			if (i == R.id.ok) {
				com.zenverex.emu.utils.PopupWindowsHelper.dismiss();
				exitGame();
			} else if (i == R.id.cancel) {
				com.zenverex.emu.utils.PopupWindowsHelper.dismiss();
			} else if (i == R.id.popup_layout) {
				com.zenverex.emu.utils.PopupWindowsHelper.dismiss();
			}
		}
	};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Uses the game's .htm page from INFO_PATH as a file URL when it exists, otherwise the search
	 * page bundled in the assets.
	 */
	String findGameInfoFile() {
		String gamename = AppConfig.getNameNoExt(AppConfig.lastRomPath);
		String fileName = AppConfig.INFO_PATH + gamename + ".htm";

		File f = new File(fileName);
		if (f.exists()) {
			fileName = AppConfig.filePathToURL(fileName);
		} else {
			fileName = "file:///android_asset/search.htm";
		}
		return fileName;
	}

	/**
	 * Item positions map to actions: 0 Wi-Fi server, 1 Wi-Fi client dialog, 2 Bluetooth server, 3
	 * Bluetooth client, 4 disconnect. The Bluetooth items go ahead at once only when the adapter
	 * is on; otherwise onActivityResult continues after the enable request.
	 */
	void showNetplayMenu() {

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					onWifiServer();
				} else if (item == 1) {
					showDialog(DIALOG_WIFI_CONNECT);
				} else if (item == 2) {
					if (checkBluetoothEnabled(REQUEST_ENABLE_BT_SERVER))
						onBluetoothServer();
				} else if (item == 3) {
					if (checkBluetoothEnabled(REQUEST_ENABLE_BT_CLIENT))
						onBluetoothClient();
				} else if (item == 4) {
					onDisconnect();
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String[] str = {
				getResources().getString(R.string.netWifiServer),
				getResources().getString(R.string.netWifiClient),
				getResources().getString(R.string.netBTServer),
				getResources().getString(R.string.netBTClient),
				getResources().getString(R.string.netDisconnect) };
		builder.setTitle(R.string.netplayTitle);
		builder.setItems(str, clickListener);
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		dlg.show();
	}

	int[] menu_image_array;
	String[] menu_name_array;
	GridView menuGrid;
	View menuView;
	AlertDialog menuDialog;

	/**
	 * Builds the 12-item grid menu dialog. The image and name arrays are parallel and their order
	 * is the switch index in the click handler, so they must change together. Cancelling the
	 * dialog resumes the core.
	 */
	private void createMenuDialog() {
		menu_image_array = new int[] { R.drawable.menu_savestate,
				R.drawable.menu_loadstate, R.drawable.menu_screenshot,
				R.drawable.menu_orientation, R.drawable.menu_screen,
				R.drawable.menu_keyconfig, R.drawable.menu_softinput,
				R.drawable.menu_cheat, R.drawable.menu_dipswitch,
				R.drawable.menu_netplay, R.drawable.menu_restart,
				R.drawable.menu_quit };

		menu_name_array = new String[] {
				getResources().getString(R.string.MenuSaveState),
				getResources().getString(R.string.MenuLoadState),
				getResources().getString(R.string.MenuGameShot),
				getResources().getString(R.string.gameOrientation),
				getResources().getString(R.string.gameScreen),
				getResources().getString(R.string.gameCombiKey),
				getResources().getString(R.string.gameSoftInput),
				getResources().getString(R.string.gameCheat),
				getResources().getString(R.string.gameSysSetting),
				getResources().getString(R.string.gameNetplay),
				getResources().getString(R.string.MenuRestartGame),
				getResources().getString(R.string.gameClose) };

		LayoutInflater layoutInflater = getLayoutInflater();
		View menuView = layoutInflater.inflate(R.layout.gridview_menu, null);
		menuDialog = new AlertDialog.Builder(this).setView(menuView)

		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i,
					KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_MENU) {
					Log.i("createmenu", "onKey==");

				}

				return false;
			}
		}).create();

		menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Log.i("createmenu", "menuDialog==");
				fbaView.emuSetPause(false);
			}
		});
		menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i("createmenu", "setOnDismissListener==");

			}
		});
		menuDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				if (menuGrid != null) {
					menuGrid.setSelection(-1);
					Log.i("menuDialog", "menuDialog==");
				}
			}
		});

		menuGrid = (GridView) menuView.findViewById(R.id.gridview);
		// The grid has four columns, so the 12 entries fill three rows.
		menuGrid.setNumColumns(4);

		SimpleAdapter[] menuAdapters = { createMenuAdapter(menu_name_array,
				menu_image_array) };

		menuGrid.setAdapter(menuAdapters[0]);
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				int selectedMenuId = arg2;
				String s = menu_name_array[selectedMenuId];

				switch (selectedMenuId) {
				case 0:
					fbaView.onSaveState();
					break;
				case 1:
					fbaView.onLoadState();
					break;
				case 2:
					fbaView.emuScreenShot();
					Toast.makeText(FbaActivity.this, R.string.sceenshot_msg,
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// Toggles screenOrientation between 1 and 2 while paused, then resumes.
					if (AppConfig.screenOrientation != 1)
						AppConfig.screenOrientation = 1;
					else
						AppConfig.screenOrientation = 2;
					 fbaView.emuSetPause(true);
					AppConfig.lockScreenOrientation(FbaActivity.this,
							AppConfig.screenOrientation);
					fbaView.emuSetPause(false);
					
					break;
				case 4:
					Intent intent = new Intent();
					intent.setClass(FbaActivity.this, GameSettingScreen.class);
					startActivityForResult(intent, 0);
					break;
				case 5:
					Intent intent1 = new Intent();
					intent1.setClass(FbaActivity.this, GameSettingCombiKey.class);
					startActivityForResult(intent1, 0);
					break;
				case 6:
					if (menuWindow == null) {
						menuWindow = new InputEditWindow(FbaActivity.this);
					
					}
					menuWindow.showAtLocation((View) findViewById(R.id.gameMain),Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
					XJinputView.setEditMode(true);
					fbaView.emuSetPause(true);
					break;
				case 7: {
					File f = new File(AppConfig.CHEAT_PATH
							+ AppConfig.getNameNoExt(romPath) + ".ini");
					File tmpCheat = new File(AppConfig.TMP_PATH
							+ "tmpcheat.ini");
					if (!f.exists() && !tmpCheat.exists()) {
						Toast.makeText(FbaActivity.this, R.string.no_cheat_file,
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent2 = new Intent();
						intent2.setClass(FbaActivity.this, GameCheat.class);
						startActivity(intent2);
					}
				}
					break;
				case 8: {
					Intent iCfg = new Intent();
					iCfg.setClass(FbaActivity.this, OptionAct.class);
					startActivity(iCfg);
				}
					break;
				case 9:
					showNetplayMenu();
					break;
				case 10:
					 // Resets through the view and also queues VALUE_RESET as a one-shot key state
					 // for the next frame.
					 fbaView.emuSpecialCtrl(VALUE_RESET);
					 specialCtrl = VALUE_RESET;

					break;
				case 11:
					if (menuWindow != null) {
						menuWindow.dismiss();
						menuWindow = null;
					}

					onDisconnect();
					fbaView.onClose();

					File tmpCheat = new File(AppConfig.TMP_PATH + "tmpcheat.ini");
					
					if (tmpCheat.exists()) {
						tmpCheat.delete();
					}
					break;
				}
				// After any choice the dialog closes; save, load and soft-input edit (indexes 0, 1
				// and 6) leave the core paused and every other choice resumes it.
				menuDialog.dismiss();
				 if(selectedMenuId!=0 && selectedMenuId!=1 && selectedMenuId!=6)
				   fbaView.emuSetPause(false);
				 else
					   fbaView.emuSetPause(true);
			}

		});
	}

	/**
	 * Turns parallel name and image arrays into SimpleAdapter rows that bind "itemText" to
	 * R.id.item_text and "itemImage" to R.id.item_image. menuImages must be at least as long as
	 * menuNames.
	 */
	private SimpleAdapter createMenuAdapter(String[] menuNames,
			int[] menuImages) {
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		String[] adapterFroms = new String[] { "itemText", "itemImage" };
		int[] adapterTos = new int[] { R.id.item_text, R.id.item_image };

		for (int i = 0; i < menuNames.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(adapterFroms[0], menuNames[i]);
			map.put(adapterFroms[1], menuImages[i]);
			data.add(map);
		}

		SimpleAdapter menuSimpleAdapter = new SimpleAdapter(this, data,
				R.layout.item_menu, adapterFroms, adapterTos);
		return menuSimpleAdapter;
	}

	/**
	 * Toggles the grid menu on the main thread so it can be called from any thread: pause before
	 * showing, resume after dismissing. It does nothing until createMenuDialog has built
	 * menuDialog.
	 */
	void switchMenuDialog() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (menuDialog != null) {
					if (menuDialog.isShowing()) {
						menuDialog.dismiss();
						fbaView.emuSetPause(false);
					} else {
						fbaView.emuSetPause(true);
						menuDialog.show();
					}

				}
			}
		};
		Handler hh = new Handler(getMainLooper());
		hh.post(task);
	}

	/**
	 * Posts a pad visibility refresh to the main looper so callers on other threads do not touch
	 * the view directly.
	 */
	public void updateGamePad() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				XJinputView.updateVisible();

			}
		};
		Handler hh = new Handler(getMainLooper());
		hh.post(task);
	}

	/**
	 * Keeps at most one wait dialog: any previous one is dismissed first. The returned dialog is
	 * also stored in waitDialog, which is how onBluetoothServer attaches its click handler.
	 */
	private Dialog createNetWaitDialog(CharSequence title, CharSequence message) {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
		waitDialog = new NetWaitDialog();
		waitDialog.setTitle(title);
		waitDialog.setMessage(message);
		return waitDialog;
	}

	private void applyNetplaySettings() {
	}

	/**
	 * Starts the shell screencap tool writing a PNG; the process is not waited for.
	 */
	private void execScreencap() {
		try {
			String cmd = "screencap -p /mnt/sdcard/img.png";
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the shared result image: a 1024x640 canvas with a game snapshot stretched over it and
	 * the result view scaled to 560 px tall, centred between y 40 and 600. For a 400x350 view,
	 * diagW = 400*560/350 = 640, so it spans x 192 to 832. The snapshot with the lower frame
	 * number is used, for example shotBmp2 when the counts are 1600 and 1200.
	 */
	private String getVsResultShot(View view) {
		Paint pt = new Paint();
		pt.setFilterBitmap(true);
		Bitmap bmpGame;
		if (shotCount1 > shotCount2) {
			bmpGame = shotBmp2;
		} else {
			bmpGame = shotBmp1;
		}

		// The view is measured without limits and laid out at its own size so its drawing cache
		// can be rendered off-screen.
		view.setDrawingCacheEnabled(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache(true);
		Bitmap bmp = view.getDrawingCache(true);

		String path = AppConfig.SNAP_PATH + "fba_vs.jpg";
		int diagW = bmp.getWidth() * 560 / bmp.getHeight();
		Bitmap shotbmp = Bitmap.createBitmap(1024, 640, Bitmap.Config.RGB_565);
		Canvas cvs = new Canvas(shotbmp);
		cvs.drawBitmap(bmpGame, null, new Rect(0, 0, 1024, 640), pt);
		cvs.drawBitmap(bmp, null, new Rect((1024 - diagW) / 2, 40,
				(diagW + 1024) / 2, 600), pt);

		BitmapUtilities.saveBitmapToFile(shotbmp, path);

		return path;
	}

	private void getGameInfo(final ImageView head, final int iAccountID) {
	}	

	/**
	 * Fills the game-over popup. isWin 1 is a win, 0 a loss and any other value (2 here) a win
	 * because the opponent left, which reuses the victory background. Back only dismisses the
	 * popup, and the popup's dismiss listener finishes the activity; "again" stores the fight
	 * model for the next launch and exits.
	 */
	private void gameOverHandler(final View view, final int isWin) {
		RelativeLayout statusRelative = (RelativeLayout)view.findViewById(R.id.status_relative);
		TextView statusT = (TextView) view.findViewById(R.id.status_text);

		ImageView head1 = (ImageView) view.findViewById(R.id.head1);
		// The host avatar is the female picture when the "SEX" account preference is "2" and the
		// male one otherwise, including when the preference is missing.
		String sexString = getSharedPreferences("Config_Account", Context.MODE_MULTI_PROCESS).getString("SEX", "1");
		int resId;
		if (sexString.equals("2")) {
			resId = R.drawable.battle_content_host_female;
		}else {
			resId = R.drawable.battle_content_host_male1;
		}
		head1.setImageResource(resId);

		int roomType = Common.getBusinessCenter().getRoomType();
		// Room types 1 and 2 hide the result text but keep the background.
		if (roomType == 1 || roomType == 2) {
			statusT.setVisibility(View.INVISIBLE);
		}

		if (isWin == 1) {
			statusT.setText(getString(R.string.battle_you_win, 3));
			statusRelative
					.setBackgroundResource(R.drawable.battle_content_result_victory);
		} else if (isWin == 0){
			statusT.setText(getString(R.string.battle_you_lose, 1));
			statusRelative
					.setBackgroundResource(R.drawable.battle_content_result_failure);
		}else {
			statusT.setText(getString(R.string.battle_other_run, 3));
			statusRelative
			.setBackgroundResource(R.drawable.battle_content_result_victory);
		}

		mPlayerT1.setText(Common.getBusinessCenter().getPlayerAccountByIndex((short) 0));
		mPlayerT2.setText(Common.getBusinessCenter().getPlayerAccountByIndex((short) 1));

		TextView backT = (TextView) view.findViewById(R.id.back_text);
		TextView againT = (TextView) view.findViewById(R.id.again_text);
		backT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindowsHelper.dismiss();
			}
		});

		againT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences emuPref = getSharedPreferences(
						"emu_menu_setting", Context.MODE_MULTI_PROCESS);
				emuPref.edit()
						.putInt("is_fight_again",
								Common.getBusinessCenter().fightModel)
						.commit();

				PopupWindowsHelper.dismiss();
				exitGame();
			}
		});

		// 分享功能
		new BattleGameShareUtils(this);
		ImageButton shareQQ = (ImageButton) view.findViewById(R.id.gameover_share_qq);
		ImageButton shareWX = (ImageButton) view.findViewById(R.id.gameover_share_weixin);
		ImageButton shareFriends = (ImageButton) view.findViewById(R.id.gameover_share_cicle);
		ImageButton shareQzone = (ImageButton) view.findViewById(R.id.gameover_share_qzone);
		// The game icon is shared only if the image loader already has it in its disk cache;
		// otherwise gameIconPath keeps its previous value.
		File file = ImageLoader.getInstance().getDiskCache().get("http://img.emuhub.example" + Common.getBusinessCenter().getGameIcon());
		if (file != null && file.exists()) {
			gameIconPath = file.getAbsolutePath();
		}
		// One intent serves all four share buttons; each button only sets SharedType (1 to 4)
		// before starting it. Two of the buttons first check that the required messaging app is
		// installed.
		final Intent intent = new Intent();
		intent.setClassName(this, "com.zenverex.emu.afba.SharedEmptyActivity");
		intent.putExtra("title", Common.getBusinessCenter().getGameName());
		intent.putExtra("localUrl", gameIconPath);
		if (isWin == 1 || isWin == 2) {
			intent.putExtra("content", String.format(getString(R.string.share_content_win), Common.getBusinessCenter().getGameName()));
		}else {
			intent.putExtra("content", String.format(getString(R.string.share_content_lose), Common.getBusinessCenter().getGameName()));
		}
		intent.putExtra("fightserial", Common.getBusinessCenter().fightId);
		intent.putExtra("Uid", Common.getBusinessCenter().getLoginName());
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareQQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intent.putExtra("SharedType", 1);
				startActivity(intent);
			}
		});
		shareWX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final IWXAPI api = WXAPIFactory.createWXAPI(FbaActivity.this, "YOUR_WX_APP_ID");
				
				if (!api.isWXAppInstalled()) {
					ToastUtil.poShort(FbaActivity.this, mContext.getString(R.string.install_wx_first), Gravity.CENTER);
				}else {
					intent.putExtra("SharedType", 2);
					startActivity(intent);
				}
			}
		});
		
		shareFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final IWXAPI api = WXAPIFactory.createWXAPI(FbaActivity.this, "YOUR_WX_APP_ID");
				
				if (!api.isWXAppInstalled()) {
					ToastUtil.poShort(FbaActivity.this, mContext.getString(R.string.install_wx_first), Gravity.CENTER);
				}else {
					intent.putExtra("SharedType", 3);
					startActivity(intent);
				}
			}
		});
		shareQzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent.putExtra("SharedType", 4);
				startActivity(intent);
			}
		});
	}

	/**
	 * Local path of the cached game icon; empty until gameOverHandler finds one.
	 */
	private String gameIconPath = "";

	/**
	 * Posts model=user, action=getavatar and the uid to the client API, whose address can be
	 * overridden by the "battle.upload.url" system property. The "avatar" URL in the reply is
	 * shown from the disk cache when present, else loaded with the default-avatar options. Network
	 * errors are ignored.
	 */
	public void getIocInfo(final String uid, final ImageView imageView) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				System.getProperty("battle.upload.url", "http://client.emuhub.example/clientapi/"),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String url = jsonObject.getString("avatar");
							File file = ImageLoader.getInstance()
									.getDiscCache().get(url);
							if (file != null && file.exists()) {
								imageView.setImageURI(Uri.fromFile(file));
							} else {
								ImageLoader.getInstance().displayImage(url,
										imageView, options);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("model", "user");
				map.put("action", "getavatar");
				map.put("uid", uid);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Posts one fight record to the client API. A reply status of 100000 marks the bean uploaded;
	 * a network error marks it failed. Both outcomes store the bean as JSON so getRoomSeatInfo can
	 * retry a failed upload on the next room battle. Any other status leaves the stored copy
	 * unchanged.
	 */
	public void uploadFightInfo(
			final UploadFightInfoBean uploadFightInfoBean) {
		StringRequest request = new StringRequest(Request.Method.POST,
				System.getProperty("battle.upload.url", "http://client.emuhub.example/clientapi/"),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							int code = jsonObject.getInt("status");
							if (100000 == code) {
								uploadFightInfoBean.setUploadSuccess(true);
								setUploadInfoBean(FbaActivity.this,
										JsonUtil.objTojson(uploadFightInfoBean));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						uploadFightInfoBean.setUploadSuccess(false);
						setUploadInfoBean(FbaActivity.this,
								JsonUtil.objTojson(uploadFightInfoBean));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uploadFightInfoBean.getUid());
				map.put("ticket", uploadFightInfoBean.getTicket());
				map.put("model", "ucenter");
				map.put("action", "fightinfo");
				map.put("gameid", uploadFightInfoBean.getGameid());
				map.put("roomtype", uploadFightInfoBean.getRoomtype());
				map.put("fightserial", uploadFightInfoBean.getFightserial());
				map.put("clientparams",
						ClientParamsUtils.getClientParams(FbaActivity.this));
				map.put("fightinfo", uploadFightInfoBean.getFightinfo());
				map.put("sign", uploadFightInfoBean.getSign());
				return map;
			}
		};

		requestQueue.add(request);
	}

	/**
	 * Reads one byte of emulated memory for a player and round: player 0 uses playLocs and player
	 * 1 uses otherLocs, round must be 0 to 2, and any other player index gives 0. onDisconnect
	 * joins rounds 0 to 2 with "|", as in "3|0|5".
	 */
	int getPlayerRole(int gameId, int playerIndex, int round) {
		int[] playLocs = { 0x10A84B, 0x10A84C, 0x10A84D };
		int[] otherLocs = { 0x10A85C, 0x10A85D, 0x10A85E };
		if (playerIndex == 0)
			return FbaEmu.readByte(playLocs[round]);
		else if (playerIndex == 1)
			return FbaEmu.readByte(otherLocs[round]);
		return 0;
	}

	/**
	 * A single JSON string under one key in the "uploadinfobean" preferences, opened multi-process
	 * above API 8. An empty string from getUploadInfoBean means nothing is stored.
	 */
	public void setUploadInfoBean(Context context, String bean) {
		SharedPreferences preferences = context.getSharedPreferences("uploadinfobean",
						Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		preferences.edit().putString("uploadinfobean", bean).commit();
	}

	public String getUploadInfoBean(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("uploadinfobean",
						Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS	: Context.MODE_PRIVATE);
		return preferences.getString("uploadinfobean", "");
	}

	/**
	 * Listens for a Wi-Fi client on this device's address. WifiInfo gives the IPv4 address as an
	 * int with the first octet in the lowest byte, so 0x0101A8C0 becomes 192.168.1.1. An address
	 * of 0 means no Wi-Fi link and only a toast is shown. A failed listen returns silently;
	 * otherwise the wait dialog shows the address and the port tcpListen returned.
	 */
	private void onWifiServer() {
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wi = (wm != null) ? wm.getConnectionInfo() : null;
		int ipAddr = (wi != null) ? wi.getIpAddress() : 0;
		if (ipAddr == 0) {
			Toast.makeText(this, R.string.wifi_not_available,
					Toast.LENGTH_SHORT).show();
		} else {
			InetAddress addr = null;
			try {
				addr = InetAddress.getByAddress(new byte[] {
						(byte) (ipAddr >>> 0), (byte) (ipAddr >>> 8),
						(byte) (ipAddr >>> 16), (byte) (ipAddr >>> 24) });
			} catch (UnknownHostException e) {
			}
			int port = NETPLAY_TCP_PORT;
			try {
				NetPlayService np = new NetPlayService(netPlayHandler);
				port = np.tcpListen(addr, port);
				netPlayService = np;
				isConnected = false;
			} catch (IOException e) {
				return;
			}
			Dialog dialog = createNetWaitDialog(
					getText(R.string.netWifiServer),
					getString(R.string.wifi_server_listening,
							addr.getHostAddress(), port));
			dialog.show();
		}
	}

	/**
	 * Only an IPv4 literal is accepted, so getByName resolves no host names here. The port must
	 * parse to a positive number. The connection is made in the background and its outcome arrives
	 * as netPlayHandler message 1 or 2.
	 */
	private void onWifiConnect(String ip, String port) {
		InetAddress addr = null;
		try {
			if (InetAddressUtils.isIPv4Address(ip))
				addr = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
		}
		if (addr == null) {
			Toast.makeText(this, R.string.invalid_ip_address,
					Toast.LENGTH_SHORT).show();
		} else {
			int portNum = 0;
			try {
				portNum = Integer.parseInt(port);
			} catch (NumberFormatException e) {
			}
			if (portNum <= 0) {
				Toast.makeText(this, R.string.invalid_port, Toast.LENGTH_SHORT)
						.show();
			} else {
				netPlayService = new NetPlayService(netPlayHandler);
				isConnected = false;
				netPlayService.tcpConnect(addr, portNum);
				Dialog dialog = createNetWaitDialog(
						getText(R.string.netWifiClient),
						getString(R.string.client_connecting));
				dialog.show();
			}
		}
	}

	/**
	 * Starts a Bluetooth listen; tapping the wait dialog asks the system to make this device
	 * discoverable so the client can find it.
	 */
	private void onBluetoothServer() {
		try {
			NetPlayService np = new NetPlayService(netPlayHandler);
			np.bluetoothListen();
			netPlayService = np;
			isConnected = false;
		} catch (IOException e) {
			return;
		}
		Dialog dialog = createNetWaitDialog(getText(R.string.netBTServer),
				getString(R.string.bluetooth_server_listening));
		waitDialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int button) {
				ensureDiscoverable();
			}
		});
		dialog.show();
	}

	private void onBluetoothConnect(String address) {
		try {
			NetPlayService np = new NetPlayService(netPlayHandler);
			np.bluetoothConnect(address);
			netPlayService = np;
			isConnected = false;
		} catch (IOException e) {
			return;
		}
		Dialog dialog = createNetWaitDialog(getText(R.string.netBTClient),
				getString(R.string.client_connecting));
		dialog.show();
	}

	/**
	 * Opens the device picker; the chosen address comes back in onActivityResult under
	 * REQUEST_BT_DEVICE.
	 */
	private void onBluetoothClient() {
		Intent intent = new Intent(this, DeviceListActivity.class);
		startActivityForResult(intent, REQUEST_BT_DEVICE);
	}

	/**
	 * Drops the netplay link if one exists. In a room battle it first builds one FightInfo per
	 * seat (uid plus the three per-round bytes from getPlayerRole) and uploads them. The sign is
	 * the MD5 of the record JSON, fight id, game id and room level concatenated in that order.
	 * Unless the result popup is up, the game is then closed and the activity finished. Any
	 * exception is only printed.
	 */
	private void onDisconnect() {
		try {
			isConnected = false;
			if (netPlayService != null) {
				stopAutoSyncClient();
				netPlayService.disconnect();
				netPlayService = null;
				AppConfig.log("onDisconnect");

				if (WlanGameActivity.isWlanGame()) {

					ArrayList<FightInfo> list = new ArrayList<FightInfo>();

					FightInfo fightInfo1 = new FightInfo();
					if (!"0".equals(mAccountIDs[0])) {
						fightInfo1.setUid(mAccountIDs[0]);
					} else {
						fightInfo1
								.setUid(Common.getBusinessCenter()
										.getPlayerAccountIDByIndex((short) 0)
										+ "");
					}
					fightInfo1.setPerson(getPlayerRole(Common.getBusinessCenter().getGameID(),0, 0) + "|"
									   + getPlayerRole(Common.getBusinessCenter().getGameID(),0, 1) + "|"
									   + getPlayerRole(Common.getBusinessCenter().getGameID(),0, 2));

					FightInfo fightInfo2 = new FightInfo();
					if (!"0".equals(mAccountIDs[1])) {
						fightInfo2.setUid(mAccountIDs[1]);
					} else {
						fightInfo2
								.setUid(Common.getBusinessCenter()
										.getPlayerAccountIDByIndex((short) 1)
										+ "");
					}
					fightInfo2.setPerson(getPlayerRole(Common.getBusinessCenter().getGameID(),1, 0) + "|"
										+ getPlayerRole(Common.getBusinessCenter().getGameID(),1, 1) + "|"
										+ getPlayerRole(Common.getBusinessCenter().getGameID(),1, 2));

					list.add(fightInfo1);
					list.add(fightInfo2);

					UploadFightInfoBean uploadFightInfoBean = new UploadFightInfoBean();
					uploadFightInfoBean.setUid(Common.getBusinessCenter()
							.getLoginName());
					uploadFightInfoBean.setTicket(Common.getBusinessCenter()
							.getLoginPWD());
					uploadFightInfoBean.setGameid(Common.getBusinessCenter()
							.getGameID()
							+ "");
					uploadFightInfoBean.setRoomtype(Common.getBusinessCenter()
							.getRoomLevel()
							+ "");
					uploadFightInfoBean
							.setFightserial(Common.getBusinessCenter().fightId
									+ "");
					uploadFightInfoBean.setFightinfo(JsonUtil
							.objTojson(list));
					uploadFightInfoBean
							.setSign(ConstantConfig.getMd5(JsonUtil
									.objTojson(list)
									+ Common.getBusinessCenter().fightId
									+ Common.getBusinessCenter().getGameID()
									+ Common.getBusinessCenter()
											.getRoomLevel()));

					uploadFightInfo(uploadFightInfoBean);
				}

				if (WlanGameActivity.isWlanGame()) {
					if (!IsShowResult) {
						fbaView.onClose();
						finish();
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * MESSAGE_SYNC_CLIENT and MESSAGE_NEED_EXIT are numbered from 1000 so they stay clear of the
	 * service's message codes 1 to 7.
	 */
	private static final int MESSAGE_SYNC_CLIENT = 1000;
	private static final int MESSAGE_NEED_EXIT = 1001;
	private int autoSyncClientInterval;

	/**
	 * Schedules one sync message after autoSyncClientInterval ms; handling it schedules the next,
	 * so syncing repeats until stopAutoSyncClient removes the pending message.
	 */
	private void startAutoSyncClient() {
		netPlayHandler.sendMessageDelayed(
				netPlayHandler.obtainMessage(MESSAGE_SYNC_CLIENT),
				autoSyncClientInterval);
	}

	private void stopAutoSyncClient() {
		netPlayHandler.removeMessages(MESSAGE_SYNC_CLIENT);
	}

	/**
	 * Main-thread handler for NetPlayService events and for the result messages posted by
	 * onFrameUpdate. Every message is ignored once netPlayService is null. Codes: 1 connected, 2
	 * disconnected, 3 reply request, 4 reset, 5 saved state received, 6 win, 7 lose, 1000 periodic
	 * sync.
	 */
	public Handler netPlayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (netPlayService != null) {
				switch (msg.what) {
				case 1: // connected
					AppConfig.log("handler MESSAGE_CONNECTED");
					isConnected = true;

				 applyNetplaySettings();

					// The frame buffer is cleared on connect so no keys buffered before the link
					// came up are played back; a room battle then unpauses, while other links
					// reset the core so both sides start from power-on.
					netPlayService.frameBuffer.reset();
					if (waitDialog != null) {
						waitDialog.dismiss();
						waitDialog = null;
					}
					if (WlanGameActivity.isWlanGame()) {
						fbaView.emuSetPause(false);
					} else {
						fbaView.emuSpecialCtrl(VALUE_RESET);
					}
					netPlayService.sendMessageReply();
					break;
				case 2: // disconnected
					AppConfig.log("handler MESSAGE_DISCONNECTED");
					onDisconnect();
					if (waitDialog != null) {
						waitDialog.dismiss();
						waitDialog = null;
					}
					int errorMsg = R.string.connection_closed;
					// arg1 picks the toast text: 1 connect failed, 2 protocol incompatible,
					// anything else connection closed.
					switch (msg.arg1) {
					case 1:
						errorMsg = R.string.connect_failed;
						break;
					case 2:
						errorMsg = R.string.protocol_incompatible;
						break;
					}
					if (!IsShowResult)
						Toast.makeText(FbaActivity.this, errorMsg,
								Toast.LENGTH_LONG).show();
					break;
				case 3:
					netPlayService.sendMessageReply();
					break;
				case 4: // reset rom
					AppConfig.log("handler MESSAGE_RESET_ROM");
				
						fbaView.emuSpecialCtrl(VALUE_RESET);
					netPlayService.sendMessageReply();
					break;
				case 5: // saved state received
					AppConfig.log("handler MESSAGE_SAVED_STATE");
					File tempStateFile = getTempStateFile();
					try {
						// The received bytes are written to the shared temp file, the core is
						// reset while paused, and the file is deleted in every case, including a
						// write failure.
						writeFile(tempStateFile, (byte[]) msg.obj);

					
							fbaView.emuSetPause(true);
							fbaView.emuSpecialCtrl(VALUE_RESET);
							fbaView.emuSetPause(false);
					

					} catch (IOException e) {
					} finally {
						tempStateFile.delete();
					}
					netPlayService.sendMessageReply();
					break;
				case MESSAGE_SYNC_CLIENT:
					AppConfig.log("handler MESSAGE_SYNC_CLIENT");
					// A sync is sent only while the window has focus, but the next one is
					// scheduled regardless.
					if (hasWindowFocus())
						onNetPlaySync();
					startAutoSyncClient();
					break;
				case 6: // win
					// The win is reported to the room server unless the opponent left. The handler
					// then sleeps 100 ms on the main thread, ends the room session, pauses, and
					// opens a popup whose dismissal finishes the activity.
					if(!hasPlayerEscape)
					Common.getBusinessCenter().SendGameResult(1, 0, 0);
					IsShowResult = true;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					WlanGameActivity.sdk.exitGame();
					fbaView.emuSetPause(true);
					View v = PopupWindowsHelper.showPopupWindow(FbaActivity.this, R.layout.game_over, parentView, -1, -1, new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							finish();
						}
					});

					if (hasPlayerEscape) {
						gameOverHandler(v, 2);
					} else {
						gameOverHandler(v, 1);
					}
					break;
				case 7: // lose
					// Same flow as the win case with a result of -1 and the lose layout.
					if(!hasPlayerEscape)
					Common.getBusinessCenter().SendGameResult(-1, 0, 0);
					IsShowResult = true;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					WlanGameActivity.sdk.exitGame();
					fbaView.emuSetPause(true);
					View v1 = PopupWindowsHelper.showPopupWindow(FbaActivity.this, R.layout.game_over, parentView, -1, -1, new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							finish();
						}
					});
					gameOverHandler(v1, 0);
					break;
				}
			}
		}
	};

	/**
	 * Packs two 16-bit key states into one int with the second in the high half: key1 0x0041 and
	 * key2 0x0003 give 0x00030041. Bits of key1 above 16 are dropped.
	 */
	private static int makeKeyStates(int keyState1, int keyState2) {
		return (keyState2 << 16) | (keyState1 & 0xffff);
	}

	/**
	 * REQUEST_LOAD_STATE is Activity.RESULT_FIRST_USER (1) and REQUEST_SAVE_STATE follows it.
	 */
	private static final int REQUEST_LOAD_STATE = Activity.RESULT_FIRST_USER;
	private static final int REQUEST_SAVE_STATE = REQUEST_LOAD_STATE + 1;

	/**
	 * Default TCP port for Wi-Fi netplay; also pre-filled in the connect dialog.
	 */
	private static final int NETPLAY_TCP_PORT = 5369;

	/**
	 * Special key states: VALUE_RESET goes to emuSpecialCtrl and, through specialCtrl, to player 0
	 * for one frame; VALUE_DIAG only through specialCtrl.
	 */
	static final int VALUE_RESET = 0x01000;
	static final int VALUE_DIAG = 0x02000;

	/**
	 * Indeterminate, cancelable wait dialog. With a click listener set, every touch-up counts as a
	 * BUTTON1 click and is consumed; cancelling disconnects and drops the service.
	 */
	private class NetWaitDialog extends ProgressDialog implements
			DialogInterface.OnCancelListener {
		private OnClickListener onClickListener;

		public NetWaitDialog() {
			super(FbaActivity.this);
			setIndeterminate(true);
			setCancelable(true);
			setOnCancelListener(this);
		}

		public void setOnClickListener(OnClickListener l) {
			onClickListener = l;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (onClickListener != null
					&& ev.getAction() == MotionEvent.ACTION_UP) {
				onClickListener.onClick(this, DialogInterface.BUTTON1);
			} else {
				return super.dispatchTouchEvent(ev);
			}
			return true;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			waitDialog = null;
			netPlayService.disconnect();
			netPlayService = null;
			isConnected = false;
		}
	}

	/**
	 * Asks for discoverability only when the adapter is not already discoverable.
	 */
	private void ensureDiscoverable() {
		if (!Wrapper.isBluetoothDiscoverable()) {
			Intent intent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);

			startActivity(intent);
		}
	}

	/**
	 * frameNum counts frames of a connected link and its parity picks the exchange frames.
	 * lastSyncKey1 and lastSyncKey2 hold the last exchanged keys for the frames in between.
	 * sendonframespeedtime adds up milliseconds spent in LAN onframe calls.
	 */
	int frameNum = 0;
	int lastSyncKey1 = 0;
	int lastSyncKey2 = 0;
	long lastt = 0;
	long sendonframespeedtime = 0;

	/**
	 * Per-frame input hook. LAN mode only forwards the local keys to the service, as 4 bytes, and
	 * returns. A room battle first checks for a result. A connected link feeds exchanged keys to
	 * players 0 and 1; otherwise turbo is applied and each player's local mask is pushed. It
	 * always returns 0.
	 */
	public int onFrameUpdate(int keyState) {
		int key1 = keyState;
		int key2 = 0;
		frameCount++;

		if (playMode == PLAY_LAN) {
			byte[] keys = new byte[4];
			Util.int2byteArray(key1, keys, 0);
			try {
				long st = System.currentTimeMillis();
				netplayHelper.GetEmuNetPlayService().onframe(keys);
				long et = System.currentTimeMillis();
				long t = et - st;
				sendonframespeedtime +=t;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		if (WlanGameActivity.isInGame() && playMode == PLAY_WLAN) {

			int winCode = WlanGameActivity.netPlaySetup.checkVictory();
			if (winCode > 0 && !resultPosted) {
				resultPosted = true;
				boolean bwin = false;
				if (winCode == 1)
					bwin = true;

				// The result is handed to netPlayHandler rather than shown here. Only the first
				// positive checkVictory() posts a message.
				boolean isp1 = netPlayService.isServer();
				// A winCode of 1 means bwin, and the server counts as player 1. Equal values mean
				// this side won: the server with code 1, or a client with any other positive code,
				// posts 6 (win); the other cases post 7.
				if (bwin == isp1) {
					netPlayHandler.obtainMessage(6)
							.sendToTarget();
				} else {
					netPlayHandler.obtainMessage(7)
							.sendToTarget();
				}
			}

		}
		if (netPlayService != null && isConnected) {
			try {

				frameNum++;
				// keys are exchanged on every other frame; the frames between reuse the last synced keys
				if (frameNum % 2 == 1) {
					// Sends the local state, then takes both players' keys from the buffer. The
					// link is checked again afterwards, and if it has dropped the frame returns
					// without setting keys.
					netPlayService.sendFrameUpdate(keyState);
					NetPlayFrameBuffer.Frame f = netPlayService.frameBuffer
							.obtainKeys();
					key1 = f.key1;
					key2 = f.key2;
					f.release();
					f = null;
					if (netPlayService == null || isConnected == false)
						return 0;
					lastSyncKey1 = key1;
					lastSyncKey2 = key2;
					// The server applies key1 to player 0 and key2 to player 1; the client swaps
					// them so both machines give each player the same keys.
					if (netPlayService.isServer()) {
						FbaEmu.setKeyState(0, key1);
						FbaEmu.setKeyState(1, key2);
					} else {
						FbaEmu.setKeyState(1, key1);
						FbaEmu.setKeyState(0, key2);
					}
					// Snapshots are taken on exchange frames and in-between frames alike, so the
					// 800-frame schedule holds in both branches.
					if (frameCount % SHOT_INTERVAL == 0) {
						FbaEmu.drawBmp(shotBmp1);
						shotCount1 = frameCount;
					} else if (frameCount % SHOT_INTERVAL == SHOT_INTERVAL / 2) {
						FbaEmu.drawBmp(shotBmp2);
						shotCount2 = frameCount;
					}
				}
				else
				{
					if (netPlayService.isServer()) {
						FbaEmu.setKeyState(0, lastSyncKey1);
						FbaEmu.setKeyState(1, lastSyncKey2);
					} else {
						FbaEmu.setKeyState(1, lastSyncKey1);
						FbaEmu.setKeyState(0, lastSyncKey2);
					}
					if (frameCount % SHOT_INTERVAL == 0) {
						FbaEmu.drawBmp(shotBmp1);
						shotCount1 = frameCount;
					} else if (frameCount % SHOT_INTERVAL == SHOT_INTERVAL / 2) {
						FbaEmu.drawBmp(shotBmp2);
						shotCount2 = frameCount;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Turbo only rewrites player 0's mask before it is pushed.
			processTurbo();

			for (int i = 0; i < 4; i++) {
				if (AppConfig.enablePhysicalKey) {
					// Physical-key players are pushed when their device id is not -1; the pad
					// player's mask is then pushed again when the touch pad is enabled.
					if (AppConfig.devicesID[i] != -1)
						FbaEmu.setKeyState(i, AppConfig.mInputData[i]);
				}
			}
			if (AppConfig.enablePad)
				FbaEmu.setKeyState(AppConfig.curPlayer,
						AppConfig.mInputData[AppConfig.curPlayer]);

			// The one-shot special state replaces player 0's keys for this frame and clears the
			// current player's mask, so held keys do not resume after a reset.
			if (specialCtrl > 0) {
				AppConfig.mInputData[AppConfig.curPlayer] = 0;
				FbaEmu.setKeyState(0, specialCtrl);
				specialCtrl = 0;
			}

		}

		return 0;
	}

	/**
	 * Finishes the Bluetooth steps: an enable result continues the server or client flow, and a
	 * picked device starts the connection. In VR mode the EmuMenuVR result carries a command in
	 * EXTRA_CMD and, for states, a path in EXTRA_DATA; zoom normal and zoom full set screenMode 0
	 * and 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_ENABLE_BT_SERVER:
				if (resultCode == RESULT_OK) {
					onBluetoothServer();
				}
				break;
			case REQUEST_ENABLE_BT_CLIENT:
				if (resultCode == RESULT_OK) {
					onBluetoothClient();
				}
				break;
			case REQUEST_BT_DEVICE:
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					String address = extras
							.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
					onBluetoothConnect(address);
				}
			break;
		}
		
		
		if (AppConfig.renderMode == 2)
		{
			String strEmuData = "";
			int nEmuCmd = 0;
			if (data != null)
			{
				nEmuCmd = data.getIntExtra(EmuCommon.EXTRA_CMD, 0);
				switch(nEmuCmd)
				{
				case EmuCommon.CMD_RESTART: // reset game
					fbaView.emuSpecialCtrl(VALUE_RESET);
					specialCtrl = VALUE_RESET;

					fbaView.emuSetPause(false);
					break;
				case EmuCommon.CMD_EXIT: // exit game
					onDisconnect();
					fbaView.onClose();
					break;
				case EmuCommon.CMD_ZOOM_NORMAL:
					AppConfig.screenMode = 0;
					fbaView.emuSetPause(false);
					break;
				case EmuCommon.CMD_ZOOM_FULL:
					AppConfig.screenMode = 1;
					fbaView.emuSetPause(false);
					break;
				case EmuCommon.CMD_LOAD_STATE:
		            strEmuData = data.getStringExtra(EmuCommon.EXTRA_DATA);
					fbaView.GameLoadState(strEmuData);
					break;
				case EmuCommon.CMD_SAVE_STATE:
		            strEmuData = data.getStringExtra(EmuCommon.EXTRA_DATA);
					fbaView.GameSaveState(strEmuData);
					break;
				}
			}
		}
	}

	/**
	 * Pre-fills the connect dialog on each showing: the default port if the field is empty and the
	 * last address saved by the OK button.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_WIFI_CONNECT:
			TextView portView = (TextView) dialog.findViewById(R.id.port);
			if (portView.getText().length() == 0)
				portView.setText(Integer.toString(NETPLAY_TCP_PORT));

			TextView ipView = (TextView) dialog.findViewById(R.id.ip_address);
			String netHost = AppConfig.getStringPref(this, "lastNetAddr", "");
			if (netHost.length() > 0)
				ipView.setText(netHost);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WIFI_CONNECT:
			dialog = createWifiConnectDialog();
			break;
		default:
			return super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * OK stores the typed address under "lastNetAddr" before connecting, so onPrepareDialog can
	 * offer it next time.
	 */
	private Dialog createWifiConnectDialog() {
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int button) {
				Dialog d = (Dialog) dialog;
				String ip = ((TextView) d.findViewById(R.id.ip_address))
						.getText().toString();
				String port = ((TextView) d.findViewById(R.id.port)).getText()
						.toString();
				AppConfig.saveStringPref(FbaActivity.this, "lastNetAddr", ip);
				onWifiConnect(ip, port);
			}
		};
		return new AlertDialog.Builder(this)
				.setTitle(R.string.netWifiClient)
				.setView(getLayoutInflater().inflate(R.layout.wifi_connect,
						null))
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	/**
	 * Returns true only when Bluetooth is already on. Otherwise it starts the enable request with
	 * the given code and returns false, and onActivityResult resumes the flow.
	 */
	private boolean checkBluetoothEnabled(int requestCode) {
		boolean enabled = false;
		if (Wrapper.isBluetoothEnabled()) {
			enabled = true;
		} else {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, requestCode);
		}
		return enabled;
	}

	/**
	 * Reads the whole file in one read call into a buffer of the file's length. A zero-length file
	 * yields an empty array, because reading into an empty buffer returns 0 rather than -1.
	 */
	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		try {
			if (in.read(buffer) == -1)
				throw new IOException();
		} finally {
			in.close();
		}
		return buffer;
	}

	/**
	 * Overwrites the file with the buffer; the stream is closed even if the write fails.
	 */
	private static void writeFile(File file, byte[] buffer) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(buffer);
		} finally {
			out.close();
		}
	}

	/**
	 * One cache file serves both sending (onNetPlaySync) and receiving (message 5); each user
	 * deletes it afterwards.
	 */
	private File getTempStateFile() {
		return new File(getCacheDir(), "saved_state");
	}

	/**
	 * Fills the two seat views with player names, or a waiting message for empty seats, and
	 * records account ids for the fight upload. It also starts the ping loop and retries a stored
	 * fight upload that did not succeed.
	 */
	private void getRoomSeatInfo(int iSeatCount) {
		sHandler.post(mPingRunable);
		for (short i = 0; i < iSeatCount; i++) {
			if (!Common.getBusinessCenter().getSeatEmpty(i)) {

				String showName = Common.getBusinessCenter().getPlayerAccountByIndex(i);
				if (i == 0) {

					playerTextView[i].setText(showName);
				} else {
					playerTextView[i].setText(showName);
				}
				Common.getBusinessCenter()
						.getPlayerAccountIDByIndex(i);
				mAccountIDs[i] = "" + Common.getBusinessCenter()
						.getPlayerAccountIDByIndex(i);
			} else {
				playerTextView[i].setText("等待加入中");
			}
		}

		if (!"".equals(getUploadInfoBean(this))) {
			UploadFightInfoBean uploadFightInfoBean = JsonUtil.jsonToObj(
					getUploadInfoBean(this), UploadFightInfoBean.class);
			if (uploadFightInfoBean != null && !uploadFightInfoBean.isUploadSuccess()) {
				uploadFightInfo(uploadFightInfoBean);
			}
		}
	}

	/**
	 * Saves the current state to the temp file, resets the core while paused, and sends the file
	 * bytes to the peer. An IO error skips the send; the file is deleted either way.
	 */
	private void onNetPlaySync() {
		File tempStateFile = getTempStateFile();
		try {
			AppConfig.log("onNetPlaySync");
			fbaView.emuSetPause(true);

			FbaEmu.saveState(tempStateFile.getAbsolutePath());
			fbaView.emuSpecialCtrl(VALUE_RESET);
			fbaView.emuSetPause(false);

			netPlayService.sendSavedState(readFile(tempStateFile));
		} catch (IOException io) {
		}
		tempStateFile.delete();
	}
	
	/**
	 * Popup for editing the touch pad. Stick and button scale change by 0.1 per tap and opacity by
	 * 20. OK and Cancel both save the layout, leave edit mode and resume the core.
	 */
	class InputEditWindow extends PopupWindow {
		View mMenuView;
		View btnStickLarge; // 遥杆放大
		View btnStickSmall;
		View btnBtnLarge;
		View btnBtnSmall;
		View btnAlphaLarge;
		View btnAlphaSmall;
		View btnClear; // 清空按钮
		View btnOK;
		View btnCancel; // 取消或退出
		View btnExtraKey;

		// 设置按钮监听
		private View.OnClickListener itemsOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = v.getId();
				if (i == R.id.btnStickLarge) {
					XJinputView.setStickScale(0,
							XJinputView.getStickScale() + 0.1f);
				} else if (i == R.id.btnStickSmall) {
					XJinputView.setStickScale(0,
							XJinputView.getStickScale() - 0.1f);
				} else if (i == R.id.btnBtnLarge) {
					XJinputView.setButtonsScale(XJinputView.getButtonsScale()
							+ 0.1f);
				} else if (i == R.id.btnBtnSmall) {
					XJinputView.setButtonsScale(XJinputView.getButtonsScale()
							- 0.1f);
				} else if (i == R.id.btnAlphaLarge) {
					XJinputView.setAlpha(XJinputView.getPadAlpha() + 20);
				} else if (i == R.id.btnAlphaSmall) {
					XJinputView.setAlpha(XJinputView.getPadAlpha() - 20);
				} else if (i == R.id.btnInputClear) {
					XJinputView.reset();
				} else if (i == R.id.btnInputOK) {
					XJinputView.save();
					XJinputView.setEditMode(false);
					dismiss();
					fbaView.emuSetPause(false);
				} else if (i == R.id.btnInputCancel) {
					XJinputView.save();
					XJinputView.setEditMode(false);
					dismiss();
					fbaView.emuSetPause(false);
				} else if (i == R.id.btnExtraKey) {
					new KeyCombinDialog(self, XJinputView).show();
				}
			}
		};

		public InputEditWindow(Activity context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.game_setting_softinput, null);
			btnStickLarge = mMenuView.findViewById(R.id.btnStickLarge);
			btnStickSmall = mMenuView.findViewById(R.id.btnStickSmall);
			btnBtnLarge = mMenuView.findViewById(R.id.btnBtnLarge);
			btnBtnSmall = mMenuView.findViewById(R.id.btnBtnSmall);
			btnAlphaLarge = mMenuView.findViewById(R.id.btnAlphaLarge);
			btnAlphaSmall = mMenuView.findViewById(R.id.btnAlphaSmall);
			btnClear = mMenuView.findViewById(R.id.btnInputClear);
			btnOK = mMenuView.findViewById(R.id.btnInputOK);
			btnCancel = mMenuView.findViewById(R.id.btnInputCancel);
			btnExtraKey = mMenuView.findViewById(R.id.btnExtraKey);
			// 设置按钮监听
			btnStickLarge.setOnClickListener(itemsOnClick);
			btnStickSmall.setOnClickListener(itemsOnClick);
			btnBtnLarge.setOnClickListener(itemsOnClick);
			btnBtnSmall.setOnClickListener(itemsOnClick);
			btnAlphaLarge.setOnClickListener(itemsOnClick);
			btnAlphaSmall.setOnClickListener(itemsOnClick);
			btnClear.setOnClickListener(itemsOnClick);
			btnOK.setOnClickListener(itemsOnClick);
			btnCancel.setOnClickListener(itemsOnClick);
			btnExtraKey.setOnClickListener(itemsOnClick);

			this.setContentView(mMenuView);
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		}
	}

	InputEditWindow menuWindow;
	BroadcastReceiver receiver;

	private class MyBroadcastReciver extends BroadcastReceiver { 

		@Override
		public void onReceive(Context context, Intent intent) { // 定义当接收广播时的响应动作
			// Only the "GameMenuAct.action" broadcast registered in onCreate is handled; the
			// command comes from the "game cmd" extra and defaults to 0, which does nothing.
			if (intent.getAction().equals("GameMenuAct.action")) {
				int b = intent.getIntExtra("game cmd", 0);

				// Codes from the "game cmd" extra: 1 save, 2 load, 5 restart, 6 close, 10
				// screenshot, 11 reload config and 12 combo keys changed.
				switch (b) {
				case 1: // save state
					fbaView.onSaveState();
					break;
				case 2: // load state
					fbaView.onLoadState();
					break;
				case 5: // reset
					fbaView.onRestart();
					break;
				case 6: // home
					fbaView.onClose();

					File tmpCheat = new File(AppConfig.TMP_PATH
							+ "tmpcheat.ini");
					if (tmpCheat.exists()) {
						tmpCheat.delete();
					}
					break;
				case 10: // screenshot
					fbaView.emuScreenShot();
					break;
				case 11: // update config
					// Config reload takes the screen mode from GameConfig before the view rereads
					// its settings.
					AppConfig.screenMode = GameConfig.screenMode;
					fbaView.emuUpdateConfig();
					break;
				case 12: // combo keys: the pad shows the A..F keys the settings keep
					XJinputView.setButtonVisible(6, GameConfig.akeyShow);
					XJinputView.setButtonVisible(7, GameConfig.bkeyShow);
					XJinputView.setButtonVisible(8, GameConfig.ckeyShow);
					XJinputView.setButtonVisible(9, GameConfig.dkeyShow);
					XJinputView.setButtonVisible(16, GameConfig.ekeyShow);
					XJinputView.setButtonVisible(17, GameConfig.fkeyShow);
					XJinputView.invalidate();
					break;
				}

			}

		}
	}

	private void registerHeadsetPlugReceiver() {

		// 手柄插拔广播
		Intent intent = new Intent();
		// Announces the receiver state by broadcasting "zenverex_open_ation" with "open" true,
		// then registers a new plug receiver through CodeReceiverHelper; the unregister method
		// sends "open" false and cleans the same helper up.
		intent.setAction("zenverex_open_ation");
		intent.putExtra("open", true);
		this.sendBroadcast(intent);

		headsetReceiver = new HeadsetPlugReceiver(this);
		prirofenHelper = new CodeReceiverHelper(this, headsetReceiver);
		prirofenHelper.registerAction();
	}

	private void unregisterHeadsetPlugReceiver() {

		// 手柄插拔广播
		Intent intent = new Intent();
		intent.setAction("zenverex_open_ation");
		intent.putExtra("open", false);
		this.sendBroadcast(intent);
		prirofenHelper.cleanRegister();
	}
	
	
	@Override
	public void pauseGame(boolean flag) {
		fbaView.emuSetPause(flag);
	}

	@Override
	public boolean isSoundOn() {
		return AppConfig.enableAudio;
	}

	/**
	 * Speed-up and full screen are never reported as on for this platform.
	 */
	@Override
	public boolean isSpeedUp() {
		return false;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	/**
	 * Popup menu handler. Ids: 2 restart, 3 exit, 5 screen settings, 8 load, 9 save, 11 options,
	 * 14 sound toggle, 15 orientation, 17 cheats, 19 combo keys, 20 pad edit, 21 screenshot.
	 * Unlike the other pad-edit entry points, 20 does not pause the core.
	 */
	@Override
	public void onMenuSelected(int id) {
		switch (id) {
		case 2:
			fbaView.emuSpecialCtrl(VALUE_RESET);
			specialCtrl = VALUE_RESET;
			break;
		case 3: {
			if(showaipai){
				RecNow.stopRecord();
			}
			if (menuWindow != null) {
				menuWindow.dismiss();
				menuWindow = null;
			}

			onDisconnect();
			fbaView.onClose();
			File tmpCheat = new File(AppConfig.TMP_PATH + "tmpcheat.ini");
			if (tmpCheat.exists()) {
				tmpCheat.delete();
			}

			if (playMode == PLAY_LAN) {

				try {
				
					netplayHelper.GetEmuNetPlayService().CloseClient();
					if (netplayHelper.GetNetPlayService() != null)
						netplayHelper.GetNetPlayService().ExitGame(1);
					netplayHelper.Unbind();
				} catch (Exception e1) {
                   Log.e("netplay", "EmuCommon.CMD_EXIT "+e1.getMessage());
					e1.printStackTrace();
				}
			}

			// Exit ends the process, so onDestroy's cleanup does not run after this point.
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
			break;
		case 5: {
			Intent intent = new Intent();
			intent.setClass(this, GameSettingScreen.class);
			startActivityForResult(intent, 0);
		}
			break;
		case 8:
			fbaView.onLoadState();
			popupMenu.showMenu(false);
			break;
		case 9:
			fbaView.onSaveState();
			popupMenu.showMenu(false);
			break;
		case 11: {
			Intent iCfg = new Intent();
			iCfg.setClass(this, OptionAct.class);
			startActivity(iCfg);
		}
			break;
		case 14:
			AppConfig.enableAudio = !AppConfig.enableAudio;
			FbaEmu.setSoundEnable(AppConfig.enableAudio ? 1 : 0);
			break;
		case 15: {
			if (AppConfig.screenOrientation != 1)
				AppConfig.screenOrientation = 1;
			else
				AppConfig.screenOrientation = 2;

			AppConfig.lockScreenOrientation(this,
					AppConfig.screenOrientation);

			// The pad layout and view config are refreshed 200 ms after the orientation request,
			// giving the rotation time to apply new display metrics.
			Runnable task = new Runnable() {
				@Override
				public void run() {
					XUtil.setDisplay(FbaActivity.this);
					XJinputView.load();
					fbaView.emuUpdateConfig();
				}
			};
			Handler hh = new Handler(getMainLooper());
			hh.postDelayed(task, 200);
		}
			break;
		case 17: {
			File f = new File(AppConfig.CHEAT_PATH
					+ AppConfig.getNameNoExt(romPath) + ".ini");
			File tmpCheat = new File(AppConfig.TMP_PATH
					+ "tmpcheat.ini");
			if (!f.exists() && !tmpCheat.exists()) {
				Toast.makeText(this, R.string.no_cheat_file,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, GameCheat.class);
				startActivity(intent);
			}
		}
			break;
		case 19: {
			Intent intent = new Intent();
			intent.setClass(this, GameSettingCombiKey.class);
			startActivityForResult(intent, 0);
		}
			break;
		case 20:
			if (menuWindow == null) {
				menuWindow = new InputEditWindow(this);
			}
			menuWindow.showAtLocation((View) this.findViewById(R.id.gameMain),
					Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
			XJinputView.setEditMode(true);
			break;
		case 21:
			fbaView.emuScreenShot();
			Toast.makeText(this, R.string.sceenshot_msg, Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	/**
	 * A rotation or other handled configuration change recomputes the display size and reloads the
	 * pad layout for it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		XUtil.setDisplay(this);
		XJinputView.load();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the activity shows the pad again in automatic mode.
		showVirtualPad(true);
		return super.onTouchEvent(event);
	}

	/**
	 * The first call reads the visibility setting; modes 1 and 0 fix the pad on or off from then
	 * on. In automatic mode a change is posted to the main thread, and showing only happens when
	 * AppConfig.enablePad is set. For example, a gamepad key calls this with false and hides the
	 * pad, and the next touch calls it with true.
	 */
	public void showVirtualPad(boolean show) {
		if (vPadVisibility == -1) {
			vPadVisibility = EmuSetting.getTouchControlVisibility(this);
			if (vPadVisibility == 1) {
				XJinputView.setActive(true);
			} else if (vPadVisibility == 0) {
				XJinputView.setActive(false);
			} else {
				XJinputView.setActive(show);
				showVpad = show;
			}
		}
		// automatic mode: follow the last input source
		if (vPadVisibility >= 2 && showVpad != show) {
			showVpad = show;
			Runnable task = new Runnable() {
				@Override
				public void run() {
					if (showVpad) {
						if (AppConfig.enablePad)
							XJinputView.setActive(showVpad);
					} else {
						XJinputView.setActive(showVpad);
					}
					fbaView.emuUpdateConfig();
				}
			};
			Handler hh = new Handler(getMainLooper());
			hh.post(task);
		}
	}

	/**
	 * Posts to the main thread only when the state changes: 1 for connected, 0 otherwise.
	 */
	public void updateControllerWindow(boolean status) {
		if (controllConnected == status)
			return;
		controllConnected = status;

		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (controllConnected)
					controllerWindow.updateWindow(1);
				else
					controllerWindow.updateWindow(0);

			}
		};
		Handler han = new Handler(getMainLooper());
		han.post(task);
	}

	@Override
	public void onKey(boolean down, int keyIndex) {
		handleKey(AppConfig.curPlayer, keyIndex, down);
	}

	/**
	 * Touch-pad keys go through the same index tables as physical keys and set or clear the
	 * player's bit. turboUtil records the press or release for processTurbo, and the turbo-on flag
	 * for the key is always cleared here.
	 */
	private void handleKey(int player, int keycode, boolean isDown) {
		int index = getMappedKey(keycode,netplayFlag);
		if (index != -1) {
			turboUtil.touch(index, isDown);
			if ((GameConfig.romOrient & 4) != 0) {
				if (isDown) {
					AppConfig.mInputData[player] |= AppConfig.keyMapValueRot[index];
				} else {
					AppConfig.mInputData[player] &= (~AppConfig.keyMapValueRot[index]);
				}
				GameConfig.setTurboKeyOn(AppConfig.keyMapValueRot[index],false);
			} else {
				if (isDown) {
					AppConfig.mInputData[player] |= AppConfig.keyMapValue[index];
				} else {
					AppConfig.mInputData[player] &= (~AppConfig.keyMapValue[index]);
				}
				GameConfig.setTurboKeyOn(AppConfig.keyMapValue[index], false);
			}
		}
	}

	/**
	 * Linear search of the first 15 entries of fbaStdKeymap; the matching position is the key
	 * index. Keycodes of 0 or less give -1, and in a room battle index 0 is blocked as well.
	 */
	private int getMappedKey(int keycode, String netplayFlag) {
		if (keycode > 0) {
			for (int i = 0; i < 15; i++) {
				if (keycode == AppConfig.fbaStdKeymap[i]) {
					if(netplayFlag!=null&&netplayFlag.equals("3")&&i==0)
						return -1;
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Stick values from -1 to 1 scale by 128, so 0.5 becomes 64 before the joystick turns them
	 * into direction bits.
	 */
	@Override
	public void onJoystick(int axis, float x, float y) {
		if ((GameConfig.romOrient & 4) != 0)
			leftStickRot.update(AppConfig.curPlayer, (int) (x * 128), (int) (y * 128));
		else
			leftJoystick.update(AppConfig.curPlayer, (int) (x * 128), (int) (y * 128));
	}

	/**
	 * The counter runs 0, 1, …, turboSpeed - 1. Each key turboUtil reports as turbo is forced on
	 * for every nonzero count and off at count 0, so turboSpeed 3 gives on, on, off.
	 */
	private void processTurbo() {
		turbo++;
		if (turbo >= GameConfig.turboSpeed)
			turbo = 0;

		int inputState = AppConfig.mInputData[0];
		for (int i = 0; i < turboKeys.length; i++) {
			if (turboUtil.isKeyTurbo(turboKeys[i])) {
				if (turbo != 0)
					inputState |= turboKeyBits[i];
				else
					inputState &= ~turboKeyBits[i];
			}
		}
		AppConfig.mInputData[0] = inputState;
	}

	/**
	 * Parallel tables: key index 6 to 11 maps to bit 1 << index, 0x40 up to 0x800.
	 */
	private final int[] turboKeys = { 6, 7, 8, 9, 10, 11 };
	private final int[] turboKeyBits = { 0x40, 0x80, 0x100, 0x200, 0x400, 0x800 };

	/**
	 * Directions are given as up, down, left, right bits. The normal map uses 1, 2, 4, 8; the
	 * alternate map for romOrient bit 4 uses 8, 4, 1, 2, so stick up sets bit 8. The touch pad
	 * drives leftJoystick and leftStickRot; physical sticks drive left and leftRot.
	 */
	private Joystick leftJoystick = new FbaJoystick(1, 2, 4, 8);
	private Joystick leftStickRot = new FbaJoystick(8, 4, 1, 2);

	private Joystick left = new FbaJoystick(1, 2, 4, 8);
	private Joystick leftRot = new FbaJoystick(8, 4, 1, 2);
	/**
	 * The right physical stick presses the fire-button bits 0x200, 0x40, 0x100 and 0x80 (key
	 * indexes 9, 6, 8, 7) instead of directions.
	 */
	private Joystick right = new FbaJoystick(0x200, 0x40, 0x100, 0x80);

	/**
	 * Turns joystick press and release into setting or clearing bits of the shared per-player
	 * mask.
	 */
	private class FbaJoystick extends Joystick {
		public FbaJoystick(int up, int down, int left, int right) {
			super(up, down, left, right);
		}

		@Override
		public void press(int playerid, int key) {
			AppConfig.mInputData[playerid] |= key;
		}

		@Override
		public void release(int playerid, int key) {
			AppConfig.mInputData[playerid] &= ~key;
		}
	}

	// EmuOperation
	@Override
	public List<CheatItem> getLocalCheats() {
		// Built once from the core and then cached. Cheats with more than two options become root
		// items with one sub-item per option; the count is kept in localCheatNumb so applyCheats
		// can tell user-defined entries from ROM ones.
		if (fbaCheats != null)
			return fbaCheats;

		fbaCheats = new ArrayList<CheatItem>();
		int cheatNumb = FbaEmu.getRomInfo("", 2);
		for (int i = 0; i < cheatNumb; i++) {
			String title = FbaEmu.getRomText("", 1, i);
			CheatItem item = new CheatItem(title);
			int count = FbaEmu.getCheatOptionCount(i);
			if (count <= 2) {
				item.setRoot(false);
			} else {
				item.setRoot(true);
				item.subItems = new ArrayList<>();
				for (int j = 0; j < count; j++) {
					String subTitle = FbaEmu.getCheatOptionName(i, j);
					CheatItem subItem = new CheatItem(subTitle);
					item.subItems.add(subItem);
				}
			}
			fbaCheats.add(item);
		}
		localCheatNumb = fbaCheats.size();
		return fbaCheats;
	}

	@Override
	public void applyCheats(List<CheatItem> cheats, boolean isLocal) {
		if (cheats == null)
			return;

		// The passed list replaces the cache. setCustomCheat is first called with a count of 0,
		// before any custom entries are sent.
		fbaCheats = (ArrayList<CheatItem>) cheats;
		int cheatNumb = cheats.size();
		int customNumb = 0;
		int[] address = new int[MAX_CHEAT_ADDRESS];
		int[] values = new int[MAX_CHEAT_ADDRESS];
		int[] flags = new int[MAX_CHEAT_ADDRESS];
		FbaEmu.setCustomCheat(0, 0, address, values, flags);

		// user-defined cheats come before the rom's own cheats
		if (cheatNumb > localCheatNumb) {
			// With 3 ROM cheats and a list of 5, the first 2 entries are custom and entries 2 to 4
			// map to ROM cheats 0 to 2.
			customNumb = cheatNumb - localCheatNumb;
			int cheatIndex = 0;
			for (int i = 0; i < customNumb; i++) {
				CheatItem item = cheats.get(i);
				Log.d("fbadbg", "custom cheat:" + i + " " + item.title + " "
						+ item.flags + " " + item.content);
				if (item.flags > 0) {
					try {
						// each row is "0xADDRESS#0xVALUE"
						if (item.content.contains("\n")) {
							// Multi-row cheats fill one address and value slot per row.
							// "0x00FF10#0x63" parses as address 0xFF10 and value 0x63 after
							// dropping "0x". Values go through Long so they can use all 32 bits. A
							// malformed row, or more than 128 rows, throws and that cheat is
							// skipped with a log line.
							String[] rows = item.content.split("\n");
							for (int r = 0; r < rows.length; r++) {
								String[] tmp = rows[r].split("#");
								address[r] = (int) Long.parseLong(tmp[0].substring(2), 16);
								values[r] = (int) Long.parseLong(tmp[1].substring(2), 16);
							}
							Log.d("fbadbg", "setCustomCheat:" + address[0]);
							FbaEmu.setCustomCheat(cheatIndex, rows.length, address, values, flags);
							cheatIndex++;
						} else if (item.content.contains("#")) {
							String[] tmp = item.content.split("#");
							address[0] = (int) Long.parseLong(tmp[0].substring(2), 16);
							values[0] = (int) Long.parseLong(tmp[1].substring(2), 16);
							Log.d("fbadbg", "setCustomCheat:" + address[0]);
							FbaEmu.setCustomCheat(cheatIndex, 1, address, values, flags);
							cheatIndex++;
						}
					} catch (Exception e) {
						Log.d("fbadbg", "cheat:err" + e.getMessage());
					}
				}
			}
		}

		for (int i = customNumb; i < cheatNumb; i++) {
			CheatItem item = cheats.get(i);
			// A root cheat enables the first option whose flags are positive and makes no call if
			// none is; a plain cheat passes its flags as the option.
			if (item.isRoot && item.getSubItems() != null) {
				int subNumb = item.getSubItems().size();
				for (int j = 0; j < subNumb; j++) {
					CheatItem subItem = item.getSubItems().get(j);
					if (subItem.flags > 0) {
						FbaEmu.cheatEnable(i - customNumb, j);
						break;
					}
				}
			} else {
				FbaEmu.cheatEnable(i - customNumb, item.flags);
			}
		}
	}

	@Override
	public HashMap<String, Integer> getCommonMenu() {
		gameStatus.vibratorOn = AppConfig.enableVibrator;
		HashMap<String, Integer> menus = new HashMap<String, Integer>();
		if (gameStatus.soundOn)
			menus.put(EmuCmds.S_SOUND, EmuCmds.SOUND_ON);
		else
			menus.put(EmuCmds.S_SOUND, EmuCmds.SOUND_OFF);
		if (gameStatus.vibratorOn)
			menus.put(EmuCmds.S_VIBRATOR, EmuCmds.VIBRATOR_ON);
		else
			menus.put(EmuCmds.S_VIBRATOR, EmuCmds.VIBRATOR_OFF);
		if (gameStatus.zoomMode == 1)
			menus.put(EmuCmds.S_SET_ZOOM, EmuCmds.ZOOM_FULL);
		else if (gameStatus.zoomMode == 0)
			menus.put(EmuCmds.S_SET_ZOOM, EmuCmds.ZOOM_STRETCH);
		if (gameStatus.zoomMode == 2)
			menus.put(EmuCmds.S_SET_ZOOM, EmuCmds.ZOOM_SMALL);
		if (gameStatus.orientation == 0)
			menus.put(EmuCmds.S_ORIENTATION, EmuCmds.ORIENTATION_LNAD);
		else
			menus.put(EmuCmds.S_ORIENTATION, EmuCmds.ORIENTATION_PORTRAIT);
		if (playMode == PLAY_SINGLE) {
			menus.put(EmuCmds.S_QUICK_SAVE, EmuCmds.QUICK_SAVE);
			menus.put(EmuCmds.S_MACHINE_SET, EmuCmds.MACHINE_SET);
		}
		menus.put(EmuCmds.S_SCREENSHOT, EmuCmds.SCREENSHOT);
		menus.put(EmuCmds.S_GAMEPAD, EmuCmds.GAMEPAD);
		menus.put(EmuCmds.S_VIRTUAL_PAD, EmuCmds.VIRTUAL_PAD);
		menus.put(EmuCmds.S_ADVANCE_SETTING, EmuCmds.ADVANCE_SETTING);
		menus.put(EmuCmds.S_RESTART, EmuCmds.RESTART);
		menus.put(EmuCmds.S_EXIT, EmuCmds.EXIT);
		return menus;
	}

	/**
	 * Resets through the view and queues VALUE_RESET as the next frame's one-shot key state.
	 */
	@Override
	public void restartGame() {
		fbaView.emuSpecialCtrl(VALUE_RESET);
		specialCtrl = VALUE_RESET;
	}

	@Override
	public void setSound(boolean on) {
		AppConfig.enableAudio = on;
		gameStatus.soundOn = on;
		FbaEmu.setSoundEnable(gameStatus.soundOn ? 1 : 0);
	}

	@Override
	public void setSpeed(boolean on) {
		gameStatus.speedOn = on;
	}

	/**
	 * Stores the requested orientation, but the lock always flips screenOrientation between 1 and
	 * 2, then refreshes the layout after 200 ms as the menu handler does.
	 */
	@Override
	public void setOrientation(int orient) {
		gameStatus.orientation = orient;
		if (AppConfig.screenOrientation != 1)
			AppConfig.screenOrientation = 1;
		else
			AppConfig.screenOrientation = 2;
		AppConfig.lockScreenOrientation(this, AppConfig.screenOrientation);

		Runnable task = new Runnable() {
			@Override
			public void run() {
				XUtil.setDisplay(FbaActivity.this);
				XJinputView.load();
				fbaView.emuUpdateConfig();
			}
		};
		Handler hh = new Handler(getMainLooper());
		hh.postDelayed(task, 200);
	}

	@Override
	public void setZoom(int zoomMode) {
		gameStatus.zoomMode = zoomMode;
		AppConfig.screenMode = zoomMode;
		fbaView.emuUpdateConfig();
	}

	@Override
	public void setVibrator(boolean on) {
		Log.d("fff", "setVibrator:" + on);
		gameStatus.vibratorOn = on;
		AppConfig.enableVibrator = on;
		XJinputView.setVibrator(AppConfig.enableVibrator);
	}

	/**
	 * Saves menu state, stops recording, closes the game and drops netplay (LAN gets ExitGame(1)).
	 * Because the process is ended here and onDestroy never runs, the audio and vibrator
	 * preferences are saved first.
	 */
	@Override
	public void exitGame() {
		gameStatus.save();
		if(showaipai){
			RecNow.stopRecord();
		}
		if (menuWindow != null) {
			menuWindow.dismiss();
			menuWindow = null;
		}

		onDisconnect();
		fbaView.onClose();
		File tmpCheat = new File(AppConfig.TMP_PATH + "tmpcheat.ini");
		if (tmpCheat.exists()) {
			tmpCheat.delete();
		}

		if (playMode == PLAY_LAN) {
			try {
				netplayHelper.GetEmuNetPlayService().CloseClient();
				if (netplayHelper.GetNetPlayService() != null)
					netplayHelper.GetNetPlayService().ExitGame(1);
				netplayHelper.Unbind();
			} catch (Exception e1) {
				Log.e("netplay", "EmuCommon.CMD_EXIT "+e1.getMessage());
				e1.printStackTrace();
			}
		}

		AppConfig.saveBoolPref(this, "enableAudio", AppConfig.enableAudio);
		AppConfig.saveBoolPref(this, "enableVibrator",
				AppConfig.enableVibrator);
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns the first free "<rom name>.N" path in STATE_PATH for N from 0 to 1023; if all exist
	 * it returns index 1024.
	 */
	private String generateStatePath() {
		String romName = AppConfig.getNameNoExt(romPath);
		String pathPrefix = AppConfig.STATE_PATH + romName + ".";
		int index;
		for (index = 0; index < 1024; index++) {
			File f = new File(pathPrefix + index);
			if (!f.exists())
				break;
		}
		return pathPrefix + index;
	}

	/**
	 * Quick save always writes slot 9 of the ARCADE states for this ROM.
	 */
	@Override
	public void quickSave() {
		StateInfo info = EmuStates.getSlotState(this, "ARCADE", romPath, 9);
		fbaView.GameSaveState(info.statePath);
		fbaView.emuSetPause(false);
	}

	@Override
	public void switchCD() {
	}

	@Override
	public void showAdvanceSetting() {
		Intent intent = new Intent();
		intent.setClass(this, OptionAct.class);
		startActivity(intent);
	}

	@Override
	public void takeScreenshot() {
		fbaView.emuScreenShot();
	}

	@Override
	public void editVirtualControl() {
		XJinputView.setEditMode(true);
		fbaView.emuSetPause(true);
		popupMenu.showFloatButton(false);
	}

	@Override
	public void saveVirtualControl() {
		XJinputView.save();
		XJinputView.setEditMode(false);
		fbaView.emuSetPause(false);
		popupMenu.showFloatButton(true);
	}

	@Override
	public String getGameID() {
		return gameId;
	}

	@Override
	public void loadState(String stPath, boolean isTempState) {
		fbaView.GameLoadState(stPath);
		fbaView.emuSetPause(false);
	}

	@Override
	public void zoomControl(boolean zoomIn) {
		XJinputView.zoom(zoomIn);
		XJinputView.save();
	}

	@Override
	public void adjustControlAlpha(boolean increase) {
		// Opacity changes by 10 per step here, and the layout is saved right away.
		if (increase)
			XJinputView.setAlpha(XJinputView.getPadAlpha() + 10);
		else
			XJinputView.setAlpha(XJinputView.getPadAlpha() - 10);
		XJinputView.save();
	}

	/**
	 * comboBtn 0 to 3 selects pad button 22 to 25. Each nonzero keyArray entry adds the matching
	 * source key to that button's combination, and the button is shown only if at least one key is
	 * set. The source codes 96, 97, 99, 100, 102 and 103 are Android's KEYCODE_BUTTON_A, B, X, Y,
	 * L1 and R1, the same order as getButtonIcons.
	 */
	@Override
	public void setCombineKey(int comboBtn, int[] keyArray) {
		 
		final int[] sourceKeys = { 96, 97, 99, 100, 102, 103, };
		final int[] targetKeys = { 22, 23, 24, 25 };
		
		boolean btnShow = false;
		
		int btnIndex = targetKeys[comboBtn];
	    for(int i = 0;i < keyArray.length;i++){
	    	if(keyArray[i] == 0){
	    		GamepadConfig.removeKeyCombinMap(btnIndex, sourceKeys[i]);
	    	}else {
	    		GamepadConfig.addKeyCombinMap(btnIndex, sourceKeys[i]);
				btnShow = true;
			}
	    }
		XJinputView.setButtonVisible(btnIndex, btnShow);
		XJinputView.save();
		XJinputView.load();
		XJinputView.invalidate();
	}

	@Override
	public void setTurboKey(int[] turboKeys) {
		
		// Copies the new flags into gameStatus and re-links them to key indexes 6 to 11.
		for(int i =0;i<turboKeys.length;i++){
			gameStatus.turboKeys[i]=turboKeys[i];
		}
			
		turboUtil.setTurboKeys(this.turboKeys, gameStatus.turboKeys);
	}

	@Override
	public void resetVirtualControl() {
		XJinputView.reset();
		fbaView.emuSetPause(false);
		popupMenu.showFloatButton(true);
	}

	/**
	 * Returns one 0 or 1 flag per fire button the game has, in sourceKeys order, read from the
	 * saved combination of the chosen button.
	 */
	@Override
	public int[] getCombineKey(int comboBtn) {
		final int[] sourceKeys = { 96, 97, 99, 100, 102, 103, };
		final int[] targetKeys = { 22, 23, 24, 25 };
		
		int btnIndex = targetKeys[comboBtn];
		List<Integer> list = GamepadConfig.loadKeyCombinMap(btnIndex);
		int[] info = new int[fireBtnCnt];
		for(int i = 0;i < info.length;i++){
			if(list.contains(sourceKeys[i]))
				info[i]= 1;
			else
				info[i]= 0;
		}
		return info;
	}

	@Override
	public int[] getTurboKey() {
		
		int[] key=new int[fireBtnCnt];
		for(int i =0;i<key.length;i++){
			key[i]=gameStatus.turboKeys[i];
		}
		return key;
	}

	@Override
	public int[] getButtonIcons() {
		int[] icons = {R.drawable.fba_a,R.drawable.fba_b,R.drawable.fba_x,R.drawable.fba_y,R.drawable.fba_l1,R.drawable.fba_r1};
		return icons;
	}

	@Override
	public int[] getTabMenus() {
		// Single play shows the first four tabs; every other mode shows only the first and third.
		int[] tabs = {1,1,1,1,0};
		int[] vsTabs = {1,0,1,0,0};
		if(playMode != 1){
			tabs = vsTabs;
		}
		return tabs;
	}

	/**
	 * A new intent reaching the running activity can load a state given under "StatePath".
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String StatePath = getIntent().getStringExtra("StatePath");
		if (StatePath != null) {
			loadState(StatePath, true);
		}

	}
	
	/**
	 * Slot -1 asks for the first empty slot; if none is empty nothing is saved. Any other slot
	 * saves to the given path, and the core is resumed after saving.
	 */
	@Override
	public void saveState(String statePath,int slot) {
		if(slot == -1){
			int emptySlot = EmuStates.getEmptySlot(this, "ARCADE", this.romPath);
			if(emptySlot != -1){
				StateInfo stateInfo = EmuStates.getSlotState(this, "ARCADE", this.romPath, emptySlot);
				fbaView.GameSaveState(stateInfo.statePath);
				fbaView.emuSetPause(false);
			}
		}else {
			fbaView.GameSaveState(statePath);
			fbaView.emuSetPause(false);
		}
	}

	/**
	 * VALUE_DIAG is queued as a one-shot key state before the base class handles the command.
	 */
	@Override
	protected void onOtherCommand(int flag, int cmd) {
		specialCtrl = VALUE_DIAG;
		super.onOtherCommand(flag, cmd);
	}

	/**
	 * Reads d-pad, left stick and right stick axes from a physical controller. The device id picks
	 * the player, and an unknown device (-1) goes to the default handler. Values scale to ±128.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent ev) {

		float x = ev.getAxisValue(MotionEvent.AXIS_HAT_X);
		float y = ev.getAxisValue(MotionEvent.AXIS_HAT_Y);

		float rX = ev.getAxisValue(MotionEvent.AXIS_X);
		float rY = ev.getAxisValue(MotionEvent.AXIS_Y);

		float rZ = ev.getAxisValue(MotionEvent.AXIS_Z);
		float rR = ev.getAxisValue(MotionEvent.AXIS_RZ);

		if (AppConfig.enablePhysicalKey) {
			int player = HandleKeyUtils.getPlayerIndex(this, ev.getDeviceId());
			if (player != -1) {
				// treat tiny deflections as the rest position
				if (Math.abs(x) < 0.005f)
					x = 0;
				if (Math.abs(y) < 0.005f)
					y = 0;
				if (Math.abs(rX) < 0.005f)
					rX = 0;
				if (Math.abs(rY) < 0.005f)
					rY = 0;
				if (Math.abs(rZ) < 0.005f)
					rZ = 0;
				if (Math.abs(rR) < 0.005f)
					rR = 0;

				// For example, a d-pad of 0 and a stick of 0.6 give 76, so the stick wins; a d-pad
				// of 1.0 against a stick of 0.3 keeps 128.
				int hatX = (int) (x * 128);
				int hatY = (int) (y * 128);
				int stickX = (int) (rX * 128);
				int stickY = (int) (rY * 128);
				// the d-pad and the left stick drive the same directions; the larger deflection wins
				if (Math.abs(hatX) <= Math.abs(stickX))
					hatX = stickX;
				if (Math.abs(hatY) <= Math.abs(stickY))
					hatY = stickY;
				if ((GameConfig.romOrient & 4) != 0)
					leftRot.update(player, hatX, hatY);
				else
					left.update(player, hatX, hatY);

				// Z and RZ drive the right stick, which maps to the fire-button bits rather than
				// directions.
				int rightX = (int) (rZ * 128);
				int rightY = (int) (rR * 128);
				right.update(player, rightX, rightY);
				return true;
			}
		}

		return super.onGenericMotionEvent(ev);
	}
}
