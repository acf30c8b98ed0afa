/*
 * Serializable holder of three strings, each defaulting to empty, held in FightGame's op list.
 */
package com.CG.WlanGame.entity;

import java.io.Serializable;

/**
 * 机器人
 */
public class OP implements Serializable {
	private String p1 = "";
	private String p2 = "";
	
	private String fc = "";

	public String getP1() {
		return p1;
	}

	public String getP2() {
		return p2;
	}

	public String getFc() {
		return fc;
	}
	
}
