/*
 * Holds the client's wire-level constants: default server endpoint, timing and size limits, a
 * single-byte XOR routine for packet bytes, message IDs and result codes. Message IDs are offsets
 * from GAME_FIRST_MSG (100). The point-to-point and friend blocks each sit between a MIN and a MAX
 * bound. Together they make the ID space run without gaps from 101 up to MSG_MAX (172).
 */
package com.CG.WlanGame.Const;

public class ConstNetMsg {
	/**
	 * Default size; MAX_PACKAGE_SIZE (4000) below is the larger bound in the same unit.
	 */
	static public final int DEFAULT_PACKAGE_SIZE = 1024;
	static public final String GAME_SDK_VERSION = "1.0.0.3";
	
	/************************** 登录服务器参数 ***************************/
	static public final String DEFAULT_LOGIN_ADDR = "192.168.1.13";
	static public final int DEFAULT_LOGIN_PORT = 33001;
	
	static public final int GAME_PINGPLAYER_TIMES = 20;	//Ping 尝试次数
	static public final int GAME_PINGPLAYER_TIMESOUT = 220;
	static public final int GAME_PINGPLAYER_PERIOD = 100;

	/**
	 * 5 equals the ratio GAME_PINGRCV_PERIOD / GAME_PINGTIME_PERIOD (10000 / 2000).
	 */
	static public final int GAME_PING_NODATA_TIME = 5;
	static public final int GAME_PINGTIME_PERIOD = 2000;
	static public final int GAME_PINGRCV_PERIOD = 10000;
	
	static public final int GAME_SOCKET_TIMEOUT = 60000;
	static public final int MAX_PACKAGE_SIZE = 4000;
	static public final int GAME_IP_SIZE = 24;
	static public final int GAME_VER_STRMAXLEN = 12;
	static public final int GAME_VER_ARRAYLEN = 4;
	static public final int GAME_FIRST_MSG = 100;
	
	/**
	 * The one key byte that DataEncrypt XORs into every byte of the given range.
	 */
	static public final byte TCP_MAGIC_DIGIT = 0x49;
	
	
	static public final String HTTP_CLIENTAPI_KEY = "YOUR_CLIENT_API_KEY";
	
	/********************** 网络事件包字节定义 ***********************/
	static public final int MAX_USERNAME_BYTES = 17;
	static public final int MAX_USERLOGINID_BYTES = 17;	//login id max byte length
	static public final int MAX_PASSWORD_BYTES  = 256;
	static public final int GAME_NAME_BYTES = 50;
	
	
    /**
     * XORs each byte in input[start, start + len) with TCP_MAGIC_DIGIT in place, so calling it
     * twice on the same range restores the data and it serves for decoding as well; e.g. 0x00
     * becomes 0x49 and 0x49 becomes 0x00. A len of 0 changes nothing, and a range past the array
     * end throws ArrayIndexOutOfBoundsException after the bytes before it were already changed.
     */
    public static void DataEncrypt(byte[] input, int start, int len){
    	    	
		for(int i = start; i < start + len; i++){
			input[i] = (byte) (input[i] ^ TCP_MAGIC_DIGIT);	
		}
    }
    
    /**
     * A request and its answer usually take consecutive IDs with the request first, e.g. MSG_LOGIN
     * 101 and MSG_ACKLOGIN 102, MSG_CREATEROOM 113 and MSG_CREATEROOMACK 114.
     */
    static public final int MSG_LOGIN = GAME_FIRST_MSG + 1;		//请求登陆
    static public final int MSG_ACKLOGIN = GAME_FIRST_MSG + 2;	//登录应答
    static public final int MSG_REQUIREGATE = GAME_FIRST_MSG + 3; //请求分配网关
    static public final int MSG_ACKREQUIREGATE = GAME_FIRST_MSG + 4;	//网关分配应答
    static public final int MSG_ENTERGAMEWORLD = GAME_FIRST_MSG + 5;	//请求进入游戏世界
    static public final int MSG_ACKENTERGAMEWORLD = GAME_FIRST_MSG + 6;	//进入游戏世界应答
    static public final int MSG_ENTERGAME = GAME_FIRST_MSG + 7;	//客户端或服务器请求进入游戏
    static public final int MSG_ACKENTERGAME = GAME_FIRST_MSG + 8;	//玩家进入游戏
    static public final int MSG_PING = GAME_FIRST_MSG + 9;	//Ping操作
    static public final int MSG_UPDATEDELAY = GAME_FIRST_MSG + 10;	//更新RTT
    static public final int MSG_SEARCHPLAYER = GAME_FIRST_MSG + 11;	//查找玩家
    static public final int MSG_CANCELSEARCH = GAME_FIRST_MSG + 12;	//取消查找玩家
    
    static public final int MSG_CREATEROOM = GAME_FIRST_MSG + 13;	//创建房间
    static public final int MSG_CREATEROOMACK = GAME_FIRST_MSG + 14;	//房间创建应答
    static public final int MSG_GETROOMLIST = GAME_FIRST_MSG + 15;	//请求房间[]列表
    static public final int MSG_GETROOMLISTACK = GAME_FIRST_MSG + 16;	//房间[]列表应答
    static public final int MSG_ENTERROOMBYID = GAME_FIRST_MSG + 17; //指定房间ID加入房间
    static public final int MSG_ENTERROOMBYIDACK = GAME_FIRST_MSG + 18; //指定房间ID加入房间应答
    
    static public final int MSG_ENTERROOM = GAME_FIRST_MSG + 19;	//获取房间信息
    static public final int MSG_ROOMCHANGE = GAME_FIRST_MSG + 20;	//房间变化
    static public final int MSG_LEAVEROOM = GAME_FIRST_MSG + 21;	//离开房间

    
    static public final int MSG_READYPLAY = GAME_FIRST_MSG + 22;	//准备开始游戏应答
    static public final int MSG_PLAYERREADY = GAME_FIRST_MSG + 23;	//玩家准备了
    static public final int MSG_GAMESTART = GAME_FIRST_MSG + 24;	//游戏开始
    static public final int MSG_GAMESTOP = GAME_FIRST_MSG + 25;	//游戏结束
    static public final int MSG_GAMERESULT = GAME_FIRST_MSG + 26;	//游戏结束时结果通知-点击确定退出游戏
    
    static public final int MSG_PROXY_REQUIRE = GAME_FIRST_MSG + 27;	//请求代理
    static public final int MSG_PROXY_ROOMREADY = GAME_FIRST_MSG + 28;	//房间准备好了
    static public final int MSG_PROXY_CONNECT = GAME_FIRST_MSG + 29;	//人连接上了
    static public final int MSG_PROXY_ENTERGAME = GAME_FIRST_MSG + 30;	//进入比赛
    static public final int MSG_PROXY_ACKENTERGAME = GAME_FIRST_MSG + 31;	//允许进入比赛
    static public final int MSG_PROXY_ALLCONNECT = GAME_FIRST_MSG + 32;	//所有玩家都连接上了
    
    static public final int MSG_PROXY_ROOMFINISH = GAME_FIRST_MSG + 33;	//房间建立结束了
    static public final int MSG_PROXY_INFO = GAME_FIRST_MSG + 34;	//代理信息   
    
    static public final int MSG_GAME_LOADSCENSE = GAME_FIRST_MSG + 35;	//游戏加载场景
    static public final int MSG_GAME_LOADSCENSEOK = GAME_FIRST_MSG + 36;	//游戏加载场景成功了
    static public final int MSG_GAME_RUN = GAME_FIRST_MSG + 37;	//游戏运行了

    static public final int MSG_G2GW_ALLOCCLIENT = GAME_FIRST_MSG + 38;	    //Game Server向GW注册的时候收到的消息，将客户放入空闲队列
    static public final int MSG_GW2G_RETALLOCCLIENT = GAME_FIRST_MSG + 39;	//GW向Game Server返回客户分配结果
    static public final int MSG_G2GW_DELETECLIENT = GAME_FIRST_MSG + 40;	//game server 通知gateway，玩家connect出现异常
    static public final int MSG_GWORLDINFO = GAME_FIRST_MSG + 41;	//世界服务器信息
    /**
     * Declared out of numeric order: MSG_GWBURTHEN is 142 and MSG_GATEINFO is 143, so the values
     * follow the offsets, not the line order.
     */
    static public final int MSG_GATEINFO = GAME_FIRST_MSG + 43;	//网关信息
    static public final int MSG_GWBURTHEN = GAME_FIRST_MSG + 42;	//网关负载量信息
    static public final int MSG_RECONNECT = GAME_FIRST_MSG + 44;	//请求断线重连 

    static public final int MSG_EXIT = GAME_FIRST_MSG + 45;	//玩家退出
    static public final int MSG_INVALIDLOGIN = GAME_FIRST_MSG + 46;	//已经登录了这个帐号了
    /**
     * 点对点消息
     */
    static public final int MSG_P2P_MIN = GAME_FIRST_MSG + 47;
    static public final int MSG_P2P_START = MSG_P2P_MIN + 1;	// target player (client)
    static public final int MSG_P2P_REGUDPADD = MSG_P2P_MIN + 2;	// target host (server)
    static public final int MSG_P2P_SETUPHOST = MSG_P2P_MIN + 3;	//target host (server)
    static public final int MSG_P2P_HOSTREADY = MSG_P2P_MIN + 4;	//target host (server)
    static public final int MSG_P2P_CONNECTHOST = MSG_P2P_MIN + 5;	//target (player)(client)
    static public final int MSG_P2P_OK = MSG_P2P_MIN + 6;	//target (player)(client)
    static public final int MSG_P2P_FAIL = MSG_P2P_MIN + 7;	//target (player)(client)
    static public final int MSG_P2P_FINISH = MSG_P2P_MIN + 8;	//target (player)(client)
    static public final int MSG_P2P_MAX = MSG_P2P_MIN + 9;

    /**
     * 好友消息
     */
    static public final int MSG_FRIEND_MIN = MSG_P2P_MAX + 1;
    static public final int MSG_FRIEND_GETLIST = MSG_FRIEND_MIN + 1;	//获取指定方式的好友列表
    static public final int MSG_FRIEND_GETLISTACK = MSG_FRIEND_MIN + 2;	//返回好友列表
    static public final int MSG_FRIEND_ADDFOCUS = MSG_FRIEND_MIN + 3;	//添加关注
    static public final int MSG_FRIEND_ACKADDFOCUS = MSG_FRIEND_MIN + 4;	//添加关注应答
    static public final int MSG_FRIEND_BEFOCUSED = MSG_FRIEND_MIN + 5;	//变成好友的粉丝
    static public final int MSG_FRIEND_DELFOCUS = MSG_FRIEND_MIN + 6;	//取消关注
    static public final int MSG_FRIEND_STATECHANGE = MSG_FRIEND_MIN + 7;	//状态变化
    static public final int MSG_FRIEND_INVITE_C2S = MSG_FRIEND_MIN + 8;	//邀请
    static public final int MSG_FRIEND_INVITE_S2C = MSG_FRIEND_MIN + 9;	//邀请S2C
    static public final int MSG_FRIEND_ACK_INVITE_C2S =MSG_FRIEND_MIN +10;	//接受邀请
    static public final int MSG_FRIEND_ACK_INVITE_S2C =MSG_FRIEND_MIN +11;	//接受邀请S2C
    static public final int MSG_FRIEND_CHANGE_GAME = MSG_FRIEND_MIN + 12;	//对方的游戏ID发生改变
    static public final int MSG_FRIEND_MAX = MSG_FRIEND_MIN + 13;

    /**
     * Follows the friend block at 171 and is the last message ID defined.
     */
    public static final int MSG_ROOM_ALL_PING_DELAY = MSG_FRIEND_MAX + 1;

    /**
     * 172, one past the highest ID, so it can bound a table or range check over all message IDs.
     */
    static public final int MSG_MAX = MSG_ROOM_ALL_PING_DELAY + 1;
    
    //error codes
    static public final int RET_SUCC = 0;	//login success
    static public final int ERROR_INVALIDUSERORPASS = 1;
    static public final int ERROR_INVALIDVERSION = 2;
    static public final int ERROR_ALREADYALOGINTHISACCOUNT = 3;	//login already
    static public final int ERROR_SERVERCLOSE = 4;
    static public final int ERROR_INVALIDID = 5;
    static public final int ERROR_INVALIDKEY = 6;
    static public final int ERROR_INVALIDGAME = 7;
    static public final int ERROR_INVALIDROOM = 8;
    static public final int ERROR_USERNAMEEXIST = 9;
    static public final int ERROR_TIMEOUT = 10;
    
    
    //GAME WORLD Messages Defintion
    static public final int GAMEWORLD_MSG_BEGIN = GAME_FIRST_MSG;


}
