/*
 * Serializable win configuration held by FightGame: two address and value string pairs plus a
 * spare string, all defaulting to empty and read only through getters.
 */
package com.CG.WlanGame.entity;

import java.io.Serializable;

/**
 * 获胜地址
 */
public class Win implements Serializable {
	/** 输方地址 */
	private String p1_addr = "";
	/** 输方地址值 */
	private String p1_val = "";
	/** 赢方地址 */
	private String p2_addr = "";
	/** 赢方地址值 */
	private String p2_val = "";
	/** UI操作方式 */
	private String spare = "";
	
	public String getP1_addr() {
		return p1_addr;
	}
	public String getP1_val() {
		return p1_val;
	}
	public String getP2_addr() {
		return p2_addr;
	}
	public String getP2_val() {
		return p2_val;
	}
	public String getSpare() {
		return spare;
	}

	
}
