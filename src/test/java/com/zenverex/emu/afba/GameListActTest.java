/*
 * Drives the ROM browser activity and the game detail screen under Robolectric, against a ROM
 * folder that folder() builds on disk before each test builds its activity. folder() writes
 * eight-byte ROM files, a name list encoded in GBK and a board and type XML into the paths that
 * AppConfig.initialise sets. The browser rebuilds its list on a worker thread behind a progress
 * dialog, so listed() pumps the main looper until that dialog closes, and only then does titles()
 * read the adapter rows. click() and filter() act on the views and then wait, so each assertion
 * reads a settled list. The detail test also runs the emulator core and the player through the
 * FbaActivityTest helpers.
 */
package com.zenverex.emu.afba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenverex.emu.fba.FbaActivity;
import com.zenverex.emu.fba.FbaActivityTest;
import com.zenverex.emu.fba.FbaEmu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The ROM browser of the arcade emulator and the game detail it opens. */
@RunWith(RobolectricTestRunner.class)
public class GameListActTest {

	/**
	 * Creates the folder first, then writes eight bytes. The size matters because the browser
	 * shows it, as in the "mslug.zip  (8 Bytes)" label checked later.
	 */
	private static void rom(File dir, String name) throws Exception {
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		out.close();
	}

	/** A ROM folder as a user keeps it, with the emulator's name and board files. */
	private static File folder() throws Exception {
		// ROM_PATH and INFO_PATH are read right after this call, so it has to come before them.
		AppConfig.initialise(RuntimeEnvironment.getApplication());
		File dir = new File(AppConfig.ROM_PATH);
		rom(dir, "kof97.zip");
		rom(dir, "sf2.zip");
		rom(dir, "1944.zip");
		// A non-zip file sits beside the ROMs, and one ROM sits a folder down. The browse test
		// enters that folder through its "neo" row.
		rom(dir, "readme.txt");
		rom(new File(dir, "neo"), "mslug.zip");
		// The name list is written in GBK. The browser takes kof97's display title from it, and
		// the tests look that row up by this title rather than by the file name.
		OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(AppConfig.INFO_PATH + "listcn.txt"), "GBK");
		w.write("kof97,\"\u62f3\u7687 97\"\n");
		w.close();
		// Gives a board and a category per ROM: kof97 and sf2 are category 0 and 1944 is category
		// 2. The board and type filters below count rows against these entries.
		FileWriter x = new FileWriter(AppConfig.INFO_PATH + "rominfo.xml");
		x.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DrvRoms>"
				+ "<rom ID=\"1\"><name>kof97</name><board>NEOGEO</board><catogary>0</catogary></rom>"
				+ "<rom ID=\"2\"><name>sf2</name><board>CPS1</board><catogary>0</catogary></rom>"
				+ "<rom ID=\"3\"><name>1944</name><board>CPS2</board><catogary>2</catogary></rom>"
				+ "</DrvRoms>");
		x.close();
		return dir;
	}

	/**
	 * Each round sleeps 10 ms so worker threads can post, then runs whatever the main looper has
	 * queued. So idle(20) waits about 200 ms.
	 */
	private static void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the ROM list, rebuilt on a worker thread, is shown. */
	private static void listed(GameListAct act) throws InterruptedException {
		// Polls up to 1000 rounds of 10 ms. prgDialog is null until a rebuild starts, so both null
		// and showing mean the list is not ready. If the dialog never closes the assertion fails,
		// and if prgDialog stays null the call on it throws.
		for (int i = 0; i < 1000 && (act.prgDialog == null || act.prgDialog.isShowing()); i++)
			idle(1);
		assertTrue(!act.prgDialog.isShowing());
	}

	@SuppressWarnings("unchecked")
	private static List<String> titles(GameListAct act) {
		// Each adapter row is a HashMap. GameTitle holds the shown title, GameName the name with
		// its size label, and GamePath the file path.
		Adapter a = ((ListView) act.findViewById(R.id.filelist)).getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			out.add((String) ((HashMap<String, Object>) a.getItem(i)).get("GameTitle"));
		return out;
	}

	private static int row(GameListAct act, String title) {
		// Returns -1 when no row has that title, and click would pass that on as the position.
		return titles(act).indexOf(title);
	}

	private static void click(GameListAct act, int position) throws InterruptedException {
		ListView list = (ListView) act.findViewById(R.id.filelist);
		// Calls the item-click listener with a null view, then waits about 200 ms so that a folder
		// change or a started activity has taken effect.
		list.performItemClick(null, position, position);
		idle(20);
	}

	private static void filter(GameListAct act, int group) throws InterruptedException {
		// The menu button opens a group list held in the activity's private field "view", and the
		// group index picks the filter. The board and type groups open a further dialog. listed()
		// may return at once before any rebuild has started, so callers answer that dialog and
		// then call listed() again.
		act.findViewById(R.id.menuBtn).performClick();
		ListView groups = (ListView) ((View) org.robolectric.util.ReflectionHelpers.getField(act, "view")).findViewById(R.id.lv_list);
		groups.performItemClick(null, group, group);
		listed(act);
	}

	@Test
	public void browsesFiltersAndKeepsFavourites() throws Exception {
		folder();
		GameListAct act = Robolectric.buildActivity(GameListAct.class).setup().get();
		listed(act);
		List<String> t = titles(act);
		// The root shows five rows. One of them is the neo folder, and kof97 appears under its
		// title from listcn.txt.
		assertEquals(5, t.size());
		assertTrue(t.contains("\u62f3\u7687 97"));
		assertTrue(t.contains("neo"));

		// Inside neo there are two rows, and row 1 is mslug.zip with its eight-byte size. Clicking
		// row 0 brings the five root rows back.
		click(act, row(act, "neo"));
		assertEquals(2, titles(act).size());
		assertEquals("mslug.zip  (8 Bytes)", ((HashMap<?, ?>) ((ListView) act.findViewById(R.id.filelist)).getAdapter().getItem(1)).get("GameName"));
		click(act, 0);
		assertEquals(5, titles(act).size());

		// by board: Neo Geo
		filter(act, 3);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		listed(act);
		assertEquals(2, titles(act).size());
		assertEquals("\u62f3\u7687 97", titles(act).get(1));
		// by type: shooting
		filter(act, 4);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		listed(act);
		assertEquals(2, titles(act).size());

		// all games again, then sf2 becomes a favourite (long press)
		filter(act, 0);
		listed(act);
		int sf2 = -1;
		Adapter a = ((ListView) act.findViewById(R.id.filelist)).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			String name = (String) ((HashMap<?, ?>) a.getItem(i)).get("GamePath");
			if (name.endsWith("sf2.zip"))
				sf2 = i;
		}
		ListView list = (ListView) act.findViewById(R.id.filelist);
		// Calls the long-press listener directly, and item 0 of its dialog marks the ROM as a
		// favourite. The mark is read back through GameConfig and from favor.ini under
		// CONFIG_PATH, keyed by the file name.
		list.getOnItemLongClickListener().onItemLongClick(list, null, sf2, sf2);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(GameConfig.getRomFavor(act, "sf2.zip"));
		java.util.Properties favor = new java.util.Properties();
		favor.load(new java.io.FileInputStream(AppConfig.CONFIG_PATH + "favor.ini"));
		assertEquals("true", favor.getProperty("sf2.zip"));
		// Group 2 lists favourites: two rows, with sf2 the only ROM marked.
		filter(act, 2);
		listed(act);
		assertEquals(2, titles(act).size());

		// a ROM opens its detail
		filter(act, 0);
		listed(act);
		// Clicking a ROM row starts GameDetail instead of changing the list, and the intent
		// carries the full path as romPath.
		click(act, row(act, "\u62f3\u7687 97"));
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(GameDetail.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("romPath").endsWith("kof97.zip"));
	}

	@Test
	public void aboutPageLoadsLinksOnTheMainThreadAndHandsDownloadsToAViewer() throws Exception {
		folder();
		GameListAct list = Robolectric.buildActivity(GameListAct.class).setup().get();
		listed(list);
		// About in the options menu starts HelpAct. The started intent is then used to build
		// HelpAct, so it receives exactly what the list sent.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		HelpAct help = Robolectric.buildActivity(HelpAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) help.findViewById(R.id.webView);

		String link = "file:///android_asset/about2.htm";
		// The link goes through the WebViewClient. After 300 ms it is still not the loaded URL,
		// and one run of the main looper then loads it, so the load waits in the main looper's
		// queue rather than running on the caller.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Thread.sleep(300);
		assertTrue(!link.equals(shadowOf(web).getLastLoadedUrl()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(link, shadowOf(web).getLastLoadedUrl());

		// no stock browser here: another app that views the link takes the download
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://127.0.0.1/kof97.zip"));
		android.content.pm.ResolveInfo viewer = new android.content.pm.ResolveInfo();
		viewer.activityInfo = new android.content.pm.ActivityInfo();
		viewer.activityInfo.packageName = "com.example.viewer";
		viewer.activityInfo.name = "com.example.viewer.View";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, viewer);
		// Called the way the WebView's DownloadListener callback would be. The started intent
		// keeps the URL and has no component, so the system picks the app that views it.
		help.onDownloadStart("http://127.0.0.1/kof97.zip", "", "", "application/zip", 8);
		Intent started = shadowOf(help).getNextStartedActivity();
		assertEquals("http://127.0.0.1/kof97.zip", started.getDataString());
		assertEquals(null, started.getComponent());
	}

	@Test
	public void mainLeavesTheBattleHallFirst() throws Exception {
		folder();
		// a battle-hall session left from before (its business centre made)
		com.zenverex.emu.common.WlanGameActivity.sdk = com.CG.WlanGame.WlanGameSDK.getInstance(RuntimeEnvironment.getApplication());
		com.CG.WlanGame.common.Common.getBusinessCenter();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), fr.jalnovik.afba.emulator.activity.Main.class);
		intent.putExtra("flag", "1");
		GameListAct act = Robolectric.buildActivity(fr.jalnovik.afba.emulator.activity.Main.class, intent).setup().get();
		listed(act);
		assertEquals(null, com.zenverex.emu.common.WlanGameActivity.sdk);
		assertEquals(5, titles(act).size());
	}

	@Test
	public void detailShowsTextShotsStatesPatchesAndStartsTheGame() throws Exception {
		// The patch file holds a title line, a description line and a [Patch] marker. The detail
		// later shows it as "1:Play as the boss".
		File dir = folder();
		String rom = new File(dir, "kof97.zip").getPath();
		// a patch and a state saved earlier by the core (no screenshot yet: the gallery shows its
		// placeholder; decoding a screenshot file needs java.io opened to Robolectric on JDK 17)
		new File(AppConfig.IPS_PATH + "kof97").mkdirs();
		FileWriter ips = new FileWriter(AppConfig.IPS_PATH + "kof97/boss.dat");
		ips.write("Play as the boss\nUnlocks the hidden characters\n[Patch]\n");
		ips.close();
		// A short core session: key bit 0x08 held for 20 frames moves player 1. The X byte at
		// 0x100020 is kept so the player can later be checked against state file kof97.2.
		FbaEmu.init(0);
		assertEquals(0, FbaEmu.loadRom(rom, RuntimeEnvironment.getApplication()));
		FbaEmu.setKeyState(0, 0x08);
		for (int i = 0; i < 20; i++)
			FbaEmu.coreLoop(0);
		int savedX = FbaEmu.readByte(0x100020);
		assertEquals(0, FbaEmu.saveState(AppConfig.STATE_PATH + "kof97.2"));
		FbaEmu.setKeyState(0, 0);
		FbaEmu.unloadRom();

		Intent open = new Intent(RuntimeEnvironment.getApplication(), GameDetail.class);
		open.putExtra("romPath", rom);
		open.putExtra("romTitle", "KOF 97");
		// The intent gives only the path, a short title and startMode 0. The text checked below
		// starts with a longer full name, then the board, type and file name.
		open.putExtra("startMode", 0);
		ActivityController<GameDetail> c = Robolectric.buildActivity(GameDetail.class, open).setup();
		GameDetail detail = c.get();
		String text = ((TextView) detail.findViewById(R.id.tvGameText)).getText().toString();
		assertTrue(text, text.startsWith("The King of Fighters '97 @ SNK(1997)\nNeo Geo\nFight\nkof97.zip"));
		// No screenshot is saved, so the gallery holds a single item.
		assertEquals(1, ((Gallery) detail.findViewById(R.id.gamePics)).getAdapter().getCount());

		// state 3 is listed and loads into the player
		GridView grid = (GridView) detail.findViewById(R.id.gridview);
		// Eight state slots are listed. Position 2 is the slot saved above as kof97.2, so
		// numbering starts at 0, and item 0 of its long-press dialog starts FbaActivity.
		assertEquals(8, grid.getAdapter().getCount());
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(FbaActivity.class.getName(), play.getComponent().getClassName());

		// the patch list, one patch ticked and applied on start
		detail.findViewById(R.id.radioIPS).performClick();
		idle(2);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("1:Play as the boss", ((TextView) cell.findViewById(R.id.item_text)).getText().toString());
		// The patch is ticked, Apply is checked and Start is pressed. This start intent is only
		// checked for the path, while the earlier state intent is the one that gets played.
		grid.performItemClick(cell, 0, 0);
		((CheckBox) detail.findViewById(R.id.cbApplyIPS)).setChecked(true);
		detail.findViewById(R.id.btnGameStart).performClick();
		Intent start = shadowOf(detail).getNextStartedActivity();
		assertEquals(rom, start.getStringExtra("romPath"));

		// the player takes the path the detail sends, with the state chosen above
		ActivityController<FbaActivity> game = Robolectric.buildActivity(FbaActivity.class, play);
		FbaActivity act = FbaActivityTest.startGame(game);
		assertTrue(act.gameLoaded);
		assertEquals(rom, act.romPath);
		FbaActivityTest.runFrames(3);
		assertEquals(savedX, FbaEmu.readByte(0x100020));
		assertEquals(1, FbaEmu.readByte(0x100031));
		// The game view is closed before the controller is torn down, in the same order as
		// FbaActivityTest's tearDown.
		act.fbaView.onClose();
		game.pause().stop().destroy();

		// help from the options menu
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		Intent help = shadowOf(detail).getNextStartedActivity();
		assertEquals(HelpAct.class.getName(), help.getComponent().getClassName());
		HelpAct page = Robolectric.buildActivity(HelpAct.class, help).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webView);
		assertEquals("file:///android_asset/about.htm", shadowOf(web).getLastLoadedUrl());
		assertNotNull(page);
	}
}
