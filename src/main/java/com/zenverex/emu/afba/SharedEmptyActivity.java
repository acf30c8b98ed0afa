/*
 * Invisible activity that starts a share from its intent extras and closes itself once the user
 * comes back. onCreate picks the share call from the SharedType extra. onResume counts resumes, so
 * it ignores the first one, which follows creation.
 */
package com.zenverex.emu.afba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenverex.emu.share.BattleGameShareUtils;

public class SharedEmptyActivity extends Activity {
	int showTimes = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("fba", "SharedEmptyActivity onCreate");
		Intent intent = getIntent();
		int sharedType = intent.getIntExtra("SharedType", 0);
		String localUrl = intent.getStringExtra("localUrl");
		String content = intent.getStringExtra("content");
		String title = intent.getStringExtra("title");
		long fightserial = intent.getLongExtra("fightserial", 0);
		String Uid = intent.getStringExtra("Uid");
		intent.getStringExtra("gameid");
		BattleGameShareUtils shareUtil = new BattleGameShareUtils(this);
		// Types 2 and 3 use the same web-view share, with its flag set to true and false. A type
		// outside 1 to 4 shares nothing, and the activity stays open until a later resume.
		if (sharedType == 1) {
			shareUtil.shareToQQ(localUrl, content, title,fightserial,Uid);
		} else if (sharedType == 2) {
			shareUtil.shareWeiXinWebView(localUrl, content, title, true,
					fightserial,Uid);
		} else if (sharedType == 3) {
			shareUtil.shareWeiXinWebView(localUrl, content, title, false,fightserial,Uid);
		} else if (sharedType == 4) {
			shareUtil.shareToQzone(localUrl, content, title,fightserial,Uid);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("fba", "SharedEmptyActivity onResume, showTimes:"+showTimes);

		// finish once the user returns from the share screen
		if(showTimes >= 1)
		{
			Log.e("fba", "SharedEmptyActivity onResume and call finish");

			finish();
		}

		// Counted after the check, so the first resume sees 0 and only a second resume finishes
		// the activity.
		showTimes++;
	}
}
