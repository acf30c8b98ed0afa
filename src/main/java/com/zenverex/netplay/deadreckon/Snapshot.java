/*
 * Holds one chunk of play: a handle to the in-memory save taken at its start and up to a fixed
 * number of frames of input for four players. The manager records into it frame by frame, compares
 * guessed against real copies with match, and replays it with rebuild and runFrames.
 */
package com.zenverex.netplay.deadreckon;

import com.zenverex.netplay.kryo.IEmuNetplayHandler;

import java.nio.ByteBuffer;

/**
 * 是处理数据的基本单位。
 * 一个Snapshot对象管理一个emu-netplay的“一块”。其中包括一段档
 * 和它所对应的各方玩家的操作
 *
 */
public class Snapshot {
	int saveMemFile;
	int length;
	ByteBuffer[][] inputs; //指的是模拟器当时读到的input buffer
	final int seq;
	public Snapshot(int file,int length,int seq){
		saveMemFile = file;
		// length counts recorded frames; the constructor's length only sizes inputs.
		this.length = 0;
		this.seq = seq;
		inputs = new ByteBuffer[4][length];
	}
	public void newFrame(){
		length++;
	}
	public void setPlayerInput(byte p,ByteBuffer data){
		// Writes at the frame being recorded, so it must precede newFrame for that frame.
		inputs[p][length] = data; 
	}
	public boolean isFull(){
		return length >= inputs[0].length;
	}
	public boolean validate(byte player,int frame,ByteBuffer by){
		ByteBuffer target = inputs[player][frame];
		boolean result = true;
		// Null marks a player with no input, so two nulls are equal while null against data
		// differs.
		if(target != null && by != null){
			target.rewind();
			by.rewind();
			// Rewinding first makes compareTo cover the whole content, returning 0 only for equal
			// bytes.
			if(target.compareTo(by) != 0)
				result = false;
		}
		else{
			if(target != by)
				result = false;
		}
		return result; 
	}
	public boolean match(Snapshot another){
		boolean result = false;
		if(length == another.length){
			result = true;
			for(int i =0;i<length;i++){
				for(byte p = 0;p<4;p++){
					if(!validate(p,i,another.inputs[p][i])){
						return false;
					}
				}
			}
		}
		return result;
	}
	public void rebuild(IEmuNetplayHandler emu,IReckonHandler reckon){
		reckon.closeMemFile(this.saveMemFile);
		saveMemFile = reckon.openMemFile();
		reckon.saveToMem(saveMemFile);
	}
	public void runFrames(IEmuNetplayHandler emu,IReckonHandler reckon){
		for(int i =0;i<length;i++){
			for(byte p = 0;p<4;p++){
				ByteBuffer input = inputs[p][i];
				if(input != null)
					emu.readInputAs(input, p);
			}
			reckon.runEmuFrame();
		}
	}
}
