package com.zenverex.entity;

import java.io.Serializable;

/**
 * What the launching app tells an emulator about the game and the user, sent once per launch
 * with the gamepad model by UploadHandleUserMessage. It travels as the "handupload" extra.
 */
public class HandUpload implements Serializable {
	private String uid;
	private String clientparams;
	private String gameid;
	private String serial;
	private String version;
	private String joystick_model;

	public HandUpload() {
	}

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getClientparams() {
		return clientparams;
	}
	public void setClientparams(String clientparams) {
		this.clientparams = clientparams;
	}
	public String getGameid() {
		return gameid;
	}
	public void setGameid(String gameid) {
		this.gameid = gameid;
	}
	public String getSerial() {
		return serial;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getJoystick_model() {
		return joystick_model;
	}
	public void setJoystick_model(String joystick_model) {
		this.joystick_model = joystick_model;
	}
}
