/*
 * Drives the client's sign-in handshake. login() opens the login socket, Login2Login sends the
 * account name and password, and msgProcess routes each server reply by its message type. A good
 * login reply stores the account ID, session key and VIP flag in the shared business center,
 * closes the login socket and connects to the gate address it carries. Login2Gate sends those
 * credentials over the gate socket. The enter-world reply supplies the connection and player IDs
 * and sends the enter-game request, and the enter-game reply stores room data and runs the
 * business at index 2. Inner classes pack or parse each fixed-size message, with an 8-byte header
 * first.
 */
package com.CG.WlanGame.business;

import android.util.Log;

import com.CG.WlanGame.Const.ConstDef;
import com.CG.WlanGame.Const.ConstNetMsg;
import com.CG.WlanGame.Net.ProtcBase;
import com.CG.WlanGame.Net.ProtcHeader;
import com.CG.WlanGame.business.base.Business;
import com.CG.WlanGame.common.Common;

public class Authorize extends Business{
	// 协议用到的一些常数
		static private final int LOGIN = 101;
		static private final int ACKLOGIN = 102;
		static private final int ENTERGAME = 107;
		static private final int ACKENTERGAME = 108;
		static private final int ENTERGAMEWORLD = 105;
		static private final int ACKENTERGAMEWORLD = 106;
	// 登录login,IP,Port
	public int login(String InetAddr, int port) {
		
		if (null == InetAddr) {
			// A null address returns 4 without touching the socket; otherwise the result is
			// whatever the login socket's connect returns.
			return 4;
		}
		
		return Common.getBusinessCenter().myLoginSocket.connect(InetAddr, port);
		
	}
	// 登陆账号服务器
	public int Login2Login() {
		
		MsgLogin myMsgLogin;
		String LoginName = Common.getBusinessCenter().getLoginName();
		String LoginPasswd = Common.getBusinessCenter().getLoginPWD();
		// ISP and city are sent as 0; name and password go into fixed 17- and 256-byte fields, so
		// longer values are cut off.
		myMsgLogin = new  MsgLogin(LoginName, LoginPasswd, 0, 0);
		
		byte[] writeBuf = myMsgLogin.getMsg();
		int errCode = Common.getBusinessCenter().myLoginSocket.write(writeBuf,
				0, writeBuf.length);
		
		return errCode;
	}
	// 消息处理
	@Override
	public int msgProcess(byte[] buf, int type) {
		int errCode = 0;
		switch (type){
		case ACKLOGIN:	// 回复登陆消息
			errCode = ProcessMsgAckLogin(buf);			
			break;
		case ACKENTERGAMEWORLD:	// 回复进入世界消息
			errCode = ProcessMsgAckEnterGameWorld(buf);		
			break;
		case ACKENTERGAME:	// 回复进入游戏消息
			errCode = ProcessMsgAckEnterGame(buf);		
			break;
		default:
			break;
		}
		return errCode;
	}
	// 登陆游戏服务器
	public int Login2Gate() {
		
		// Account ID and session key come from the login reply. This request does not set the
		// header's stID, while MsgEnterGame and MsgReConnect copy the connect ID, which is only
		// known after the enter-world reply.
		MsgEnterGameWorld myMsgEnterGameWorld = new MsgEnterGameWorld();		
		myMsgEnterGameWorld.dwAccountID = Common.getBusinessCenter().getAccountID();
		myMsgEnterGameWorld.i64SessionKey = Common.getBusinessCenter().getSessionKey();
		
		byte[] writeBuf = myMsgEnterGameWorld.getMsg();
		int errCode = Common.getBusinessCenter().myGateSocket.write(writeBuf,
				0, writeBuf.length);
		
		return errCode;
	}
	// 重连游戏服务器
	public int ReLogin2Gate() {
		
		// Sends the stored account ID, session key and current connect ID; ReLogin2Proxy builds
		// the same message and differs only in the socket used.
		MsgReConnect myReConnect = new MsgReConnect();
		
		byte[] writeBuf = myReConnect.getMsg();
		int errCode = Common.getBusinessCenter().myGateSocket.write(writeBuf,
				0, writeBuf.length);
		
		return errCode;
	}
	// 重连代理服务器
	public int ReLogin2Proxy() {
		
		MsgReConnect myReConnect = new MsgReConnect();
		
		byte[] writeBuf = myReConnect.getMsg();
		int errCode = Common.getBusinessCenter().myProxySocket.write(writeBuf,
				0, writeBuf.length);
		
		return errCode;
	}
	// 处理登录账号服回复消息
	private int ProcessMsgAckLogin(byte[] buf) {
		MsgAckLogin myMsgAckLogin = new MsgAckLogin();
		int errCode = 0;
		ProtcHeader Head = myMsgAckLogin.Head;
		
		// The first four bytes must equal this reply's fixed length, 49 bytes (8 header + 2 + 4 +
		// 1 + 8 + 24 + 2); any other value returns 1011 before parsing.
		if(ConstDef.byteArray2int(buf, 0)!=Head.stLength){	// 包长度检查
			errCode = 1011;
			return errCode;
		}
		
		myMsgAckLogin.set(buf, 0);
		
		if(0!=myMsgAckLogin.stErrorCode){
			// 服务器错误码
			errCode = myMsgAckLogin.stErrorCode;
			// A nonzero server code is posted to mHandle with what 1 and returned as is; nothing
			// is stored.
			Common.getBusinessCenter().sendMessage(mHandle, 1, errCode, 0);
		} else {
			Common.getBusinessCenter().setAccountID(myMsgAckLogin.dwAccountID);
			Common.getBusinessCenter().setSessionKey(myMsgAckLogin.i64SessionKey);
			Common.getBusinessCenter().setVIP(myMsgAckLogin.isVIP);
			
			String GateIP = new String(myMsgAckLogin.szGateIP);
			
			int ipEnd = GateIP.indexOf(0);
			String myInetAddr = (ipEnd >= 0) ? GateIP.substring(0, ipEnd) : GateIP;
			// Masking reads the signed short as unsigned: a stored value of -7536 becomes 58000.
			int myPort = myMsgAckLogin.uGatePort & 0xffff;

			// The login socket is closed before the gate connection, and connectGameServer's
			// result becomes the return value.
			Common.getBusinessCenter().closeLoginSocket();
			
			errCode = Common.getBusinessCenter().connectGameServer(myInetAddr, myPort);
			
			Log.e("fba", "connect gate server:"+GateIP+" "+myPort);
		}
		
		return errCode;
	}
	// 处理进入游戏世界回复消息
	private int ProcessMsgAckEnterGameWorld(byte[] buf) {

		int errCode = 0;

		MsgAckEnterGameWorld myMsgAckEnterGameWorld = new MsgAckEnterGameWorld();
		ProtcHeader Head = myMsgAckEnterGameWorld.Head;
		
		// Expected length is 27: 8 header + 17 account bytes + 2 player ID.
		if(ConstDef.byteArray2int(buf, 0)!=Head.stLength){	// 包长度检查
			
			errCode = 1011;
			return errCode;
		}

		myMsgAckEnterGameWorld.set(buf, 0);
		
		// The header's stID, filled by set(), becomes the connect ID; -1 returns 1013 and nothing
		// is stored.
		if(-1 == Head.stID){
			errCode = 1013;
			return errCode;
		}
		
		Common.getBusinessCenter().setConnectID(Head.stID);
		Common.getBusinessCenter().setPlayerID(myMsgAckEnterGameWorld.stPlayerID);
		Common.getBusinessCenter().setPlayerAccount(myMsgAckEnterGameWorld.szAccount);
		
		if(0 == errCode ){
			// The enter-game request is sent right away, and its write result is this method's
			// result.
			errCode = enterGame();
		}
		
		return errCode;
	}
	
	// 处理进入游戏回复消息
	public int ProcessMsgAckEnterGame(byte[] buf){
		
		int errCode = 0;
		
		MsgAckEnterGame myMsgAckEnterGame = new MsgAckEnterGame();
		ProtcHeader Head = myMsgAckEnterGame.Head;
	
		// Expected length is 70 bytes. Every outcome, a length mismatch included, is posted to
		// mHandle with the final code.
		if(ConstDef.byteArray2int(buf, 0)!=Head.stLength){	// 包长度检查
			errCode = 1011;
		} else {
			myMsgAckEnterGame.set(buf, 0);
		
			errCode = myMsgAckEnterGame.stErrorCode;
			
			if( 0 == errCode ){
				Common.getBusinessCenter().setOnlineCount(myMsgAckEnterGame.stOnlineCount);
				Common.getBusinessCenter().setSeats(myMsgAckEnterGame.stSeatCount);
				// The game name bytes are decoded as GBK.
				String GameName = ConstDef.byteArray2String(myMsgAckEnterGame.GameName, "GBK");
				Common.getBusinessCenter().setGameName(GameName);
				
				// The result of running the business at index 2 replaces errCode, so it is what
				// gets posted and returned.
				Business myBusiness = Common.getBusinessCenter().myServiceArray[2];
				errCode = myBusiness.run();
			}
		}

		Common.getBusinessCenter().sendMessage(
				mHandle,
				1,
				errCode,
				0
		);
		return errCode;
	}
	
	// 进入游戏
	private int enterGame() {
		MsgEnterGame MsgEnterGame = new MsgEnterGame();
		
		byte[] writeBuf = MsgEnterGame.getMsg();
		// Sent through the business center's own write rather than a named socket.
		int errCode = Common.getBusinessCenter().write(writeBuf,
				0, writeBuf.length); 
		return errCode;
	}
	// 进入游戏
	private class MsgEnterGame extends ProtcBase{
		private int GameID = 0;
		private int[] dwGameVerSion = new int[4];
		public MsgEnterGame() {
			super();
			Head.stType = ENTERGAME;
			// 28 bytes: 8 header, 4 game ID and four 4-byte version parts.
			Head.stLength = (short)(8 + 4 + dwGameVerSion.length*4);
			GameID = Common.getBusinessCenter().getGameID();
			for(int i=0; i<dwGameVerSion.length; i++){
				dwGameVerSion[i] = 0;
			}
			
			// Version parts fill the slots in order, e.g. "2.1.5" gives {2,1,5,0}; parts past the
			// fourth are ignored, and a non-numeric part makes Integer.parseInt throw
			// NumberFormatException.
			String[] strArray = Common.getBusinessCenter().getGameVersion().split("\\.");
			for(int i=0; i<strArray.length && i<dwGameVerSion.length; i++) 
			{
				dwGameVerSion[i] = Integer.parseInt(strArray[i]);
			}
		}

		public byte[] getMsg() {
			
			byte[] Msg = new byte[Head.stLength];
			
			int Off = 0;
			
			// stID is read when the bytes are built, so getMsg must run after the enter-world
			// reply has set the connect ID.
			Head.stID = Common.getBusinessCenter().getConnectID();
			Head.get(Msg, Off);
			Off += 8;
			
			ConstDef.int2byteArray(GameID, Msg, Off);
			Off += 4;	// 4
			
			for(int i=0; i<dwGameVerSion.length; i++){
				ConstDef.int2byteArray(dwGameVerSion[i], Msg, Off);
				Off += 4;
			}
			
			return Msg;
		}	
	}
	
	// 重连
	private class MsgReConnect extends ProtcBase{
		private int dwAccountID = 0;
		private long sessionKey = 0;
		public MsgReConnect() {
			super();
			Head.stType = ConstNetMsg.MSG_RECONNECT;
			// 20 bytes: 8 header, 4 account ID and 8 session key; the account ID and key are
			// captured at construction.
			Head.stLength = (short)(8 + 4 + 8);
			dwAccountID = Common.getBusinessCenter().getAccountID();
			sessionKey = Common.getBusinessCenter().getSessionKey();
		}

		public byte[] getMsg() {
			
			byte[] Msg = new byte[Head.stLength];
			
			int Off = 0;
			
			Head.stID = Common.getBusinessCenter().getConnectID();
			Head.get(Msg, Off);
			Off += 8;
			
			ConstDef.int2byteArray(dwAccountID, Msg, Off);
			Off += 4;	// 4
			
			ConstDef.long2byteArray(sessionKey, Msg, Off);
			Off += 8;	// 8
			
			return Msg;
		}	
	}
	
	// 进入游戏世界
	private class MsgEnterGameWorld extends ProtcBase{
		public int		dwAccountID;		// dwAccountID	玩家ID
		public long		i64SessionKey;		// dwSessionKey	登录服务器返回的验证信息
		
		public MsgEnterGameWorld() {
			super();
			Head.stType = ENTERGAMEWORLD;
			// 20 bytes: 8 header, 4 account ID and 8 session key, written in that order by getMsg.
			Head.stLength = (short) (8 + 8 + 4);
		}

		public byte[] getMsg() {
			
			byte[] Msg = new byte[Head.stLength];
			
			int Off = 0;
			
			Head.get(Msg, Off);
			Off += 8;
			
			ConstDef.int2byteArray(dwAccountID, Msg, Off);
			Off += 4;	// 4
			
			ConstDef.long2byteArray(i64SessionKey, Msg, Off);
			Off += 8;	// 8
			
			return Msg;
		}
	}
	
	// 登陆游戏服务器回应
	private class MsgAckEnterGameWorld extends ProtcBase{
		public short	stPlayerID;			// 系统角色ID
		public byte[]	szAccount = new byte[17]; // 系统用户名
		
		public MsgAckEnterGameWorld() {
			super();
			Head.stType = ACKENTERGAMEWORLD;
			Head.stLength = (short) (8 + szAccount.length + 2);
		}
		
		@Override
		public void set(byte[] Buf, int Off) {
			int pos = Off;
			Head.set(Buf, pos);
			
			pos += 8;
			
			// On the wire the account bytes come before the player ID, the reverse of the field
			// order above.
			System.arraycopy(Buf, pos, szAccount, 0, szAccount.length);
			
			pos += szAccount.length;
			
			stPlayerID = ConstDef.byteArray2short(Buf, pos);
		}

	}
	
	// 登录账号服
	private class MsgLogin extends ProtcBase{
		public byte[] 	UserID = new byte[17];
		public byte[] 	UserPasswd = new byte[256];
		public short	stPhoneType = 2;
		public int[] dwSDKVerSion = new int[4];
		public int   		iISP	= 0;
		public int   		iCITY	= 0;
		
		public MsgLogin(String Name, String Passwd, int ISP, int CITY) {
			super();
			
			Head.stType = LOGIN;
			// 307 bytes: 8 header, 17 name, 256 password, 2 phone type, 16 SDK version, 4 ISP and
			// 4 city.
			Head.stLength =  
				(short) (8 +UserID.length+UserPasswd.length+2+dwSDKVerSion.length*4+4+4);
			
			System.arraycopy(Name.getBytes(), 0, UserID, 0, Math.min(Name.getBytes().length, UserID.length));
			System.arraycopy(Passwd.getBytes(),0,UserPasswd, 0, Math.min(Passwd.getBytes().length, UserPasswd.length));
			String InitStr = "1.0.0.3";
			String[] strSdkVer = InitStr.split("\\.");
			for(int i=0; i<strSdkVer.length && i<dwSDKVerSion.length; i++) 
			{
				dwSDKVerSion[i] = Integer.parseInt(strSdkVer[i]);
			}
			this.iISP = ISP;
			this.iCITY = CITY;
		}

		public byte[] getMsg() {
			byte[] Msg = new byte[Head.stLength];
			
			int Off = 0;
			
			Head.get(Msg, 0);
			Off += 8;
			
			System.arraycopy(UserID, 0, Msg, Off, UserID.length);
			// Equals Off += UserID.length, putting the password at offset 25.
			Off = UserID.length + 8 ;
			
			System.arraycopy(UserPasswd, 0, Msg, Off, UserPasswd.length);
			Off += UserPasswd.length;
			
			ConstDef.short2byteArray(stPhoneType, Msg, Off);
			Off += 2;
			
			for(int i=0; i<dwSDKVerSion.length; i++)
			{
				ConstDef.int2byteArray(dwSDKVerSion[i], Msg, Off);
				Off+=4;
			}
			
			ConstDef.int2byteArray(iISP, Msg, Off);
			Off+=4;
			
			// The city is the last field, at offset 303, filling the 307-byte buffer exactly.
			ConstDef.int2byteArray(iCITY, Msg, Off);
			
			return Msg;
		}
	}
	// 进入游戏回复
	private class MsgAckEnterGame extends ProtcBase{
		public short stErrorCode = 0;
		public int GameID;
		public short stOnlineCount = 0;
		public short stSeatCount = 0;
		public byte[] GameName = new byte[50];
		private byte isFast = 0;
		private byte isPK = 0;
		
		public MsgAckEnterGame() {
			super();
			Head.stType = ACKENTERGAME;
			// The 6 covers error code, online count and seat count (2 bytes each); 8+4+6+50+1+1 =
			// 70.
			Head.stLength = (short) (8 + 4 + 6 + GameName.length + 1 + 1);
		}
		
		@Override
		public void set(byte[] Buf, int Off) {
			int pos = Off;
			Head.set(Buf, pos);
			
			pos += 8;
			
			stErrorCode = ConstDef.byteArray2short(Buf, pos);
			pos += 2;
			
			GameID = ConstDef.byteArray2int(Buf, pos);
			pos += 4;
			
			stOnlineCount = ConstDef.byteArray2short(Buf, pos);
			pos += 2;
			
			stSeatCount = ConstDef.byteArray2short(Buf, pos);
			pos += 2;
			
			System.arraycopy(Buf, pos, GameName, 0, GameName.length);
			pos += GameName.length;
			
			// The two flag bytes end the message at offset 70.
			isFast = Buf[pos++];
			
			isPK = Buf[pos++];
			
		}

	}
	// 登录账号回复
	private class MsgAckLogin extends ProtcBase{
		/**
		 * Starts at 1 and is overwritten by set().
		 */
		public short 	stErrorCode 	= 1;		// 错误码
		public int		dwAccountID 	= 0;		// 玩家ID
		public byte		isVIP 		= 0;		// 是否VIP
		public long 	i64SessionKey 	= 0;		// 验证信息
		public byte[] 	szGateIP 	=  new byte[24];  //游戏服务器IP
		public short	uGatePort;					// 端口 
		
		public MsgAckLogin() {
			super();
			Head.stType = ACKLOGIN;
			// 49 bytes in total, the value checked in ProcessMsgAckLogin.
			Head.stLength = (short) (8 + 2 + 4 + 1 + 8 + szGateIP.length + 2);
		}
		
		@Override
		public void set(byte[] Buf, int Off) {
			int pos = Off;
			Head.set(Buf, pos);
			
			pos += 8;
			
			stErrorCode = ConstDef.byteArray2short(Buf, pos);
			pos += 2;
			
			dwAccountID = ConstDef.byteArray2int(Buf, pos);
			pos += 4;
			
			isVIP = Buf[pos++];
			
			i64SessionKey = ConstDef.byteArray2long(Buf, pos);
			pos += 8;
			
			System.arraycopy(Buf, pos, szGateIP, 0, szGateIP.length);
			pos += szGateIP.length;
			
			uGatePort = ConstDef.byteArray2short(Buf, pos);
		}
	}
	
}
