package com.zenverex.input;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The small floating note over a game that says a gamepad is in use. addFloatView puts it
 * (hidden) on the activity's window, updateWindow(1) shows it, updateWindow(0) hides it, and
 * removeFloatWindow takes it off again.
 */
public class ControllerWindow {
	private TextView floatView;

	public void addFloatView(Activity activity) {
		if (floatView != null)
			return;
		floatView = new TextView(activity);
		floatView.setText(com.zenverex.bigeyes.R.string.arcade_controller_connected);
		floatView.setTextColor(Color.WHITE);
		floatView.setBackgroundColor(0x99000000);
		floatView.setPadding(12, 6, 12, 6);
		floatView.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
		((ViewGroup) activity.getWindow().getDecorView()).addView(floatView, params);
	}

	public void removeFloatWindow(Activity activity) {
		if (floatView == null)
			return;
		ViewGroup parent = (ViewGroup) floatView.getParent();
		if (parent != null)
			parent.removeView(floatView);
		floatView = null;
	}

	/** 1 a gamepad is connected, 0 none. */
	public void updateWindow(int status) {
		if (floatView != null)
			floatView.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
	}
}
