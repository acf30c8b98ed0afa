/*
 * Queues remote inputs per player, supplies guesses for frames not yet received, and cuts
 * confirmed runs of frames into chunks for the manager. head is a player's count of queued inputs,
 * with -1 meaning disabled, and guess indexes the next frame to guess from the queue front. patch
 * drains one chunk from the front and lowers both counters by its length, keeping them relative to
 * the queue.
 */
package com.zenverex.netplay.deadreckon;

import com.zenverex.netplay.kryo.Debug;
import com.zenverex.netplay.kryo.DeltaLogger;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * 安放在snapshots和input里面。
 * 协同操作于ReckonManager.
 *
 */
public class VerificationBuffer {
	LinkedList<ByteBuffer> buffers[];
	int[] head ;
	int guess[];
	DeltaLogger[] verifyLoggers = new DeltaLogger[4];
	public VerificationBuffer(ByteBuffer empty_input){
		buffers = new LinkedList[4];
		head = new int[4];
		guess = new int[4];
		empty_inputs = new ByteBuffer[4];
		for(int i =0;i<4;i++){
			verifyLoggers[i] = new DeltaLogger("verify player_" + i + " from %prev to %now at %seq");
			head[i] = -1;
			empty_inputs[i] = empty_input;
			buffers[i] = new LinkedList<ByteBuffer>();
		}
	}
	public void reset(){
		for(byte i =0;i<4;i++){
			buffers [i].clear();
			verifyLoggers[i].reset();
			// Disabled players stay at -1; enabled ones drop to 0.
			head[i] = Math.min(head[i], 0);
			guess[i] = 0;
		}
	}
	public void enable(byte p){
		Debug.log("enable " + p);
		head[p] = 0;
	}
	public void disable(byte p){
		head[p] = -1;
	}
	public boolean enabled(byte p){
		return head[p] >=0;
	}
	public void put(byte p,ByteBuffer input){
		head[p]++;
		buffers[p].add(input);
		verifyLoggers[p].logDiff(input);
		empty_inputs[p] = input;
	}
	public Snapshot patch(Snapshot snap){
		Snapshot patched = null;
		if(snap != null){
			for(byte p=0;p<4;p++){
				// Returns null, consuming nothing, unless every enabled player has at least a
				// chunk's length queued.
				if(enabled(p) && head[p] <snap.length)
					return patched;
			}
			for(byte p =0;p<4;p++){
				if(enabled(p)){
					head[p] -= snap.length;
					guess[p] -= snap.length;
				}
			}
			patched = new Snapshot(snap.saveMemFile,snap.length,snap.seq);
			for(int frame = 0;frame < snap.length;frame++){
				for(byte p = 0;p < 4;p++){
					if(enabled(p)){
						// Disabled players stay null here, as in the guessed chunk, so match
						// treats them as equal.
						patched.setPlayerInput(p, buffers[p].remove());
					}
				}
				patched.newFrame();
			}
		}
		return patched;
	}
	/**
	 * Fallback guess per player: the constructor's input at first, then the newest input from put.
	 */
	ByteBuffer[] empty_inputs;
	public ByteBuffer guess(byte p){
		ByteBuffer guessed;
		if(buffers[p].isEmpty() || guess[p] < 0){
			guess[p]++;
			guessed = empty_inputs[p];
		}else if(guess[p] < head[p]){
			guessed = buffers[p].get(guess[p]++);
		}else{
			guess[p]++;
			guessed = buffers[p].getLast();
		}
		return guessed;
	}
}
