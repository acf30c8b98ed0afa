/*
 * Defines the wire vocabulary shared by both ends: the port and player limits, action codes for
 * frame inputs and player configs, and three message classes. register binds each class to its
 * hand-written serializer. The two string helpers turn action codes into log labels.
 */
package com.zenverex.netplay.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;

/** Registers classes to be sent over the network. This must be done before a connection is opened or closed. */
public class Network {
	static public int PORT = 24851;
	static public int MAX_PLAYERS = 4;
	static public int MAX_WATCHERS = 0;
	static public final byte PLAYERCONFIG_ASSIGN = 1;
	static public final byte PLAYERCONFIG_ADD = 2;
	static public final byte PLAYERCONFIG_REMOVE = 3;
	static public final byte PLAYERCONFIG_INTRODUCE = 4;
	static public final byte PLAYERCONFIG_REPORTSTATE = 5;
	
	static public final byte FRAMEINPUT_IDLE = 0;
	static public final byte FRAMEINPUT_INPUT = 1;
	static public final byte FRAMEINPUT_SAVESTATE = 2;
	static public final byte FRAMEINPUT_LOADSTATE = 3;
	static public final byte FRAMEINPUT_RESET = 4;
	static public final byte FRAMEINPUT_JOIN = 5;
	static public final byte FRAMEINPUT_ACK_JOIN = 6;
	static public final byte FRAMEINPUT_ACK_SAVE = 7;
	static public final byte FRAMEINPUT_LEAVE = 8;
	
	/**
	 * Both ends must call this with the same classes in the same order, because Kryo numbers
	 * registered classes in registration order.
	 */
	static public void register (EndPoint endPoint) {
		Kryo kryo = endPoint.getKryo();
		kryo.register(Network.FrameInput.class, new NetworkSerializer.FrameInput());
		kryo.register(Network.FrameState.class, new NetworkSerializer.FrameState());
		kryo.register(Network.PlayerConfig.class, new NetworkSerializer.PlayerConfig());
	}
	
	/**
	 * One frame event for one player. action holds a FRAMEINPUT_ code and data is an optional
	 * payload. Its length travels as one signed byte, so payloads of up to 127 bytes round-trip.
	 */
	static public class FrameInput {
		public FrameInput() {
		}
		public FrameInput(byte act, byte player) {
			action = act;
			player_id = player;
		}
		byte player_id;
		byte action;
		byte[] data;
	}
	/**
	 * One chunk of a save-state transfer: seq is the chunk index and total is the chunk count. The
	 * client treats data == null as an acknowledgement.
	 */
	static public class FrameState {
		byte player_id;
		byte seq;
		byte total;
		byte[] data;
	}
	/**
	 * A player-management message: action holds a PLAYERCONFIG_ code for the player_id it names.
	 */
	static public class PlayerConfig {
		byte player_id;
		byte action;
	}
	
	/**
	 * Any code without a case returns "UNKNOWN : " followed by the number. FRAMEINPUT_ACK_SAVE has
	 * no case, so it returns that label too.
	 */
	static public String getFIStr(byte action) {
		String STATE = "UNKNOWN : " + action;
		switch (action) {
			case FRAMEINPUT_IDLE:
				STATE = "IDLE";
				break;
			case FRAMEINPUT_ACK_JOIN:
				STATE = "ACK";
				break;
			case FRAMEINPUT_INPUT:
				STATE = "INPUT";
				break;
			case FRAMEINPUT_JOIN:
				STATE = "JOIN";
				break;
			case FRAMEINPUT_LEAVE:
				STATE = "LEAVE";
				break;
			case FRAMEINPUT_RESET:
				STATE = "RESET";
				break;
			case FRAMEINPUT_SAVESTATE:
				STATE = "SAVE";
				break;
			case FRAMEINPUT_LOADSTATE:
				STATE = "LOAD";
				break;
		}
		return STATE;
	}
	static public String getPCStr(byte action) {
		String STATE = "UNKNOWN : " + action;
		switch (action) {
			case PLAYERCONFIG_ADD:
				STATE = "ADD";
				break;
			case PLAYERCONFIG_REMOVE:
				STATE = "REMOVE";
				break;
			case PLAYERCONFIG_ASSIGN:
				STATE = "ASSIGN";
				break;
			case PLAYERCONFIG_INTRODUCE:
				STATE = "INTRODUCE";
				break;
			case PLAYERCONFIG_REPORTSTATE:
				STATE = "REPORT";
				break;
		}
		return STATE;
	}
}
