/*
 * Builds a sample stream for two pad frames, installs it as the Robolectric AudioRecord source,
 * and runs AudioProcess on a real AudioRecord until a key-up arrives. halfWave appends a square
 * half-wave and flips the sign of level, so samples alternate between +1000 and -1000. Widths of 7
 * and 3 samples mark long and short half-waves. frame writes the preamble, the start pair, the 62
 * data bits from high to low and a tail of two long half-waves. The listener keeps key events in
 * order and the latest motion value at index 1, and a latch ends the wait on the first release.
 */
package com.zenverex.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The audio-jack gamepad: frames the pad sends as half-waves on the microphone line (a 1 is one
 * long half-wave, a 0 two short ones) come out as key presses, releases and stick values.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioProcessTest {

	private final List<Short> signal = new ArrayList<Short>();
	/**
	 * Sign of the next half-wave; each halfWave call negates it, so neighbouring half-waves
	 * alternate.
	 */
	private short level = 1000;

	private void halfWave(int width) {
		for (int i = 0; i < width; i++) {
			signal.add(level);
		}
		level = (short) -level;
	}

	/** Preamble of long half-waves, the start pair, then the 62 bits, first bit 61. */
	private void frame(long data) {
		for (int i = 0; i < 12; i++) {
			halfWave(7);
		}
		halfWave(3);
		halfWave(3);
		for (int bit = 61; bit >= 0; bit--) {
			if (((data >> bit) & 1) == 1) {
				halfWave(7);
			} else {
				halfWave(3);
				halfWave(3);
			}
		}
		halfWave(7);
		halfWave(7);
	}

	/** keys are active low; lx goes to bits 45-52; spacer bits stay 0. */
	private static long frameData(int keys, int lx) {
		// Low key byte at bits 9-16, high byte at bits 18-25, lx from bit 45. For example, keys
		// 0xFFBF (bit 6 low) gives 0xBF << 9 and 0xFF << 18.
		return ((long) (keys & 0xff) << 9) | ((long) ((keys >> 8) & 0xff) << 18) | ((long) lx << 45);
	}

	@After
	public void clear() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void padFramesOnTheMicLineBecomeKeysAndStickValues() throws Exception {
		frame(frameData(0xFFFF & ~(1 << 6), 0x40)); // BUTTON_3 held, left stick X 0x40
		frame(frameData(0xFFFF, 0x80)); // released
		// Copied into a plain array so the source can hand samples out by position.
		final short[] samples = new short[signal.size()];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = signal.get(i);
		}
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int pos = 0;

			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				for (int i = 0; i < sizeInShorts; i++) {
					// Past the end the source gives silence while still reporting a full read, so
					// decoding keeps running until stop().
					audioData[offsetInShorts + i] = pos < samples.length ? samples[pos++] : 0;
				}
				return sizeInShorts;
			}
		});

		final List<String> events = new ArrayList<String>();
		final int[] lastLx = new int[1];
		final CountDownLatch released = new CountDownLatch(1);
		AudioProcess process = new AudioProcess(new AudioProcess.OnSendKeyListener() {
			public void onProductId(long productId, int type) {
			}

			public void onSendKeyUp(int key) {
				events.add("up " + key);
				released.countDown();
			}

			public void onSendKeyDown(int key) {
				events.add("down " + key);
			}

			public void onSendMotion(int[] motion) {
				lastLx[0] = motion[1];
			}

			public void onConnected() {
			}

			public void onDisconnected() {
			}
		});
		int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		process.start(record, size);
		// The first frame yields the press and the second, with every key bit high, the release;
		// 10 s bounds the wait on the decoding thread.
		assertTrue(released.await(10, TimeUnit.SECONDS));
		process.stop();

		assertEquals("down " + KeyEvent.KEYCODE_BUTTON_3, events.get(0));
		assertEquals("up " + KeyEvent.KEYCODE_BUTTON_3, events.get(1));
		// lx 0x80 comes from the second frame, so the last motion value shows that frame was
		// decoded as well.
		assertEquals(0x80, lastLx[0]);
	}
}
