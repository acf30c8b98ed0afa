/*
 * Tests the socket server that U3dService runs on loopback port 12306, talking to it the way the
 * scene does. Each request and answer is framed between BEGIN and END. send packs one or more
 * requests into a single write. answer splits frames back out and keeps any bytes after the first
 * END in pending for the next call. setUp takes the service intent the app asked for, creates and
 * starts the service, then connects with retries; tearDown closes the socket and destroys the
 * service. answer idles the main looper between reads that time out after 50 ms, so work posted
 * there runs while the test waits.
 */
package com.zenverex.bigeyes.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.bigeyes.providers.downloads.Downloads;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import stubs.server.AppStoreServer;

/** The Unity scene's data server, run by U3dService as the app starts it, asked as the scene asks. */
@RunWith(RobolectricTestRunner.class)
public class U3dServiceTest {
	/**
	 * The text between the markers is one request or answer, in the form action?payload.
	 */
	private static final String BEGIN = "<SOAP-ENV:Envelope>";
	private static final String END = "</SOAP-ENV:Envelope>";

	private ServiceController<U3dService> service;
	private Socket socket;
	/**
	 * Bytes read past the end of the last returned frame, carried into the next answer call so
	 * that a second frame arriving in the same read is not lost. JUnit builds a new instance for
	 * each test, so this starts empty every time.
	 */
	private String pending = "";

	@BeforeClass
	public static void startStore() {
		AppStoreServer.start();
	}

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The app's start asks for U3dService.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(U3dService.class.getName(), started.getComponent().getClassName());
		// Start id 1 with flags 0. The server must then bind before connect gives up after ten
		// seconds.
		service = Robolectric.buildService(U3dService.class, started).create().startCommand(0, 1);
		socket = connect();
		// A 50 ms read timeout keeps answer's loop turning, so it can idle the main looper and
		// check its deadline.
		socket.setSoTimeout(50);
	}

	@After
	public void tearDown() throws IOException {
		socket.close();
		service.destroy();
	}

	/**
	 * Retries every 50 ms while the connection is refused, since the server may bind after
	 * startCommand returns. After ten seconds the last ConnectException is thrown.
	 */
	private static Socket connect() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				return new Socket(InetAddress.getLoopbackAddress(), 12306);
			} catch (ConnectException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	/**
	 * Every request goes out in one write, so the server can receive several frames in a single
	 * read.
	 */
	private void send(String... requests) throws IOException {
		StringBuilder b = new StringBuilder();
		for (String r : requests) {
			b.append(BEGIN).append(r).append(END);
		}
		OutputStream out = socket.getOutputStream();
		out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** The next answer the server sends, waiting up to the given time (the main thread runs meanwhile). */
	private String answer(long millis) throws IOException {
		long end = System.currentTimeMillis() + millis;
		InputStream in = socket.getInputStream();
		byte[] buf = new byte[8192];
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// Leftover bytes come first, so a frame packed into an earlier read is found without
		// reading again.
		bytes.write(pending.getBytes(StandardCharsets.UTF_8));
		while (System.currentTimeMillis() < end) {
			String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			// Only the first frame is returned, and the text after its END goes back to pending.
			// For example, frames A and B arriving in one read give A now and B from pending on
			// the next call.
			int e = text.indexOf(END);
			if (e >= 0) {
				pending = text.substring(e + END.length());
				return text.substring(text.indexOf(BEGIN) + BEGIN.length(), e);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				int n = in.read(buf);
				// End of stream stops the wait early.
				if (n < 0) {
					break;
				}
				bytes.write(buf, 0, n);
			} catch (SocketTimeoutException ignored) {
			}
		}
		// When the time runs out, every byte seen so far is kept, so a frame that completes later
		// is still found.
		pending = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		return null;
	}

	/**
	 * Waits ten seconds and fails the test instead of returning null.
	 */
	private String answer() throws IOException {
		String a = answer(10000);
		assertNotNull("no answer", a);
		return a;
	}

	/**
	 * Checks that the answer starts with action followed by ?, then parses the rest as a JSON
	 * object. The answer text serves as the assertion message.
	 */
	private static JsonObject body(String answer, String action) {
		assertTrue(answer, answer.startsWith(action + "?"));
		return JsonParser.parseString(answer.substring(action.length() + 1)).getAsJsonObject();
	}

	/**
	 * Gathers the game ids of a list answer's gamelist array into a set, so order and duplicates
	 * do not matter.
	 */
	private static Set<String> ids(JsonObject list) {
		Set<String> ids = new HashSet<String>();
		for (JsonElement g : list.getAsJsonArray("gamelist")) {
			ids.add(g.getAsJsonObject().get("gameid").getAsString());
		}
		return ids;
	}

	/**
	 * Stores a VR row with the given package name, plus an empty file under filesDir/games/<id>.
	 */
	private MyGame saveVrGame(String id, String emulator, String pkg) throws IOException {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "games/" + id);
		dir.mkdirs();
		File file = new File(dir, id + ".zip");
		file.createNewFile();
		MyGame game = new MyGame();
		game.setGameid(id);
		game.setGamename("Game " + id);
		game.setEmulatorType(emulator);
		game.setPackage_name(pkg);
		game.setFilePath(dir.getPath());
		game.setFileName(file.getName());
		game.setVr(1);
		new MyGameDao(RuntimeEnvironment.getApplication()).saveMyGame(game);
		return game;
	}

	@Test
	public void serverAnswersLocalGamesForAsLongAsTheServiceLives() throws Exception {
		saveVrGame("101", "ARCADE", "");
		send("localgame");
		String a = answer();
		assertTrue(a, a.startsWith("localgame?"));
		JsonArray games = JsonParser.parseString(a.substring("localgame?".length())).getAsJsonArray();
		Set<String> local = new HashSet<String>();
		for (JsonElement g : games) {
			local.add(g.getAsJsonObject().get("gameid").getAsString());
		}
		// The answer must hold every VR game the DAO returns, not only the one saved here.
		assertEquals(new MyGameDao(RuntimeEnvironment.getApplication()).getMyGameVR().size(), games.size());
		assertTrue(local.contains("101"));

		// After destroy, connections are tried every 50 ms until one is refused. If connections
		// are still accepted after five seconds, the test fails.
		service.destroy();
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				new Socket(InetAddress.getLoopbackAddress(), 12306).close();
			} catch (ConnectException e) {
				break;
			}
			if (System.currentTimeMillis() > end) {
				fail("the server still listens after the service ended");
			}
			Thread.sleep(50);
		}
		// tearDown destroys service again, so a freshly created one takes the place of the
		// destroyed one.
		service = Robolectric.buildService(U3dService.class).create();
	}

	@Test
	public void listsComeFromTheAppStoreEvenTwoInOneRead() throws Exception {
		// Both requests go in one write. The answers may come back in either order, so each is
		// sorted by its action prefix.
		send("worldgame?pageIndex=1&pageCount=2", "emugame?pageIndex=1&pageCount=10&type=2");
		JsonObject first = null;
		JsonObject second = null;
		for (int i = 0; i < 2; i++) {
			String a = answer();
			if (a.startsWith("worldgame?")) {
				first = body(a, "worldgame");
			} else {
				second = body(a, "emugame");
			}
		}
		assertNotNull(first);
		assertNotNull(second);
		Set<String> world = ids(first);
		assertEquals(2, world.size());
		// Page 1 with a page size of 2; the check accepts any two of 201, 202 and 203.
		assertTrue(world + "", new HashSet<String>(java.util.Arrays.asList("201", "202", "203")).containsAll(world));
		assertEquals(new HashSet<String>(java.util.Arrays.asList("103", "104")), ids(second));
		// The type given in the request comes back in the answer.
		assertEquals(2, second.get("type").getAsInt());
	}

	@Test
	public void gameDetailCarriesItsStatusAndLaterProgressUntilPaused() throws Exception {
		send("gamedetail?gameId=103");
		JsonObject detail = body(answer(), "gamedetail");
		assertEquals("103", detail.get("gameid").getAsString());
		assertEquals(16, detail.getAsJsonObject("downloadStatus").get("status").getAsInt());

		// A progress notice for the game whose detail was asked for is pushed as a downloadcall
		// answer with no request. The notice carries status 192, and the pushed call reports 12.
		NotifyManager.getInstance().notify(progress("103", 192, 1000, 250));
		JsonObject call = body(answer(), "downloadcall");
		assertEquals(250, call.get("currentBytes").getAsLong());
		assertEquals(12, call.get("status").getAsInt());

		// The scene pauses: progress waits, and comes on resume.
		send("pause", "localgame");
		assertTrue(answer().startsWith("localgame"));
		NotifyManager.getInstance().notify(progress("103", 192, 1000, 600));
		// Half a second with no answer shows the progress is being held back.
		assertNull(answer(500));
		send("resume");
		// On resume the held progress arrives with the newest byte count, 600.
		call = body(answer(), "downloadcall");
		assertEquals(600, call.get("currentBytes").getAsLong());

		// After the destory action no progress is sent; localgame again shows the action was read
		// before the notice.
		send("destory", "localgame");
		assertTrue(answer().startsWith("localgame"));
		NotifyManager.getInstance().notify(progress("103", 192, 1000, 900));
		assertNull(answer(500));
	}

	@Test
	public void theSceneLeavingDropsItsProgressListeners() throws Exception {
		send("gamedetail?gameId=105");
		body(answer(), "gamedetail");
		MojingUnityActivity scene = Robolectric.buildActivity(MojingUnityActivity.class).setup().get();
		// only this app may send it
		assertEquals(Context.RECEIVER_NOT_EXPORTED, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.intentFilter.hasAction("unregister")).findFirst().get().flags & Context.RECEIVER_NOT_EXPORTED);
		// The back key on the scene is followed by an idle of the main looper. After that, the
		// notice for 105 gets no answer.
		scene.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		NotifyManager.getInstance().notify(progress("105", 192, 1000, 100));
		assertNull(answer(500));
	}

	/**
	 * Builds the values of a download progress notice: game id, status, total bytes, current bytes
	 * and speed.
	 */
	private static ContentValues progress(String id, int status, long total, long current) {
		ContentValues v = new ContentValues();
		v.put("gameid", id);
		v.put("status", status);
		v.put("total_bytes", total);
		v.put("current_bytes", current);
		v.put("speed", 10);
		return v;
	}

	@Test
	public void redownloadQueuesTheGameFromTheAppStore() throws Exception {
		MyGame game = saveVrGame("104", "PSP", "");
		// The file is deleted, so the row points at a missing rom before the redownload request.
		new File(game.getFilePath(), game.getFileName()).delete();
		send("redownload?gameId=104");
		long end = System.currentTimeMillis() + 10000;
		boolean queued = false;
		// Polls the downloads provider for a row with gameid 104 for up to ten seconds, idling the
		// main looper each round.
		while (!queued && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Downloads.CONTENT_URI,
					null, "gameid=?", new String[] {"104"}, null);
			queued = c != null && c.getCount() > 0;
			if (c != null) {
				c.close();
			}
			Thread.sleep(50);
		}
		assertTrue("the game is queued for download again", queued);
	}

	@Test
	public void operationReadsTheWholeGameAndDeleteRemovesIt() throws Exception {
		MyGame game = saveVrGame("201", "ANDROID", "com.example.spacedrift");
		// Game 201's download is marked complete before the operation request.
		NotifyManager.getInstance().notifyComplete("201");
		// The download link in the detail holds '=', '&' and '?': the game must arrive whole.
		String json = "{\"gameid\":\"201\",\"emulatorshortname\":\"ANDROID\",\"package_name\":\"com.example.spacedrift\","
				+ "\"version_code\":31,\"gamename\":\"Space Drift\",\"icon\":\"http://127.0.0.1:18080/img/201.png?w=1&h=2\"}";
		send("operation?params=" + json);
		// The operation answers with a showtoast frame, compared here as a whole.
		assertEquals("showtoast?请退出全景模式进行安装", answer());

		send("delete?gameId=201");
		long end = System.currentTimeMillis() + 5000;
		MyGameDao dao = new MyGameDao(RuntimeEnvironment.getApplication());
		File file = new File(game.getFilePath(), game.getFileName());
		// the server's thread drops the row first, then the file
		while ((dao.getMyGame("201") != null || file.exists()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertNull(dao.getMyGame("201"));
		assertFalse(file.exists());

		// a second delete of the same game changes nothing, and the connection still answers
		send("delete?gameId=201", "localgame");
		// The localgame answer after the repeated delete shows the connection survived it.
		assertTrue(answer().startsWith("localgame"));
	}
}
