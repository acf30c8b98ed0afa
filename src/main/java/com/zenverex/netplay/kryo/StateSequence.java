/*
 * Splits a save-state buffer into FrameState chunks of at most BUFFER bytes for sending, and
 * rebuilds incoming chunks into one buffer. received and total track the transfer in progress.
 */
package com.zenverex.netplay.kryo;

import java.nio.ByteBuffer;

public class StateSequence {
	/**
	 * Every chunk except the last is exactly this size, so chunk seq is placed at offset seq *
	 * BUFFER.
	 */
	public static final int BUFFER = 1400;
	private ByteBuffer data;
	private byte player_id;
	private int received = 0;
	private int total = 0;
	public StateSequence() {
	}
	
	public void set(byte player, ByteBuffer buffer) {
		player_id = player;
		data = buffer;
	}
	
	public ByteBuffer receive(Network.FrameState state) {
		// seq and total travel as single bytes: read them unsigned, so up to 255 chunks arrive
		int seq = state.seq & 0xFF;
		int count = state.total & 0xFF;
		if (state.data == null || count <= 0 || seq >= count
				|| state.data.length > BUFFER) {
			return null;
		}
		// first frame, reset
		if (received == total) {
			player_id = state.player_id;
			data = ByteBuffer.allocate(count * BUFFER);
			received = 0;
			total = count;
		} else if (count != total) {
			return null;
		}
		received ++;
		System.arraycopy(state.data, 0, data.array(), data.arrayOffset() + seq * BUFFER, state.data.length);
		if (seq == (count - 1)) {
			// last frame, cut the data down
			data.limit((data.capacity() + state.data.length) - BUFFER);
			Debug.log("data cut to " + data.limit());
		}
		return (received == count) ? data : null;
	}
	
	/**
	 * Needs set() first. It sends the whole capacity, ignoring position and limit, as chunks with
	 * seq counting from 0.
	 */
	public void sendAll(ISender sender) {
		byte seq = 0;
		// Rounds up: a capacity of 3400 gives 3399 / 1400 + 1 = 3 chunks.
		byte total = (byte) ((data.capacity() - 1)/ BUFFER + 1);
		for (int i = 0; i < data.capacity(); i += BUFFER) {
			int endpos = Math.min(data.capacity(), i + BUFFER);
			byte[] send = new byte[endpos - i];
			System.arraycopy(data.array(), data.arrayOffset() + i, send, 0, send.length);
			
			Network.FrameState state = new Network.FrameState();
			state.data = send;
			state.player_id = player_id;
			state.seq = seq++;
			state.total = total;
			sender.sendTCP(state);
		}
	}
}
