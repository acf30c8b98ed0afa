/*
 * Keeps one player's queue of frame inputs for lockstep play, plus that player's last known ping
 * delay. The constructor seeds the queue with idle frames. The network listener appends received
 * frames through addInput. Each frame, NetplayClient.OnFrameStart commits the front frame through
 * commitNextInput, which hands its data to the emulator service tagged with this player's id.
 */
package com.zenverex.netplay.lan;

import android.util.Log;

import com.zenverex.netplay.EmuNetPlayServiceImpl;
import com.zenverex.netplay.kryo.StateSequence;
import com.zenverex.netplay.kryo.ThreadedClient;
import com.zenverex.netplay.lan.Network.FrameInput;
import com.zenverex.netplay.lan.Network.GamePing;

import java.util.concurrent.LinkedBlockingQueue;

public class EmuPlayer {
	final byte player_id;
	final LinkedBlockingQueue<FrameInput> inputs;
	final EmuNetPlayServiceImpl emu;
	final ThreadedClient sender;
	final StateSequence sequence;
	final NetplayClient netplay;
	
	/**
	 * Field initializers run before the constructor body, so the seeding loop below adds 12 idle
	 * frames and an input queued now is committed 12 frames later.
	 */
	public int delay = 12;
	String accountId = "";
	String playerName = "";
	byte sex = 0;
	boolean joined = false;
	
	public long timeDelay = 0;
	
	public EmuPlayer(byte id, NetplayClient netplay, String accountId) {
		this.player_id = id;
		this.accountId = accountId;
		this.inputs = new LinkedBlockingQueue<FrameInput>();
		emu = netplay.emu;
		sender = netplay.sender;
		sequence = new StateSequence();
		this.netplay = netplay;
		// Pre-fill the queue with idle frames to cover the input delay
		for(int i = 0; i < delay; ++i)
		{
			FrameInput input = new FrameInput(Network.FRAMEINPUT_IDLE, id);
			byte[] b = new byte[4];
			Util.int2byteArray(0, b, 0);
			input.data = b;
			inputs.add(input);
		}
	}
	
	public void leave()
	{
		joined = false;
	}
	
	public void addInput(FrameInput frame)
	{
		try {
			inputs.put(frame);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public FrameInput peekInputFrame() {
        return inputs.peek();
    }
	
	/**
	 * The front frame is removed before it is handed over, so a frame whose commit throws is still
	 * consumed and false is returned. An empty queue is left untouched and also gives false.
	 */
	public boolean commitNextInput() {
		FrameInput frame = peekInputFrame();
        boolean result = false;
        if(frame == null) {
            Log.e("netplay", "input peek null");
        } else {
            inputs.poll();
            try {
	            byte[] b = frame.data;
	            emu.onCommitData(b, player_id);

				result = true;
            } catch (Exception e) {
				Log.e("netplay", e.getMessage());
			}
        }
        return result;
    }
	
	public void reset() {
		leave();
	}
	
	public void sendTCP(Object frame)
	{
		sender.sendTCP(frame);
	}
	
	/**
	 * The server echoes a normal ping back to its sender, so ping.time is this client's own send
	 * time and the result is a round trip in milliseconds, e.g. sent at 1000 and received at 1040
	 * gives 40.
	 */
	public void handlePing(GamePing ping)
	{
		long now = System.currentTimeMillis();
		timeDelay = now - ping.time;
	}
	
	/**
	 * Stores a delay that another client measured and the server relayed as a PING_ERPORT report.
	 */
	public void updateDelay(long delay)
	{
		this.timeDelay = delay;
	}
	
	public long GetDelayToServer()
	{
		return timeDelay;
	}
}
