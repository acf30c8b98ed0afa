/*
 * Runs the key editor for the PS platform, which is set before the parent's onCreate creates the
 * view.
 */
package com.zenverex.virtualpad.test;

import android.os.Bundle;

import com.zenverex.virtualpad.util.XUtil;

public class test extends VirtualKeysEditor {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.setPlatformtype(XUtil.platformType.PS);
	    super.onCreate(savedInstanceState);
	}

}
