package com.CG.WlanGame.entity;

/**
 * Answer of netgame/getonline: how many players are online for a game.
 */
public class OnlineInfo {
	private String status;
	private String online;
}
