/*
 * Lets the user drag this layout by touch, whether it sits in a FrameLayout (moved through its
 * margins) or is added straight to a window (moved through WindowManager x and y).
 * onInterceptTouchEvent records where the finger went down relative to the layout's position and
 * takes over the gesture only after several move events, so taps still reach children.
 * onTouchEvent then keeps the position equal to the finger minus that offset.
 */
package com.zenverex.emu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 可拖动的menu布局
 *
 */
public class MenuLinearLayout extends LinearLayout {
	/**
	 * Offset between the raw touch point and the layout's position at the down, e.g. touch at x
	 * 300 with leftMargin 100 gives 200.
	 */
	int _xDelta;
	int _yDelta;
	WindowManager mWindowManager;
	/**
	 * Counts move events seen by onInterceptTouchEvent since the last down.
	 */
	int isMove=0;

	public MenuLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Window manager from the application context, used to move the layout when it is a window
		// of its own.
		mWindowManager=(WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	public MenuLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		 mWindowManager=(WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	public MenuLinearLayout(Context context) {
		super(context);
		 mWindowManager=(WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int X = (int) ev.getRawX();
		int Y = (int) ev.getRawY();
		
		boolean result = false;
		// Counting from the down, moves 1 to 4 only raise isMove to 4 and the fifth returns true;
		// the children then get a cancel and later moves go to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// 移动超过几次后拦截事件，开始拖动
			if (isMove>3) {
				result = true;
			} else {
				isMove++;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isMove=0;
			// Offsets are recorded here too, because onTouchEvent never sees this down when a
			// child handles it.
			ViewGroup.LayoutParams l=   getLayoutParams();
			
			  // Any other layout params type leaves the offsets unchanged, and the layout then
			  // cannot be moved.
			  if (l instanceof FrameLayout.LayoutParams) {
				  FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) getLayoutParams();
					_xDelta = X - lParams.leftMargin;
					_yDelta = Y - lParams.topMargin;
				} else if (l instanceof WindowManager.LayoutParams) {
					WindowManager.LayoutParams lParams = (WindowManager.LayoutParams) getLayoutParams();
					_xDelta = X - lParams.x;
					_yDelta = Y - lParams.y;
				} 
		}
		
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();

		boolean result = true;
		// A down reaches here only when no child took it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ViewGroup.LayoutParams l=   getLayoutParams();
			
			  if (l instanceof FrameLayout.LayoutParams) {
				  FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) getLayoutParams();
					_xDelta = X - lParams.leftMargin;
					_yDelta = Y - lParams.topMargin;
				} else if (l instanceof WindowManager.LayoutParams) {
					WindowManager.LayoutParams lParams = (WindowManager.LayoutParams) getLayoutParams();
					_xDelta = X - lParams.x;
					_yDelta = Y - lParams.y;
				} 
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			ViewGroup.LayoutParams l=   getLayoutParams();
			
			  if (l instanceof FrameLayout.LayoutParams) {
				  FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
					// E.g. with offset 200 and the finger at x 350, leftMargin becomes 150;
					// setLayoutParams triggers a new layout pass.
					layoutParams.leftMargin = X - _xDelta;
					layoutParams.topMargin = Y - _yDelta;
					
					setLayoutParams(layoutParams);
				} else if (l instanceof WindowManager.LayoutParams) {
					WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
					layoutParams.x = X - _xDelta;
					layoutParams.y = Y - _yDelta;
					// A view added straight to a window moves only through updateViewLayout.
					mWindowManager.updateViewLayout(this,layoutParams);
				} 
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Up returns false; every other action is reported as consumed.
			result = false;
		}
		return result;
	}


}
