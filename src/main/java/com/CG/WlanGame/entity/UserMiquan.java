package com.CG.WlanGame.entity;

/**
 * Answer of ucenter/refreshpower: the player's "miquan" points (the power a battle uses).
 */
public class UserMiquan {
	private String status;
	private String miquan;
}
