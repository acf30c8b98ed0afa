package com.zenverex.netplay.kryo;

import java.nio.ByteBuffer;

public class StateSequence {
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
		if (state.data == null || state.total <= 0 || state.seq < 0 || state.seq >= state.total
				|| state.data.length > BUFFER) {
			return null;
		}
		// first frame, reset
		if (received == total) {
			player_id = state.player_id;
			data = ByteBuffer.allocate(state.total * BUFFER);
			received = 0;
			total = state.total;
		} else if (state.total != total) {
			return null;
		}
		received ++;
		System.arraycopy(state.data, 0, data.array(), data.arrayOffset() + state.seq * BUFFER, state.data.length);
		if (state.seq == (state.total - 1)) {
			// last frame, cut the data down
			data.limit((data.capacity() + state.data.length) - BUFFER);
			Debug.log("data cut to " + data.limit());
		}
		return (received == state.total) ? data : null;
	}
	
	public void sendAll(ISender sender) {
		byte seq = 0;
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
