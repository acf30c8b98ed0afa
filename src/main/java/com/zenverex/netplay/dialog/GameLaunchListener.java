/*
 * Handles a tap in a list backed by ConnectAdapter: it dismisses every dialog it was given, stamps
 * the tapped ConnectItem with the launcher's signature and asks the launcher to start the game
 * with it.
 */
package com.zenverex.netplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zenverex.netplay.connection.ConnectItem;

public class GameLaunchListener implements AdapterView.OnItemClickListener {

	Dialog[] toDismiss;
	IEmuNetplayLauncher launcher;
	Context mContext;
	public GameLaunchListener(IEmuNetplayLauncher launcher,Context context, Dialog ...dialogs) {
		this.toDismiss = dialogs;
		this.launcher = launcher;
		this.mContext = context;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		for(Dialog d:toDismiss)
			d.dismiss();
		ConnectItem target = ((ConnectAdapter)parent.getAdapter()).getItem(position);
		// getItem returns the array element itself, so the item held by the adapter is changed
		// too.
		target.signature = launcher.signature();
		launcher.launch(mContext, target);
	}
}
