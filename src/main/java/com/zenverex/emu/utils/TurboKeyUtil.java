/*
 * Tracks which keys have turbo enabled and which are currently held, and reports a key as turbo
 * only when both are true; setTurboKeys also forgets all held keys.
 */
package com.zenverex.emu.utils;

import android.util.SparseIntArray;

public class TurboKeyUtil {
	SparseIntArray turboKeys = new SparseIntArray();
	SparseIntArray keyDowns = new SparseIntArray();

	public void setTurboKeys(int[] turbo, int[] enable){
		turboKeys.clear();
        keyDowns.clear();
		for(int i = 0; i < turbo.length; i++){
			turboKeys.put(turbo[i], enable[i]);
		}
	}

	public void touch(int key, boolean down){
		keyDowns.put(key, down ? 1 : 0);
	}

	public boolean isKeyTurbo(int key){
		return turboKeys.get(key,0) > 0 && keyDowns.get(key, 0) > 0;
	}
}
