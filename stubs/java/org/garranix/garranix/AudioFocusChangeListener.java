/*
 * Stand-in for the PSP front end's audio focus listener: pauses the core's sound output while
 * another app holds the audio focus.
 */
package org.garranix.garranix;

import android.media.AudioManager;

public class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			NativeApp.sendMessage("sound_resume", "");
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			NativeApp.sendMessage("sound_pause", "");
			break;
		default:
			break;
		}
	}
}
