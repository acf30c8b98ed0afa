/*
 * Keeps the client's view of a game room of at most two seats and exchanges room messages with the
 * server through the shared business center. Outgoing requests (ready state, leaving, game result)
 * are built by inner message classes as an 8-byte header plus fields, then written. The local seat
 * table changes only when the write returns 0. Server messages enter through msgProcess, are
 * length-checked and decoded into reused message objects. Room-change and ready messages update
 * the seats only when their game and room IDs match, and each handled message is reported by a
 * numbered handler message. createSeatList must run before any seat accessor, because the seats
 * stay null until then.
 */
package com.CG.WlanGame.business;

import com.CG.WlanGame.Const.ConstDef;
import com.CG.WlanGame.Const.ConstNetMsg;
import com.CG.WlanGame.Net.ProtcBase;
import com.CG.WlanGame.Net.ProtcHeader;
import com.CG.WlanGame.Net.ProtcPlayerInfo;
import com.CG.WlanGame.business.base.Business;
import com.CG.WlanGame.common.Common;

public class Room extends Business {
	/**
	 * Fixed at two entries; createSeatList caps mySeatCount to this length so that loops bounded
	 * by mySeatCount stay inside the array.
	 */
	private GameSeat[] myGameSeatList = new GameSeat [2];
	private short mySeatCount = 0;
	
	@Override
	public int run(){
		// Running this business withdraws the ready state by sending a not-ready request.
		int errCode = readyPlay(false);//取消准备
		return errCode;
	}
	
	private int readyPlay(boolean isReady){
		MsgReadyPlay myMsgReadyPlay = new MsgReadyPlay();
		myMsgReadyPlay.bIsReady = isReady;
		byte[] writeBuf = myMsgReadyPlay.getMsg();
		// Only a 0 result from write counts as sent; any other code is passed back unchanged.
		int errCode = Common.getBusinessCenter().write(writeBuf, 0, writeBuf.length); 
		if (errCode == 0){
			// Marks the local player's own seat, found by player ID, with the state that was just
			// sent.
			setSeat(myMsgReadyPlay.bIsReady);
			PrintSeatInfo("[ Room ] send \"MsgReadyPlay\"");
			errCode = 0;
		}
		return errCode;
	}
	
	public int leaveRoom(){
		MsgLeaveRoom myMsgLeaveRoom = new MsgLeaveRoom();
		byte[] writeBuf = myMsgLeaveRoom.getMsg();
		int errCode = Common.getBusinessCenter().write(writeBuf, 0, writeBuf.length); 
		if (errCode == 0){
			// Clears every seat locally, but only after the leave request was written.
			freeAllSeat();
			errCode = 0;
		}
		return errCode;
	}
	
	public void ready(){
		readyPlay(true);
	}
	
	public void cancelReady(){
		readyPlay(false);
	}
	
	/**
	 * 游戏结束协议
	 * @param isWin 胜负
	 * @param scores 游戏分数
	 * @param level 游戏等级
	 * @return 错误码
	 */
	public int sendGameResult(int isWin, int scores, int level){
		// The int arguments are narrowed to a byte, keeping only the low 8 bits: a level of 300
		// goes out as 44. The message object is a shared field, so the previous values are
		// overwritten on each call.
		myMsgGameResult.isWin = (byte) isWin;
		myMsgGameResult.bLevel = (byte) level;
		myMsgGameResult.iScores = scores;
		byte[] writeBuf = myMsgGameResult.getMsg();
		int errCode = Common.getBusinessCenter().write(writeBuf, 0, writeBuf.length); 
		if (errCode == 0){
			errCode = 0;
		}
		return errCode;
	}
	
	/**
	 * 初始化游戏座位
	 */
	public void createSeatList(){
		// The server-reported seat count can exceed the array. For example, 4 becomes 2, and only
		// seats 0 and 1 are created.
		mySeatCount = Common.getBusinessCenter().getSeats();
		if (mySeatCount > 2){
			mySeatCount = 2;
		}
		for (short i=0; i<mySeatCount; i++){
			myGameSeatList[i] = new GameSeat();
		}
		short i = Common.getBusinessCenter().getSeatIndex();
		// The player's own seat is filled only when the reported index lies within the created
		// seats. Otherwise every seat stays empty until room-change messages arrive.
		if (i >= 0 && i < mySeatCount){
			BusinessCenter.PlayerInfo myinfo = Common.getBusinessCenter().myPlayerInfo;
			Common.getBusinessCenter().getPlayerAccount(myGameSeatList[i].info.szCharacterName);
			myGameSeatList[i].info.dwAccountID = myinfo.dwAccountID;
			myGameSeatList[i].PlayerID = Common.getBusinessCenter().getPlayerID();
			myGameSeatList[i].isEmpty = false;
		}
	}
	
	public short getSeatIndexByPlayerID(short PlayerID){
		short i = 0;
		// Returns the first seat holding this ID. If no seat matches, the loop ends at
		// mySeatCount, so callers get 2 with two seats and must treat that as not found.
		for (i=0; i<mySeatCount; i++){
			if (myGameSeatList[i].PlayerID == PlayerID){
				break;
			}
		}
		return i;
	}
	
	public short getPlayerIDBySeatIndex(short SeatIndex){
		// Indexes the array directly, so an index outside 0 to 1 throws. A seat not yet created by
		// createSeatList also throws.
		return myGameSeatList[SeatIndex].PlayerID;
	}
	
	public int getPlayerAccountIDBySeatIndex(short SeatIndex){
		return myGameSeatList[SeatIndex].info.dwAccountID;
	}
	
	public ProtcPlayerInfo getPlayAccountBySeatIndex(short SeatIndex){
		return myGameSeatList[SeatIndex].info;
	}
	
	public boolean getSeatEmpty(short SeatIndex){
		return myGameSeatList[SeatIndex].isEmpty;
	}
	
	public boolean getSeatReady(short SeatIndex){
		boolean ready = false;
		// Asking before createSeatList hits a null seat; the exception is printed and false is
		// returned instead.
		try{
			ready = myGameSeatList[SeatIndex].isReady;
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		return ready;
	}
	
	public int getSeatDelay(short SeatIndex){
		int delay = 0;
		try{
			delay = myGameSeatList[SeatIndex].iNetDelay;
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		return delay;
	}
	
	public String getPlayerAccountByIndex(short SeatIndex){
		// The character name is stored as raw bytes and decoded here as GBK text.
		String name = ConstDef.byteArray2String(myGameSeatList[SeatIndex].info.szCharacterName, "GBK");
		return name;
	}
	
	private void PrintSeatInfo(String s){
	}
	
	private void setSeat(MsgRoomChange msgRoomChange){
		// Messages for another game or room are ignored, so stale server traffic cannot change
		// this room's seats.
		if (msgRoomChange.GameID == Common.getBusinessCenter().getGameID() &&
				msgRoomChange.RoomID == Common.getBusinessCenter().getRoomID()){
			// An IsEnter of 0 means the player left and their seat is freed by player ID. Any
			// other value places the player at the seat index carried in the message.
			if (msgRoomChange.IsEnter == 0){
				freeSeat(msgRoomChange.stID);
			}else{
				setSeat(msgRoomChange.stSeatIndex, msgRoomChange);
			}
		}
	}
	
	private void setSeat(MsgPlayerReady msgPlayerReady){
		if (msgPlayerReady.GameID == Common.getBusinessCenter().getGameID() &&
				msgPlayerReady.RoomID == Common.getBusinessCenter().getRoomID()){
			setSeat(msgPlayerReady.stID, msgPlayerReady.bIsReady);
		}
	}
	
	private void setSeat(short PlayerID, boolean isReady){
		for (short i=0; i<mySeatCount; i++){
			if (myGameSeatList[i].PlayerID == PlayerID){
				myGameSeatList[i].isReady = isReady;
				break;
			}
		}
	}
	
	private void setSeat(short index, MsgRoomChange msgRoomChange){
		// An out-of-range seat index from the server is dropped silently rather than throwing.
		if (index >= 0 && index < mySeatCount){
			myGameSeatList[index].PlayerID = msgRoomChange.stID;
			// Copies the player info into the seat's own object. The message object is reused for
			// the next message, so the seat must not keep a reference to it.
			myGameSeatList[index].info.set(msgRoomChange.info);
			myGameSeatList[index].isEmpty = false;
			myGameSeatList[index].isReady = msgRoomChange.isReady;
			myGameSeatList[index].iNetDelay = msgRoomChange.iNetDelay;
		}
	}
	
	private void setSeat(boolean isReady){
		short PlayerID = Common.getBusinessCenter().getPlayerID();
		setSeat(PlayerID, isReady);
	}
	
	private void freeAllSeat(){
		for (short i=0; i<mySeatCount; i++){
			myGameSeatList[i].clear();
		}
	}
	
	/**
	 * 根据用户ID，释放游戏座位
	 * @param PlayerID 用户ID
	 */
	private void freeSeat(short PlayerID){
		for (short i=0; i<mySeatCount; i++){
			if (myGameSeatList[i].PlayerID == PlayerID){
				myGameSeatList[i].clear();
				// The leave callback fires only while a game is being played and a callback is
				// registered. Leaving before the game starts only clears the seat.
				if (Common.getBusinessCenter().mSDKCallBack != null 
						&& Common.getBusinessCenter().isPlayingGame){
					Common.getBusinessCenter().mSDKCallBack.onPlayerLeaveRoom(i);
				}
				break;
			}
		}
	}

	/**
	 * One instance per message type is reused for every send or receive, so the decoded fields are
	 * valid only until the next message of that type.
	 */
	private MsgGameResult myMsgGameResult = new MsgGameResult();
	private MsgRoomChange myMsgRoomChange = new MsgRoomChange();
	private MsgPlayerReady myMsgPlayerReady = new MsgPlayerReady();
	private MsgGameStart myMsgGameStart = new MsgGameStart();
	private MsgGameStop myMsgGameStop = new MsgGameStop();
	
	class GameSeat{
		public GameSeat(){
			PlayerID = 0;
			isReady = false;
			isEmpty = true;
			info = new ProtcPlayerInfo();
			iNetDelay = 0;
		}
		
		public void clear(){
			PlayerID = 0;
			isReady = false;
			isEmpty = true;
			iNetDelay = 0;
			info.clear();
		}
		
		public short PlayerID;
		public boolean isReady;
		public boolean isEmpty;
		public ProtcPlayerInfo info;
		public int iNetDelay;
	}
	
	@Override
	public int msgProcess(byte[] buf, int type) { // SERVER TO CLIENT
		// Returned when a message's length prefix does not match the expected length. Unknown
		// message types return 0 instead.
		int errCode = 1011;
		switch (type){
		case ConstNetMsg.MSG_ROOMCHANGE: { // room change (player entered or left)
			ProtcHeader Head = myMsgRoomChange.Head;
			// The first four bytes of the buffer are read as the total length and compared with
			// this type's fixed length. For example, a room change must report 49, or it is
			// rejected before decoding.
			if (ConstDef.byteArray2int(buf, 0) == Head.stLength){
				myMsgRoomChange.set(buf, 0);
				setSeat(myMsgRoomChange);
				PrintSeatInfo("R-UserEnterOrLeave");
				Common.getBusinessCenter().sendMessage(mHandle, 5, 0, 1);
			}else{
				return errCode;
			}
		} break;
		case ConstNetMsg.MSG_PLAYERREADY: { // player ready state changed
			ProtcHeader Head = myMsgPlayerReady.Head;
			if (ConstDef.byteArray2int(buf, 0) == Head.stLength){
				myMsgPlayerReady.set(buf, 0);
				setSeat(myMsgPlayerReady);
				PrintSeatInfo("R-OK");
				Common.getBusinessCenter().sendMessage(mHandle, 5, 0, 2);
			}else{
				return errCode;
			}
		} break;
		case ConstNetMsg.MSG_GAMESTART: { // game start
			ProtcHeader Head = myMsgGameStart.Head;
			if (ConstDef.byteArray2int(buf, 0) == Head.stLength){
				myMsgGameStart.set(buf, 0);
				Common.getBusinessCenter().preRun = myMsgGameStart.preRun;
				Common.getBusinessCenter().sendMessage(mHandle, 5, 0, 4);
			}else{
				return errCode;
			}
		} break;
		case ConstNetMsg.MSG_GAMESTOP: { // game stop
			ProtcHeader Head = myMsgGameStop.Head;
			if (ConstDef.byteArray2int(buf, 0) == Head.stLength){
				myMsgGameStop.set(buf, 0);
				// On game stop the socket is dropped and the game closed before the UI is told. A
				// reason of 2 sends an extra message 9 ahead of the usual message 5.
				Common.getBusinessCenter().socketDisconnect(3);
				Common.getBusinessCenter().closeGame();
				if (myMsgGameStop.bReason == 2){
					Common.getBusinessCenter().sendMessage(mHandle, 5, 0, 
							9);
				}
				Common.getBusinessCenter().sendMessage(mHandle, 5, 0, 
						5);
			}else{
				return errCode;
			}
		} break;
		default:
			return 0;
		}
		return 0;
	}

	private class MsgReadyPlay extends ProtcBase{
		public MsgReadyPlay(){
			Head.stType = ConstNetMsg.MSG_READYPLAY;
			// The length is 9: the 8-byte header plus one byte for the ready flag.
			Head.stLength = 9;
		}
		
		public byte[] getMsg(){
			byte[] Msg = new byte[Head.stLength];
			int Off = 0;
			// The header carries the current connection ID, read fresh each time a message is
			// built.
			Head.stID = Common.getBusinessCenter().getConnectID();
			Head.get(Msg, Off);
			Off += 8;
			Msg[Off] = ConstDef.boolean2byte(bIsReady);
			return Msg;
		}
		
		public boolean bIsReady = true;
	}
	
	private class MsgLeaveRoom extends ProtcBase{
		public MsgLeaveRoom(){
			Head.stType = ConstNetMsg.MSG_LEAVEROOM;
			Head.stLength = 9;
		}
		
		public byte[] getMsg(){
			byte[] Msg = new byte[Head.stLength];
			int Off = 0;
			Head.stID = Common.getBusinessCenter().getConnectID();
			Head.get(Msg, Off);
			Off += 8;
			Msg[Off] = IsResearch;
			return Msg;
		}
		
		public byte IsResearch;
	}
	
	private class MsgRoomChange extends ProtcBase{
		public MsgRoomChange(){
			Head.stType = ConstNetMsg.MSG_ROOMCHANGE;
			// The layout is the 8-byte header, then game ID, room ID, enter flag, seat index,
			// player ID, ready flag and delay (26 bytes in all). The remaining 23 bytes hold the
			// player info.
			Head.stLength = 49;
		}
		
		@Override
		public void set(byte[] Buf, int Off){
			Head.set(Buf, Off);
			Off += 8;
			GameID = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			RoomID = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			IsEnter = Buf[Off];
			Off += 1;
			stSeatIndex = ConstDef.byteArray2short(Buf, Off); 
			Off += 2;
			stID = ConstDef.byteArray2short(Buf, Off);
			Off += 2;
			isReady = ConstDef.byte2boolean(Buf[Off]);
			Off += 1;
			iNetDelay = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			info.set(Buf, Off);
		}
		
		public int GameID;
		public int RoomID;
		public byte IsEnter;
		public short stSeatIndex;
		public short stID;
		public boolean isReady;
		public int iNetDelay;
		public ProtcPlayerInfo info = new ProtcPlayerInfo();
	}
	
	private class MsgPlayerReady extends ProtcBase{
		public MsgPlayerReady(){
			Head.stType = ConstNetMsg.MSG_PLAYERREADY;
			// The length is 19: header 8, game ID 4, room ID 4, player ID 2 and ready flag 1.
			Head.stLength = 19;
		}
		
		@Override
		public void set(byte[] Buf, int Off){
			Head.set(Buf, Off);
			Off += 8;
			GameID = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			RoomID = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			stID = ConstDef.byteArray2short(Buf, Off);
			Off += 2;
			bIsReady = ConstDef.byte2boolean(Buf[Off]);
		}
		
		public int GameID;
		public int RoomID;
		public short stID;
		public boolean bIsReady;
	}
	
	private class MsgGameStart extends ProtcBase{
		public MsgGameStart(){
			Head.stType = ConstNetMsg.MSG_GAMESTART;
			// The length is 18: header 8, game ID 4, room ID 4, and the 2-byte preRun value copied
			// into the business center.
			Head.stLength = 18;
		}
		
		@Override
		public void set(byte[] Buf, int Off){
			Head.set(Buf, Off);
			Off += 8;
			GameID = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			RoomID = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			preRun = ConstDef.byteArray2short(Buf, Off);
			Off += 2;
		}
		
		public int GameID;
		public int RoomID;
		public short preRun;
	}
	
	private class MsgGameStop extends ProtcBase{
		public MsgGameStop(){
			Head.stType = ConstNetMsg.MSG_GAMESTOP;
			// The length is 17: header 8, game ID 4, room ID 4, and a 1-byte stop reason.
			Head.stLength = 17;
		}
		
		@Override
		public void set(byte[] Buf, int Off){
			Head.set(Buf, Off);
			Off += 8;
			GameID = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			RoomID = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			bReason = Buf[Off];
		}
		
		public int GameID;
		public int RoomID;
		public byte bReason;
	}

	
	private class MsgGameResult extends ProtcBase{
		public MsgGameResult(){
			Head.stType = ConstNetMsg.MSG_GAMERESULT;
			// The length is 14: header 8, win flag 1, 4-byte score and 1-byte level, written in
			// that order by getMsg.
			Head.stLength = 14;
		}
		
		public byte[] getMsg(){
			byte[] Msg = new byte[Head.stLength];
			int Off = 0;
			Head.stID = Common.getBusinessCenter().getConnectID();
			Head.get(Msg, Off);
			Off += 8;
			Msg[Off] = isWin;
			Off += 1;
			ConstDef.int2byteArray(iScores, Msg, Off);
			Off += 4;
			Msg[Off] = bLevel;
			Off += 1;
			return Msg;
		}
		
		public byte isWin;	
		public int iScores;	
		public byte bLevel;
	}
}
