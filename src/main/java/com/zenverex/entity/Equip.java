/*
 * Serializable bean with six string fields that stay null until set. No setter validates or
 * converts its value, and toString prints every field by name. The accessor names getKeyId and
 * setKeyId differ in case from the field keyid, which matters to any tool that maps by name.
 */
package com.zenverex.entity;

import java.io.Serializable;

public class Equip implements Serializable{
	private String driveName;
	private String keyid;
	private String keyName;
	private String pair;
	private String pid;
	private String vid;
	public Equip() {
		super();
	}
	public String getDriveName() {
		return driveName;
	}
	public String getKeyId() {
		return keyid;
	}
	public String getKeyName() {
		return keyName;
	}
	public String getPair() {
		return pair;
	}
	public String getPid() {
		return pid;
	}
	public String getVid() {
		return vid;
	}
	public void setDriveName(String driveName) {
		this.driveName = driveName;
	}
	public void setKeyId(String keyid) {
		this.keyid = keyid;
	}
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	public void setPair(String pair) {
		this.pair = pair;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setVid(String vid) {
		this.vid = vid;
	}
	@Override
	public String toString() {
		return "Equip [driveName=" + driveName + ", keyid=" + keyid
				+ ", keyName=" + keyName + ", pair=" + pair + ", pid=" + pid
				+ ", vid=" + vid + "]";
	}
	
}
