package com.zenverex.input;

/**
 * Receives each block of raw samples AudioProcess reads from the headset jack.
 */
public interface OnRawDataListener {
	void update(short[] buf, int size);
}
