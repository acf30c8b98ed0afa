package com.zenverex.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The gamepad ban list (JSON read with Gson): pads banned by name (Base64) and by VID/PID (hex).
 * An empty ban field bans the pad for every emulator type, else it names the types.
 */
public class BanHand implements Serializable {
	private ArrayList<Names> namesList = new ArrayList<Names>();
	private ArrayList<keys> keysList = new ArrayList<keys>();

	public ArrayList<Names> getNamesList() {
		return namesList;
	}

	public ArrayList<keys> getKeysList() {
		return keysList;
	}

	public static class Names implements Serializable {
		private String name;
		private String ban;

		public String getName() {
			return name;
		}
		public String getBan() {
			return ban;
		}
	}

	public static class keys implements Serializable {
		private String pid;
		private String vid;
		private String ban;

		public String getPid() {
			return pid;
		}
		public String getVid() {
			return vid;
		}
		public String getBan() {
			return ban;
		}
	}
}
