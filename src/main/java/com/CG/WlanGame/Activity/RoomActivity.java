/*
 * Shows the two-seat battle room where players wait, mark themselves ready and see each other's
 * ping before a match starts. onCreate puts the views into per-seat arrays indexed by seat (0 and
 * 1) and reads the seat count and the player's own seat from Common.getBusinessCenter(). onResume
 * registers mUIHandler with the business center under what code 5 and starts a ping refresh that
 * repeats every two seconds. Messages with what 5 and arg1 0 then redraw seats, show or dismiss
 * the waiting popup, or start the game, depending on arg2. leaveRoom is sent either by a leaving
 * action, which sets isLeaveRoom, or by onDestroy when that flag is unset; static conn,
 * gameService and roomActivity are shared by every instance.
 */
package com.CG.WlanGame.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CG.WlanGame.IRemoteServiceCallBack;
import com.CG.WlanGame.R;
import com.CG.WlanGame.business.GameHall;
import com.CG.WlanGame.common.Common;
import com.CG.WlanGame.entity.FightUserInfo;
import com.CG.WlanGame.operator.FightOperator;
import com.zenverex.netplay.operator.util.DEResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenverex.emu.ui.TileButton;
import com.zenverex.emu.utils.LogUtil;
import com.zenverex.emu.utils.PopupWindowsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This page is for game room
 * 
 */
@SuppressLint("HandlerLeak")
public class RoomActivity extends ActivityBase{

	/** The max number of players **/
	public static final int PLAYER_MAX_NUM = 2;
	/** Reference to myself room activity **/
	public static RoomActivity roomActivity = null;
	/** Signal delay text array **/
	private static int[] sDelayTextArray = { R.string.delay_fast, R.string.delay_slow };
	/**
	 * Signal-bar drawables from best (index 0) to worst (index 4); delay bands below 60, 80, 110
	 * and 150 ms pick indices 0 to 3, and anything higher picks 4.
	 */
	private static int[] mSignResArray = { R.drawable.battle_content_signal_5, R.drawable.battle_content_signal_4,
			R.drawable.battle_content_signal_3, R.drawable.battle_content_signal_2, R.drawable.battle_content_signal_1 };
	/** Ready button resources for all room seats **/
	private static int[] mReadyResArray = { R.drawable.battle_content_button_getready_default,
			R.drawable.battle_content_button_prepared, R.drawable.battle_content_button_getready_ban,
			R.drawable.battle_content_button_prepared };

	/**
	 * Avatar drawables: index 1 when the rank reply's sex field equals "2", otherwise index 0.
	 */
	private static int[] mSexResArray = { R.drawable.battle_content_host_male1,
		R.drawable.battle_content_host_female };

	/**
	 * Per-seat view arrays filled in initView, where element i belongs to seat i; all of them hold
	 * exactly two entries.
	 */
	private ImageView[] mDelayImageArray = null;
	private TextView[] mLevelTArray = null;
	private TextView[] mWinrateTArray = null;
	private TextView[] mScreeningTArray = null;
	
	private RelativeLayout load_title;
	
	/**
	 * Shared by every avatar load: the default avatar shows while loading, for an empty URI and on
	 * failure, and results are cached in memory and on disc.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_room_avatar).showImageForEmptyUri(R.drawable.default_room_avatar)
			.showImageOnFail(R.drawable.default_room_avatar).cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true).build();

	private ImageLoader imageLoader;

	/**
	 * Ready buttons by seat; for the own seat, the Integer tag records which mReadyResArray
	 * drawable is showing.
	 */
	private TileButton[] readyStatus = null;
	private TileButton readyStatus1;
	private TileButton readyStatus2;
	private ImageView[] head = null;
	private ImageView head1;
	private ImageView head2;
	/** Player's name **/
	private TextView[] playerTextView = null;
	private TextView RoomNamePlay1;
	private TextView RoomNamePlay2;
	/** Player's delay time **/
	private TextView[] yanshi = null;
	private TextView yanshi1;
	private TextView yanshi2;
	/** The number of seats **/
	private int seatCount;
	/**
	 * Own seat index, used to choose self or opponent drawables and to take the own delay from
	 * getMyDelay instead of getSeatDelay.
	 */
	private short playSeatIndex;
	/** Waiting pop window **/
	private PopupWindow mWaitPopup = null;
	private TextView waitOtherTextView;
	private Button waitOtherButton;
	
	/**
	 * Remote service proxy, set by conn when binding succeeds and cleared on disconnect or
	 * doUnbind.
	 */
	public static IRemoteServiceCallBack  gameService;
	public static boolean isBinded = false;
	/**
	 * Static connection, so the binding state in gameService and isBinded outlives any one
	 * activity instance.
	 */
	public static ServiceConnection conn =new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
			gameService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			gameService = IRemoteServiceCallBack.Stub.asInterface(service);
			isBinded = true;
			Log.e(".emu", "onServiceConnected in room activity");
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("fba", "RoomActivity");
		// The window feature must be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wg_room);
		// Assigned before initView because initView reads roomActivity.getString when it builds
		// the room-id title.
		roomActivity = this;
		initActionbar();
		initView();
		initWaitPopup();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		MyApplication.getInstance().addActivity(this);

		// Capped because the per-seat arrays have only two slots; for example, a reported 4 seats
		// becomes 2, and only seats 0 and 1 are drawn.
		seatCount = Common.getBusinessCenter().getSeats();
		if (seatCount > PLAYER_MAX_NUM) {
			seatCount = PLAYER_MAX_NUM;
		}
		playSeatIndex = Common.getBusinessCenter().getSeatIndex();
		// The queue is static and built from the application context, so one queue serves every
		// instance.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
	}

	/** Init the title */
	private void initActionbar() {
		// Set back button
		View back_btn = findViewById(R.id.back1);
		back_btn.setOnClickListener(titleListener);

		View right_btn = findViewById(R.id.s_title1);
		right_btn.setBackgroundResource(R.drawable.battle_change_selector);
		right_btn.setOnClickListener(titleListener);

		TextView title_info = (TextView) findViewById(R.id.c_title);
		title_info.setText(R.string.gamehall_battle);
	}

	/** The title click listener */
	private View.OnClickListener titleListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Changing room asks for confirmation first; back finishes without calling leaveRoom,
			// so isLeaveRoom stays false and onDestroy sends it.
			if (view.getId() == R.id.s_title1) {
				showConfirmOtherRoomPop();
			} else if (view.getId() == R.id.back1) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	/**
	 * Finds each seat's views and groups them into arrays so that index i always addresses seat i.
	 */
	private void initView() {

		yanshi1 = (TextView) findViewById(R.id.yanshi1);
		yanshi2 = (TextView) findViewById(R.id.yanshi2);

		readyStatus1 = (TileButton) findViewById(R.id.readyStatus1);
		readyStatus2 = (TileButton) findViewById(R.id.readyStatus2);

		yanshi = new TextView[] { yanshi1, yanshi2 };
		readyStatus = new TileButton[] { readyStatus1, readyStatus2 };
		head1 = (ImageView) findViewById(R.id.head1);
		head2 = (ImageView) findViewById(R.id.head2);
		head = new ImageView[] { head1, head2 };
		RoomNamePlay1 = (TextView) findViewById(R.id.RoomNamePlay1);
		RoomNamePlay2 = (TextView) findViewById(R.id.RoomNamePlay2);
		playerTextView = new TextView[] { RoomNamePlay1, RoomNamePlay2 };

		ImageView delay1 = (ImageView) findViewById(R.id.delay1_image);
		ImageView delay2 = (ImageView) findViewById(R.id.delay2_image);
		mDelayImageArray = new ImageView[] { delay1, delay2 };

		TextView levelT1 = (TextView) findViewById(R.id.info1_level);
		TextView levelT2 = (TextView) findViewById(R.id.info2_level);
		TextView winrateT1 = (TextView) findViewById(R.id.info1_Winrate);
		TextView winrateT2 = (TextView) findViewById(R.id.info2_winrate);
		TextView screeningsT1 = (TextView) findViewById(R.id.info1_screenings);
		TextView screeningsT2 = (TextView) findViewById(R.id.info2_screenings);
		mLevelTArray = new TextView[] { levelT1,levelT2 };
		mWinrateTArray = new TextView[] { winrateT1, winrateT2 };
		mScreeningTArray = new TextView[] { screeningsT1, screeningsT2 };
		
		// Room types 1 and 2 hide the rank info and show the room name and id
		int roomType = Common.getBusinessCenter().getRoomType();
		if (roomType == 1 || roomType == 2) {
			int roomId = Common.getBusinessCenter().getRoomID();
			GameHall.RoomItem room = Common.getBusinessCenter().GetRoomInfoByID(roomId);

			// Fight type 2 swaps in a different VS image; the rest of this branch hides the level,
			// win-rate and game-count labels and their captions.
			if (Common.getBusinessCenter().getGameFightType() == 2) {
				ImageView imageView = (ImageView) findViewById(R.id.battle_vs);
				imageView.setImageResource(R.drawable.battle_content_vs1);
			}
			levelT1.setVisibility(View.INVISIBLE);
			levelT2.setVisibility(View.INVISIBLE);
			
			winrateT1.setVisibility(View.INVISIBLE);
			winrateT2.setVisibility(View.INVISIBLE);
			
			screeningsT1.setVisibility(View.INVISIBLE);
			screeningsT2.setVisibility(View.INVISIBLE);
			TextView cTitleT = (TextView) findViewById(R.id.c_title);
			cTitleT.setText(room.name);

			findViewById(R.id.info1_level_t).setVisibility(View.INVISIBLE);
			findViewById(R.id.info2_level_t).setVisibility(View.INVISIBLE);

			findViewById(R.id.info1_Winrate_t).setVisibility(View.INVISIBLE);
			findViewById(R.id.info2_winrate_t).setVisibility(View.INVISIBLE);

			findViewById(R.id.info1_screenings_t).setVisibility(View.INVISIBLE);
			findViewById(R.id.info2_screenings_t).setVisibility(View.INVISIBLE);

			TextView sTitleT = (TextView) findViewById(R.id.s_title_text);
			sTitleT.setVisibility(View.VISIBLE);
			// The secondary title shows the room-name label followed by the numeric room id.
			sTitleT.setText(roomActivity.getString(R.string.room_name) + ":" + roomId);
			// Hiding the change-room button means these room types cannot reach
			// showConfirmOtherRoomPop.
			findViewById(R.id.s_title1).setVisibility(View.GONE);
		}

	}

	private void initWaitPopup() {
		// The popup fills the screen and takes focus; handler code 4 later changes its text,
		// button and background.
		View viewGiftPop = View.inflate(this, R.layout.wg_requesting1, null);
		mWaitPopup = new PopupWindow(viewGiftPop, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		waitOtherTextView = (TextView) viewGiftPop.findViewById(R.id.CancelLoginTextView);
		waitOtherButton = (Button) viewGiftPop.findViewById(R.id.CancelLoginbutton);
		load_title=(RelativeLayout) viewGiftPop.findViewById(R.id.load_title);
	}

	/**
	 * get room seats information
	 * */
	private void getRoomSeatInfo(int count) {
		// Occupied seats get the account name and an asynchronous rank fetch; empty seats get the
		// waiting avatar, a hidden ready button, the waiting text and signal index 0.
		for (short i = 0; i < count; i++) {
			if (!Common.getBusinessCenter().getSeatEmpty(i)) {
				String showName = Common.getBusinessCenter().getPlayerAccountByIndex(i);
				playerTextView[i].setText(showName);
				getGameInfo(i);
			} else {
				// 无用户信息，占位
				head[i].setImageResource(R.drawable.battle_content_challenger_wait);
				readyStatus[i].setVisibility(View.INVISIBLE);
				playerTextView[i].setText(R.string.waitfor);
				mDelayImageArray[i].setBackgroundResource(mSignResArray[0]);
			}
		}
	}
	/**
	 * 获取用户与游戏相关信息
	 * @param index
	 */
	private void getGameInfo(final int index) {
		// Only seats 0 and 1 are fetched, matching the two-slot arrays; the account id and game id
		// are sent as decimal strings.
		if (index >= 0 && index <= 1) {
			int account = Common.getBusinessCenter().getPlayerAccountIDByIndex((short) index);
			FightOperator.getInstance(this).getUserRank(account + "",
					Common.getBusinessCenter().getGameID() + "", new DEResponse<FightUserInfo, Exception>() {

						@Override
						public void onSuccessful(FightUserInfo item) {
							LogUtil.i("gamehall", item.toString());
							int flagRes=item.getSex().equals("2")?mSexResArray[1]:mSexResArray[0];
							head[index].setImageResource(flagRes);
							int win = Integer.parseInt(item.getWin());
							// Total games are flat, win, escape and lost added together; each
							// field is parsed with Integer.parseInt.
							int Screenings = Integer.parseInt(item.getFlat()) + win + Integer.parseInt(item.getEscape()) + Integer.parseInt(item.getLost());
							mLevelTArray[index].setText(item.getLevel());
							// Integer percent, truncated. Example: win 3, flat 1, escape 0, lost 3
							// gives 7 games, so 300 / 7 = 42 and the label reads "42%". A total of
							// 0 shows 0% instead of dividing by zero.
							int winrate = Screenings == 0 ? 0 : win * 100 / Screenings;
							mWinrateTArray[index].setText(winrate + "%");
							mScreeningTArray[index].setText(Screenings + "");
						}

						@Override
						public void onFailed(Exception result) {
							LogUtil.i("gamehall", "get game info error" + result.getMessage());
							result.printStackTrace();
						}
					});
		}
	}

	/**
	 * get room seat readiness
	 * 
	 * @param count
	 */
	private void getRoomSeatReady(int count) {
		for (short i = 0; i < count; i++) {
			Log.i("gamehall", "--count->" + count);
			// A ready seat shows sign 1 if it is the player's own seat and 3 otherwise; the tag
			// moves off mReadyResArray[0], so setReady ignores later taps.
			if (true == Common.getBusinessCenter().getSeatReady(i)) {
				Common.getBusinessCenter().getPlayerAccountIDByIndex(i);
				int sign = 0;
				readyStatus[i].setVisibility(View.VISIBLE);
				if (i == playSeatIndex) {
					sign = 1;// Self has been prepared
				} else {
					sign = 3;// The opponent has been prepared
				}
				readyStatus[i].setBackgroundResource(mReadyResArray[sign]);
				readyStatus[i].setTag(Integer.valueOf(mReadyResArray[sign]));
				Log.i("gamehall", "--i->" + i);
			} else {
				Common.getBusinessCenter().getPlayerAccountIDByIndex(i);
				// A seat that is not ready shows sign 0 for the own seat and 2 for the opponent;
				// the own seat's tag is set after the loop.
				int sign = 0;
				readyStatus[i].setVisibility(View.VISIBLE);
				if (i == playSeatIndex) {
					sign = 0;
				} else {
					sign = 2;
				}
				readyStatus[i].setBackgroundResource(mReadyResArray[sign]);
			}
			// The own seat uses getMyDelay and other seats use getSeatDelay(i). Only a delay above
			// 0 and below 60 gets the fast text; a delay of 0 or less fails that test and falls
			// into the below-80 band with bar 1. Example: 130 ms gives the slow text and bar 3.
			if (playSeatIndex == i) {
				if ((Common.getBusinessCenter().getMyDelay() > 0)
						&& (Common.getBusinessCenter().getMyDelay() < 60)) {
					yanshi[i].setText(getString(sDelayTextArray[0])
							+ Common.getBusinessCenter().getMyDelay() + "ms");
					mDelayImageArray[i].setBackgroundResource(mSignResArray[0]);
				} else if (Common.getBusinessCenter().getMyDelay() < 80) {
					yanshi[i].setText(getString(sDelayTextArray[1])
							+ Common.getBusinessCenter().getMyDelay() + "ms");
					mDelayImageArray[i].setBackgroundResource(mSignResArray[1]);
				} else if (Common.getBusinessCenter().getMyDelay() < 110) {
					yanshi[i].setText(getString(sDelayTextArray[1])
							+ Common.getBusinessCenter().getMyDelay() + "ms");
					mDelayImageArray[i].setBackgroundResource(mSignResArray[2]);
				} else if (Common.getBusinessCenter().getMyDelay() < 150) {
					yanshi[i].setText(getString(sDelayTextArray[1])
							+ Common.getBusinessCenter().getMyDelay() + "ms");
					mDelayImageArray[i].setBackgroundResource(mSignResArray[3]);
				} else {
					yanshi[i].setText(getString(sDelayTextArray[1])
							+ Common.getBusinessCenter().getMyDelay() + "ms");
					mDelayImageArray[i].setBackgroundResource(mSignResArray[4]);
				}
			} else {
				if ((Common.getBusinessCenter().getSeatDelay(i) > 0)
						&& (Common.getBusinessCenter().getSeatDelay(i) < 60)) {
					yanshi[i].setText(getString(sDelayTextArray[0])
							+ Common.getBusinessCenter().getSeatDelay(i) + "ms");
					mDelayImageArray[i].setBackgroundResource(mSignResArray[0]);
				} else if (Common.getBusinessCenter().getSeatDelay(i) < 80) {
					yanshi[i].setText(getString(sDelayTextArray[1])
							+ Common.getBusinessCenter().getSeatDelay(i) + "ms");
					mDelayImageArray[i].setBackgroundResource(mSignResArray[1]);
				} else if (Common.getBusinessCenter().getSeatDelay(i) < 110) {
					yanshi[i].setText(getString(sDelayTextArray[1])
							+ Common.getBusinessCenter().getSeatDelay(i) + "ms");
					mDelayImageArray[i].setBackgroundResource(mSignResArray[2]);
				} else if (Common.getBusinessCenter().getSeatDelay(i) < 150) {
					yanshi[i].setText(getString(sDelayTextArray[1])
							+ Common.getBusinessCenter().getSeatDelay(i) + "ms");
					mDelayImageArray[i].setBackgroundResource(mSignResArray[3]);
				} else {
					yanshi[i].setText(getString(sDelayTextArray[1])
							+ Common.getBusinessCenter().getSeatDelay(i) + "ms");
					mDelayImageArray[i].setBackgroundResource(mSignResArray[4]);
				}
			}

		}
		// Arms setReady: when the own seat is not ready, its button is shown and its tag set to
		// mReadyResArray[0]. An own seat index outside the two-slot arrays throws an index
		// exception, which is caught here.
		try {
			if (!Common.getBusinessCenter().getSeatReady(playSeatIndex)) {
				readyStatus[playSeatIndex].setVisibility(View.VISIBLE);
				readyStatus[playSeatIndex].setTag(Integer.valueOf(mReadyResArray[0]));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Display status
	 * 
	 */
	private void displayStatuByPing(int index) {
        // Takes the delay by the seat's account id; -1 is shown as 0 ms. Unlike getRoomSeatReady,
        // 0 falls into the fast band because the test is >= 0. Example: 70 ms gives the slow text
        // and bar 1.
        int account = Common.getBusinessCenter().getPlayerAccountIDByIndex((short)index);
        int delay=Common.getBusinessCenter().getDelayInTime(account);
		int delayNum = (delay==-1)?0:delay;
		if ((delayNum >= 0) && (delayNum < 60)) {
			yanshi[index].setText(getString(sDelayTextArray[0]) + delayNum + "ms");
			mDelayImageArray[index].setBackgroundResource(mSignResArray[0]);
		} else if (delayNum < 80) {
			yanshi[index].setText(getString(sDelayTextArray[1]) + delayNum + "ms");
			mDelayImageArray[index].setBackgroundResource(mSignResArray[1]);
		} else if (delayNum < 110) {
			yanshi[index].setText(getString(sDelayTextArray[1]) + delayNum + "ms");
			mDelayImageArray[index].setBackgroundResource(mSignResArray[2]);
		} else if (delayNum < 150) {
			yanshi[index].setText(getString(sDelayTextArray[1]) + delayNum + "ms");
			mDelayImageArray[index].setBackgroundResource(mSignResArray[3]);
		} else {
			yanshi[index].setText(getString(sDelayTextArray[1]) + delayNum + "ms");
			mDelayImageArray[index].setBackgroundResource(mSignResArray[4]);
		}
	}
	
	/** time delay runnable */
	private Runnable mPingRunable = new Runnable() {
		@Override
		public void run() {
			displayStatuByPing(0);
			displayStatuByPing(1);
			mUIHandler.postDelayed(mPingRunable, 2000);
		}
	};

	/**
	 * Handle the received message
	 * */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("fba", "room get handler msgs");
			switch (msg.what) {
			// What code 5 matches the code passed to setHandle in onSuccess; only arg1 0 is acted
			// on, and arg2 selects the action.
			case 5:
				Log.e("fba", "room get handler msgs GAME_STATE_INROOM");
				if (msg.arg1 == 0) {
					isErrCode(msg.arg2);
				}
				break;
			default:
				break;
			}
		}

		// Codes 1 and 2 redraw seat readiness and info, and code 1 also closes the waiting popup.
		// Codes 5 and 8 only close it, code 6 starts the game and closes it, and codes 7 and 9
		// raise warnings. Any exception is caught so one bad message leaves the handler running.
		private void isErrCode(int errCode) {
			try {
				switch (errCode) {
				case 1:
					getRoomSeatReady(seatCount);
					getRoomSeatInfo(seatCount);
					mWaitPopup.dismiss();
					break;
				case 2:
					getRoomSeatReady(seatCount);
					getRoomSeatInfo(seatCount);
					break;
				case 5:
				case 8:
					mWaitPopup.dismiss();
					break;
				case 4:
					waitOtherTextView.setText(R.string.wg_string_gameestablish);
					waitOtherButton.setVisibility(View.GONE);
					load_title.setBackgroundResource(R.drawable.loading_bg3);
					// Code 4 reuses the waiting popup without its cancel button and centres it
					// over the intter_room_pop view.
					mWaitPopup.showAtLocation((View) findViewById(R.id.intter_room_pop), Gravity.CENTER, 0, 0);
					break;
				case 6:
					Log.e("fba", "room activity recv frame start run command");
					Common.getBusinessCenter().onGameRun();
					mWaitPopup.dismiss();
					break;
				case 9:
					PublicHandle.getInstance().showWarning(R.string.wg_string_noserver, RoomActivity.this,
							3);
					break;
				case 7:
					mWaitPopup.dismiss();
					PublicHandle.getInstance().showWarning(R.string.wg_string_connectfail, RoomActivity.this,
							3);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	public void onResume() {
		// onSuccess runs on every resume, so the handler registration and seat display are
		// restored each time before the ping loop starts.
		super.onResume();
		onSuccess();
		mUIHandler.post(mPingRunable);
	}
	/** Set ready */
	private void setReady(int index) {
			// Acts only on the own seat, and only while its tag is the not-ready drawable. It
			// sends ready(), switches to drawable 1 and sets isReady, so leaving later asks for
			// confirmation.
			if (index == playSeatIndex) {
				if ((Integer) readyStatus[playSeatIndex].getTag() == mReadyResArray[0]) {
					Common.getBusinessCenter().getPlayerAccountIDByIndex((short) index);
                    Common.getBusinessCenter().ready();
					int tag = 1;
					readyStatus[index].setVisibility(View.VISIBLE);
					readyStatus[index].setBackgroundResource(mReadyResArray[tag]);
					readyStatus[index].setTag(Integer.valueOf(mReadyResArray[tag]));
					isReady = true;
				}
			}
	}

	public void onReady1Button(View view) {
			// Seat 0's button; setReady ignores it unless seat 0 is the player's own seat.
			setReady(0);
	}

	public void onReady2Button(View view) {
			setReady(1);
	}

	/**
	 * Handle the back event
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back goes through the same leave path as the return button; other keys return false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onReturnRoomButton(null);
			handled = true;
		}
		return handled;
	}

	/**
	 * Receive the disconnect message
	 * */
	@Override
	public void onDisconnected() {
		super.onDisconnected();
		// Losing the connection cancels the login and closes every activity registered with
		// MyApplication, including this one.
		Common.getBusinessCenter().cancelLogin();
		MyApplication.getInstance().exitAll();
	}
	
	
	
	private static RequestQueue requestQueue;
	@SuppressLint("NewApi")
	public void getIocInfo(final String uid, final ImageView imageView, final int resid) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("battle.client.url", "http://client.example/clientapi/"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String path = jsonObject.getString("avatar");
							if (path != null && !path.isEmpty()) {
								imageLoader.displayImage(path, imageView, options);
							} else {
								imageView.setImageResource(resid);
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
				Map<String, String> params = new HashMap<String, String>();
				params.put("model", "user");
				params.put("action", "getavatar");
				params.put("uid", uid);
				return params;
			}
		};
		// requestQueue is static and is created once, on the first onCreate.
		requestQueue.add(stringRequest);
      }

		/** Show the loading popup with a rotating circle */
	   private void showZenverexLoadingPop() {
		View popView = PopupWindowsHelper.showDecorviewPopup(this, R.layout.item_zenverex_loading, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0);
		popView.findViewById(R.id.popup_layout).setOnClickListener(tipListener);
		ImageView circleImage=(ImageView)popView.findViewById(R.id.circle_image);
		Animation circleLoad=AnimationUtils.loadAnimation(this, R.anim.circle_loading);
		LinearInterpolator lin=new LinearInterpolator();
		circleLoad.setInterpolator(lin);
		circleImage.startAnimation(circleLoad);
		}
		/** This is use for other view click listener */
		protected final View.OnClickListener tipListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ok:
					Common.getBusinessCenter().leaveRoom();
					isLeaveRoom = true;
					Log.e("fba", "GameHallActivity RESULT_FOR_QUICKJOIN");
					setResult(1);
					finish();
					PopupWindowsHelper.dismiss();
					break;
				case R.id.cancel:
					PopupWindowsHelper.dismiss();
					break;
				case R.id.popup_layout:
					PopupWindowsHelper.dismiss();
					break;
				default:
					break;
				}
			}
		};
		/**
		 * Unbinds only while bound, then clears the static binding state that other instances also
		 * read.
		 */
		public void doUnbind(){
			if (isBinded) {
				unbindService(conn);
				gameService = null;
				isBinded = false;
			}
		}
		

		
			/** call onDestroy when only leave room */
			private boolean isReady = false;
			/**
			 * True when leaveRoom has already been sent, so onDestroy skips it; onDestroy then
			 * resets the flag.
			 */
			private boolean isLeaveRoom = false;

			@Override
			public void onDestroy() {
				super.onDestroy();
				// Stops the two-second ping loop so it cannot touch this activity's views after
				// destruction.
				mUIHandler.removeCallbacks(mPingRunable);
				if (!isLeaveRoom) {
					Common.getBusinessCenter().leaveRoom();
				} else {
					isLeaveRoom = false;
				}
				mWaitPopup.dismiss();
				PopupWindowsHelper.dismiss();
			}

			public void onReturnRoomButton(View view) {

				// A ready player must confirm in a dialog, and cancelling keeps them in the room;
				// a player who is not ready leaves at once.
				if (isReady) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.prompt);
					builder.setMessage(R.string.signout);
					builder.setNegativeButton(R.string.cancel, null);
					builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Common.getBusinessCenter().leaveRoom();
							isLeaveRoom = true;
							finish();
						}
					});
					builder.show();
				} else {
					Common.getBusinessCenter().leaveRoom();
					// onDestroy then does not send LEAVEROOM a second time.
					isLeaveRoom = true;
					finish();
				}

			}

/** Show the confirm popup for changing to another room */
private void showConfirmOtherRoomPop() {
	// Reuses the exit-battle popup with the change-room text; ok is handled by tipListener, which
	// finishes with result 1.
	View popView = PopupWindowsHelper.showDecorviewPopup(this, R.layout.pop_exit_battle, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0);
	popView.findViewById(R.id.ok).setOnClickListener(tipListener);
	popView.findViewById(R.id.cancel).setOnClickListener(tipListener);
	TextView tipText=(TextView)popView.findViewById(R.id.confirm_text);
	tipText.setText(R.string.confirm_another_room);
}

			/** Request success listener */
			public void onSuccess() {
				// Registers this activity with PublicHandle and passes both handlers to the
				// business center, so room messages reach mUIHandler.
				PublicHandle.getInstance().addContext(this);
				Common.getBusinessCenter().setPubHandle(PublicHandle.getInstance().getPubHandler());
				Common.getBusinessCenter().setHandle(mUIHandler, 5);
				// Both ready buttons are hidden first, so a seat beyond seatCount stays hidden;
				// for example, with seatCount 1 seat 1's button is never shown.
				readyStatus[0].setVisibility(View.INVISIBLE);
				readyStatus[1].setVisibility(View.INVISIBLE);
				getRoomSeatReady(seatCount);
				getRoomSeatInfo(seatCount);
				return;
			}
			
}
