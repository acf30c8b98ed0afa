/*
 * Measures wall-clock time between calls. profile() sets the mark, and profile(out) logs out with
 * "%t" replaced by the elapsed milliseconds, then restarts the mark from now.
 */
package com.zenverex.netplay.kryo;

public class Profiler {
	long time;
	public void profile() {
		time = System.currentTimeMillis();
	}
	
	public void profile(String out) {
		long nt = System.currentTimeMillis();
		Debug.log(out.replace("%t", "" + (nt - time) + "ms"));
		time = nt;
	}
}
