/*
 * Defines the wire protocol shared by the LAN host and its clients: the port, the action codes for
 * each message kind, the slot limits and the message classes. register must run on both ends with
 * the same classes in the same order, because Kryo numbers registered classes in registration
 * order. Each class is written by its matching serializer from NetworkSerializer.
 */
package com.zenverex.netplay.lan;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;

public class Network {

	/**
	 * The server binds this port and clients connect to it; since it is a mutable static, both
	 * ends must hold the same value.
	 */
	public static int PORT = 24851;
	
	/**
	 * Action codes for FrameInput. Idle frames seed each player's queue, and INPUT marks a real
	 * local input.
	 */
	public static final byte FRAMEINPUT_IDLE = 0;
	public static final byte FRAMEINPUT_INPUT = 1;
	public static final byte FRAMEINPUT_PAUSE = 9;
	public static final byte FRAMEINPUT_RUN = 10;
	
	public static final byte GAME_START = 1; 
	public static final byte GAME_LoadScene = 2;
	public static final byte GAME_LoadScene_ACK = 3;
	public static final byte GAME_Run = 3;
	
	public static final byte PING_NORMAL = 1;
	public static final byte PING_ERPORT = 2;
	
	public static final byte PLAYERCONFIG_ASSIGN = 1;
	public static final byte PLAYERCONFIG_ADD = 2;
	public static final byte PLAYERCONFIG_REMOVE = 3;
	public static final byte PLAYERCONFIG_SYC_ACCOUNT = 4;
	
	/**
	 * Number of player slots the server hands out, with ids running from 0 to MAX_PLAYERS - 1.
	 */
	public static int MAX_PLAYERS = 4;
	/**
	 * Connections allowed beyond the player slots as watchers; with 0, none are kept.
	 */
	public static int MAX_WATCHERS = 0;
	
	public static void register (EndPoint endPoint) {
		Kryo kryo = endPoint.getKryo();
		kryo.register(FrameInput.class, new NetworkSerializer.FrameInput());
		kryo.register(FrameState.class, new NetworkSerializer.FrameState());
		kryo.register(PlayerConfig.class, new NetworkSerializer.PlayerConfig());
		kryo.register(GameControl.class, new NetworkSerializer.GameControl());
		kryo.register(GamePing.class, new NetworkSerializer.GamePing());
	}
	
	/**
	 * Gives readable names for log lines; an unknown code is printed with its number.
	 */
	public static String getFIStr(byte a) {
		String o = "";
		switch(a) {
		case FRAMEINPUT_IDLE:
			o = "IDLE";
			break;
		case FRAMEINPUT_INPUT:
			o = "INPUT";
			break;
		case FRAMEINPUT_PAUSE:
			o ="pause";
			break;
		case FRAMEINPUT_RUN:
			o = "run";
			break;
		default:
			o = "UNKNOWN : " + a;
		}
		return o;
	}
	
	public static String getPCStr(byte o) {
		String res = "";
		switch(o) {
		case PLAYERCONFIG_ASSIGN:
			res += "ASSIGN";
			break;
		case PLAYERCONFIG_ADD:
			res += "ADD";
			break;
		case PLAYERCONFIG_REMOVE:
			res += "REMOVE";
			break;
		case PLAYERCONFIG_SYC_ACCOUNT:
			res += "syc_account";
			break;
		default:
			res = "UNKNOWN : " + o;
		}
		return res;
	}

	public static class FrameInput{
		byte[] data;
		byte action;
		byte player_id;

		public FrameInput(){}
		
		public FrameInput(byte action, byte player_id) {
			super();
			this.action = action;
			this.player_id = player_id;
		}
	}

	public static class FrameState{
		byte[] data;
		byte player_id;
		byte seq;
		byte total;
	}

	public static class PlayerConfig {
		byte player_id;
		byte action;
		/**
		 * Defaults to empty; the server treats an empty account id as not yet synced.
		 */
		String accountId = "";
		String playerName;
		byte status;
		byte sex;
	}
	
	static class GameControl {
		byte action;
	}
	
	static class GamePing {
		byte action;
		byte player_id;
		/**
		 * Holds the send time in milliseconds for PING_NORMAL and the measured delay in
		 * milliseconds for PING_ERPORT.
		 */
		long time;
	}
}
