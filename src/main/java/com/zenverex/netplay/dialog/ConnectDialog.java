/*
 * Builds an untitled dialog with two tappable text rows for local wifi play. One toggles whether
 * this device is advertised through the shared WifiDiscovery instance on port 8075, passing the
 * launcher's signature and name. The other starts a discovery, disables itself until results
 * arrive, then lists the found entries in a second dialog whose taps go to GameLaunchListener,
 * which closes both dialogs and launches.
 */
package com.zenverex.netplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenverex.netplay.connection.ConnectItem;
import com.zenverex.netplay.connection.WifiDiscovery;

public class ConnectDialog extends Dialog {
	public ConnectDialog(final Context context, final IEmuNetplayLauncher launcher) {
		super(context);
		// Bound to the main looper so discovery results can be handed to the UI thread.
		final Handler handler = new Handler(context.getMainLooper());
		final LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ll);
		final TextView wifi_host = new TextView(context);
		wifi_host.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		wifi_host.setText("Set wifi discoverable");
		wifi_host.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// hosting() is read on each tap, and the label then names what the next tap will
				// do.
				if(WifiDiscovery.instance.hosting()){
					WifiDiscovery.instance.stopHost();
					wifi_host.setText("Set wifi discoverable");
				}else{
					WifiDiscovery.instance.startHost(context, 8075, launcher.signature(), launcher.name());
					wifi_host.setText("Set wifi not discoverable");
				}
			}

		});
		ll.addView(wifi_host);
		final TextView wifi_find = new TextView(context);
		wifi_find.setText("Find other players");
		wifi_find.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		wifi_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				wifi_find.setText("Finding other players...");
				// Stays disabled until the posted result runs, so one tap cannot start overlapping
				// discoveries.
				wifi_find.setEnabled(false);
				WifiDiscovery.instance.startDiscover(context, new WifiDiscovery.IResultHandler() {

					@Override
					public void handle(final ConnectItem[] addrs,
							String msg) {
								// The list dialog is built on the main thread whatever thread
								// delivers the result; an empty result still opens an empty list.
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										wifi_find.setEnabled(true);
										wifi_find.setText("Find other players");
										ListView lv = new ListView(context);
										Dialog d = new Dialog(context);
										d.requestWindowFeature(Window.FEATURE_NO_TITLE);
										d.setContentView(lv);
										ConnectAdapter ca = new ConnectAdapter(context, addrs);
										lv.setAdapter(ca);
										lv
												.setOnItemClickListener(new GameLaunchListener(
														launcher, context,ConnectDialog.this,d));
										d.show();
									}
								});
								// Logging runs on the delivering thread at once, possibly before
								// the posted runnable.
								Log.i("wifi_discover", "found addr: ");
								for(ConnectItem item : addrs){
									Log.i("wifi_discover", item.toString());
								}
							}
				},launcher);
			}

		});
		ll.addView(wifi_find);
	}
}
