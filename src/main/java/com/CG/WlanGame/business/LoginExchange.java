/*
 * Handles the proxy login exchange. An incoming MSG_PROXY_CONNECT is length-checked and decoded
 * into myMsgProxyConnect. Its fight ID is stored on the business center and a proxy connection is
 * opened to the address it carries. sendMsgProxyAllocClient reuses the game, room and session
 * fields of that decoded message, so it should run only after a connect message has been
 * processed. The MSG_PROXY_ACKENTERGAME reply either records the proxy connection ID or returns
 * its error code; other types fall through to the base class.
 */
package com.CG.WlanGame.business;

import com.CG.WlanGame.Const.ConstDef;
import com.CG.WlanGame.Const.ConstNetMsg;
import com.CG.WlanGame.Net.ProtcBase;
import com.CG.WlanGame.Net.ProtcHeader;
import com.CG.WlanGame.business.base.BusinessNet;
import com.CG.WlanGame.common.Common;

public class LoginExchange extends BusinessNet {
	/**
	 * Holds the last decoded connect message; its fields keep their zero defaults until the first
	 * MSG_PROXY_CONNECT arrives.
	 */
	private MsgProxyConnect myMsgProxyConnect = new MsgProxyConnect();
	private class MsgProxyConnect extends ProtcBase {
		public int GameID;
		public int RoomID;
		
		public long i64SessionKey;
		public byte szProxyIP[]= new byte[24];
		public short uProxyPort;
		public long fightId;
		
		public MsgProxyConnect() {
			Head = new ProtcHeader();
			Head.stType = ConstNetMsg.MSG_PROXY_CONNECT;
			// An 8-byte header plus 4+4+8+24+2+8 body bytes gives 58, the exact total the connect
			// handler demands.
			Head.stLength=(short)(8+4+4+8+szProxyIP.length+2+8);
		}	  
	
		/**
		 * Reads fields in wire order, so Buf must hold at least 58 bytes from Off.
		 */
		public void set(byte[] Buf ,int Off) {
			Head.set(Buf, Off);Off+=8;
			GameID = ConstDef.byteArray2int(Buf, Off);Off+=4;	
			RoomID = ConstDef.byteArray2int(Buf, Off);Off+=4;
			i64SessionKey = ConstDef.byteArray2long(Buf, Off);Off+=8;
			System.arraycopy(Buf, Off, szProxyIP, 0, szProxyIP.length);Off+=szProxyIP.length;
			uProxyPort = ConstDef.byteArray2short(Buf, Off);Off+=2;
			fightId = ConstDef.byteArray2long(Buf,Off);Off+=8;
		}
	}
	
	private class MsgProxyEnterGame extends ProtcBase {		
		public int GameID;  //进入哪个游戏，必须保证与发上去的一样
		public int RoomID;
		public long i64SessionKey;
		public short PlayerID;   // 玩家ID，不能重复
		
		public MsgProxyEnterGame() {
		    Head = new ProtcHeader();
		    Head.stType = ConstNetMsg.MSG_PROXY_ENTERGAME;
		    // Works out to 26: the 8-byte header plus the 4+4+8+2 body bytes that getMsg writes.
		    Head.stLength=(short)(8+24+2-8);
		}

		public byte[] getMsg() {
			byte[] Msg = new byte[Head.stLength];
			int Off = 0;
			Head.stID = 0;
			Head.get(Msg, Off);Off+=8;	   
			ConstDef.int2byteArray(GameID, Msg, Off);Off+=4;  
			ConstDef.int2byteArray(RoomID, Msg, Off);Off+=4; 
			ConstDef.long2byteArray(i64SessionKey, Msg, Off);Off+=8;
			ConstDef.short2byteArray(PlayerID, Msg, Off);
			return Msg;
		}
	}
	
	private class MsgProxyAckEnterGame extends ProtcBase {		
		public short  stErrorCode;
		public short  stProxyCharID;
		
		public MsgProxyAckEnterGame() {
			Head.stType = ConstNetMsg.MSG_PROXY_ACKENTERGAME;
			Head.stLength=(short) 12;
		}
		
		public void set(byte[] Buf ,int Off) {
			Head.set(Buf, Off);Off+=8;
			stErrorCode = ConstDef.byteArray2short(Buf, Off);Off+=2;	
			stProxyCharID = ConstDef.byteArray2short(Buf, Off);Off+=2;	
			
		}
	}

	public int sendMsgProxyAllocClient() {
		MsgProxyEnterGame myMsgProxyEnterGame = new MsgProxyEnterGame();	
		myMsgProxyEnterGame.GameID = myMsgProxyConnect.GameID;
		myMsgProxyEnterGame.RoomID = myMsgProxyConnect.RoomID;
		myMsgProxyEnterGame.i64SessionKey = myMsgProxyConnect.i64SessionKey;
		myMsgProxyEnterGame.PlayerID = Common.getBusinessCenter().getPlayerID();
		byte[] writeBuf = myMsgProxyEnterGame.getMsg();
		return Common.getBusinessCenter().writeProxy(writeBuf, 0, writeBuf.length);
	}
	
	@Override
	public int msgProcess(byte[] buf, int type) 
	{
		int Ret = 0;
		switch(type)
		{
		case ConstNetMsg.MSG_PROXY_CONNECT:
		    Ret = ProcessMsgProxyConnect(buf);
		    break;
		case ConstNetMsg.MSG_PROXY_ACKENTERGAME:
		    Ret = ProcesssgProxyAckEnterGame(buf);
		    break;
		default:
		    Ret=super.msgProcess(buf, type);
		}
		return Ret;
	}
	
	// 关闭游戏前的清理工作
	public void close() {
		super.close();
	}
	
	private int ProcessMsgProxyConnect(byte[] buf) {
		int Ret = 0;
	    // The first four bytes, read as an int, must equal 58. Any other value returns 1011 and
	    // leaves the stored connect fields as they were.
	    if(ConstDef. byteArray2int(buf, 0) != myMsgProxyConnect.Head.stLength)
		{
		    Ret = 1011;
		}
		else
		{
		    myMsgProxyConnect.set(buf, 0);
		    String mIp = new String(myMsgProxyConnect.szProxyIP);
		    // The IP field is zero-padded to 24 bytes, so text after the first NUL is dropped;
		    // with no NUL, all 24 bytes are kept.
		    int len=mIp.indexOf(0);
		    String aIp=(len >= 0) ? mIp.substring(0, len) : mIp;
		    Common.getBusinessCenter().fightId=myMsgProxyConnect.fightId;
		    // Masking turns the signed short into an unsigned port, e.g. a stored -25536 becomes
		    // 40000.
		    Ret = Common.getBusinessCenter().connectProxy(aIp,myMsgProxyConnect.uProxyPort & 0xffff);
		}
		return Ret;
	}
	
	private int ProcesssgProxyAckEnterGame(byte[] buf) {
		int Ret = 0;
		MsgProxyAckEnterGame myMsgProxyAckEnterGame = new MsgProxyAckEnterGame();
		
		// Uses the same length gate as the connect message, here against 12 (header plus two
		// shorts).
		if (ConstDef.byteArray2int(buf, 0) != myMsgProxyAckEnterGame.Head.stLength) {
		    Ret = 1011;
		}
		else 
		{
		    myMsgProxyAckEnterGame.set(buf, 0);
		    if (myMsgProxyAckEnterGame.stErrorCode != 0) 
		    {
			    // A nonzero error code becomes the return value, and the proxy connection ID is
			    // left unset.
			    Ret = myMsgProxyAckEnterGame.stErrorCode;
			    // 通知业务层进入代理失败
			    Common.getBusinessCenter().sendMessage(5, 5, 0, 7);
		    }
		    else {
			    Common.getBusinessCenter().setProxyConnectID(myMsgProxyAckEnterGame.stProxyCharID);
		    }
		}
		return Ret;
	}
}
