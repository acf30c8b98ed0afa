package com.zenverex.netplay.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverex.netplay.R;
import com.zenverex.netplay.kryo.Network;
import com.zenverex.netplay.operator.util.Environ;

/**
 * 手动链接对话框
 * 
 */
public class InputServerDialog extends Dialog {
	
	/**
	 * Dialog for typing the server address by hand. It connects on the fixed port Network.PORT
	 * from the kryo package.
	 */
	public InputServerDialog(final Context context) {
		super(context,R.style.mine_dialog);
		setContentView(R.layout.pop_input_ip);
		setCanceledOnTouchOutside(false);
		TextView connectText = (TextView) findViewById(R.id.connected_text);
		connectText.setText(context.getString(R.string.connected_ip,Environ.getWifiName(context)));
		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText iptext = (EditText) findViewById(R.id.ip_edit);
				String ServerIp = iptext.getText().toString();
				if(ServerIp.length()<7){
					Toast.makeText(getContext(), R.string.ip_wrong, Toast.LENGTH_LONG).show();
					return;
				}
				// ConnectServer waits for the bind on a worker thread, so the dialog closes at once.
				// The PSP lobby hands the address to its own launcher. Joining by address makes this
				// phone a client, even after it hosted a room before.
				if (context instanceof PSPNetplayActivity) {
					PSPNetplayActivity.runAsServer = false;
					PSPNetplayActivity.ConnectServer(context, ServerIp, Network.PORT);
				} else {
					NetplayActivity.runAsServer = false;
					NetplayActivity.ConnectServer(getContext(), ServerIp,Network.PORT);
				}
				dismiss();
			}
		});
		
		ImageView cancel = (ImageView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
