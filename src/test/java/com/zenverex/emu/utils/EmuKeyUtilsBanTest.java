/*
 * Registers three gamepads with the shadow InputManager. It then stores a ban list in the
 * Config_Setting preferences under ban_hand_list, as Base64 of a JSON object. Its namesList holds
 * Base64 pad names, and its keysList holds hex product and vendor ids with the emulator type each
 * is banned for. EmuKeyUtils.isBanedGamepad is then asked per emulator type and input device id.
 */
package com.zenverex.emu.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.util.Base64;
import android.view.InputDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The emulators refuse pads on the ban list, by name or by product/vendor id, per emulator type. */
@RunWith(RobolectricTestRunner.class)
public class EmuKeyUtilsBanTest {

	private static void addPad(InputManager im, int id, String name, int product, int vendor) {
		shadowOf(im).addInputDevice(new InputDevice.Builder().setId(id).setName(name).setProductId(product)
				.setVendorId(vendor).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
	}

	/**
	 * NO_WRAP keeps the output on one line; the default flag would insert line breaks into a
	 * string as long as the JSON.
	 */
	private static String b64(String s) {
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}

	@Test
	public void bannedPadsAreRefusedForTheirEmulatorTypesOnly() {
		Context app = RuntimeEnvironment.getApplication();
		InputManager im = (InputManager) app.getSystemService(Context.INPUT_SERVICE);
		addPad(im, 11, "Cheap Shock Pad", 1, 2);
		addPad(im, 12, "Xbox Controller", 0x028e, 0x045e);
		addPad(im, 13, "Good Pad", 3, 4);
		// The name entry "shock" is expected to match "Cheap Shock Pad" despite case, and with an
		// empty ban it refuses that pad for fba. The id entry, lowercase hex 028e and 045e,
		// matches pad 12 and bans it for psp only.
		String json = "{\"namesList\":[{\"name\":\"" + b64("shock") + "\",\"ban\":\"\"}],"
				+ "\"keysList\":[{\"pid\":\"028e\",\"vid\":\"045e\",\"ban\":\"psp\"}]}";
		app.getSharedPreferences("Config_Setting", Context.MODE_PRIVATE).edit()
				.putString("ban_hand_list", b64(json)).commit();

		assertTrue(EmuKeyUtils.isBanedGamepad(app, "fba", 11));
		assertTrue(EmuKeyUtils.isBanedGamepad(app, "psp", 12));
		assertFalse(EmuKeyUtils.isBanedGamepad(app, "fba", 12));
		assertFalse(EmuKeyUtils.isBanedGamepad(app, "psp", 13));
		// Device id 99 was never added, so there is no device to match and the answer is false.
		assertFalse(EmuKeyUtils.isBanedGamepad(app, "psp", 99));
	}
}
