/*
 * Serializable bean with four string fields that stay null until set. Unlike HandKey, the confirm
 * and return keys here are held as strings, and there are no defaults and no validation.
 */
package com.zenverex.entity;

import java.io.Serializable;

public class Pair implements Serializable{
	private String keyconfirm;//negstart
	private String keyreturn;
	private String keys;//pairstr
	private String pairname;
	public Pair() {
		super();
	}
	public String getKeyConfirm() {
		return keyconfirm;
	}
	public String getKeyReturn() {
		return keyreturn;
	}
	public String getKeys() {
		return keys;
	}
	public String getPairName() {
		return pairname;
	}
	public void  setKeyConfirm(String keyconfirm) {
		this.keyconfirm = keyconfirm;
	}
	public void setKeyReturn(String keyreturn) {
		this.keyreturn = keyreturn;
	}
	public void setKeys(String keys) {
		this.keys = keys;
	}
	public void setPairName(String pairname) {
		this.pairname = pairname;
	}
	@Override
	public String toString() {
		return "Pair [keyconfirm=" + keyconfirm + ", keyreturn=" + keyreturn
				+ ", keys=" + keys + ", pairname=" + pairname + "]";
	}
	
	
}
