/*
 * Runs the local emulator ahead of remote players by guessing their inputs, and rolls back when
 * the real inputs disagree. Each onLocalTick records one guessed frame into the current chunk,
 * which begins from a state saved in an in-memory file; full chunks queue in snapshots.
 * onRemoteInput turns queued chunks, in order, into syncs that hold the real inputs, so syncs[i]
 * pairs with snapshots[i]. A matching pair frees its memory file, while a mismatch reloads that
 * chunk's start, replays the real inputs and replays every later chunk.
 */
package com.zenverex.netplay.deadreckon;

import android.util.Log;

import com.zenverex.netplay.kryo.Debug;
import com.zenverex.netplay.kryo.DeltaLogger;
import com.zenverex.netplay.kryo.FrameHook;
import com.zenverex.netplay.kryo.IEmuNetplayHandler;
import com.zenverex.netplay.kryo.Profiler;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * 单机控制器,放在FrameHook对网络控制器进行从属，拥有自己的运行方式。
 * 对模拟器中的snapshot方法进行操作，目前snapshot内存文件的控制写在这里
 * 需要优化。
 * @see com.zenverex.netplay.deadreckon.Snapshot
 *
 */
public class ReckonManager {
	/**
	 * Frame budget for running past confirmed input; divided by snapshot_length it caps
	 * unconfirmed chunks, e.g. 30/5 = 6.
	 */
	public static final int MAX_AHEAD = 30;
	int snapshot_length;
	int seq = 0;
	Profiler profiler = new Profiler();
	LinkedList<Snapshot> snapshots = new LinkedList<Snapshot>();
	LinkedList<Snapshot> syncs = new LinkedList<Snapshot>();
	Snapshot current  = null;
	DeltaLogger guessLoggers[] = new DeltaLogger[4];
	VerificationBuffer vb;
	IEmuNetplayHandler emuInput;
	IReckonHandler reckoner;
	public ReckonManager(IEmuNetplayHandler emuInput,IReckonHandler reckoner,int length){
		super();
		this.emuInput = emuInput;
		this.reckoner = reckoner;
		snapshot_length = length;
		vb = new VerificationBuffer(emuInput.writeInputOf((byte)0));
		for(int i =0;i <4;i++)
			guessLoggers[i] = new DeltaLogger("guess " + i + " from %prev to %now at %seq");
	}
	public synchronized void onRemoteInput(byte player,ByteBuffer remote){
		vb.put(player, remote);
		// Patches only the chunk at index syncs.size(), which keeps both lists aligned, and stops
		// at the first chunk whose real inputs are incomplete.
		while(syncs.size() < snapshots.size()){
			Snapshot s = vb.patch(snapshots.get(syncs.size()));
			if(s != null)
				syncs.add(s);
			else
				break;
		}
	}
	public synchronized void onLocalTick(){
		if(snapshots.size() - syncs.size() > MAX_AHEAD/snapshot_length){
			Log.w("netplay","snapshots : " + snapshots.size() + " syncs : " + syncs.size());
			Log.w("netplay","too many snapshots! we are overguessing!");
			try {
				int towait = snapshots.size() - syncs.size();
				// Waits 50 ms per frame beyond MAX_AHEAD, capped at 300: with length 5 and 7
				// pending chunks, (35-30)*50 = 250 ms, and 8 chunks give 500, cut to 300.
				towait = (towait*snapshot_length - MAX_AHEAD)*50;
				towait = Math.min(300, towait);
				Debug.log("wait for " + towait);
				FrameHook.client.wait( towait);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		while(!snapshots.isEmpty() && !syncs.isEmpty()){
			Snapshot then = snapshots.remove();
			Snapshot fix = syncs.remove();
			if(then.match(fix)){
				validate(then);
			}else{
				Debug.log("sync snapshots seq " + then.seq + " " + fix.seq);
				profiler.profile();
				// fix carries then's memory file handle, so this restores the chunk's starting
				// state.
				reckoner.loadFromMem(fix.saveMemFile);
				fix.runFrames(emuInput, reckoner);
				validate(fix);
				rebuildSnapshots();
				int frames = (snapshots.size()+1)*snapshot_length;
				if(current != null)
					frames += current.length;
				Debug.log("synced " + frames + " frames");
				profiler.profile("sync cost : %t");
			}
		}
		if(current == null){
			if(seq == 0)
				Debug.log("made 1st snapshot");
			int memfile = reckoner.openMemFile();
			reckoner.saveToMem(memfile);
			current = new Snapshot(memfile, snapshot_length,seq++);
		}
		for(byte p = 0;p<4;p++){
			if(vb.enabled(p)){
				ByteBuffer bb = vb.guess(p);
				guessLoggers[p].logDiff(bb);
				emuInput.readInputAs(bb, p);
				current.setPlayerInput(p, bb);
			}
		}
		current.newFrame();
		if(current != null && current.isFull()){
			snapshots.add(current);
			current = null;
		}
	}
	/**
	 * Walks the queue recursively from the emulator's current state: each chunk re-saves its
	 * start, replays with its real sync if one exists, and is put back at the front once the rest
	 * is done; current is replayed last. A used sync also returns to the front of syncs, and the
	 * next pairing matches it against itself and frees it.
	 */
	private void rebuildSnapshots(){
		Snapshot fix = null,then=null;
		if(!syncs.isEmpty())
			fix = syncs.remove();
		if(snapshots.isEmpty()){
			if(current != null){
				current.rebuild(emuInput,reckoner);
				current.runFrames(emuInput,reckoner);
			}
		}
		else{
			then  = snapshots.remove();
			if(fix != null){
				fix.rebuild(emuInput,reckoner);
				fix.runFrames(emuInput,reckoner);
				rebuildSnapshots();
				snapshots.addFirst(fix);
			}else{
				then.rebuild(emuInput,reckoner);
				then.runFrames(emuInput,reckoner);
				rebuildSnapshots();
				snapshots.addFirst(then);
			}
		}
		if(fix != null)
			syncs.addFirst(fix);
	}
	public int length(){
		return snapshot_length;
	}
	public void dispose(){
		Debug.log("reckon reset!");
		// Syncs share handles with the snapshots they patch, so closing these and current's covers
		// every file.
		for(Snapshot snapshot:snapshots)
			reckoner.closeMemFile(snapshot.saveMemFile);
		snapshots.clear();
		syncs.clear();
		vb.reset();
		if(current != null)
			reckoner.closeMemFile(current.saveMemFile);
		current = null;
		seq = 0;
		for(int i =0;i<4;i++)
			guessLoggers[i].reset();
	}
	/**
	 * A confirmed chunk is never rolled back into, so its saved state can go.
	 */
	private void validate(Snapshot snap){
		reckoner.closeMemFile(snap.saveMemFile);
	}
	public boolean available(){
		return (snapshots.size() - syncs.size() <= MAX_AHEAD/snapshot_length);
	}
	public VerificationBuffer getVB() {
		return vb;
	}
}
