/*
 * Robolectric tests of MojingUnityActivity, the host of the Unity scene, and of the VR button on
 * MainActivity that opens it. lastMessage reads back, newest first, what the activity sent to the
 * scene, using UnityPlayer's record of sent messages. Saved games are written through MyGameDao,
 * with or without an empty file. The VR button tests steer the path by sensor input. An
 * accelerometer event with gravity along x makes the button start the activity at once. Without
 * that event, a fragment is shown first and the activity starts after the main looper advances six
 * seconds. Other tests cover onCreate messages, the download-complete broadcast, onStartGame,
 * isGameInstall and the back key.
 */
package com.zenverex.bigeyes.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.util.GlassUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stubs.server.AppStoreServer;

/** The VR scene's host, opened from the home screen's VR button, and what the scene calls in it. */
@RunWith(RobolectricTestRunner.class)
public class MojingUnityActivityTest {

	@BeforeClass
	public static void startStore() {
		AppStoreServer.start();
	}

	/** The last message sent to the scene's JavaInterface with that method, or null. */
	private static String lastMessage(String method) {
		// Each entry holds the object, the method and the message at indexes 0, 1 and 2. Scanning
		// from the end returns the latest match.
		List<String[]> sent = UnityPlayer.getSentMessages();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i)[0].equals("JavaInterface") && sent.get(i)[1].equals(method)) {
				return sent.get(i)[2];
			}
		}
		return null;
	}

	/**
	 * Stores a VR row under filesDir/Roms/<emulator> and creates the empty file only when withFile
	 * is true, so a row can point at a file that does not exist.
	 */
	private static MyGame saveVrGame(String id, String emulator, boolean withFile) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getFilesDir(), "Roms/" + emulator);
		dir.mkdirs();
		File file = new File(dir, "game" + id + ".zip");
		if (withFile) {
			file.createNewFile();
		}
		MyGame game = new MyGame();
		game.setGameid(id);
		game.setGamename("Game " + id);
		game.setEmulatorType(emulator);
		game.setFilePath(dir.getAbsolutePath());
		game.setFileName(file.getName());
		game.setVr(1);
		new MyGameDao(app).saveMyGame(game);
		return game;
	}

	private static MojingUnityActivity openScene() {
		return Robolectric.buildActivity(MojingUnityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MojingUnityActivity.class)).setup().get();
	}

	@Test
	public void vrButtonInLandscapeOpensTheScene() {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// The accelerometer is added before MainActivity is built, so the activity can register a
		// listener on it during setup.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The phone is turned on its side: gravity along the screen's x axis.
		SensorEvent event = SensorEventBuilder.newBuilder(accelerometer,
				new float[] {SensorManager.GRAVITY_EARTH, 0f, 0f}).build();
		shadowSensors.sendSensorEventToListeners(event);

		main.findViewById(R.id.mVR).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MojingUnityActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void vrButtonInPortraitShowsTheGlassWarningWhoseCountdownOpensTheScene() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mVR).performClick();
		// Idling runs posted work so the warning fragment is attached before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment's tag is MainActivity's simple name.
		assertNotNull(main.getFragmentManager().findFragmentByTag(MainActivity.class.getSimpleName()));
		// Nothing has started while the warning shows.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// Advancing the main looper clock by six seconds lets the countdown finish without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MojingUnityActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void glassAndLanguageReachTheSceneOnCreateAndLocalGamesOnDownloadComplete() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The first string saved here is expected back unchanged as the OnGlassSelectedChange
		// message once the scene is created.
		GlassUtils.saveGlassKey(app, "暴风魔镜 暴风魔镜IV 标准镜片(96)", "暴风魔镜IV");
		openScene();
		assertEquals("暴风魔镜 暴风魔镜IV 标准镜片(96)", lastMessage("OnGlassSelectedChange"));
		// The language sent is en, matching the test environment's default locale.
		assertEquals("en", lastMessage("ChangeLanguage"));

		// Game 12 is saved after the scene is created, so finding it in the newest
		// OnLocalGameCallback shows that the broadcast produced a new list.
		saveVrGame("12", "ARCADE", true);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// The broadcast reaches the registered receiver once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		JsonArray games = JsonParser.parseString(lastMessage("OnLocalGameCallback")).getAsJsonArray();
		assertEquals("12", games.get(0).getAsJsonObject().get("gameid").getAsString());
	}

	@Test
	public void onStartGameStartsTheEmulatorOrTellsTheSceneTheGameIsGone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Game 12 has its file; game 13 has a row but no file.
		saveVrGame("12", "ARCADE", true);
		saveVrGame("13", "ARCADE", false);
		MojingUnityActivity scene = openScene();
		// only this app may send it
		assertEquals(Context.RECEIVER_NOT_EXPORTED, shadowOf(app).getRegisteredReceivers().stream()
				.filter(w -> w.intentFilter.hasAction("game_not_found")).findFirst().get().flags & Context.RECEIVER_NOT_EXPORTED);

		// For an ARCADE game with its file present, the emulator activity named below starts with
		// the rom path as its data.
		scene.onStartGame("12");
		// The start is read from the application's shadow, not the scene's.
		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals("com.zenverex.emu.fba.FbaMojingActivity", game.getComponent().getClassName());
		assertTrue(game.getDataString().endsWith("game12.zip"));

		scene.onStartGame("13");
		// A game without its file gets OnGameNotFound, carrying the id as JSON.
		assertEquals("13", JsonParser.parseString(lastMessage("OnGameNotFound")).getAsJsonObject().get("gameid").getAsString());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.spacedrift";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// isGameInstall follows the shadow package manager: true for the package installed above
		// and false for one never installed.
		assertTrue(scene.isGameInstall("com.example.spacedrift"));
		assertFalse(scene.isGameInstall("com.example.golf"));
	}

	@Test
	public void backLeavesTheSceneForTheHomeScreen() {
		MojingUnityActivity scene = openScene();
		// Only ACTION_DOWN is dispatched, and that is enough both to start MainActivity and to
		// finish the scene.
		scene.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = shadowOf(scene).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(scene.isFinishing());
	}
}
