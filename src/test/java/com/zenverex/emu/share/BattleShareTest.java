/*
 * Drives the share screen twice with intents built by share(): once with share type 1 and once
 * with type 2. It then checks what reached the QQ and WeChat SDK test doubles, Tencent.SHARED and
 * WXAPIFactory.SENT. Both apps' packages are installed into the shadow package manager before
 * either share runs. A 64x64 PNG is written to the cache dir because the intent carries that
 * file's path as localUrl. The sizes of both static lists are taken first, so each assert reads
 * only the entry this test added.
 */
package com.zenverex.emu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zenverex.emu.afba.SharedEmptyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A battle's result shared from the game-over screen to QQ and to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class BattleShareTest {

	/** The intent the result popup sends for one share button. */
	static Intent share(int type, String icon) {
		// The extras the popup sets; fightserial 9000 and Uid "1001" are what the expected share
		// link ends with, joined as 9000-1001.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SharedEmptyActivity.class);
		i.putExtra("title", "The King of Fighters 97");
		i.putExtra("localUrl", icon);
		i.putExtra("content", "I won at The King of Fighters 97");
		// 9000L stores a long extra, so the reading side has to use getLongExtra for it.
		i.putExtra("fightserial", 9000L);
		i.putExtra("Uid", "1001");
		i.putExtra("SharedType", type);
		return i;
	}

	@Test
	public void theResultGoesToQqAndToWechat() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (String pkg : new String[] { "com.tencent.mobileqq", "com.tencent.mm" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		// Sizes before sharing double as the index of the new entry: with no earlier entries, the
		// QQ share is read from index 0.
		int qq = Tencent.SHARED.size();
		int wx = WXAPIFactory.SENT.size();

		// the game's icon as the image cache keeps it
		java.io.File icon = new java.io.File(app.getCacheDir(), "kof97.png");
		java.io.FileOutputStream out = new java.io.FileOutputStream(icon);
		android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Robolectric.buildActivity(SharedEmptyActivity.class, share(1, icon.getPath())).setup();
		// Runs the tasks the activity posted to the main looper, so deferred share work has
		// reached the SDK double before the size is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(qq + 1, Tencent.SHARED.size());
		Object[] shared = Tencent.SHARED.get(qq);
		// Each SHARED entry is an array holding the target name first and the Bundle of share
		// parameters second; type 1 goes to QQ.
		assertEquals("qq", shared[0]);
		assertEquals("http://www.share-host.example/share/9000-1001", ((Bundle) shared[1]).getString("targetUrl"));

		Robolectric.buildActivity(SharedEmptyActivity.class, share(2, icon.getPath())).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(wx + 1, WXAPIFactory.SENT.size());
		SendMessageToWX.Req req = WXAPIFactory.SENT.get(wx);
		// Type 2 goes to a WeChat chat session scene, and the shared webpage carries the same link
		// path as the QQ share.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/share/9000-1001"));
	}
}
