/*
 * Shows a spinning loading screen while the player is matched into a room, and sends every exit
 * route back out of the hall. Login success, the quick-join callback, a delayed resume and the
 * wait runnable all lead into onSearchRoom. It asks FightOperator whether the player may enter the
 * room level, and only on status 100000 does it call Search to register mUiHandler and start the
 * business-center search. Window focus with isQuickEnter set calls Search directly and skips that
 * check. The back key, the cancel button and most activity results go through goBack, which tears
 * down search and login and finishes the tracked activities.
 */
package com.CG.WlanGame.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.CG.WlanGame.R;
import com.CG.WlanGame.business.GameHall;
import com.CG.WlanGame.common.Common;
import com.CG.WlanGame.entity.FightUserInfo;
import com.CG.WlanGame.operator.FightOperator;
import com.zenverex.netplay.operator.util.DEResponse;
import com.zenverex.emu.utils.LogUtil;
import com.zenverex.emu.utils.PopupWindowsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHallCallbackActivity extends GameHallActivityBase{

	/**
	 * Each of the three handled ids only dismisses the shared popup, and clicks from any other
	 * view are ignored.
	 */
	protected final android.view.View.OnClickListener tipListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			if (viewId == R.id.ok) {
				PopupWindowsHelper.dismiss();
			} else if (viewId == R.id.cancel) {
				PopupWindowsHelper.dismiss();
			} else if (viewId == R.id.popup_layout) {
				PopupWindowsHelper.dismiss();
			}
		}
	};

	/**
	 * Read once in onResume and cleared there, so a later resume does not post a second search.
	 */
	private boolean isNeedSearch = false;

	// 等待游戏结束后再搜索房间
	private Runnable mWaitSearchRun = new Runnable() {
		@Override
		public void run() {
			LogUtil.i("gamehall", "" + Common.getBusinessCenter().isPlayingGame);
			if (Common.getBusinessCenter().isPlayingGame) {
				// Re-posting itself keeps the poll alive, so a game that ends mid-wait is noticed
				// within about one second and the search then starts at level 1.
				mUiHandler.postDelayed(mWaitSearchRun, 1000);
			} else {
				LogUtil.i("gamehall", "onstart");
				onSearchRoom(1);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("fba", "GameHallCallbackActivity oncreate");
		super.onCreate(savedInstanceState);

		// The layout must be set before initLoading and initCancel, because both look up views in
		// it.
		setContentView(R.layout.item_zenverex_loading);
		initLoading();
		initCancel();
	}

	private void initCancel(){
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回手机游戏
				goBack();
			}
		});
	}
	private void initLoading(){
		ImageView circleImage = (ImageView) findViewById(R.id.circle_image);
		Animation circleAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_loading);  
		// 使用ImageView显示动画  
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the rotation rate constant over each cycle, so the repeating
		// spinner turns at an even speed.
		circleAnimation.setInterpolator(lin);
		circleImage.startAnimation(circleAnimation);
	}

	private void Search(int gamelevel){
		// The handler is registered under slot 3 before the search starts, so results from the
		// search can reach this activity; the level is stored and then searched with the same
		// value.
		Common.getBusinessCenter().setHandle(mUiHandler, 3);
		Common.getBusinessCenter().setRoomLevel(gamelevel);
		Common.getBusinessCenter().search(gamelevel);
	}
	public void onResume(){
		super.onResume();
		if(isNeedSearch){
			isNeedSearch = false;
			// The search runs 1500 ms after the resume rather than inside it.
			mUiHandler.postDelayed(new Runnable(){
				public void run(){
					onSearchRoom(1);
				}
			}, 1500);
		}
	}
	
	/**
	 * 刷新战斗信息
	 */
	public void refreshFightInfo() {
		FightOperator.getInstance(GameHallCallbackActivity.this).getFightUserInfo("" + Common.getBusinessCenter().getLoginName(), Common.getBusinessCenter().getLoginPWD(), "" + Common.getBusinessCenter().getGameID(), new DEResponse<FightUserInfo, Exception>() {

			@Override
			public void onSuccessful(FightUserInfo data) {
				if("1".equals(data.getStatus())){
				}
			}

			@Override
			public void onFailed(Exception exception) {
			}
			
		});
	}
	
	private void onSearchRoom(final int roomLevel){
		Log.i("gamehall", "onSearchRoom");
		// Cleared to 0 at the start of each attempt; cancelSearch and the back key set it back to
		// 1.
		GameHall.searchPlayerStopTimerFlag = 0;
		FightOperator.getInstance(GameHallCallbackActivity.this).getFighteligible("" + Common.getBusinessCenter().getLoginName(), Common.getBusinessCenter().getLoginPWD(), "" + Common.getBusinessCenter().getGameID(),"" + roomLevel,
		
		new DEResponse<String, Exception>() {
			@Override
			public void onSuccessful(String data) {
				try {
					JSONObject json = new JSONObject(data);
					// getInt throws JSONException when status is missing or not numeric, which
					// falls into the catch and shows the generic retry toast.
					int status = json.getInt("status");
					
					// Only 100000 goes on to Search. Codes 100001 to 100005 each map to their own
					// message, for example 100003 shows gamehall_params_lack and starts no search,
					// and any other code gets the retry message.
					if(100000 == status){
						Search(roomLevel);
					}else{
						if(100001 == status){
							Toast.makeText(GameHallCallbackActivity.this, R.string.gamehall_grade_lack, Toast.LENGTH_LONG).show();
						}else if(100002 == status){
							Toast.makeText(GameHallCallbackActivity.this, R.string.gamehall_miquan_lack, Toast.LENGTH_LONG).show();
						}else if(100003 == status){
							Toast.makeText(GameHallCallbackActivity.this, R.string.gamehall_params_lack, Toast.LENGTH_LONG).show();
						}else if(100004 == status){
							Toast.makeText(GameHallCallbackActivity.this, R.string.gamehall_grade_too_high, Toast.LENGTH_LONG).show();
						}else if(100005 == status){
							Toast.makeText(GameHallCallbackActivity.this, R.string.gamehall_credit_lack, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(GameHallCallbackActivity.this, R.string.gamehall_faild_retry, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GameHallCallbackActivity.this, R.string.gamehall_faild_retry, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailed(Exception exception) {
				Toast.makeText(GameHallCallbackActivity.this, R.string.gamehall_faild_retry, Toast.LENGTH_LONG).show();
			}
			
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// The flag is read and cleared before acting, so a later focus gain, such as after a
			// dialog closes, does not repeat the quick search.
			boolean bQuick = Common.getBusinessCenter().isQuickEnter;
			Common.getBusinessCenter().isQuickEnter = false;
			if (bQuick) {
				Search(1);
			}
		}
	}

	public void onDestroy() {
		Log.e("fba", "game hall onDestroy");
		
		PopupWindowsHelper.dismiss();

		super.onDestroy();
	}
	
	@Override
	public void onExitSDKButton(View view){
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) after stopping the timer flag; every other key returns
		// false without calling super.
		boolean isExit = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GameHall.searchPlayerStopTimerFlag = 1;
			goBack();
			
		} else {
			isExit = false;
		}

		return isExit;
	}

	private void goBack() {
		Log.e("fba", "goBack");
		// Search is cancelled first, then login, and only then are all activities tracked by
		// MyApplication finished.
		cancelSearch();
		onCancelLoginButton1(null);
		MyApplication.getInstance().exitAll();
	}

	/**
	 * 取消搜索
	 */
	public void cancelSearch() {
		Common.getBusinessCenter().cancelSearch();
		GameHall.searchPlayerStopTimerFlag = 1;
	}

	public void returnClick(View view) {
		// Unlike cancelSearch, this leaves GameHall.searchPlayerStopTimerFlag unchanged.
		Common.getBusinessCenter().cancelSearch();
	}
	
	public void onCancelLoginButton1(View view) {
		Common.getBusinessCenter().cancelLogin();
	}

	// 登陆成功
	@Override
	public void LoginSucessCallBack(final int errCode) {
		// A nonzero errCode is ignored, so a failed login starts no search from here.
		if (errCode == 0) {
			onSearchRoom(1);
		}
	}

	// 刷新游戏大厅列表
	@Override
	public void RefreshRoomListViewCallBack() {
	}

	// 进入房间结果
	@Override
	public void OnEnterRoomByIDCallBack(int result){
	}

	// 回调快速加入房间功能
	@Override
	public void onQuickJoinRoomCallBack() {
		onSearchRoom(1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 1 retries a quick join after 500 ms; the base class posts that retry. Any
		// other code, including RESULT_OK (-1) and RESULT_CANCELED (0), leaves the hall.
		switch (resultCode) {
		case 1:
			break;
		default:
			goBack();
			break;
		}
	}
}
