/*
 * Serializable bean for one key mapping. Its six fields are set only through plain setters, and
 * toString prints them all.
 */
package com.zenverex.entity;

import java.io.Serializable;

public class HandKey implements Serializable{
	private String keyid;
	private String driveName;
	private String keyName;
	private Integer keyconfirm;
	private Integer keyreturn;
	private String keys;
	
	/**
	 * Starts every field at an empty string or 0, so a fresh HandKey never returns null. The boxed
	 * Integer setters still accept null, and a caller unboxing the result would then throw.
	 */
	public HandKey() {
		super();
		keyid = "";
		driveName = "";
		keyName = "";
		keyconfirm = 0;
		keyreturn = 0;
		keys = "";
	}


	public String getKeyid() {
		return keyid;
	}

	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}

	public String getDriveName() {
		return driveName;
	}
	public void setDriveName(String driveName) {
		this.driveName = driveName;
	}
	public String getKeyName() {
		return keyName;
	}
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	public Integer getKeyconfirm() {
		return keyconfirm;
	}
	public void setKeyconfirm(Integer keyconfirm) {
		this.keyconfirm = keyconfirm;
	}
	public Integer getKeyreturn() {
		return keyreturn;
	}
	public void setKeyreturn(Integer keyreturn) {
		this.keyreturn = keyreturn;
	}
	public String getKeys() {
		return keys;
	}
	public void setKeys(String keys) {
		this.keys = keys;
	}
	@Override
	public String toString() {
		return "HandKey [keyid=" + keyid + ", driveName=" + driveName
				+ ", keyName=" + keyName + ", keyconfirm=" + keyconfirm
				+ ", keyreturn=" + keyreturn + ", keys=" + keys + "]";
	}
	
	
}
