/*
 * Serializable holder pairing a list of HandKey entries with one Keyassign; both start as fresh
 * non-null objects, so the getters return null only after a setter is passed null.
 */
package com.zenverex.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseInfo implements Serializable {
	
	private List<HandKey> Keypads = new ArrayList<HandKey>();
	private Keyassign keyassign = new Keyassign();
	
	public List<HandKey> getKeypads() {
		return Keypads;
	}
	public void setKeypads(List<HandKey> keypads) {
		Keypads = keypads;
	}
	public Keyassign getKeyassign() {
		return keyassign;
	}
	public void setKeyassign(Keyassign keyassign) {
		this.keyassign = keyassign;
	}
	
}
