/*
 * Offers an app update. The dialog shows the server's message and a button labelled with the
 * download size. Pressing the button checks for a package already downloaded before downloading
 * again. A local file whose MD5 matches the update's is handed to the system installer; otherwise
 * the download starts through AppOperator.
 */
package com.zenverex.bigeyes.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.models.entitys.UpdateApk;
import com.zenverex.sdk.appstore.impl.AppOperator;
import com.zenverex.sdk.utils.FileUtils;
import com.zenverex.sdk.utils.SPConfig;

import java.io.File;

public class UpdateApkDialog extends Dialog{

	private Context mContext;
	
	public UpdateApkDialog(final Context context,boolean cancel,final UpdateApk data) {
		super(context, R.style.DialogStyle);
		mContext = context;
		setContentView(R.layout.pop_apk_update);
		setCanceledOnTouchOutside(cancel);
		// Both calls take cancel, so a false value blocks dismissal by both the back key and an
		// outside touch.
		setCancelable(cancel);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		
		TextView update_content = (TextView)findViewById(R.id.update_content);
		update_content.setText(data.getUpgrade_msg());
		final Button downBtn = (Button)findViewById(R.id.downbtn);
		downBtn.setText(String.format(context.getString(R.string.game_update_down_btn), Formatter.formatFileSize(context, data.getSize())));
		downBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downApk(data);
				// The dialog closes at once. The background hash check keeps running and still
				// uses mContext afterward.
				UpdateApkDialog.this.dismiss();
            }
        });
	}
	public void downApk(final UpdateApk data){
		final String path = SPConfig.EMULATOR_SAVE_PATH + File.separator + "com.zenverex.bigeyes";
		final File file = new File(path);
		if (file.exists()) {
			new AsyncTask<Object,Object,String>(){
				@Override
				protected String doInBackground(Object... params) {
					return FileUtils.md5sum(file);
				}
	
				@Override
				protected void onPostExecute(String s) {
					// Case is ignored so upper- and lower-case hex digests compare equal.
					if (!data.getMd5file().equalsIgnoreCase(s)) {
						new AppOperator(mContext).startDownloadAPK(data);
					}else {
						launcher(path);
					}
					super.onPostExecute(s);
				}
			}.execute("");
		}else {
			new AppOperator(mContext).startDownloadAPK(data);
		}
	}
	public void launcher(String path){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("flag", "1");
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		// Required when mContext is not an activity, since starting an activity from another
		// context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
