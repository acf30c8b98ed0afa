package com.CG.WlanGame.entity;

/**
 * A player's battle record as the clientapi returns it (getselfrank, getuserrank): status "1" when
 * the record exists, sex "2" for female, and the counts as strings.
 */
public class FightUserInfo {
	private String status;
	private String uid;
	private String sex;
	private String level;
	private String win;
	private String lost;
	private String flat;
	private String escape;

	public String getStatus() {
		return status;
	}

	public String getSex() {
		return sex;
	}

	public String getLevel() {
		return level;
	}

	public String getWin() {
		return win;
	}

	public String getLost() {
		return lost;
	}

	public String getFlat() {
		return flat;
	}

	public String getEscape() {
		return escape;
	}

	@Override
	public String toString() {
		return "FightUserInfo [status=" + status + ", uid=" + uid + ", sex=" + sex + ", level=" + level
				+ ", win=" + win + ", lost=" + lost + ", flat=" + flat + ", escape=" + escape + "]";
	}
}
