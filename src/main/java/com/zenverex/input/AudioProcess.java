/*
 * Turns a recorded audio signal into controller events. A background thread reads sample blocks
 * from a shared AudioRecord, marks each non-zero sample high or low against THRESHOLD, and counts
 * the samples between level changes. A state machine in SimpleDraw uses those run widths to find a
 * preamble of long runs, then decodes a 62-bit frame in which a long run is a 1 bit and two short
 * runs are a 0 bit. Each accepted frame goes to didReceivedData, which splits it into a product id
 * nibble, a 16-bit key word and four 8-bit stick values for OnSendKeyListener. The decoder
 * counters and lastKey are static and so are shared by every instance; start must run before stop,
 * which joins the thread before releasing the recorder.
 */
package com.zenverex.input;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Process;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Decodes controller input that arrives as an audio signal
 * 
 */
public class AudioProcess {

	/**
	 * Static, so the recorder given to the latest start call replaces the one used by every
	 * instance; RecordThread reads from it and stop releases it.
	 */
	public static AudioRecord audioRecord;

	public static final float pi = (float) 3.1415926;

	/**
	 * Last frame accepted by the decoder, meaning 62 bits with at least six zero bits; the same
	 * value is also stored in revDataContent.
	 */
	public long revData = 0;

	public static final int MOTION_UP = 10000;
	public static final int HANDSOURCE = 10001;

	/**
	 * Each *_IN value is the bit that didReceivedData tests in the 16-bit key word for that
	 * control, and each *_OUT value is that bit plus 100, the offset the release switch adds. For
	 * example, bit 0 maps to KEYCODE_DPAD_UP and SP_Y_IN bit 4 maps to KEYCODE_BUTTON_1.
	 */
	public static final int SP_DPAD_UP_IN = 0;
	public static final int SP_DPAD_UP_OUT = 100;
	public static final int SP_DPAD_DOWN_IN = 1;
	public static final int SP_DPAD_DOWN_OUT = 101;
	public static final int SP_DPAD_LEFT_IN = 2;
	public static final int SP_DPAD_LEFT_OUT = 102;
	public static final int SP_DPAD_RIGHT_IN = 3;
	public static final int SP_DPAD_RIGHT_OUT = 103;

	public static final int SP_Y_IN = 4;
	public static final int SP_Y_OUT = 104;
	public static final int SP_B_IN = 5;
	public static final int SP_B_OUT = 105;
	public static final int SP_A_IN = 6;
	public static final int SP_A_OUT = 106;
	public static final int SP_X_IN = 7;
	public static final int SP_X_OUT = 107;

	public static final int SP_SD_L1_IN = 8;
	public static final int SP_SD_L1_OUT = 108;
	public static final int SP_SD_R1_IN = 9;
	public static final int SP_SD_R1_OUT = 109;
	public static final int SP_SD_L2_IN = 10;
	public static final int SP_SD_L2_OUT = 110;
	public static final int SP_SD_R2_IN = 11;
	public static final int SP_SD_R2_OUT = 111;

	public static final int SP_SELECT_IN = 12;
	public static final int SP_SELECT_OUT = 112;
	public static final int SP_START_IN = 13;
	public static final int SP_START_OUT = 113;

	public static final int SP_JSL_CENTER_IN = 14;
	public static final int SP_JSL_CENTER_OUT = 114;
	public static final int SP_JSR_CENTER_IN = 15;
	public static final int SP_JSR_CENTER_OUT = 115;

	public static final String ZENVEREX_OPEN_ACTION = "zenverex_open_ation";

	/**
	 * When false, didReceivedData sends no key down or up events but still updates lastKey, so
	 * presses that happened meanwhile are not replayed later.
	 */
	public boolean SENDKEY = true;
	/**
	 * Key word from the previous frame, where a 0 bit means pressed. The initial 0xFFFF treats all
	 * 16 keys as released, so the first frame with a cleared bit sends that key down.
	 */
	public static long lastKey = 0xFFFF;

	/**
	 * Static counters shared by all instances. ucOneSum counts consecutive long runs, ucZeroSum
	 * counts 0 bits in the frame, and ucBitSum counts the bits decoded. ucWaveSumZero counts short
	 * runs since the last bit, and ucData collects the bits, with the first one received ending up
	 * highest.
	 */
	static int ucOneSum = 0;
	static int ucZeroSum = 0;
	static int ucBitSum = 0;
	static int ucWaveSumZero = 0;
	static long ucData = 0;

	int stick1X = 0, stick1Y = 0, stick2X = 0, stick2Y = 0;
	public static double tan225 = Math.tan(Math.toRadians(22.5));
	public static int MIN_MOVE = 2;

	/**
	 * Accepts buffered sound data
	 */
	OnRawDataListener dataListener;

	/** Buffers of raw sound data */
	private ArrayList<short[]> inBuf = new ArrayList<short[]>();

	/** Buffers of raw sound data */
	HashMap<String, short[]> namedBuffers = new HashMap<String, short[]>();

	/** Whether audio data is being captured */
	private volatile boolean isRecording = false;

	/** Thread that reads from audioRecord while recording */
	private RecordThread recordThread;

	/** Frequency passed to initDraw */
	public int frequence = 0;

	/** Current decoder state, see decoder constants */
	public int decState = 0;

	/** Whether the final bit read was a 1 (mark) or a 0 (space) */
	public int sample = 0;

	/** Prior signal, used to detect transitions between mark and space */
	public int lastSample = 0;

	/** Phase of signal, used to compare the widths of bits */
	public int phase = 0;

	/**
	 * Phase of the lastSample signal, used to compare the widths of bits
	 * between transitions
	 */
	public int lastPhase = 0;

	public int result = 0;
	public int average = 0;

	/**
	 * revDataNumber and revDataContent have this many slots, but only revSum values 1 to 99 are
	 * stored, filling indices 0 to 98.
	 */
	public int kMaxSaveNum = 100;
	public int kMaxSaveFile = 10;
	public int STARTTIMES = 20;
	public int SAMPLESPERBIT = 6;
	public long saveBuffers[] = new long[50000];

	/**
	 * Run widths are measured in non-zero samples between level changes. With these values, a
	 * width of 0 or 1 is a glitch, 2 to 4 is a short run, 5 to 9 is a long run, and over 9 resets
	 * the decoder. THRESHOLD 0 makes positive samples high and negative samples low.
	 */
	public int SHORT = 5;
	public int ERROR_SHORT = 2;
	public int LONG = 9;
	public int THRESHOLD = 0;

	/**
	 * SimpleDraw switches on the literal cases 0, 4 and 5, which equal STARTBIT, STARTBIT_FALL and
	 * DECODE, so those values must stay in step with it.
	 */
	public int STARTBIT = 0;
	public int SAMEBIT = 1;
	public int NEXTBIT = 2;
	public int STOPBIT = 3;
	public int STARTBIT_FALL = 4;
	public int DECODE = 5;

	public boolean saveStart = false;
	public int saveSum = 0;
	public int saveTimes = 0;
	/**
	 * revSum counts every completed 62-bit frame, including frames rejected for too few zero bits.
	 */
	public int revSum = 0;

	short[][] audioBuffers = new short[20][320];
	public int kNumAudioBuffers = 20;
	public int buffersHead = 0;// 当前空闲buffer队列头
	public int buffersCount = 0;// 当前队列长度.

	public long[] revDataNumber = new long[kMaxSaveNum];
	public long[] revDataContent = new long[kMaxSaveNum];

	/**
	 * The listener receives each raw block on the recording thread after SimpleDraw has decoded
	 * it; null turns the raw callbacks off.
	 */
	public void setRawDataListener(OnRawDataListener listener) {
		dataListener = listener;
	}

	/**
	 * prod_id_raw holds the 12 product id nibbles by sequence number. motionValue is the single
	 * array passed to onSendMotion each frame, and the next frame overwrites it.
	 */
	byte[] prod_id_raw = new byte[12];
	int[] motionValue = new int[4];
	
	/**
	 * Creates a new AudioProcess
	 * 
	 * @param listener
	 *            receives decoded keys, motion and product ids
	 */
	public AudioProcess(OnSendKeyListener listener) {
		// didReceivedData and checkProdId call the listener without a null check, so it must not
		// be null while recording.
		this.listener = listener;
	}

	/**
	 * Stores the frequency; the other arguments are not used
	 * 
	 * @param f
	 *            the frequency
	 */
	public void initDraw(int screenWidth, int screenHeight, Context c, int f) {
		frequence = f;
	}

	/**
	 * Begins recording
	 */
	public void start(AudioRecord mRecord, int bufferSize) {
		// The recorder is started and isRecording is set before the thread starts, so the thread's
		// first loop test sees true instead of exiting at once.
		audioRecord = mRecord;
		audioRecord.startRecording();
		isRecording = true;
		RecordThread rt = new RecordThread(bufferSize);
		recordThread = rt;
		rt.start();
	}

	/**
	 * Stops recording
	 */
	public void stop() {
		// Clearing the flag first makes the read loop end after its current read.
		isRecording = false;
		inBuf.clear();
		audioRecord.stop();
		RecordThread rt = recordThread;
		// A join from the recording thread itself, for example from a listener callback, would
		// never return, so that case is skipped. An interrupt during the wait is remembered and
		// restored once the thread has ended.
		if (rt != null && rt != Thread.currentThread()) {
			boolean interrupted = false;
			while (rt.isAlive()) {
				try {
					rt.join();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
		// In the joined case the thread has ended before the release. When stop runs on the
		// recording thread, its loop exits on the next test because isRecording is already false.
		audioRecord.release();
	}

	/**
	 * Checks if audio data is being captured
	 * 
	 * @return true if audio data is being captured, false otherwise
	 */
	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * When fired from the decoder, the key, motion and product id callbacks run on the recording
	 * thread, so a slow callback holds up the next audio read.
	 */
	public interface OnSendKeyListener {

		public void onProductId(long product_id, int type);
		
		public void onSendKeyUp(int key);

		public void onSendKeyDown(int key);

		public void onSendMotion(int[] motionValueArray);

		public void onConnected();

		public void onDisconnected();

	}

	OnSendKeyListener listener;

	/**
	 * Frame layout, counting bit 0 as lowest: bits 0-7 carry a product id nibble with its sequence
	 * number, 9-16 revKey1, 18-25 revKey2, 27-34 revRX, 36-43 revRY, 45-52 revLX and 54-61 revLY.
	 * Bits 8, 17, 26, 35, 44 and 53 are the zeros SimpleDraw enforces, and they are dropped here.
	 */
	public void didReceivedData(long ucData) {
		checkProdId((int) (ucData & 0xff));
		
		long revKey2 = (ucData & 0x03fC0000L) >> 18;
		long revKey1 = (ucData & 0x0001FE00L) >> 9;

		long revRX = (ucData & 0x7F8000000L) >> 27;
		long revRY = (ucData & 0xFF000000000L) >> 36;
		long revLX = (ucData & 0x1FE00000000000L) >> 45;
		long revLY = (ucData & 0x3FC0000000000000L) >> 54;

		// Example: revKey2 0xFF and revKey1 0xFE give key 0xFFFE, in which only bit 0 is clear.
		long key = (revKey2 << 8) + revKey1;

		long key_cmp = key;
		long lastKey_cmp = lastKey;
		
		motionValue[0] = (int) revLY;
		motionValue[1] = (int) revLX;
		motionValue[2] = (int) revRX;
		motionValue[3] = (int) revRY;

		// Sent on every accepted frame, whether or not the values changed.
		listener.onSendMotion(motionValue);
		
		// 发送 0-15 之间的位, 每个位代表了一个按键或者键对
		for (int bit = 0; bit < 16; bit++) {
			// Both words shift right each pass, so pass n compares bit n. A bit that drops to 0 is
			// a press and one that rises to 1 is a release. Example: lastKey 0xFFFF and key 0xFFFE
			// send onSendKeyDown(KEYCODE_DPAD_UP), and a following 0xFFFF sends the matching up.
			if ((key_cmp & 0x1) != (lastKey_cmp & 0x1)) {
				int sendKey = bit;
				// Bits 14 and 15 have no case in either switch, so changes to them send no events.
				if ((key_cmp & 0x1) == 0 && SENDKEY) {
					// 发送sendKey的按下事件;
					switch (sendKey) {
					case 0:
						listener.onSendKeyDown(KeyEvent.KEYCODE_DPAD_UP);
						break;
					case 1:
						listener.onSendKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
						break;
					case 2:
						listener.onSendKeyDown(KeyEvent.KEYCODE_DPAD_LEFT);
						break;
					case 3:
						listener.onSendKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
						break;
					case 4:
						listener.onSendKeyDown(KeyEvent.KEYCODE_BUTTON_1);
						break;
					case 5:
						listener.onSendKeyDown(KeyEvent.KEYCODE_BUTTON_2);
						break;
					case 6:
						listener.onSendKeyDown(KeyEvent.KEYCODE_BUTTON_3);
						break;
					case 7:
						listener.onSendKeyDown(KeyEvent.KEYCODE_BUTTON_4);
						break;
					case 8:
						listener.onSendKeyDown(KeyEvent.KEYCODE_BUTTON_5);
						break;
					case 9:
						listener.onSendKeyDown(KeyEvent.KEYCODE_BUTTON_6);
						break;
					case 10:
						listener.onSendKeyDown(KeyEvent.KEYCODE_BUTTON_7);
						break;
					case 11:
						listener.onSendKeyDown(KeyEvent.KEYCODE_BUTTON_8);
						break;
					case 12:
						listener.onSendKeyDown(KeyEvent.KEYCODE_BUTTON_9);
						break;
					case 13:
						listener.onSendKeyDown(KeyEvent.KEYCODE_BUTTON_10);
						break;
					}
				}
				if ((key_cmp & 0x1) == 1 && SENDKEY) {
					// 发送sendKey的抬起事件;
					sendKey = sendKey + 100;
					switch (sendKey) {
					case 100:
						listener.onSendKeyUp(KeyEvent.KEYCODE_DPAD_UP);
						break;
					case 101:
						listener.onSendKeyUp(KeyEvent.KEYCODE_DPAD_DOWN);
						break;
					case 102:
						listener.onSendKeyUp(KeyEvent.KEYCODE_DPAD_LEFT);
						break;
					case 103:
						listener.onSendKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
						break;
					case 104:
						listener.onSendKeyUp(KeyEvent.KEYCODE_BUTTON_1);
						break;
					case 105:
						listener.onSendKeyUp(KeyEvent.KEYCODE_BUTTON_2);
						break;
					case 106:
						listener.onSendKeyUp(KeyEvent.KEYCODE_BUTTON_3);
						break;
					case 107:
						listener.onSendKeyUp(KeyEvent.KEYCODE_BUTTON_4);
						break;
					case 108:
						listener.onSendKeyUp(KeyEvent.KEYCODE_BUTTON_5);
						break;
					case 109:
						listener.onSendKeyUp(KeyEvent.KEYCODE_BUTTON_6);
						break;
					case 110:
						listener.onSendKeyUp(KeyEvent.KEYCODE_BUTTON_7);
						break;
					case 111:
						listener.onSendKeyUp(KeyEvent.KEYCODE_BUTTON_8);
						break;
					case 112:
						listener.onSendKeyUp(KeyEvent.KEYCODE_BUTTON_9);
						break;
					case 113:
						listener.onSendKeyUp(KeyEvent.KEYCODE_BUTTON_10);
						break;
					}
				}

			}
			key_cmp = key_cmp >> 0x1;
			lastKey_cmp = lastKey_cmp >> 0x1;
		}

		// All 16 bits are kept, even while SENDKEY is false, so the next frame compares against
		// this one.
		lastKey = key;
	}

	/**
	 * The high nibble of i, modulo 12, picks the slot, and the low nibble is stored in it. Slots
	 * keep whatever arrived last, so the id is built only when sequence 11 arrives, possibly using
	 * nibbles from earlier frames.
	 */
	private void checkProdId(int i) {
		int seq = (i >> 4) % 12;
		prod_id_raw[seq] = (byte) (i & 0xf);
		if (seq == 11) {
			// Packs the 12 nibbles into 48 bits: slots 10 and 11 form the highest byte and slots 0
			// and 1 the lowest, with each even slot as the high nibble.
			long inval = 0;
			for (int j = 0; j < 12; j += 2) {
				inval = (inval << 8) + (prod_id_raw[10 - j] << 4)
						+ prod_id_raw[11 - j];
			}
			// Moves the bits at original positions 5, 11, 17, 23, 29, 35, 41 and 47 into bits 0-7
			// of out, closing each gap so 40 bits remain. After j removals the next target sits at
			// j*5+5.
			int out = 0;
			for (int j = 0; j < 8; j++) {
				boolean bit = (inval & (1L << (j * 5 + 5))) > 0;
				out |= (bit ? 1 : 0) << j;
				long high = inval >> (j * 5 + 5 + 1);
				long low = inval & ((1L << (j * 5 + 5)) - 1L);
				inval = (high << (j * 5 + 5)) + low;
			}
			// The value passed on as type is the crc of the 40 bits with out appended below them.
			out = (int) crc(inval, out, 8, 0x131);

			// Reverses the five bytes: byte 0 moves to byte 4, byte 1 to byte 3, byte 2 stays,
			// byte 3 moves to byte 1 and byte 4 to byte 0.
			long inval0 = (inval & 0xffL);
			long inval1 = (inval & 0xff00L);
			long inval2 = (inval & 0xff0000L);
			long inval3 = (inval & 0xff000000L);
			long inval4 = (inval & 0xff00000000L);
			inval = (inval0 << 32) + (inval1 << 16) + inval2 + (inval3 >> 16)
					+ (inval4 >> 32);
			listener.onProductId(inval, out);
		}
	}

	/**
	 * Places in2 below in1 shifted left n bits. It then XORs k, shifted left as long as its double
	 * stays at or below the value, repeating until the value is below 2 to the n. Example: crc(1,
	 * 0, 8, 0x131) starts at 256; 305 is not shifted since 610 exceeds 256, and 256 XOR 305 gives
	 * 49.
	 */
	static long crc(long in1, long in2, long n, long k) {
		long bit_n = 1L << n;
		long data = (in1 << n) + in2;
		while (data >= bit_n) {
			long divisor = k;
			while (divisor << 1 <= data) {
				divisor <<= 1;
			}
			data ^= divisor;
		}

		return data;
	}

	private void handleJoyStick(long x, long y, boolean isLeft) {
		int newX = 0;
		int newY = 0;
		if (x * x + y * y < 20) {
			// inside the dead zone the stick counts as centred
		} else {
			if (x != 0) {
				double a = (double) y / x;
				if (x < 0) {
					a = -a;
				}
				if (a > tan225) {
					newY = 1;
				} else if (a < -tan225) {
					newY = -1;
				} else {
					newY = 0;
				}
			} else {
				newY = y > 0 ? 1 : -1;
			}

			if (y != 0) {
				double a = (double) x / y;
				if (y < 0) {
					a = -a;
				}
				if (a > tan225) {
					newX = 1;
				} else if (a < -tan225) {
					newX = -1;
				} else {
					newX = 0;
				}
			} else {
				newX = x > 0 ? 1 : -1;
			}
		}

		if (!isLeft) {
			updateStickState(stick1X, stick1Y, newX, newY);
			stick1X = newX;
			stick1Y = newY;
		} else {
			updateStickState(stick2X, stick2Y, newX, newY);
			stick2X = newX;
			stick2Y = newY;
		}
	}

	private void updateStickState(int oldX, int oldY, int newX, int newY) {
		if (oldX != newX) {
			switch (oldX) {
			case 1:
				listener.onSendKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
				break;
			case -1:
				listener.onSendKeyUp(KeyEvent.KEYCODE_DPAD_LEFT);
				break;
			}

			switch (newX) {
			case 1:
				listener.onSendKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
				break;
			case -1:
				listener.onSendKeyDown(KeyEvent.KEYCODE_DPAD_LEFT);
				break;
			}
		}

		if (oldY != newY) {
			switch (oldY) {
			case 1:
				// Send Up
				listener.onSendKeyUp(KeyEvent.KEYCODE_DPAD_UP);
				break;
			case -1:
				// Send Down
				listener.onSendKeyUp(KeyEvent.KEYCODE_DPAD_DOWN);
				break;
			}

			switch (newY) {
			case 1:
				// Send Up
				listener.onSendKeyDown(KeyEvent.KEYCODE_DPAD_UP);
				break;
			case -1:
				// Send Down
				listener.onSendKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
				break;
			}
		}
	}

	/**
	 * Reads audio data and feeds it to the decoder
	 */
	class RecordThread extends Thread {
		private int minBufferSize;

		public RecordThread(int minBufferSize) {
			super();
			this.minBufferSize = minBufferSize;
		}

		@SuppressWarnings("static-access")
		public void run() {
			// Blocks are 8 samples, whatever bufferSize start received.
			this.minBufferSize = 4*2;
			short[] newBuf = new short[this.minBufferSize];
			
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			while (isRecording) {
				int readSize = audioRecord.read(newBuf, 0, this.minBufferSize);
				// Reads returning 0 or a negative code are skipped, and the loop reads again.
				if (readSize > 0) {
					SimpleDraw(newBuf);
					if (dataListener != null) {
						dataListener.update(newBuf, readSize);
					}
				}
			}
			isRecording = false;
		}

		private StringBuilder textBuffer = new StringBuilder();

		@SuppressWarnings("static-access")
		private void ibatch(char c) {
			textBuffer.append(c);
			if (textBuffer.length() > 31) {
				textBuffer.delete(0, textBuffer.length());
			}
		}

		// 不分桢取数
		@SuppressWarnings("static-access")
		private void SimpleDraw(short[] data) {
			// Zero samples are skipped and do not advance phase, so they neither change the level
			// nor add to run widths.
			for (int index = 0; index < data.length; index++) {
				int offset = index;
				if (data[offset] != 0) {
					// phase is never reset. Only phase minus lastPhase is used, and int
					// subtraction keeps that difference correct across overflow.
					phase++;
					int sum = data[offset];
					if (sum < THRESHOLD) {
						sample = 0;
					} else {
						sample = 1;
					}
					if (sample != lastSample) {
						int deltaPhase = phase - lastPhase;
						switch (decState) {
						case 0:

							// The first level change moves from STARTBIT to the preamble search
							// without checking its width.
							decState = STARTBIT_FALL;
							break;

						case 4:
							// Preamble search: more than 8 long runs followed by two short runs
							// start a frame. A run wider than LONG, a long run after one short
							// run, or two short runs after 8 or fewer long runs return the decoder
							// to STARTBIT.
							if (deltaPhase > LONG) {

								ucOneSum = 0;
								decState = STARTBIT;

								ucWaveSumZero = 0;

							} else if (deltaPhase >= SHORT) {

								if (ucWaveSumZero == 1) {
									decState = STARTBIT;
									ucOneSum = 0;
									ucWaveSumZero = 0;
								} else {
									ucOneSum++;
									ucWaveSumZero = 0;
								}
							} else if (deltaPhase < ERROR_SHORT) {
								// continue skips the lastPhase update, so the glitch's width is
								// added to the next run instead of starting a new one.
								lastSample = sample;
								continue;
							} else {
								ucWaveSumZero++;
								if (ucWaveSumZero == 2) {

									if (ucOneSum > 8) {
										ucData = 0;
										ucBitSum = 0;
										decState = DECODE;
										ucZeroSum = 0;
										if ((saveStart == false) && (saveSum == 0)
												&& ((saveTimes - STARTTIMES) < kMaxSaveFile)) {
											saveStart = true;
										}
									} else {
										decState = STARTBIT;
									}
									ucOneSum = 0;
									ucWaveSumZero = 0;
								}
							}

							break;

						case 5:

							// A long run is a 1 bit, shifted into the bottom of ucData.
							if ((deltaPhase >= SHORT) && (deltaPhase <= LONG)) {
								ucBitSum++;
								ucOneSum++;
								// A 1 aborts the frame if it follows a single short run, makes
								// more than 8 ones in a row, or falls on a bit count divisible by
								// 9. So received bits 9, 18, 27, 36, 45 and 54 must be 0; after 62
								// bits they sit at positions 53, 44, 35, 26, 17 and 8.
								if ((ucWaveSumZero == 1) || (ucOneSum > 8)
										|| (ucBitSum % 9 == 0)) {
									decState = STARTBIT;
									ucOneSum = 0;
									ucZeroSum = 0;
									ucBitSum = 0;

									ucWaveSumZero = 0;
									lastSample = sample;
									continue;
								}

								ucData = (ucData << 1) + 1;
								ucWaveSumZero = 0;

							} else if (deltaPhase > LONG) {
								decState = STARTBIT;
								ucOneSum = 0;
								ucZeroSum = 0;
								ucBitSum = 0;
								ucWaveSumZero = 0;
								lastSample = sample;
								continue;
							} else if (deltaPhase < ERROR_SHORT) {
								lastSample = sample;
								continue;
							} else {
								ucWaveSumZero++;
								// Two short runs make one 0 bit; after the first, ucWaveSumZero
								// waits for the second.
								if (ucWaveSumZero == 2) {
									ucData = ucData << 1;
									ucZeroSum++;
									ucBitSum++;

									ucOneSum = 0;
									ucWaveSumZero = 0;
								}
							}

							// Frames are passed on only with at least 6 zero bits, and the decoder
							// then returns to STARTBIT for the next preamble either way.
							if (ucBitSum == 62) {

								revSum++;
								if (ucZeroSum >= 6) {
									revData = ucData;
									if ((revSum < kMaxSaveNum) && (revSum > 0)) {
										revDataNumber[revSum - 1] = saveSum;
										revDataContent[revSum - 1] = revData;
									}
									didReceivedData(ucData);
								}

								decState = STARTBIT;
								ucBitSum = 0;
								ucData = 0;
								ucWaveSumZero = 0;
								ucOneSum = 0;
								ucZeroSum = 0;
							}

							break;

						default:
							break;

						}
						// Reached only by level changes that did not continue, so the next width
						// is measured from here.
						lastPhase = phase;
					}
				}
			}
			// sample is set only for non-zero samples, so this carries the level of the block's
			// last non-zero sample into the next block.
			lastSample = sample;

		}
	}

}
