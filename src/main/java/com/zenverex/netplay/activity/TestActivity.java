/*
 * Test screen with one button that opens PlayDialog using a launcher stub, which shows the chosen
 * server address and port in a dialog instead of starting a game.
 */
package com.zenverex.netplay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenverex.netplay.connection.ConnectItem;
import com.zenverex.netplay.dialog.IEmuNetplayLauncher;
import com.zenverex.netplay.dialog.PlayDialog;

public class TestActivity extends Activity {

	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		LinearLayout ll = new LinearLayout(this);
		Button start = new Button(this);
		ll.addView(start);
		setContentView(ll);
		start.setText("start netplay");
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Dialog d = new PlayDialog(TestActivity.this, new IEmuNetplayLauncher() {
					
					@Override
					public void launch(Context context, ConnectItem ci) {
						Dialog d = new Dialog(TestActivity.this);
						TextView tv = new TextView(TestActivity.this);
						tv.setText("Game launched with " + ci.addr.toString() + ":" + ci.port);
						d.setContentView(tv);
						d.show();
					}
					
					@Override
					public String signature() {
						// Fixed values for the stub: "test" as the signature and null as the name.
						return "test";
					}

					@Override
					public String name() {
						return null;
					}
				});
				d.show();
			}
		});
	}
}
