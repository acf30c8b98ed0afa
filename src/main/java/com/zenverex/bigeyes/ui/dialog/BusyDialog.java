/*
 * Shows a centered modal with a loading layout and an optional message line, built through a chain
 * of constructors that ends in the theme-taking one. The dialog closes itself whenever its window
 * loses focus.
 */
package com.zenverex.bigeyes.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.zenverex.bigeyes.R;

public class BusyDialog extends Dialog {

	private TextView tvMsg;

	/**
	 * Chains with an empty message, so the text view starts blank.
	 */
	public BusyDialog(Context context, boolean cancelAble) {
		this(context,"",cancelAble);
	}

	public BusyDialog(Context context, String strMessage, boolean cancelAble) {
		this(context, R.style.DialogStyle, strMessage);
		// Only outside touches follow cancelAble; the back key keeps the Dialog default.
		setCanceledOnTouchOutside(cancelAble);
	}

	public BusyDialog(Context context, int theme, String strMessage) {
		super(context, theme);

		setContentView(R.layout.busy_dialog_layout);
		getWindow().getAttributes().gravity = Gravity.CENTER;

		tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

	public void setMessage(String msg) {
		if (tvMsg != null) {
			if (!TextUtils.isEmpty(msg)) {
				tvMsg.setText(msg);
			} else {
				tvMsg.setText("");
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus, such as when another window comes to the front, dismisses the dialog
		// instead of leaving it behind.
		if (!hasFocus) {
			dismiss();
		}
	}

}
