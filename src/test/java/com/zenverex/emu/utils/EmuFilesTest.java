/*
 * Checks two file helpers against real files under the Robolectric application's dirs. The first
 * is EmuStates.getGameState, which matches DraStic .dss save states to one NDS game by file name.
 * The second is EmuPkgUtil.extractRes, which unpacks an archive and reports completion through its
 * OnUnZipChange listener.
 */
package com.zenverex.emu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenverex.entity.StateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Save states listed for one game, and emulator packages unpacked into place. */
@RunWith(RobolectricTestRunner.class)
public class EmuFilesTest {

	@Test
	public void ndsStatesOfAGameWhoseNameStartsAnotherStayWithTheirOwnGame() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File states = new File(EmuStates.getStorageDir(app) + "/DraSticCN/savestates");
		states.mkdirs();
		// zelda2_2.dss starts with "zelda" too; the single expected result shows states are
		// matched on the whole game name before the underscore, not on the prefix alone.
		new File(states, "zelda_1.dss").createNewFile();
		new File(states, "zelda2_2.dss").createNewFile();

		// The game name zelda comes from the rom file zelda.nds under the NDS folder of the rom
		// path.
		ArrayList<StateInfo> list = EmuStates.getGameState(app, "NDS", EmuStates.getXjRomPath(app) + "/NDS/zelda/zelda.nds");
		assertEquals(1, list.size());
		assertTrue(list.get(0).statePath.endsWith("/zelda_1.dss"));
	}

	@Test
	public void anUnpackReportsCompleteOnlyWhenItsArchiveWasRead() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File zip = new File(app.getCacheDir(), "fba.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("roms/readme.txt"));
		out.write("arcade".getBytes("UTF-8"));
		out.close();
		// Collects the path passed on each completion, so its size counts how many unpacks
		// reported done.
		final List<String> done = new ArrayList<String>();
		EmuPkgUtil.OnUnZipChange listener = new EmuPkgUtil.OnUnZipChange() {
			public void onUnZipChange(Long totalSize, Long writeSize, String path) {
			}

			public void onUnZipComplete(Long totalSize, String path) {
				done.add(path);
			}
		};

		new EmuPkgUtil(app).extractRes(EmuCommon.EMU_TYPE_FBA, zip.getPath(), listener);
		assertEquals(1, done.size());
		// The reported path is the destination root: the archive entry roms/readme.txt is found as
		// a file beneath it.
		assertTrue(new File(done.get(0), "roms/readme.txt").isFile());
		// An archive that does not exist: no completion may be reported, so done must stay at 1.
		new EmuPkgUtil(app).extractRes(EmuCommon.EMU_TYPE_FBA, new File(app.getCacheDir(), "gone.zip").getPath(), listener);
		assertEquals(1, done.size());
	}
}
