/*
 * Holds one upload record: login fields, match report fields and a flag for whether the upload
 * succeeded. The fields are public and are also exposed through getters and setters. Serializable
 * lets the whole record go through Java serialization as one object.
 */
package com.zenverex.emu.afba;

import java.io.Serializable;

public class UploadFightInfoBean implements Serializable {

	//是否上传成功
	public boolean uploadSuccess = false;
	
	//登陆信息
	public String uid;
	public String ticket;
	
	//上报数据信息
	public String gameid;
	public String roomtype;
	public String fightserial;
	public String fightinfo;
	public String sign;

	/**
	 * The no-argument form leaves uploadSuccess false and every string null, to be filled in
	 * through the setters.
	 */
	public UploadFightInfoBean()
	{
		super();
	}

	/**
	 * Sets all eight fields at once, in declaration order.
	 */
	public UploadFightInfoBean(boolean uploadSuccess, String uid,
			String ticket, String gameid, String roomtype,
			String fightserial, String fightinfo, String sign) {
		super();
		this.uploadSuccess = uploadSuccess;
		this.uid = uid;
		this.ticket = ticket;
		this.gameid = gameid;
		this.roomtype = roomtype;
		this.fightserial = fightserial;
		this.fightinfo = fightinfo;
		this.sign = sign;
	}

	public boolean isUploadSuccess() {
		return uploadSuccess;
	}

	public void setUploadSuccess(boolean uploadSuccess) {
		this.uploadSuccess = uploadSuccess;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getRoomtype() {
		return roomtype;
	}

	public void setRoomtype(String roomtype) {
		this.roomtype = roomtype;
	}

	public String getFightserial() {
		return fightserial;
	}

	public void setFightserial(String fightserial) {
		this.fightserial = fightserial;
	}

	public String getFightinfo() {
		return fightinfo;
	}

	public void setFightinfo(String fightinfo) {
		this.fightinfo = fightinfo;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Prints every field by name, in declaration order.
	 */
	@Override
	public String toString() {
		return "UploadFightInfoBean [uploadSuccess=" + uploadSuccess + ", uid="
				+ uid + ", ticket=" + ticket + ", gameid=" + gameid
				+ ", roomtype=" + roomtype + ", fightserial=" + fightserial
				+ ", fightinfo=" + fightinfo + ", sign=" + sign + "]";
	}
	
	
	
}
