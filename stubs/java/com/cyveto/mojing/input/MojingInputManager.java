/*
 * Stand-in for the Mojing SDK's com.cyveto.mojing.input.MojingInputManager: the SDK's one input
 * manager, which the device drivers and factories find through getCurrentMojingInputManagerSlave.
 */
package com.cyveto.mojing.input;

public class MojingInputManager extends MojingInputManagerBaseClass {
	private static MojingInputManager sManager;

	public static synchronized MojingInputManagerBaseClass getCurrentMojingInputManagerSlave() {
		if (sManager == null) {
			sManager = new MojingInputManager();
		}
		return sManager;
	}
}
