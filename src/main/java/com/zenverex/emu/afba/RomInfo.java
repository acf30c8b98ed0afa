package com.zenverex.emu.afba;

import java.io.Serializable;

/**
 * Board and category of one ROM, as read from rominfo.xml (RomInfoXml) and cached by
 * RomInfoSeria. board and catogary are the list filter codes (AppConfig.getGameBoard and
 * getGameCatagory).
 */
public class RomInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ID;
	public String name;
	public String sBoard;
	public String sCatogary;
	public int board;
	public int catogary;

	public RomInfo() {
	}
}
