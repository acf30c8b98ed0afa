package com.zenverex.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Key assignment of known gamepads: which pair of confirm/back codes each device (by name or
 * VID/PID) uses.
 */
public class Keyassign implements Serializable {
	private List<Equip> equip = new ArrayList<Equip>();
	private List<Pair> pair = new ArrayList<Pair>();

	public Keyassign() {
	}

	public List<Equip> getEquip() {
		return equip;
	}
	public void setEquip(List<Equip> equip) {
		this.equip = equip;
	}
	public List<Pair> getPair() {
		return pair;
	}
	public void setPair(List<Pair> pair) {
		this.pair = pair;
	}
}
