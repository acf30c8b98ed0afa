/*
 * Serializable game-settings entity carried inside GetFightGame, which FightOperator.getFightGame
 * parses from JSON. It has no setters, so values come only from deserialization, and anything the
 * data omits keeps its field default. Defaults differ by field: many strings start empty, others
 * start null, and is_handle starts at -1. Numeric-looking values such as fee, maxplayer and size
 * are kept as strings, so callers must parse them.
 */
package com.CG.WlanGame.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取游戏设置
 */
public class FightGame implements Serializable {
	
	 /** 项目名 */
	private String categoryid = "";
	   /** 短名字 */
	private String categoryshortname = "";
	 /** 描述 */
	private String description = "";
	/** 费用 */
	private String fee = "";
	/** 验证MD5值 */
	private String filemd5 = "";
	/** 最多玩家 */
	private String maxplayer = "";
	/** 最低等级 */
	private String minlevel = "";
	/** 最少玩家 */
	private String minplayer = "";
	/** 最小版本 */
	private String minversion = "";
	/** 在线人数 */
	private String online = "";
	/** 模拟器id */
	private String emulatorid = "";
	/** 模拟器短名 */
	private String emulatorshortname = "";
	/** 游戏id */
	private String gameid = "";
	/** 游戏名字 */
	private String gamename = "";
	/** 图标 */
	private String icon = "";
	/** 语言 */
	private String language = "";
	/** 公司名 */
	private String orgname = "";
	/** 包名 */
	private String package_name = "";
	/** 大小 */
	private String size = "";
	/** 是否在线 */
	private String is_ol;
	/** 是否有p2p */
	private String is_pk;
	/** 最小支持版本 */
	private String minappversion;
	/** 服务端IP */
	private String serverip;
	/** 有无房间 */
	private String isrank;
	/** 有无机器人 */
	private String ispk;
	/** 有无更快 */
	private String isfast;
	/** 手势操作 */
	private String is_control = "";
	/** 联网方式 */
	private int is_handle = -1;
	
	/** 公告 */
	private String notice = "";
	/** 机器人 */
	private ArrayList<OP> op ;
	/** 获胜配置 */
	private Win win ;
	/** 数据 */
	private String extdata;
	/** 战况信息 */
	private String war;
	/** 缩略图 */
	private String thumbnail;


	

	/**
	 * Empty string when the data leaves this field out, as for the getters through getSize.
	 */
	public String getCategoryid() {
		return categoryid;
	}

	public String getCategoryshortname() {
		return categoryshortname;
	}

	public String getDescription() {
		return description;
	}

	public String getFee() {
		return fee;
	}

	public String getFilemd5() {
		return filemd5;
	}

	public String getMaxplayer() {
		return maxplayer;
	}

	public String getMinlevel() {
		return minlevel;
	}

	public String getMinplayer() {
		return minplayer;
	}

	public String getMinversion() {
		return minversion;
	}

	public String getOnline() {
		return online;
	}

	public String getEmulatorid() {
		return emulatorid;
	}

	public String getEmulatorshortname() {
		return emulatorshortname;
	}

	public String getGameid() {
		return gameid;
	}

	public String getGamename() {
		return gamename;
	}

	public String getIcon() {
		return icon;
	}

	public String getLanguage() {
		return language;
	}

	public String getOrgname() {
		return orgname;
	}

	public String getPackage_name() {
		return package_name;
	}

	public String getSize() {
		return size;
	}

	/**
	 * Can return null: is_ol and the fields read by the getters through getIsfast have no default.
	 */
	public String getIs_ol() {
		return is_ol;
	}

	public String getIs_pk() {
		return is_pk;
	}

	public String getMinappversion() {
		return minappversion;
	}

	public String getServerip() {
		return serverip;
	}

	public String getIsrank() {
		return isrank;
	}

	public String getIspk() {
		return ispk;
	}

	public String getIsfast() {
		return isfast;
	}

	/**
	 * Back to an empty-string default, unlike the getters just above.
	 */
	public String getIs_control() {
		return is_control;
	}

	/**
	 * -1 when the data carries no value; the only int field here.
	 */
	public int getIs_handle() {
		return is_handle;
	}

	/**
	 * Null when absent; otherwise the list of OP entries.
	 */
	public ArrayList<OP> getOp() {
		return op;
	}

	/**
	 * Null when absent, so callers must check it before reading Win values.
	 */
	public Win getWin() {
		return win;
	}

	/**
	 * Null when absent, like war and thumbnail below; notice defaults to an empty string.
	 */
	public String getExtdata() {
		return extdata;
	}

	public String getNotice() {
		return notice;
	}

	public String getWar() {
		return war;
	}

	public String getThumbnail() {
		return thumbnail;
	}
	
}
