/*
 * Renders an Android view menu into a bitmap and draws it through MojingSDK, either as an overlay
 * or inside each eye's texture. The GL-side showVrMenu methods call waitForCacheBitmap, which
 * posts to mhandler and blocks on synclocker. It wakes when getCacheBitmap, running on the
 * handler's looper thread, captures the view's drawing cache, flips it vertically into the shared
 * dstBitmap and notifies. Panel changes take the same route: setLayoutView posts to mHandler,
 * which switches between the start, menu and slot panels and moves focus while holding the same
 * lock. Key helpers decide when the menu opens and closes, and button or slot clicks report exit,
 * restart, save or load to VRMenuListener.
 */
package com.zenverex.emu.vr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.mojing.EyeTextureParameter;
import com.cyveto.mojing.MojingSDK;
import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.utils.EmuStates;
import com.zenverex.emu.utils.LogUtil;
import com.zenverex.entity.StateInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EmuVRMenu {
	private final String TAG = "EmuVRMenu";
	private final int CACHE_QUALITY = 0;
	private final int CACHE_BG_COLOR = 0xFFFF0000;
	/**
	 * Guards the capture handshake and panel switches; getCacheBitmap notifies on it and
	 * waitForCacheBitmap waits on it.
	 */
	private final Object synclocker = new Object();
	/**
	 * Set by getCacheBitmap once a capture ran, even one that produced null, and cleared by the
	 * waiter. A notify that fires before the waiter starts waiting is therefore not lost.
	 */
	private boolean isGetBitmapOK = false;
	private int waitCount = 0;
	/**
	 * Set before the capture message is posted; a message handled after the waiter gave up finds
	 * it cleared and is ignored.
	 */
	private volatile boolean isCaptureRequested = false;
	public static final int SHOW_START = 1;
	public static final int SHOW_MENU = 2;
	public static final int SHOW_STATE = 3;
	/**
	 * Shares the value 2 with SHOW_MENU without clashing, because it is only sent to mhandler,
	 * never to mHandler.
	 */
	public static final int GET_DRAWING_CACHE = 2;
	/**
	 * After a capture this is dstBitmap itself or null, so the next capture overwrites it in
	 * place.
	 */
	public Bitmap mCacheBitmap = null;
	
	private View mView;
	private Activity mContext;
	private VRMenuListener mVRMenuListener;
	private Button mBtnExitGame;
	private Button mBtnRestartGame;
	private Button mBtnStateSave;
	private Button mBtnStateLoad;
	private LinearLayout layoutMenu;
	private LinearLayout layoutStart;
	private LinearLayout layoutState;
	
	private View mState1;
	private View mState2;
	private View mState3;
	private View mState4;
	
	private boolean showVRMenuFlag = false;	// 是否显示菜单
	/**
	 * The panel shown by the last handled message; getCacheBitmap picks its conversion from it,
	 * and hiding resets it to SHOW_MENU.
	 */
	private int mCurLayoutView = -1;
	/**
	 * STATE_SAVE or STATE_LOAD, set by the last save or load button; while it is still -1, slot
	 * clicks only close the menu.
	 */
	private int mCurState = -1;
	private final int STATE_SAVE = 0;
	private final int STATE_LOAD = 1; 
	
	/**
	 * Runs on the looper of the thread that constructed this object. Each case shows one panel,
	 * hides the other two and moves focus into it. Any other what, such as the -1 posted when
	 * hiding, only resets focus to the main menu.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Holding synclocker keeps a panel switch from interleaving with a capture in
			// getCacheBitmap.
			synchronized (synclocker) {
				switch (msg.what) {
				case SHOW_START:
					layoutStart.setVisibility(View.VISIBLE);
					layoutMenu.setVisibility(View.GONE);
					layoutState.setVisibility(View.GONE);
					mCurLayoutView = SHOW_START;
					setFocus(true, mCurLayoutView);
					break;
				case SHOW_MENU:
					layoutMenu.setVisibility(View.VISIBLE);
					layoutStart.setVisibility(View.GONE);
					layoutState.setVisibility(View.GONE);
					mCurLayoutView = SHOW_MENU;
					setFocus(true, mCurLayoutView);
					break;
				case SHOW_STATE:
					layoutState.setVisibility(View.VISIBLE);
					layoutStart.setVisibility(View.GONE);
					layoutMenu.setVisibility(View.GONE);
					// Slot texts are reread from disk every time the slot panel opens.
					updateState();
					mCurLayoutView = SHOW_STATE;
					setFocus(true, mCurLayoutView);
					break;
				default:
					setFocus(false, -1);
					break;
				}
			}
		}
	};

	/**
	 * Exit and restart report to the listener and close the menu. Save and load only pick the mode
	 * and open the slot panel. Slot views pass their 0-based index to handleState.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == mBtnExitGame){
				mVRMenuListener.onExitGame();
				setShowVRMenuFlag(false);
			}else if(v == mBtnRestartGame){
				mVRMenuListener.onRestartGame();
				setShowVRMenuFlag(false);
			}else if(v == mBtnStateSave){
				mCurState = STATE_SAVE;
				setLayoutView(SHOW_STATE);
			}else if(v == mBtnStateLoad){
				mCurState = STATE_LOAD;
				setLayoutView(SHOW_STATE);
			}else if(v == mState1){
				handleState(0);
			}else if(v == mState2){
				handleState(1);
			}else if(v == mState3){
				handleState(2);
			}else if(v == mState4){
				handleState(3);
			}
		}
	};

	/**
	 * Reads and consumes the per-emulator first-start flag before building the view. Must run on a
	 * thread with a Looper, since both Handler fields bind to that thread's Looper at
	 * construction.
	 */
	public EmuVRMenu(Activity context, VRMenuListener vrMenuListener,
			String emuType, String romPath) {
		mContext = context;
		mVRMenuListener = vrMenuListener;
		this.emuType = emuType;
		this.romPath = romPath;
		Log.i(TAG, "emuType:" + emuType + ", romPath:" + romPath);
		firstStart = getFirstStartFlag(emuType);
		initView();
	}

	/**
	 * Inflates the menu without a parent and wires every button and slot view to onClickListener.
	 * The final setLayoutView only posts a message, so the main panel appears once the looper
	 * handles it.
	 */
	public void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.emu_vr_menu, null);
		if (mView != null) {
			// An alpha of 150 out of 255 leaves the panel background partly see-through in the
			// captured texture.
			mView.getBackground().setAlpha(150);
			// 主菜单
			layoutStart = (LinearLayout) mView.findViewById(R.id.layoutStart);
			layoutMenu = (LinearLayout) mView.findViewById(R.id.layoutMenu);
			layoutState = (LinearLayout) mView.findViewById(R.id.layoutState);
			mBtnExitGame = (Button) mView.findViewById(R.id.vr_menu_exit);
			mBtnRestartGame = (Button) mView.findViewById(R.id.vr_menu_restart);
			mBtnStateSave = (Button) mView.findViewById(R.id.vr_menu_state_save);
			mBtnStateLoad = (Button) mView.findViewById(R.id.vr_menu_state_load);
			mBtnExitGame.setOnClickListener(onClickListener);
			mBtnRestartGame.setOnClickListener(onClickListener);
			mBtnStateSave.setOnClickListener(onClickListener);
			mBtnStateLoad.setOnClickListener(onClickListener);
			
			// 即时存档
			mState1 = mView.findViewById(R.id.state_1);
			mState2 = mView.findViewById(R.id.state_2);
			mState3 = mView.findViewById(R.id.state_3);
			mState4 = mView.findViewById(R.id.state_4);
			mState1.setOnClickListener(onClickListener);
			mState2.setOnClickListener(onClickListener);
			mState3.setOnClickListener(onClickListener);
			mState4.setOnClickListener(onClickListener);

			setTextView();
			setLayoutView(SHOW_MENU);
		}
	}

	/**
	 * Folds gamepad A onto Enter so the focused button gets clicked; the new event keeps the
	 * original action, so both down and up reach the view. Other keys, or a missing view, return
	 * false so the caller can handle them.
	 */
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		if (mView != null) {
			LogUtil.d("KEYCODE_DEBUG", keyEvent.toString());
			if(keyEvent.getKeyCode()==KeyEvent.KEYCODE_BUTTON_A ||
				keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER){
				return mView.dispatchKeyEvent(new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_ENTER));
			}
		}
		return false;
	}

	public View getView() {
		return mView;
	}

	/**
	 * Colours two fixed character ranges yellow, with one pair of ranges for CN/TW and one for
	 * every other country. The offsets are tied to the wording of selectstart_info, so editing
	 * that string means moving these numbers, since setSpan rejects ranges past the text's end.
	 */
	private void setTextView(){
		String textString = (String) mContext.getResources().getText(R.string.selectstart_info);
		SpannableString ss = new SpannableString(textString);
		String lan = mContext.getResources().getConfiguration().locale.getCountry();
		if (lan.equals("CN") || lan.equals("TW")) {
			ss.setSpan(new ForegroundColorSpan(Color.YELLOW), 1, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.YELLOW), 9, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ss.setSpan(new ForegroundColorSpan(Color.YELLOW), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.YELLOW), 15, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		TextView tv = (TextView) mView.findViewById(R.id.vr_menu_text_info_start);
		tv.setText(ss);
	}
	
	/**
	 * Posts instead of switching directly, so it works from any thread and panels change in call
	 * order on the looper.
	 */
	public void setLayoutView(int curLayoutView){
		mHandler.sendEmptyMessage(curLayoutView);
	}
	
	/**
	 * Acts on the mode set by the save or load button, then closes the menu in every case.
	 */
	private void handleState(int slot){
		if(mCurState == STATE_SAVE){
			Log.d("hys", "handleState STATE_SAVE");
			mVRMenuListener.onSaveState(slot);
		}else if(STATE_LOAD == mCurState){
			Log.d("hys", "handleState STATE_LOAD");
			mVRMenuListener.onLoadState(slot);
		}else{
			Log.d("hys", "handleState else");
		}
		setShowVRMenuFlag(false);
	}
	
	/**
	 * Slot numbers passed to these callbacks run from 0 to 3 and match state_1 to state_4.
	 */
	public interface VRMenuListener {
		public void onExitGame();
		public void onRestartGame();
		public void onSaveState(int slot);
		public void onLoadState(int slot);
	}
	
	// 在主线程获取当前视图缓存，完成后通知等待的线程
	public void getCacheBitmap(){
		// A stale message finds the request already cleared and returns without capturing.
		synchronized (synclocker) {
			if(!isCaptureRequested){
				return;
			}
			isCaptureRequested = false;
			if(mView != null){
				mView.invalidate();
				// isOverlayForMenu is never reassigned in this class, so the per-panel switch
				// below is the path taken.
				if(!isOverlayForMenu){
					mCacheBitmap = convertBitmap(mView.getDrawingCache());
				}else{
					switch (mCurLayoutView) {
					case SHOW_START:
						mCacheBitmap = convertBitmap(mView.getDrawingCache());
						break;
					case SHOW_MENU:
						mCacheBitmap = convertBitmap(mView.getDrawingCache());
						break;
					// Only the slot panel needs thumbnails painted in, because the slot ImageViews
					// are never given the saved images.
					case SHOW_STATE:
						mCacheBitmap = convertBitmapWithStateImage(mView.getDrawingCache());
						break;
					// Reached only before the first layout message is handled, while
					// mCurLayoutView is still -1.
					default:
						mCacheBitmap = null;
						break;
					}
				}
				
				if (mCacheBitmap == null) {
					Log.e("hys", "getCacheBitmap mCacheBitmap == null. --------------");
				} 
				
				// Marked done even when the bitmap is null, so the waiter wakes at once and the
				// showVrMenu methods skip drawing.
				isGetBitmapOK = true;
				synclocker.notify();
			}else{
				Log.d("hys", "getCacheBitmap mView ==null");
			}
		}
	}
	
	// 等待主线程获取当前视图缓存结束，才返回
	// 每次最多等待200毫秒
	public void waitForCacheBitmap(){
		// Setting the request before posting guarantees getCacheBitmap sees it when the message
		// runs.
		isCaptureRequested = true;
		// Must not be called on mhandler's looper thread: that thread would be parked here, could
		// never run the capture, and every call would time out.
		mhandler.sendEmptyMessage(GET_DRAWING_CACHE);
		synchronized (synclocker) {  
            // Checking the flag first covers a capture that finished before this block was
            // entered.
            while (!isGetBitmapOK) {  
                try {
                    // wait releases synclocker so getCacheBitmap can enter, and a spurious wakeup
                    // counts as one of the three waits. If no capture ever comes, the waits are
                    // 200, 200 and 200 ms, then the loop breaks at waitCount 3 after about 600 ms.
                    synclocker.wait(200);
                    if (!isGetBitmapOK) {  
                        if (++waitCount != 3) {  
                            continue;  
                        }  
                        waitCount = 0;
                        // 连续三次没执行，不再等，直接退出循环。
                        Log.e("synclocker", "waitForCacheBitmap waitCount==3.  10");  
                        break;  
                    }  
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }  
            // These resets run on the success path and the give-up path, so the next call always
            // waits for a fresh capture, gets a full three-wait budget, and a late capture is dropped.
            waitCount = 0;
            isCaptureRequested = false;
            isGetBitmapOK = false;  
        }  
	}
	/**
	 * Bound at construction to the same looper as mHandler, so captures and panel switches run one
	 * after another.
	 */
	private Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DRAWING_CACHE:
				getCacheBitmap();
				break;

			default:
				break;
			}
		}
		
	};

	
	/**
	 * Turns off the drawing cache that captures read, clears any stale done flag and hides the
	 * menu.
	 */
	public void onPause() {
		if(mView != null){
			mView.setDrawingCacheEnabled(false);
		}
		isGetBitmapOK = false;
		setShowVRMenuFlag(false);
	}

	/**
	 * Turns on the drawing cache that getCacheBitmap reads; initView never enables it. Quality 0
	 * is View.DRAWING_CACHE_QUALITY_AUTO.
	 */
	public void onResume() {
		if(mView != null){
			mView.setDrawingCacheEnabled(true);
			mView.setDrawingCacheQuality(CACHE_QUALITY);
		}
	}

	/**
	 * Recycles the shared conversion bitmap and nulls it, so a later conversion allocates a new
	 * one sized from its source.
	 */
	public void onDestroy() {
		setShowVRMenuFlag(false);
		if(mView != null){
			mView.setDrawingCacheEnabled(false);
		}
		if (mView != null) {
		}

		if (dstBitmap != null) {
			dstBitmap.recycle();
			dstBitmap = null;
		}
	}

	public boolean getShowVRMenuFlag() {
		return showVRMenuFlag;
	}

	/**
	 * Acts only on a real change, so repeated calls post nothing. Showing always starts at the
	 * main panel, and hiding posts -1, which the handler treats as a focus reset.
	 */
	public void setShowVRMenuFlag(boolean isEnable) {
		if (showVRMenuFlag != isEnable) {
			showVRMenuFlag = isEnable;
			if (isEnable) {
				setLayoutView(SHOW_MENU);
			} else {
				setLayoutView(-1);
			}
		}
	}

	/**
	 * The start panel gives focus to the main buttons, just as the menu panel does. Disabling
	 * resets mCurLayoutView to SHOW_MENU, so the next show and capture start from the main panel.
	 */
	public void setFocus(boolean isEnable, int curLayoutView){
		if(isEnable){
			switch (curLayoutView) {
			case SHOW_START:
				Log.d("hys", "setFocus start");
				setMenuViewFocus(true);
				setStateViewFocus(false);
				break;
			case SHOW_MENU:
				Log.d("hys", "setFocus isShowMenu");
				setMenuViewFocus(true);
				setStateViewFocus(false);
				break;
			case SHOW_STATE:
				Log.d("hys", "setFocus isShowState");
				setMenuViewFocus(false);
				setStateViewFocus(true);
				break;

			default:
				break;
			}
		}else{
			mCurLayoutView = SHOW_MENU;
			setMenuViewFocus(true);
			setStateViewFocus(false);
		}
	}
	
	/**
	 * Only the exit button is made focusable in touch mode, and it takes the initial focus.
	 */
	private void setMenuViewFocus(boolean isFocus){
		mBtnExitGame.setFocusable(isFocus);
		mBtnExitGame.setFocusableInTouchMode(isFocus);
		mBtnRestartGame.setFocusable(isFocus);
		mBtnStateLoad.setFocusable(isFocus);
		mBtnStateSave.setFocusable(isFocus);
		if(isFocus){
			mBtnExitGame.requestFocus();
		}
	}
	
	/**
	 * Slot 1 takes the initial focus when the slot panel opens.
	 */
	private void setStateViewFocus(boolean isFocus){
		mState1.setFocusable(isFocus);
		mState2.setFocusable(isFocus);
		mState3.setFocusable(isFocus);
		mState4.setFocusable(isFocus);
		if(isFocus){
			mState1.requestFocus();
		}
	}
	
	private boolean startDown = false;
	private boolean selectDown = false;
	/**
	 * Returns true once both Select and Start are down, in either order, then clears both so the
	 * combo fires only once. Any non-down action clears both. Example: Select down then Start down
	 * gives true; Select down, Select up, Start down gives false.
	 */
	public boolean isShowVRMenu(int action, int keyCode){
		if(action == KeyEvent.ACTION_DOWN){
			if (KeyEvent.KEYCODE_BUTTON_SELECT == keyCode) {
				selectDown = true;
			} else if (KeyEvent.KEYCODE_BUTTON_START == keyCode) {
				startDown = true;
			}
			if (selectDown && startDown) {
				startDown = false;
				selectDown = false;
				return true;
			} 
		}else{
			startDown = false;
			selectDown = false;
		}
		return false;
	}
	
	
	/**
	 * True for Select only while isShowFirstStartMenu has counted fewer than 200 frames; otherwise
	 * the counter is capped at 111111. Example: Select at frame 150 gives true, at frame 250
	 * false.
	 */
	public boolean isFirstSelect(int action, int keyCode){
		if (drawframeCout < 200 && KeyEvent.KEYCODE_BUTTON_SELECT == keyCode) {
			return true;
		} else {
			if (drawframeCout > 111111) {
				drawframeCout = 111111;
			}
		}
		return false;
	}

	// 将View生成的Bitmap上下翻转后绘制到供OpenGL使用的Bitmap
	
	private Canvas canvas;
	/**
	 * scale, scaleX, scaleY and translate all stay 1 in this class, so the matrices below are a
	 * pure vertical flip at the original size.
	 */
	private float scale = 1; // 系数
	private float scaleX = 1; // 横向缩放比例
	private float scaleY = 1; // 纵向缩放比例
	private float translate = 1; // 纵向平移比例
	private int w;
	private int h;
	private int ww;
	private int hh;
	private Matrix matrix;
	private Matrix matrix2;
	/**
	 * Created lazily by whichever convert method runs first and reused, sized from that first
	 * source; both methods return this same object.
	 */
	private Bitmap dstBitmap;
	/**
	 * Loaded once from blank_state and reused for every slot without a thumbnail.
	 */
	private Bitmap blankStateBitmap;
	private String emuType = "";
	private String romPath = "";
	
	/**
	 * Saved thumbnails are scaled to 240 by 135 before being painted into the slot rectangles.
	 */
	final int thumbnailWidth = 240;
	final int thumbnailHeight = 135;
	final int MAX_STATE_NUMS = 4;
	boolean[] hasState = new boolean[MAX_STATE_NUMS];
	/**
	 * Slot view ids in slot order; index i here matches slot i in findStates and handleState.
	 */
	private int[] stateId = new int[]{R.id.state_1, R.id.state_2, R.id.state_3, R.id.state_4};
	/**
	 * Rebuilt by findStates. Each map holds StateName, StatePath and StateInfo, plus StateImage
	 * when a PNG decoded.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	
	boolean firstStart = false;
	/**
	 * Incremented by isShowFirstStartMenu and read by isFirstSelect.
	 */
	int drawframeCout = 0;
	
	/**
	 * Frames counted while the first-start prompt is pending; the prompt shows once this count
	 * exceeds FRAME_MAX.
	 */
	int frameCount = 0;
	int FRAME_MAX=60;
	final float T_MIN = 0.2f;
	final float T_MAX = 0.7f;

	/**
	 * Paints each slot's thumbnail, or the blank image, into the captured view bitmap at that slot
	 * ImageView's visible rectangle. It then flips the result into dstBitmap. It writes into
	 * srcBitmap itself and rereads all slot files and PNGs on every call.
	 */
	public Bitmap convertBitmapWithStateImage(Bitmap srcBitmap) {
		Bitmap resultBitmap = null;
		if (srcBitmap == null) {
			Log.d("hys", "srcBitmap == null");
			return resultBitmap;
		}
		if (dstBitmap == null) {
			w = srcBitmap.getWidth();
			h = srcBitmap.getHeight();
			// 人工系数
			 ww = srcBitmap.getWidth();
			 hh = srcBitmap.getHeight();
			dstBitmap = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888);

			// i. 移动矩阵
			matrix = new Matrix();
			// With the flip below, this maps y to h - y. With h = 400, row 0 lands at 400 and row
			// 400 at 0, flipping the image top to bottom within the same height.
			matrix.postTranslate(0, -h * translate);
			matrix.postScale((scaleX) * 1, (scaleY) * -1);
			
			// matrix2 is built exactly like matrix; this method draws with matrix2, and
			// convertBitmap draws with matrix.
			matrix2 = new Matrix();
			matrix2.postTranslate(0, -h * translate);
			matrix2.postScale((scaleX) * 1, (scaleY) * -1);
		}
		
		canvas = new Canvas(srcBitmap);
		findStates();
		for (int cnt = 0; cnt < MAX_STATE_NUMS; cnt++) {
			Rect dstRect = new Rect();
			// The destination rectangle comes from the slot's layout, so each thumbnail lines up
			// with where that slot's image sits in the panel.
			View stateView = mContext.findViewById(stateId[cnt]);
			ImageView stateImageView = (ImageView) stateView.findViewById(R.id.StateImage);
			stateImageView.getGlobalVisibleRect(dstRect);
			Bitmap stateBitmap = null;
			// Falls back to the blank image when findStates left no entry at this index or the
			// entry has no decodable PNG.
			if(listItem != null && listItem.size() > cnt){
				stateBitmap = (Bitmap)listItem.get(cnt).get("StateImage");
			}
			if(stateBitmap == null){
				if(blankStateBitmap == null){
					blankStateBitmap = getBitmap(R.drawable.blank_state);
				}
				stateBitmap = blankStateBitmap;
			}
			Rect srcRect = new Rect(0, 0, stateBitmap.getWidth(), stateBitmap.getHeight());
			canvas.drawBitmap(stateBitmap, srcRect, dstRect, null);
		}
		
		canvas = new Canvas(dstBitmap);
		// Clearing first stops pixels from the previous capture showing through transparent parts
		// of this one.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(srcBitmap, matrix2, null);

		resultBitmap = dstBitmap;
		return resultBitmap;
	}
	
	/**
	 * Flips the captured view bitmap top to bottom into the reused dstBitmap and returns it; a
	 * null input returns null and leaves dstBitmap untouched.
	 */
	public Bitmap convertBitmap(Bitmap srcBitmap) {
		Bitmap resultBitmap = null;
		if (srcBitmap == null) {
			Log.d("hys", "srcBitmap == null");
			return resultBitmap;
		}

		// Size and matrices are fixed from the first source, so a later capture of a different
		// size is drawn with the old height and clipped to the old bitmap.
		if (dstBitmap == null) {
			w = srcBitmap.getWidth();
			h = srcBitmap.getHeight();
			// 人工系数
			 ww = (int) (srcBitmap.getWidth() * scale);
			 hh = (int) (srcBitmap.getHeight() * scale);
			dstBitmap = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888);

			matrix = new Matrix();
			matrix.postTranslate(0, -h * translate);
			matrix.postScale((scaleX) * 1, (scaleY) * -1);
			
			matrix2 = new Matrix();
			matrix2.postTranslate(0, -h * translate);
			matrix2.postScale((scaleX) * 1, (scaleY) * -1);
		}
		canvas = new Canvas(dstBitmap);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(srcBitmap, matrix, null);

		resultBitmap = dstBitmap;
		return resultBitmap;
	}
	
	/**
	 * Builds listItem from up to four slots and returns its size, which counts slots that have a
	 * StateInfo, not saved states: four slots with one save file still give 4. An empty romPath
	 * returns 0 and leaves listItem unchanged.
	 */
	private int findStates() {
		if (romPath.isEmpty()) {
			return 0;
		}
		listItem = new ArrayList<HashMap<String, Object>>();
		String stateName = (String) mContext.getResources().getText(R.string.state_name);
		String stateNullName = (String) mContext.getResources().getText(R.string.state_null_name);
		for (int cnt = 0; cnt < MAX_STATE_NUMS; cnt++) {
			StateInfo info = EmuStates.getSlotState(mContext, emuType, romPath, cnt);
			if (info == null) {
				continue;
			}
			String path = info.statePath;
			String pngPath = info.pngPath;

			HashMap<String, Object> map = new HashMap<String, Object>();
			File f = new File(path);
			if (f.exists()) {
				// The label uses the save file's own modification time in yy-MM-dd HH:mm form.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
				String stringDate = sDateFormat.format(new Date(
						f.lastModified()));

				Bitmap bmp = readPngFile(pngPath);
				if(bmp != null){
					bmp = Bitmap.createScaledBitmap(bmp, thumbnailWidth, thumbnailHeight, false);
					map.put("StateImage", bmp);
				}
				// Slot names are numbered from 1, so index 2 is shown as stateName followed by 3.
				map.put("StateName", stateName + (cnt + 1));
				map.put("StatePath", path);
				map.put("StateInfo", stringDate);
				hasState[cnt] = true;
			} else {
				map.put("StateName", stateNullName);
				map.put("StatePath", path);
				map.put("StateInfo", "");
				hasState[cnt] = false;
			}
			listItem.add(map);
		}
		int stateNums = listItem.size();
		return stateNums;
	}
	
	/**
	 * Sets only the name and info texts of the four slot views. Thumbnails are never placed in the
	 * ImageViews; convertBitmapWithStateImage paints them into the capture instead. Reads listItem
	 * positions 0 to 3, so it expects findStates to have produced four entries.
	 */
	private void updateState(){
		int stateNums = findStates();
		if (stateNums == 0) {
			Log.d(TAG, "findStates()==0");
			return;
		}
		for (int cnt = 0; cnt < MAX_STATE_NUMS; cnt++) {
			HashMap<String, Object> map = listItem.get(cnt);
			Bitmap stateBitmap = (Bitmap) map.get("StateImage");
			String stateName = (String) map.get("StateName");
			String stateInfo = (String) map.get("StateInfo");
			String s = (String) map.get("StatePath");
			View v = mContext.findViewById(stateId[cnt]);
			TextView stateNameTextview = (TextView) v.findViewById(R.id.StateName);
			stateNameTextview.setText(stateName);
			TextView stateInfoTextview = (TextView) v.findViewById(R.id.StateInfo);
			stateInfoTextview.setText(stateInfo);
		}
		
	}
	
	/**
	 * Returns null when the file is missing, cannot be opened or does not decode. Closing the
	 * buffered stream also closes the file stream beneath it.
	 */
	private Bitmap readPngFile(String path) {
		Bitmap bitmap = null;
		
		File f = new File(path);
		if(f.exists()){
			FileInputStream fs = null;
			try {
				fs = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (null != fs) {
				BufferedInputStream bs = new BufferedInputStream(fs);
				bitmap = BitmapFactory.decodeStream(bs);
				try {
					bs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Decodes a drawable resource through its raw stream and closes the stream whether or not
	 * decoding succeeds.
	 */
	private Bitmap getBitmap(int drawableId){  
		InputStream is = mContext.getResources().openRawResource(drawableId);  
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps the listed input numbers to KeyEvent codes and returns 0 for any other number. For
	 * example, 196 gives KEYCODE_BUTTON_SELECT and 5 gives 0.
	 */
	public int convert(int keyNum) {
		int KEY_CODE = 0;
		switch (keyNum) {
		case 19:// up
			KEY_CODE = KeyEvent.KEYCODE_DPAD_UP;
			break;
		case 20:// down
			KEY_CODE = KeyEvent.KEYCODE_DPAD_DOWN;
			break;
		case 21:// left
			KEY_CODE = KeyEvent.KEYCODE_DPAD_LEFT;
			break;
		case 22:// right
			KEY_CODE = KeyEvent.KEYCODE_DPAD_RIGHT;
			break;
		case 189: 
			KEY_CODE = KeyEvent.KEYCODE_BUTTON_B;
			break;
		case 190: 
			KEY_CODE = KeyEvent.KEYCODE_BUTTON_A;
			break;
		case 196: 
			KEY_CODE = KeyEvent.KEYCODE_BUTTON_SELECT;
			break;
		case 197: 
			KEY_CODE = KeyEvent.KEYCODE_BUTTON_START;
			break;

		default: //无处理
			break;
		}
		Log.d("hys",  "convert keyNum:"+keyNum+", to KEY_CODE:"+KEY_CODE);
		return KEY_CODE;
	}

	/**
	 * True for the same two numbers that convert maps to Select and Start.
	 */
	public boolean isSelctStartKey(int keyNum) {
		boolean result = false;
		switch (keyNum) {
		case 196: 
			result = true;
			break;
		case 197: 
			result = true;
			break;
		default:
			break;
		}
		return result;
	}
	/**
	 * Returns true only the first time it runs for each group (ARCADE, PSP, or all others),
	 * because it writes false right after reading the default of true. commit writes
	 * synchronously, so an instance created right afterwards already reads false.
	 */
	public boolean getFirstStartFlag(String emuType){

		String keyString;
		if (emuType.equals("ARCADE")) {
			keyString = "fba_first_start";
		}else if (emuType.equals("PSP")) {
			keyString = "psp_first_start";
		}else{
			keyString = "other_first_start";
		}

		SharedPreferences sp = mContext.getSharedPreferences("first_start", Context.MODE_MULTI_PROCESS);
		if(sp.getBoolean(keyString, true)){
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean(keyString, false);
			edit.commit();
			firstStart = true;
		}else{
			firstStart = false;
		}
		return firstStart;
	}

	/**
	 * Called once per frame. While the first-start prompt is pending it counts frames; on the 61st
	 * it opens the menu, switches to the start panel and restarts the count. firstStart stays set,
	 * so the prompt reopens every 61 frames until isCloseVrMenu clears it.
	 */
	public void isShowFirstStartMenu(){
		if(firstStart){
			frameCount++;
		}
		if(firstStart && frameCount>FRAME_MAX){
			setShowVRMenuFlag(true);
			setLayoutView(SHOW_START);
			frameCount=0;
		}
		drawframeCout++;
	}

	/**
	 * Action 0 is ACTION_DOWN, so this closes on the press of Back or gamepad B. It returns true
	 * so the caller treats the key as consumed, and it also ends the first-start prompt.
	 */
	public boolean isCloseVrMenu(KeyEvent event) {
		if (( event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction() == 0)
			|| (event.getKeyCode()== KeyEvent.KEYCODE_BUTTON_B && event.getAction() == 0)) {
			if(firstStart){
				firstStart = false;
			}
			setShowVRMenuFlag(false);
			return true;
		}
		return false;
	}
	
	/**
	 * Must run on the GL thread with a current context. It blocks for a capture, uploads it to
	 * menuid, then draws the game texture with the menu as an overlay. If no bitmap was captured,
	 * nothing is drawn.
	 */
	public void showVrMenu(int texid, int menuid){
		waitForCacheBitmap();
		if (mCacheBitmap != null) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, menuid);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mCacheBitmap, 0);
			
			if(!isOverlayForMenu){
				MojingSDK.DrawTexture(menuid, 0);
			}else{
				// The overlay box has x 0, y 0.25, width 1 and height 0.5.
				float x=0.0f;
				float y=0.25f;
				float w=1.0f;
				float h=w/2;
				MojingSDK.SetOverlayPosition(x, y, w, h);
				MojingSDK.DrawTextureWithOverlay(texid, 0, menuid, 0);
			}
		}
	}
	public static boolean isOverlayForGame = false;
	/**
	 * Private and never reassigned in this class, so capture and drawing always take their overlay
	 * branches.
	 */
	private static boolean isOverlayForMenu = true;
	/**
	 * Uses the same handshake as showVrMenu, but also uploads bitmapBg into bgid on each call and
	 * overlays the menu on that background instead of on the game texture.
	 */
	public void showVrMenu2(int texid, int menuid, int bgid, Bitmap bitmapBg){
		waitForCacheBitmap();
		if (mCacheBitmap != null) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bgid);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmapBg, 0);
	        
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, menuid);
	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mCacheBitmap, 0);
	        if(!isOverlayForMenu){
	        	MojingSDK.DrawTexture(menuid, 0);
	        }else{
	        	// This gives a centred 0.8 by 0.4 box: x = (1 - 0.8) / 2 = 0.1 and y = (1 - 0.4) /
	        	// 2 = 0.3.
	        	float w = 0.8f;
				float h= w/2;
				MojingSDK.SetOverlayPosition((1.0f-w)/2, (1.0f-h)/2, w, h);
				MojingSDK.DrawTextureWithOverlay(bgid, 0, menuid, 0);
	        }
		}
	}
	public static boolean isUseRectModel = true;
	/**
	 * Renders the background sphere and the menu rectangle into each eye's texture through
	 * g_frameBufferObject, then hands both eye textures to the SDK. Draws nothing when
	 * isUseRectModel is false or no bitmap was captured.
	 */
	public void showVrMenu3(int texid, int menuid, int g_TexId, Bitmap bitmapBg, int g_frameBufferObject,
							SphereModel sphere, RectModel rect_menu){
		waitForCacheBitmap();
		if (mCacheBitmap != null) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, menuid);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mCacheBitmap, 0);
	        
	        if(isUseRectModel){
	        	int EyeTex[]={0,0};
	    		float[] Camera = new float[]{ 
	    				-0.1f, 
	    				 0.1f, 
	    		};
	    		//更新渲染纹理
	    		for (int iEye = 0; iEye < 2; iEye++){
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, g_frameBufferObject);
		    		// Eye parameters are requested as 1 and 2 for loop indices 0 and 1.
		    		EyeTextureParameter EyeTexture = MojingSDK.GetEyeTextureParameter(iEye + 1);
					EyeTex[iEye] = EyeTexture.m_EyeTexID;
					// An eye whose texture id is 0 or not a live texture is skipped, but its id is
					// still passed to DrawTexture below.
					if (EyeTex[iEye] != 0 && GLES20.glIsTexture(EyeTex[iEye])) {
						GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, 
								GLES20.GL_TEXTURE_2D, EyeTexture.m_EyeTexID, 0);
						GLES20.glClearColor(0.f, 0.f, 0.0f, 1.f);
						GLES20.glViewport(0,
								0,
								EyeTexture.m_Width,
								EyeTexture.m_Height);
						GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

						// Drawing happens only on a complete framebuffer, and the clear is
						// repeated before it.
						int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
						if (GLES20.GL_FRAMEBUFFER_COMPLETE == status) {
							GLES20.glClearColor(0.f, 0.f, 0.0f, 1.f);
							GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
							MatrixState.pushMatrix();
							// The first eye sits at x -0.1 and the second at 0.1, both looking
							// toward z -0.1; the SDK's last head view is then passed to
							// setViewMatrix.
							MatrixState.setCamera(Camera[iEye], 0, 0, 0, 0, -0.1f, 0, 1, 0);
							float[] fM = new float[16];
							MojingSDK.getLastHeadView(fM);
							MatrixState.setViewMatrix(fM);
							sphere.drawSelf(g_TexId);
							rect_menu.drawSelf(menuid);
							MatrixState.popMatrix();
						}
					}
					// Detaching and unbinding after each eye leaves the default framebuffer bound
					// for the next eye and for the SDK call.
					GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
							GLES20.GL_TEXTURE_2D, 0, 0);
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				}
				MojingSDK.DrawTexture(EyeTex[0], EyeTex[1]);
	        }
		}
	}
	
	/**
	 * Accepts only deflections close to an axis: one axis past 0.7 and the other under 0.2 in
	 * magnitude, with negative y meaning up. Example: (0.8, 0.1) gives KEYCODE_DPAD_RIGHT, while
	 * (0.8, 0.3) or (0.5, 0) gives -1.
	 */
	public int getDpadDirection(float[] value){
		int direction = -1;
		float x = value[0];
		float y = value[1];
		if (x < -0.7f && Math.abs(y) < 0.2f) { 
			Log.d("hys", "menuListener onPrirofen3D left");
			direction = KeyEvent.KEYCODE_DPAD_LEFT;
		} else if (x > 0.7f && Math.abs(y) < 0.2f) {
			Log.d("hys", "menuListener onPrirofen3D right");
			direction = KeyEvent.KEYCODE_DPAD_RIGHT;
		} else if (Math.abs(x) < 0.2f && y < -0.7f) {
			Log.d("hys", "menuListener onPrirofen3D up");
			direction = KeyEvent.KEYCODE_DPAD_UP;
		} else if (Math.abs(x) < 0.2f && y > 0.7f) {
			Log.d("hys", "menuListener onPrirofen3D down");
			direction = KeyEvent.KEYCODE_DPAD_DOWN;
		}
		return direction;
	}
	
	/**
	 * Decodes the vr_bg drawable into a new bitmap and closes its stream in every case.
	 */
	public static Bitmap initBitImage(Context context) {
		InputStream is = context.getResources().openRawResource(R.drawable.vr_bg);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a centred box {x, y, w, h} with a 4:3 ratio: w 0.6 and h 0.45 give x 0.2 and y
	 * 0.275.
	 */
	public float[] getOverlayParam() {
		float w = 0.600f;
		float h = w * 0.75f;
		float x = (1 - w) / 2;
		float y = (1 - h) / 2;
		float[] param = new float[] { x, y, w, h };
		return param;
	}
	
    /**
     * Stores b under isOverlayForGame with a synchronous commit; the static field of the same name
     * is not changed here.
     */
    public static void saveIsOverlayForGame(Context context, boolean b){
    	Log.d("EmuVRMenu", "saveIsOverlayForGame isOverlayForGame:"+isOverlayForGame);
    	SharedPreferences sp = context.getSharedPreferences("VrEmuParams", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isOverlayForGame", b);
		edit.commit();
	}
	
	/**
	 * Defaults to true when nothing has been saved.
	 */
	public static boolean getIsOverlayForGame(Context context){
		SharedPreferences sp = context.getSharedPreferences("VrEmuParams", Context.MODE_MULTI_PROCESS);
		Log.d("EmuVRMenu", "getIsOverlayForGame isOverlayForGame:"+sp.getBoolean("isOverlayForGame", true));
		return sp.getBoolean("isOverlayForGame", true);
	}
}
