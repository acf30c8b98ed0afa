package com.zenverex.util;

/**
 * Input-source tests for gamepad events.
 */
public class StickyJoyUtil {

	/** True when the device's source flags include every bit of source (e.g. SOURCE_JOYSTICK). */
	public static boolean supportsSource(int sources, int source) {
		return (sources & source) == source;
	}
}
