/*
 * Inflates a layout into a view with no parent and captures that view's drawing cache as a bitmap
 * on request. A caller runs waitForCacheBitmap, which posts GET_DRAWING_CACHE to mhandler and
 * waits on synclocker; the handler runs getCacheBitmap on its looper thread, stores mCacheBitmap,
 * sets isGetBitmapOK and notifies. Unless useOverLay is set, each capture is redrawn through
 * convertBitmap into one reused bitmap. onResume enables the drawing cache, onPause and onDestroy
 * disable it, and onDestroy also recycles the reused bitmap.
 */
package com.zenverex.emu.vr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

public class VRViewUtil {
	private Canvas canvas;
	private Bitmap dstBitmap;
	private Matrix matrix;
	
	private final int CACHE_QUALITY = 512 * 1024;
	private final int CACHE_BG_COLOR = Color.RED;
	
	private Context mContext;
	
	public View mView;
	/**
	 * Guards the hand-off of isGetBitmapOK and mCacheBitmap between the handler thread and the
	 * waiting thread.
	 */
	private final Object synclocker = new Object();
	private boolean isGetBitmapOK = false;
	/**
	 * Counts 5 ms wait timeouts in the current waitForCacheBitmap call; it is reset to 0 on every
	 * exit.
	 */
	private int waitCount = 0;
	
	public  Bitmap mCacheBitmap = null;
	private int mLayoutId = -1;
	private int dstWidth,dstHeight;// 目标长宽
    private int srcWidth,srcHeight;// 原图长宽
	
	public static final int GET_DRAWING_CACHE = 2;
	
	public VRViewUtil(Context context, int layoutId) {
		mContext = context;
		mLayoutId = layoutId;
		
		initView();
	}
	
	public void initView(){
		
		LayoutInflater inflater = (LayoutInflater)mContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With a null root, the view has no parent, so it is drawn only through its drawing cache.
		mView = inflater.inflate(mLayoutId, null);
		if (mView != null) {
			setFocus(true);
		}
	}
	
	
	public View getView(){
		return this.mView;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * getCacheBitmap runs there.
	 */
	private Handler mhandler = new Handler() {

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
	
	public void getCacheBitmap(){
		synchronized (synclocker) {
			if (mView != null) {
				mView.invalidate();
				
				if (!useOverLay) {
					mCacheBitmap = convertBitmap(mView.getDrawingCache());
				}else {
					mCacheBitmap = mView.getDrawingCache();
				}
				
				if (mCacheBitmap == null) {
					Log.d("hys", "getCacheBitmap mCacheBitmap == null");
				}
				// The flag is set even when the bitmap is null, so the waiter wakes at once
				// instead of timing out.
				isGetBitmapOK = true;
				synclocker.notify();
			} else {
				Log.d("hys", "getCacheBitmap mView ==null");
			}
		}
	}
	
	public void waitForCacheBitmap(){
		
		synchronized (synclocker) {
			// Clearing the flag before posting keeps a result left from an earlier capture from
			// ending this wait.
			isGetBitmapOK = false;
		}
		mhandler.sendEmptyMessage(GET_DRAWING_CACHE);
		
		synchronized (synclocker) {
			// The wait is bounded: ten 5 ms timeouts, about 50 ms, end it even with no result.
			// When called on the handler's own thread the message cannot run until this returns,
			// so only the timeout ends the loop.
			while (!isGetBitmapOK) {
				try {
					synclocker.wait(5);
					
					if(isGetBitmapOK) break;
					waitCount++;
					if( waitCount==10){
						waitCount = 0;
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Resetting both here leaves the next call starting from zero whether the loop ended
			// on success or timeout.
			waitCount = 0;
			isGetBitmapOK = false;
		}
	}
	
	public void onPause(){
		if (mView != null) {
			mView.setDrawingCacheEnabled(false);
		}
		isGetBitmapOK = false;
	}
	
	public void onDestroy(){
		if (mView != null) {
			mView.setDrawingCacheEnabled(false);
		}
		
		if (dstBitmap != null) {
			dstBitmap.recycle();
			dstBitmap = null;
		}
	}
	
	public void onResume(){
		if (mView != null) {
			mView.setDrawingCacheEnabled(true);
			mView.setDrawingCacheQuality(CACHE_QUALITY);
		}
	}
	
	public void setFocus(boolean isEnable){
	}
	
	private float scale = 1.0f;
	private float scaleX = 1.0f;
	private float scaleY = 0.5f;
	private float translate = 1.5f;
	/**
	 * When true, the raw drawing cache is stored without the flip and scale.
	 */
	public static boolean useOverLay = false;
	public Bitmap convertBitmap(Bitmap srcBitmap) {
		if(srcBitmap == null){
			Log.d("hys", "srcBitmap == null");
			return null;
		}
		// Size and matrix are fixed by the first source; later sources of another size are drawn
		// with the same ones.
		if (dstBitmap == null){
			srcWidth = srcBitmap.getWidth();
			srcHeight = srcBitmap.getHeight();
			
		    dstWidth = (int) (srcBitmap.getWidth() * scale);
		    dstHeight = (int) (srcBitmap.getHeight() * scale);

		    dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight,Bitmap.Config.ARGB_8888);
		    
		    matrix = new Matrix();

		    // Combined with the next line, a source row y lands at 0.75·h − 0.5·y; for h = 800,
		    // row 0 goes to 600 and row 800 to 200, a vertically flipped, half-height copy centred
		    // in the frame.
		    matrix.postTranslate(0, -srcHeight*translate);
		    matrix.postScale(1 * scaleX, -1 * scaleY);
		}
		    canvas = new Canvas(dstBitmap);

		    // Clearing to transparent stops the previous frame showing through around the
		    // half-height image.
		    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		    canvas.drawBitmap(srcBitmap, matrix, null);
		
			return dstBitmap;
		}
	
}
