/*
 * Coordinates a networked multiplayer game client: it owns the player's session data, three TCP
 * connections (login, gate and proxy) and a fixed array of service modules, and hands each public
 * call to the module at the matching array slot. Incoming messages are routed by message id
 * through a SparseArray that the constructor fills once, while raw game data for the proxy
 * connection goes to the Package module in slot 7. Shutdown runs through closeGame, exitSDK and
 * the timeout and disconnect handlers, which close sockets and then notify either a UI Handler or
 * the game callback. The haveEnter and bGameDisconnectCall flags keep hall launches and disconnect
 * callbacks to one each until they are reset.
 */
package com.CG.WlanGame.business;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.CG.WlanGame.Activity.GameHallActivityBase;
import com.CG.WlanGame.Activity.RoomActivity;
import com.CG.WlanGame.Const.ConstActivity;
import com.CG.WlanGame.Const.ConstDef;
import com.CG.WlanGame.Const.ConstNetMsg;
import com.CG.WlanGame.Net.MyTCP;
import com.CG.WlanGame.Net.ProtcPlayerInfo;
import com.CG.WlanGame.WlanGameCallBack;
import com.CG.WlanGame.business.base.Business;
import com.CG.WlanGame.common.Common;
import com.CG.WlanGame.operator.FightOperator;
import com.zenverex.netplay.operator.util.DEResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds all of this state; the constructor builds the modules, so every slot-based
 * method below can rely on slots 0 to 3 and 5 to 7 being filled.
 */
public class BusinessCenter {
	/** 模拟器类型 */
	public static String emuType = "ARCADE";
	/**
	 * Callback into the game; onGameRun (for non SFC/FC/MD types) and onLoadGameScense fall back
	 * to socketDisconnect(3) when it is null, while exitSDK and CallGameDisconnect then send no
	 * notification at all.
	 */
	protected WlanGameCallBack mSDKCallBack = null; // Server游戏接口
	/**
	 * Receives connection-loss warnings from NetworkTimeout and socketDisconnect; sendMessage
	 * silently drops the message while this is null.
	 */
	public Handler pubHandler = null;
	/**
	 * Set once a disconnect callback thread has been started, so CallGameDisconnect fires at most
	 * once; GameInit and onLoadGameScense clear it again.
	 */
	private boolean bGameDisconnectCall = false;
	//---------------------连接-----------------------
	public MyTCP myLoginSocket = null;
	/**
	 * Each socket field stays null while its connection is closed: the connect methods create the
	 * object on first use, and the close methods close it and set the field back to null.
	 */
	public MyTCP myGateSocket = null;
	public MyTCP myProxySocket = null;
	/**
	 * setDataType sets this to the inverse of its flag and closeGame clears it; while it is true,
	 * a proxy timeout posts no UI warning.
	 */
	public boolean isPlayingGame = false;
	//------------------从SDK入口传入的内容-----------------------
	private boolean haveEnter = false;
	/**
	 * True after quickStart and false after enterHall; the haveEnter flag above blocks a second
	 * launch until exitSDK resets it.
	 */
	public boolean isQuickEnter = false;
	//登录需要
	private String PlayNo = "";
	private String PlayTicket = "";
	/**
	 * Read back by getRoomLevel, whose value onGameRun passes to usePower as a string.
	 */
	private int roomLevel = 1; // 房间等级,游戏对战时使用
	private int gameFightType = 0; // 对战类型
	/**
	 * enterHall stores this on every call, even when no hall is launched; on ARCADE the value 1 or
	 * 2 picks which hall activity starts.
	 */
	public int fightModel = 0; // 1-GameHallActivity,2-GameHallCallbackActivity
	private String GameIcon;
	//--------------------------------------------------
	private String GameVersion = "1.0.0.1";
	//-------------------协议用存放数据------------------
	public PlayerInfo myPlayerInfo = new PlayerInfo();
	//------------------服务类-----------------------
	public SparseArray<Business> mySparseArray = new SparseArray<Business>();
	/**
	 * Modules by the slot numbers listed on setHandle; slot 4 is never filled. The SparseArray
	 * above maps network message ids to the same objects for ProcessMsg.
	 */
	public Business[] myServiceArray = new Business[8];
	//------------------其它状态变量-----------------------
	public int preRun = 0;			// 预运行中
	public long fightId = 0;
	//------------------房间列表信息-----------------------
	public List<GameHall.RoomItem> roomlist = new ArrayList<GameHall.RoomItem>();
	public int onlineCount = 0;

	/**
	 * Building the modules here means message routing exists before any socket object is created.
	 */
	public BusinessCenter(){
		initService();
	}
	//====================================================
	// 游戏接口
	//====================================================
	/* 接收游戏数据
	 * Read(byte[] buffer,int len)
	 * 参	  数：
				buffer：存放接收到的数据
				len：接收的数据长度
	 * 返 回 值：-1：网络中断，其它为读取结果
	 */
	public int ReadGameData(byte[] buffer, int len){
		int ret;
		// Returns -1 without touching the Package module when no proxy socket exists; otherwise
		// the Package module's blocking read fills buffer from offset 0, and its result is
		// returned unchanged.
		if(getConnectState() == false){
			Common.LogDebug("错误 - Read len=-1");
			ret = -1;
		}else{
			ret = ((Package)myServiceArray[7]).BlockReadMsg(buffer, 0, len);
		}
		return ret;
	}
	/* 接收游戏数据
	 * Read(byte[] buffer,int len, int wait_time)
	 * 参	  数：
				buffer：存放接收到的数据
				len：接收的数据长度
				wait_time:读数据超时间
	 * 返 回 值：-1：网络中断，其它为读取结果
	 */
	public int ReadGameData(byte[] buffer, int len, int wait_time){
		// Same as the two-argument form, with wait_time handed to the blocking read as its
		// timeout.
		int ret;
		if(getConnectState() == false){
			Common.LogDebug("错误 - Read len=-1");
			ret = -1;
		}else{
			ret = ((Package)myServiceArray[7]).BlockReadMsg(buffer, 0, len, wait_time);
		}
		return ret;
	}
	/** 设置游戏ID
	 *	@param : GameID 游戏ID  
	 */
	public void setGameID(int GameID){
		myPlayerInfo.GameID = GameID;
	}
	
	/** 设置服务器分配的帐户名
	 *	@param : LoginName服务器分配的帐户名        
	 */
	public void setLoginName(String LoginName){
		myPlayerInfo.LoginName = LoginName;
	}
	public String getLoginName(){
		return myPlayerInfo.LoginName;
	}
	/** 设置游戏信息
	 *	@param : PNo   
	 */
	public void setPlayNo(String PNo){
		PlayNo = PNo;
	}
	/** 设置游戏信息
	 *	@param : PlayTicket 票证      
	 */
	public void setPlayTicket(byte[] Ticket){
		// The ticket bytes are stored as a string, which onGameRun later passes to onGameStart
		// together with PlayNo.
		PlayTicket = ConstDef.byteArray2String(Ticket);
	}
	/** 设置服务器分配的帐户密码
	 *	@param : LoginPWD 服务器分配的帐户密码     
	 */
	public void setLoginPWD(String LoginPWD){
		myPlayerInfo.LoginPWD = LoginPWD;
	}
	public String getLoginPWD(){
		return myPlayerInfo.LoginPWD;
	}
	/** 设置SDK回调函数指针
	 *	@param : WlanGameCallBack    
	 */
	public void setCallBack( WlanGameCallBack wgCallBack){
		mSDKCallBack = wgCallBack;
	}
	public WlanGameCallBack getCallBack(){
		return mSDKCallBack;
	}
	/** 设置游戏名称   
	 */	
	public void setGameName(String GameName){
		myPlayerInfo.GameName = new String(GameName);
	}
	
	/**
	 * 发送数据（游戏库专用）
	 * @param buffer：待发送的数据
	 * @param len：发送的数据长度
	 */
	public void sendData(byte[] buffer, int len){
		((Package)myServiceArray[7]).sendData(buffer, 0, len);
	}
	/**
	 * 发送数据（游戏库专用,可直接收回返回值）
	 * @param buffer：待发送的数据
	 * @param len：发送的数据长度
	 * @param needResultFlag 是否需要系统返回结果码
	 * @return 成功与否（系统内部数据，游戏不要用）
	 */
	public boolean sendData(byte[] buffer, int len, boolean needResultFlag){
		// With needResultFlag false the result is forced to true, so a failed send reports false
		// only to callers that pass true.
		boolean result = ((Package)myServiceArray[7]).sendData(buffer, 0, len);
		if(needResultFlag == false){
			result = true;
		}
		return result;
	}
	/**
	 * 关闭游戏（不影响房间状态，用于游戏退出，可重连）
	 */
	public void closeGame(){
		//关闭游戏连接
		closeProxySocket();
		// The proxy socket was closed just above, which also clears the Package module; the login
		// and gate connections stay open, so the game can reconnect.
		isPlayingGame = false;
		if(RoomActivity.roomActivity != null){
			RoomActivity.roomActivity.finish();
		}
		// Only the ARCADE type finishes the hall activity, and the static reference is nulled so a
		// second call finds nothing to finish.
		if(emuType.equals("ARCADE")){
			if(GameHallActivityBase.self != null){
				Log.e("fba","call GameHallActivityBase finish");
				GameHallActivityBase.self.finish();
				GameHallActivityBase.self = null;
			}
		}		
	}
	/**
	 * 游戏退出
	 */
	public void exitGame(){
		closeGame();
	}
	/**
	 * SDK退出
	 */
	public void exitSDK(){
		//关闭游戏
		closeGame();
		//清除全部内容
		clearAll();
		//关闭全部连接
		closeAll();
		// Up to here the order is the game first, then module state, then module and socket
		// shutdown. The exit notice goes to the remote game service for SFC/FC/MD types and to the
		// local callback otherwise, and only when a callback was set.
		if(mSDKCallBack != null){
			if(IsWlanEmuType(emuType)){
				try{
					if(RoomActivity.gameService!= null){
						RoomActivity.gameService.onSDKExit();
					}
				}catch(RemoteException e){					
					e.printStackTrace();
				}				
			}else{
				mSDKCallBack.onSDKExit();
			}
		}
		// Dropping the callback and haveEnter lets a later GameInit followed by quickStart or
		// enterHall start a fresh session.
		setCallBack(null);
		haveEnter = false;
	}
	//====================================================
	// 系统核心程序
	//====================================================
	/*
	 * 读取区服列表
	 */
	public int readZoneList(){
		HttpGet myBusiness = (HttpGet) myServiceArray[0];
		return myBusiness.readZoneList();
	}
	public void cancelGetZoneList(){
		HttpGet myGetZoneList = (HttpGet)myServiceArray[0];	
		myGetZoneList.cancel();
		// Cancelling the zone-list request tears down the whole SDK session through exitSDK.
		exitSDK();
	}
	/**
	 * 登录(连接)
	 */
	public int Login2Login(){
		Authorize myBusiness = (Authorize) myServiceArray[1];
		return myBusiness.Login2Login();
	}
	public int Login2Gate(){
		Authorize myBusiness = (Authorize) myServiceArray[1];
		return myBusiness.Login2Gate();
	}
	public int Login2Proxy(){
		LoginExchange myBusiness = (LoginExchange) myServiceArray[6];
		// Unlike the other login steps, the proxy login goes through the LoginExchange module in
		// slot 6 instead of Authorize.
		return myBusiness.sendMsgProxyAllocClient();
	}
	public int ReLogin2Gate(){
		Authorize myBusiness =(Authorize) myServiceArray[1];
		return myBusiness.ReLogin2Gate();
	}
	public int ReLogin2Proxy(){
		Authorize myBusiness =(Authorize) myServiceArray[1];
		return myBusiness.ReLogin2Proxy();
	}
	public void cancelLogin(){
		// Cancelling login is the same as a full SDK exit.
		exitSDK();
	}
	/**
	 * 创建房间
	 * @param gameName
	 * @param check
	 */
	public void CreateRoom(String gameName, String check){
		GameHall myBusiness =(GameHall) myServiceArray[3];
		myBusiness.CreateRoom(gameName, check);
	}
	/**
	 * 获取房间列表
	 * @param RoomPage
	 */
	public void GetRoomList(int RoomPage){
		GameHall myBusiness =(GameHall) myServiceArray[3];
		myBusiness.GetRoomList(RoomPage);
	}
	/**
	 * 进入房间
	 * @param RoomID
	 * @param RoomPwd
	 */
	public void EnterRoomByID(int RoomID, String RoomPwd){
		GameHall myBusiness =(GameHall) myServiceArray[3];
		myBusiness.EnterRoomByID(RoomID, RoomPwd);
	}
	public GameHall.RoomItem GetRoomInfoByID(int RoomID){
		GameHall.RoomItem roomitem = null;
		// Scans the whole list without stopping at the first hit, so if several rooms share an id
		// the last one is returned; null when none matches.
		for(int i = 0; i < roomlist.size(); i++){
			GameHall.RoomItem room = roomlist.get(i);
			if(room.roomId == RoomID){
				roomitem = room;
			}
		}
		return roomitem;
	}
	public void AddRoom(GameHall.RoomItem room){
		// No duplicate check: adding the same room twice keeps both entries, and GetRoomInfoByID
		// then returns the later one.
		roomlist.add(room);
	}
	/**
    * 在房间内准备中开始搜索
    */
   public int search(int level){
       GameHall myBusiness =(GameHall) myServiceArray[3];
       return myBusiness.searchPlayer(level);
   }
   /**
    * 取消在房间内准备中开始搜索
    */
   public int cancelSearch(){
       GameHall myBusiness =(GameHall) myServiceArray[3];
       return myBusiness.cancelSearch();
   }
   //离开房间
   public int leaveRoom(){
	   Room myBusiness =(Room) myServiceArray[5];
	   Log.e("fba", "leave room");
	   return myBusiness.leaveRoom();
   }
   public void setDataType(boolean bytes){
	   // Passing true marks the game as not playing, and false marks it as playing; the proxy
	   // socket, when open, receives the same flag.
	   isPlayingGame = !bytes;
	   if(myProxySocket != null)
		   myProxySocket.setDataType(bytes);
   }
   //====================================================
   // Handle
   //====================================================
   public void setPubHandle(Handler h){
	   pubHandler = h;
   }
   /** 设置消息句柄
    * 参数：h 句柄指针, businessType 服务模块类型 0-HttpGet;1-Authorize;2-HeartBeat;3-GameHall;5-Room;6-LoginExchange;7-Package
    * 设置Room时同时设置LoginExchange和Package
    */
   public void setHandle(Handler h, int businessType){
	   // Types 8 and above are ignored, and an empty slot such as 4 is skipped. Setting Room (5)
	   // also points LoginExchange (6) and Package (7) at the same Handler, both of which
	   // initService always creates.
	   if(businessType < 8){
		   Business myBusiness = myServiceArray[businessType];
		   if(myBusiness != null){
			   myBusiness.mHandle = h;
		   }
		   if(5 == businessType){
			   myServiceArray[6].mHandle = h;
			   myServiceArray[7].mHandle = h;
		   }
	   }
   }
   //====================================================
   // 游戏内设置
   //====================================================
	/** 设置房间等级
	 */
	public void setRoomLevel(int level){
		roomLevel = level;
	}
	public int getRoomLevel(){
		return roomLevel;
	}
	/** 设置游戏图标名称
	 */
	public void setGameIcon(String icon_url){
		GameIcon = icon_url;
	}
	public String getGameIcon(){
		return GameIcon;
	}
	//设置游戏对战类型
	public void setGameFightType(int type){
		gameFightType = type;
	}
	public int getGameFightType(){
		return gameFightType;
	}
	//获取游戏名称
	public String getGameName(){
		return myPlayerInfo.GameName;
	}
	//准备
	public void ready(){
		Room myBusiness =(Room) myServiceArray[5];
		myBusiness.ready();
	}
	//====================================================
	// 游戏属性
	//====================================================
	/** 设置帐号ID   
	 *param : dwAccountID 帐号ID    
	 */ 
	public void setAccountID(int dwAccountID){
		myPlayerInfo.dwAccountID = dwAccountID;
	}
	//设置VIP状态 0非vip
	public void setVIP(byte isVIP){
		myPlayerInfo.isVIP = isVIP;
	}
	public boolean isVIP(){
		// Only a positive byte counts as VIP, so a negative value reads as non-VIP.
		return myPlayerInfo.isVIP > 0;
	}
	/** 设置会话码/票据   
	 *param : i64SessionKey 票据      
	 */ 
	public void setSessionKey(long i64SessionKey){
		myPlayerInfo.i64SessionKey = i64SessionKey;
	}
	/**
	 *  获取玩家帐号ID 
	 *	@return int        
	 *	返回玩家帐号ID
	 */
	public int getAccountID(){
		return myPlayerInfo.dwAccountID;
	}
	/**
	 * 获取会话码/票据  
	 *	@return long        
	 *返回会话码/票据
	 */
	public long getSessionKey(){
		return myPlayerInfo.i64SessionKey;
	}
	/**
	 * 设置自己Gate连接ID
	 * @param ConnectID
	 */
	public void setConnectID(short ConnectID){
		myPlayerInfo.ConnectID = ConnectID;
	}
	/**
	 * 设置玩家Gate服务器分配ID
	 * @param PlayID
	 */
	public void setPlayerID(short PlayID){
		myPlayerInfo.PlayerID = PlayID;
	}
	/**
	 * 设置玩家帐号 
	 */
	public void setPlayerAccount(byte[] account){
		// Copies exactly szCharacterName.length bytes, so account must be at least that long or
		// arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(account, 0, myPlayerInfo.szCharacterName, 0, myPlayerInfo.szCharacterName.length);
	}
	/**
	 * 获得自己Gate连接ID
	 */
	public short getConnectID(){
		return myPlayerInfo.ConnectID;
	}
	/**
	 * 获得玩家Gate服务器分配ID
	 */
	public short getPlayerID(){
		return myPlayerInfo.PlayerID;
	}
	/**
	 * 获玩家帐号 
	 */
	public void getPlayerAccount(byte[] account){
		// Copies account.length bytes, so account must not be longer than szCharacterName or
		// arraycopy throws.
		System.arraycopy(myPlayerInfo.szCharacterName, 0, account, 0, account.length);
	}
	/**
	 * 设置房间ID
	 * @param RoomID
	 */
	public void setRoomID(int RoomID){		
		myPlayerInfo.RoomID = RoomID;
	}
	/**
	 * 设置房间玩家总人数
	 * @param stOnlineCount
	 */
	public void setOnlineCount(short stOnlineCount){
		myPlayerInfo.stOnlineCount = stOnlineCount;
	}
	/**
	 * 设置房间这内座位数
	 * @param stSeatCount
	 */
	public void setSeats(short stSeatCount){
		myPlayerInfo.stSeatCount = stSeatCount;
	}
	/**
	 * 设置自己在房间的座位索引
	 * @param stSeatIndex
	 */
	public void setSeatIndex(short stSeatIndex){		
		myPlayerInfo.stSeatIndex = stSeatIndex;
	}
	/**
	 * 设置房间类型
	 * @param bRoomType
	 */
	public void setRoomType(byte bRoomType){
		myPlayerInfo.bRoomType = bRoomType;
	}
	/** 设置游戏版本号   
	 */	
	public void setGameVersion(String sVersion){
		GameVersion = sVersion; 
	}
	//游戏版本号 
	public String getGameVersion(){
		return GameVersion; 
	}
	
	/** 获取游戏ID     
	 * 	@return int  
	 * 	返回游戏ID
	 */	
	public int getGameID(){
		return myPlayerInfo.GameID;
	}
	/**
	 * 获取游戏房间ID
	 * @return int
	 */
	public int getRoomID(){
		return myPlayerInfo.RoomID;
	}
	/**
	 * 获取房间类型
	 * @return bRoomType
	 */
	public byte getRoomType(){
		return myPlayerInfo.bRoomType;
	}
	/**
	 * 获取房间总人数
	 * @return stOnlineCount
	 */
	public short getOnlineCount(){
		return myPlayerInfo.stOnlineCount;
	}
	/**
	 * 获取房间这内座位数
	 * @return stSeatCount
	 */
	public short getSeats(){
		return myPlayerInfo.stSeatCount;
	}
	/**
	 * 获取自己在房间的座位索引
	 * @return stSeatIndex
	 */
	public short getSeatIndex(){		
		return myPlayerInfo.stSeatIndex;
	}
	/**
	 * 通过玩家游戏内ID获取座位ID
	 * @param PlayerID
	 * @return 座位ID
	 */
	public short getSeatIndexByPlayerID(short PlayerID){
		short result;
		// This and the seat lookups below all delegate to the Room module in slot 5.
		Room myBusiness =(Room) myServiceArray[5];
		result = myBusiness.getSeatIndexByPlayerID(PlayerID);
		return result;
	}
	/**
	 * 通过座位ID获取玩家游戏内ID
	 * @param SeatIndex
	 * @return 玩家游戏内ID
	 */
	public short getPlayerIDBySeatIndex(short SeatIndex){
		short result;
		Room myBusiness =(Room) myServiceArray[5];
		result = myBusiness.getPlayerIDBySeatIndex(SeatIndex);
		return result;
	}
	/***
	 * 根据坐标获取其是否是空位
	 * @param index
	 * @return boolean  (true:表示是空,false :表示不为空)
	 */
	public boolean getSeatEmpty(short index){
		Room myBusiness =(Room) myServiceArray[5];
		return myBusiness.getSeatEmpty(index);
	}
	/***
	 * 根据坐标获取是否准备
	 * @param index
	 * @return boolean  (true:表示准备,false :表示没准备)
	 */
	public boolean getSeatReady(short index){
		Room myBusiness =(Room) myServiceArray[5];
		return myBusiness.getSeatReady(index);
	}
	/***
	 * 获取我的Ping值
	 * @return 延迟毫秒数
	 */
	public int getMyDelay(){
		// The own ping comes from the HeartBeat module in slot 2, while per-seat delay comes from
		// Room.
		HeartBeat myBusiness =(HeartBeat) myServiceArray[2];
		return myBusiness.getDelay();
	}
	/***
	 * 根据座位索引,获取延迟
	 * @param SeatIndex
	 * @return 延迟毫秒数
	 */
	public int getSeatDelay(short SeatIndex){
		Room myBusiness =(Room) myServiceArray[5];
		return myBusiness.getSeatDelay(SeatIndex);
	}
	/***
	 * 根据玩家ID,获取延迟
	 * @param AccountID
	 * @return 延迟毫秒数
	 */
	public int getDelayInTime(int AccountID){
		HeartBeat myBusiness =(HeartBeat) myServiceArray[2];
		return myBusiness.getDelayByClientID(AccountID);
	}
	/***
	 * 通过座位索引,获取WLan账号
	 * @param SeatIndex
	 * @return String
	 */
	public String getPlayerAccountByIndex(short SeatIndex){
		String result = "";
		Room myBusiness =(Room) myServiceArray[5];
		result = myBusiness.getPlayerAccountByIndex(SeatIndex);
		return result;
	}
	/***
	 * 通过座位索引,获取玩家帐号ID
	 * @param SeatIndex
	 * @return int
	 */
	public int getPlayerAccountIDByIndex(short SeatIndex){
		int result = 0;
		Room myBusiness =(Room) myServiceArray[5];
		result = myBusiness.getPlayerAccountIDBySeatIndex(SeatIndex);
		return result;
	}
	//通过座位索引,获取玩家帐号
	public ProtcPlayerInfo getPlayAccountBySeatIndex(short SeatIndex){
		Room myBusiness =(Room) myServiceArray[5];
		return myBusiness.getPlayAccountBySeatIndex(SeatIndex);
	}
	/**
	 * 设置代理服务StateSet用的ID
	 * @param ProxyPlayID
	 */
	public void setProxyConnectID(short ProxyPlayID){
		myPlayerInfo.ProxyConnectID = ProxyPlayID;
	}
	/**
	 * 获取代理服务StateSet用的ID
	 */
	public short getProxyConnectID(){
		return myPlayerInfo.ProxyConnectID;
	}
	//====================================================
	// 网络连接
	//====================================================
	public int write(byte[] writeBuf, int off, int len){
		int errCode = 0;
		// Writes go to the gate connection; with no gate socket the fixed code 1009 is returned
		// and nothing is written.
		if(myGateSocket != null){
			errCode = myGateSocket.write(writeBuf, off, len);
		}else{
			errCode = 1009;
		}
		return errCode;
	}
	//连接登录服
	public int connectLoginServer(){
		// Zone address and port are read from the HttpGet module. The login socket is created once
		// with argument 1 and afterwards only closed and reused, then Authorize performs the login
		// with that address.
		HttpGet myGetZoneList = (HttpGet) myServiceArray[0];
		String strIP = myGetZoneList.getZoneIP();
		int port = myGetZoneList.getZonePort();
		if(myLoginSocket == null){
			myLoginSocket = new MyTCP(1);
		}else{
			myLoginSocket.close();
		}
		Authorize myBusiness =(Authorize) myServiceArray[1];
		return myBusiness.login(strIP, port);
	}
	//连接Gate服
	public int connectGameServer(String InetAddr, int Port){
		// The gate socket object is reused across reconnects: it is closed if present, then
		// connect is called on it and its result is returned.
		if(myGateSocket == null){
			myGateSocket = new MyTCP(2);
		}else{
			myGateSocket.close();
		}
		return myGateSocket.connect(InetAddr, Port);
	}
	/**
	 * 连接Proxy服务器(专用于游戏)
	 * @param InetAddr
	 * @param Port
	 * @return
	 */
	public int connectProxy(String InetAddr, int Port){
		// Same reuse pattern as the gate socket, with argument 3 for the proxy connection.
		if(myProxySocket == null){
			myProxySocket = new MyTCP(3);
		}else{
			myProxySocket.close();
		}
		return myProxySocket.connect(InetAddr, Port);
	}
	public int writeProxy(byte[] writeBuf, int off, int len){
		int errCode;
		if(myProxySocket != null){
			errCode = myProxySocket.write(writeBuf, off, len);
		}else{
			// With no proxy socket, the fixed code 1008 is returned and nothing is written.
			errCode = 1008;
		}
		return errCode;
	}
	public boolean getConnectState(){
		// Connected here means only that a proxy socket object exists; closeProxySocket nulls it,
		// which makes ReadGameData return -1.
		return myProxySocket != null;
	}
	public boolean getGameState(){
		return isPlayingGame;
	}
	//发送Ping包(连接对战服使用)
	public boolean sendMsgPingPlayer(byte[] buf, int len){
		boolean result = true;
		// The write result is discarded, so this method always reports true.
		writeProxy(buf, 0, len);
		return result;
	}
	//通过(ping)更新连接状态信息
	public void setConnectInfo(int ping){
		myPlayerInfo.ping = ping;
	}
	//====================================================
	// 数据处理
	//====================================================
	public int ProcessData(byte[] recvBuf, int size){
		int errCode = 0;
		Package mGameData= (Package) myServiceArray[7];
		// Raw game data is parsed by the Package module, which has no entry in the message-id map.
		errCode = mGameData.msgProcess(recvBuf, size);
		return errCode;
	}
	public synchronized int ProcessMsg(byte[] value, int id){
		int errCode = 0;
		// Synchronized, so only one message is dispatched at a time. An id with no registered
		// module returns 0 without any processing.
		Object element = mySparseArray.get(id);
		Business myBusiness = null;
		if(element != null){
			myBusiness = (Business) element;
			errCode = myBusiness.msgProcess(value, id);
		}
		return errCode;
	}
	//====================================================
	// 初始化操作
	//====================================================
	/**
	 * 初始化：创建各服务模块并按消息类型注册
	 */
	private void initService(){
		// All eight slots are nulled first; slot 4 is never assigned afterwards.
		for(int i = 0; i < 8; i++){
			myServiceArray[i] = null;
		}
		HttpGet myBusiness = new HttpGet();
		myServiceArray[0] = myBusiness;
		// Each module is stored at its slot and registered under the message ids it answers; a
		// later put for the same id would replace the earlier module.
		Business myBusiness2 = new Authorize();
		myServiceArray[1] = myBusiness2;
		mySparseArray.put(ConstNetMsg.MSG_ACKLOGIN, myBusiness2);
		mySparseArray.put(ConstNetMsg.MSG_ACKENTERGAMEWORLD, myBusiness2);
		mySparseArray.put(ConstNetMsg.MSG_ACKENTERGAME, myBusiness2);
		Business myBusiness3 = new HeartBeat();
		myServiceArray[2] = myBusiness3;
		mySparseArray.put(ConstNetMsg.MSG_PING, myBusiness3);
		mySparseArray.put(ConstNetMsg.MSG_ROOM_ALL_PING_DELAY, myBusiness3);
		Business myBusiness5 = new GameHall();
		myServiceArray[3] = myBusiness5;
		mySparseArray.put(ConstNetMsg.MSG_ENTERROOM, myBusiness5);
		mySparseArray.put(ConstNetMsg.MSG_CREATEROOMACK, myBusiness5);
		mySparseArray.put(ConstNetMsg.MSG_GETROOMLISTACK, myBusiness5);
		mySparseArray.put(ConstNetMsg.MSG_ENTERROOMBYIDACK, myBusiness5);
		Business myBusiness6 = new Room();
		myServiceArray[5] = myBusiness6;
		mySparseArray.put(ConstNetMsg.MSG_ROOMCHANGE, myBusiness6);
		mySparseArray.put(ConstNetMsg.MSG_READYPLAY, myBusiness6);
		mySparseArray.put(ConstNetMsg.MSG_LEAVEROOM, myBusiness6);
		mySparseArray.put(ConstNetMsg.MSG_PLAYERREADY, myBusiness6);
		mySparseArray.put(ConstNetMsg.MSG_GAMESTART, myBusiness6);
		mySparseArray.put(ConstNetMsg.MSG_GAMESTOP, myBusiness6);
		mySparseArray.put(ConstNetMsg.MSG_GAMERESULT, myBusiness6);
		Business myBusiness7 = new LoginExchange();
		myServiceArray[6] = myBusiness7;
		mySparseArray.put(ConstNetMsg.MSG_PROXY_CONNECT, myBusiness7);
		mySparseArray.put(ConstNetMsg.MSG_PROXY_ACKENTERGAME, myBusiness7);
		mySparseArray.put(ConstNetMsg.MSG_GAME_LOADSCENSE, myBusiness7);
		mySparseArray.put(ConstNetMsg.MSG_GAME_RUN, myBusiness7);
		// Package is reached only through slot 7, by ProcessData and the read and send methods.
		Business myBusiness8 = new Package();
		myServiceArray[7] = myBusiness8;
		clear();
	}
	//====================================================
	// Client调用操作
	//====================================================
	/**
	 *  用于和SDK建立通讯。 
	 *	@param : UserName           服务器分配的帐号名
			 PWD            帐号密码
			 gameid          游戏ID
			 gameType        对战类型
			 CBgame      回调函数指针，用于和SDK通讯
	 * 	@return boolean        成功 true     错误 false                             
	 */
	public boolean GameInit(String UserName, String PWD, int gameid, int gameType, WlanGameCallBack CBgame){
		boolean ret = false;
		// Fails and changes nothing when the user name is empty or the game id is 0.
		if(!UserName.equals("") && gameid != 0){
			// Both flags are reset so the new session can enter the hall and raise a fresh
			// disconnect callback.
			bGameDisconnectCall = false;
			haveEnter = false;
			((Package)myServiceArray[7]).setSizePackage(500);
			setGameID(gameid);
			setGameFightType(gameType);
			setLoginName(UserName);
			setLoginPWD(PWD);
			setCallBack(CBgame);
			ret = true;
		}
		return ret;
	}
	/*
	 * 快速进入
	 */
	public void quickStart(){
		// A one-shot launch until exitSDK resets haveEnter. The activity started depends on
		// emuType: the ARCADE main screen or, for SFC/FC/MD, the netplay main activity.
		if(haveEnter == false){
			haveEnter = true;
			isQuickEnter = true;
			Intent intent = new Intent();
			if(emuType.equals("ARCADE")){
				intent.setClassName(Common.getContext(),"com.CG.WlanGame.Activity.MainActivity");
			}else if(IsWlanEmuType(emuType)){
				intent.setClassName(Common.getContext(), "com.zenverex.netplay.WlanGameMainActivity");
			}
			Common.getContext().startActivity(intent);
		}
	}
	/*
	 * 进入大厅
	 */
	public void enterHall(int gameType){
		// fightModel is updated on every call, even when the hall was already entered and nothing
		// is launched.
		fightModel = gameType;
		Log.e("fba", "enterHall");
		if(haveEnter == false){
			haveEnter = true;
			isQuickEnter = false;
			Common.getBusinessCenter();
			Log.e("fba", "emu type:"+emuType);
			Intent intent = new Intent();
			if(emuType.equals("ARCADE")){
				// For ARCADE, gameType 1 opens GameHallActivity and 2 opens
				// GameHallCallbackActivity.
				if(1 == gameType){
					intent.setClassName(Common.getContext(),"com.CG.WlanGame.Activity.GameHallActivity");
				}else if(2 == gameType){
					intent.setClassName(Common.getContext(),"com.CG.WlanGame.Activity.GameHallCallbackActivity");
				}
			}else if(BusinessCenter.IsWlanEmuType(emuType)){				
				intent.setClassName(Common.getContext(), "com.zenverex.netplay.WlanGameHallActivity");
			}
			Common.getContext().startActivity(intent);
		}
	}
	private void closeAll(){
		// Every module is closed before the sockets.
		for(int i = 0; i < 8; i++){
			if(myServiceArray[i] != null)
				myServiceArray[i].close();
		}
		closeAllSocket();
	}
	public void closeLoginSocket(){
		if(myLoginSocket != null){
			myLoginSocket.close();
			myLoginSocket = null;
		}
	}
	public void closeGateSocket(){
		if(myGateSocket != null){
			myGateSocket.close();
			// Closing the gate connection also closes the HeartBeat module in slot 2.
			HeartBeat myBusiness =(HeartBeat) myServiceArray[2];
			myBusiness.close();
			myGateSocket = null;
		}
	}
	public void closeProxySocket(){
		if(myProxySocket != null){
			myProxySocket.close();
			myProxySocket = null;
			// The next proxy connection starts with a cleared Package module.
			myServiceArray[7].clear();
		}
	}
	private void closeAllSocket(){
		closeLoginSocket();
		closeGateSocket();
		closeProxySocket();
	}
	
	private void clear(){
	}
	private void clearAll(){
		for(int i = 0; i < 8; i++){
			if(myServiceArray[i] != null){
				myServiceArray[i].clear();
			}
		}
		clear();
	}
	//发送Socket超时错误
	public void NetworkTimeout(int netIndex){
		Common.LogDebug("NET timeout! Index-"+netIndex);
		//关闭Socket
		switch(netIndex){
			case 1: //登录Socket
			case 2: //大厅Socket
				closeLoginSocket();
				closeGateSocket();
				break;
			case 3: //游戏数据Socket
				closeProxySocket();
				break;
		}
		//发送消息
		if(3 != netIndex || true != getGameState()){
			sendMessage(pubHandler, ConstActivity.GAME_UIWARNING_DISCONNECTION, 4, netIndex);
		}
	}
	public void sendMessage(Handler h, int arg0, int arg1, int arg2){
		if(h != null){
			Message m = h.obtainMessage(arg0, arg1, arg2);
			h.sendMessage(m);
		}
	}
	public void sendMessage(int BusinsessType, int arg0, int arg1, int arg2){
		// BusinsessType must be a slot from 0 to 7; the message goes to that module's Handler and
		// is dropped if the slot or its Handler is empty.
		Business mBusiness = myServiceArray[BusinsessType];
		if(mBusiness != null){
			Handler h = mBusiness.mHandle;
			sendMessage(h, arg0, arg1, arg2);
		}
	}
	public void sendMessage(Handler h, int arg0, int arg1, int arg2, Object obj){
		if(h != null){
			Message m = h.obtainMessage(arg0, arg1, arg2, obj);
			h.sendMessage(m);
		}
	}
	/**
	 * 断开连接
	 * @param netIndex
	 */
	public void socketDisconnect(int netIndex){
		// Login and gate losses post a UI warning to pubHandler; a proxy loss instead raises the
		// game's disconnect callback.
		switch(netIndex){
			case 1:{
				//关闭登录Socket
				Common.getBusinessCenter().closeLoginSocket();
				//发送消息(网络断开连接)
				sendMessage(pubHandler, ConstActivity.GAME_UIWARNING_DISCONNECTION, 4, netIndex);
				break;
			}
			case 2:{
				//关闭大厅Socket
				Common.getBusinessCenter().closeGateSocket();
				//发送消息
				sendMessage(pubHandler, ConstActivity.GAME_UIWARNING_DISCONNECTION, 4, netIndex);
				break;
			}
			case 3:{
				//关闭游戏Socket
				Common.getBusinessCenter().closeProxySocket();
				CallGameDisconnect();
				break;
			}
		}
	}
	
	public void onGameRun(){		
		// SFC/FC/MD types report the start to the remote game service; other types need a local
		// callback, and without one the proxy connection is dropped through socketDisconnect(3).
		if(IsWlanEmuType(emuType)){
			try {			
				RoomActivity.gameService.onGameStart(myPlayerInfo.GameID, myPlayerInfo.RoomID, PlayNo, PlayTicket);
			
			} catch (RemoteException e) {			
				e.printStackTrace();
			}
		}
		else if(mSDKCallBack != null){
			mSDKCallBack.onGameStart(myPlayerInfo.GameID, myPlayerInfo.RoomID, PlayNo, PlayTicket);
			// After onGameStart, usePower is sent with login name, password, game id and room
			// level as strings; its success and failure handlers do nothing.
			Log.e("onGameRun", " PlayNo = "+PlayNo+" GameID = "+myPlayerInfo.GameID + " bRoomlevel "+getRoomLevel());
			//call sdk api usePower
			FightOperator.getInstance(Common.getContext()).usePower(getLoginName(), getLoginPWD(), getGameID() + "", getRoomLevel() + "", new DEResponse<String, Exception>() {

				@Override
				public void onSuccessful(String t) {
					
				}

				@Override
				public void onFailed(Exception error) {
					
				}
			});
		}
		else{
			socketDisconnect(3);
		}
	}
	public synchronized void CallGameDisconnect(){
		Log.e("fba", "CallGameDisconnect");
		if(mSDKCallBack != null){		
			// Repeated disconnect reports start only one thread until onLoadGameScense or GameInit
			// clears the flag; nothing happens when no callback is set.
			if(bGameDisconnectCall == false){
				bGameDisconnectCall = true;
				LoadScenseRunnable myRunnable = new LoadScenseRunnable();
				myRunnable.CallBackType = 2;
				// The callback runs on its own thread, not on the caller's.
				new Thread(myRunnable, "onDisconnect").start();
			}
		}
	}
	/**
	 * Runs one callback chosen by CallBackType: 1 begins scene loading with the own seat index,
	 * and 2 reports a disconnect.
	 */
	class LoadScenseRunnable implements Runnable{
		int CallBackType = 0;
		@Override
		public void run() {
			// The field is read once into a local, so a concurrent exitSDK that sets it to null
			// cannot change it between the null check and the call.
			WlanGameCallBack callBack = mSDKCallBack;
			if(callBack != null){
				switch(CallBackType){
				case 1:					
					callBack.onBeginLoadScense(myPlayerInfo.stSeatIndex);
					break;
				case 2:
					Log.e("fba", "LoadScenseRunnable call onDisconnect");
					if(IsWlanEmuType(emuType)){
						try {				
							RoomActivity.gameService.onDisconnect();				
						} catch (RemoteException e) {			
							e.printStackTrace();
						}
					}else{
						callBack.onDisconnect();
					}
					break;
				}
			}
		}
	}
	public void onLoadGameScense(){
		Log.e("fba", "onLoadGameScense");
		if(mSDKCallBack != null){
			// A new scene load re-arms the one-shot disconnect callback before the load callback
			// starts on its own thread.
			bGameDisconnectCall = false;
			LoadScenseRunnable myRunnable = new LoadScenseRunnable();
			myRunnable.CallBackType = 1;
			new Thread(myRunnable, "onBeginLoadScense").start();
		}else{
			socketDisconnect(3);
		}
	}
	/**
	 * 告诉服务器自己场景加载好了
	 */
	public void ScenseLoadOK(){
		LoginExchange myBusiness =(LoginExchange) myServiceArray[6];
		myBusiness.TellServerScenseLoadOK();
	}
	/**
	 * 发送游戏结果
	 * @param operateType
	 * @param score
	 * @param rate
	 */
	public void SendGameResult(int operateType, int score, int rate){
		Room myBusiness =(Room) myServiceArray[5];
		myBusiness.sendGameResult(operateType, score, rate);
	}
	
	public static boolean IsWlanEmuType(String EmuType)
	{
		boolean Result = false;
		// Only SFC, FC and MD count; ARCADE and any other string return false.
		if(EmuType.equals("SFC") || EmuType.equals("FC") || EmuType.equals("MD"))
			Result = true;
		return Result;
	}
	//====================================================
	// 各种类
	//====================================================
	class PlayerInfo extends ProtcPlayerInfo{
		//------------------游戏启动前的参数------------------
		public int GameID;							//游戏ID
		public String LoginName;					//服务器分配的帐户名
		public String LoginPWD;						//服务器分配的帐户密码
		public String GameName;						//游戏名称
		//------------------服务器传来------------------
		public int dwAccountID; //会员帐号ID
		public long i64SessionKey; //会话码/票据
		public short ConnectID;
		public short PlayerID;
		public short stOnlineCount;
		public short stSeatCount;
		public short stSeatIndex;
		public int RoomID;
		public short ProxyConnectID;
		//------------------状态------------------
		public int ping;
		public byte isVIP; //0：不是VIP，非0：VIP
		//------------------房间信息------------------
		public byte bRoomType;
		/**
		 * The constructor starts from the same zeroed state that clear produces.
		 */
		public PlayerInfo(){
			clear();
		}
		@Override
		public void clear(){
			// Resets the server-given values, state and login credentials, but keeps GameID and
			// GameName.
			super.clear();
			dwAccountID = 0;
			i64SessionKey = 0;
			ConnectID = 0;
			PlayerID = 0;
			stOnlineCount = 0;
			stSeatCount = 0;
			stSeatIndex = 0;
			RoomID = 0;
			ProxyConnectID = 0;
			ping = 0;
			isVIP = 0;
			bRoomType = 0;
			LoginName = null;
			LoginPWD = null;
		}
	}
}
