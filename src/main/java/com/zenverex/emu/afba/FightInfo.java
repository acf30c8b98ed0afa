package com.zenverex.emu.afba;

/**
 * One player's line of a battle result: the account id and the characters played in each round
 * ("r0|r1|r2"). Sent as JSON (Gson field names) in the fight upload.
 */
public class FightInfo {
	private String uid;
	private String person;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getPerson() {
		return person;
	}
	public void setPerson(String person) {
		this.person = person;
	}
}
