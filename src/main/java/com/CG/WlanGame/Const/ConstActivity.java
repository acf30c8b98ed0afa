/*
 * Groups integer codes the client uses to tag business types, pop-up warnings, game states, room
 * kinds and in-room events; the groups overlap numerically (1 is both GAME_BUSINESS_AUTHORIZE and
 * ROOM_PLAYER_CHANGE), so a value is meaningful only together with the group it came from.
 */
package com.CG.WlanGame.Const;

public class ConstActivity {

	//事务类型
	public static final int GAME_BUSINESS_ZONELIST = 0;
	public static final int GAME_BUSINESS_AUTHORIZE = 1;
	public static final int GAME_BUSINESS_PING2GATE = 2;
	public static final int GAME_BUSINESS_SEARCHPLAYER = 3;
	public static final int GAME_BUSINESS_FRIENDLIST = 4;
	public static final int GAME_BUSINESS_ROOM = 5;
	
	public static final int GAME_BUSINESS_TRANSIT = 6;
	public static final int GAME_BUSINESS_GAMEDATA = 7;
	
	/**
	 * One past the highest business code (0 to 7), so it can size an array indexed by business
	 * type.
	 */
	public static final int GAME_BUSINESS_NUM = 8;
	
	//弹出消息
	 public static final int GAME_UIWARNING_DISCONNECTION = 1000;
	 public static final int GAME_UIWARNING_CREATEROOMACK = 1001;
	 public static final int GAME_UIWARNING_GETROOMLISTACK = 1002;
	 public static final int GAME_UIWARNING_ENTERROOMBYIDACK = 1003;
	
	//游戏内部交互
	 public static final int GAME_STATE_GETZONELIST = 0;
	 /**
	  * Each state reuses the value of the business code with the matching name, e.g.
	  * GAME_STATE_INROOM 5 equals GAME_BUSINESS_ROOM 5; there is no state 2 or 4.
	  */
	 public static final int GAME_STATE_AUTHORIZE = 1;
	 public static final int GAME_STATE_SEARCHPLAYER = 3;
	 public static final int GAME_STATE_INROOM = 5;
	 public static final int GAME_STATE_TRANSIT = 6;
	 //房间类型定义
	 public static final byte GAME_ROOMTYPE_OFFICIAL = 1;	//官方
	 public static final byte GAME_ROOMTYPE_VIP = 2;	//普通
	 public static final byte GAME_ROOMTYPE_MATE = 3;	//约战
	  
	 //房间参数
	 public static final short GAME_ROOM_MAXSEATS = 2;	//最大座位数
	 public static final int GAME_ROOM_ENTER = 0;	//进入时自动加入座位
	 
	 //////////////////////////////////////////////////////////////////
	 //房间内部交互
	 public static final int ROOM_PLAYER_CHANGE = 1;	//房间内玩家参数变迁  
	 public static final int ROOM_PLAYER_READY = 2;	//玩家准备了
	 public static final int ROOM_ALLPLAYERS_READY = 3;	//所有玩家准备了
	 
	 public static final int ROOM_GAME_START = 4;	//游戏开始
	 public static final int ROOM_GAME_STOP = 5;	//游戏结束
	 public static final int ROOM_GAME_RUN = 6;	//游戏运行
	 public static final int ROOM_CONNECT_FAIL = 7;	//与目标玩家连接失败
	 public static final int ROOM_DISMISSION = 8;	//解散房间
	 public static final int ROOM_CONNECT_NOSERVER = 9;	//没有房间服务器
	 public static final int ROOM_UPDATE_PLAYER_DELAY = 10;	//更新房间玩家延时
}
