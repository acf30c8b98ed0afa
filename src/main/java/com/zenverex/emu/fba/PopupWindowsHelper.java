/*
 * Keeps one shared PopupWindow that shows an inflated layout centred over a parent view. A new
 * window is created and shown only when none is showing; otherwise the layout is still inflated
 * and returned but not displayed.
 */
package com.zenverex.emu.fba;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zenverex.emu.afba.R;

public class PopupWindowsHelper {
	public static PopupWindow mPopupWindow;

	public static View showPopupWindow(final Context context, int id, View parent, int w, int h, PopupWindow.OnDismissListener listener) {
		View view = LayoutInflater.from(context).inflate(id, null);
		view.setDrawingCacheEnabled(true);
		// While a popup is already showing, the new view is not attached to any window.
		if (mPopupWindow == null || mPopupWindow.isShowing() == false) {
			mPopupWindow = new PopupWindow(view, w, h);
			mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));			
			mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0,0);
			// 设置popupWindow可点击
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOnDismissListener(listener);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.update();
		}
		return view;
	}

	public static void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
	
	/**
	 * mPopupWindow is null until the first showPopupWindow call, so calling this earlier throws
	 * NullPointerException.
	 */
	public static Boolean isShowing() {
		return mPopupWindow.isShowing();
	}
}
