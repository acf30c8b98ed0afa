/*
 * Response envelope for the game-settings request: a status string and the FightGame setting, each
 * null if absent.
 */
package com.CG.WlanGame.entity;

import java.io.Serializable;

/**
 * 获取游戏设置返回的
 */
public class GetFightGame implements Serializable {
	/** 返回码 */
	private String status;
	private FightGame setting;
	
	public String getStatus() {
		return status;
	}
	public FightGame getSetting() {
		return setting;
	}
	
}
