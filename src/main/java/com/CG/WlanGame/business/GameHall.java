/*
 * Builds lobby requests, sends them through the shared business center, and decodes the server's
 * replies. Each public request method wraps a fixed-layout message: an 8-byte header written by
 * Head.get at offset 0, then fields at set offsets. Incoming frames reach msgProcess, which picks
 * a ProcessMsg handler by type. Most handlers compare the frame's declared length with the
 * expected one, decode it, then update business-center state or post a UI message. CreateRoom
 * saves the requested name in createRoomName, and the later create-room reply uses it to build the
 * local room entry.
 */
package com.CG.WlanGame.business;

import android.util.Log;

import com.CG.WlanGame.Const.ConstActivity;
import com.CG.WlanGame.Const.ConstDef;
import com.CG.WlanGame.Const.ConstNetMsg;
import com.CG.WlanGame.Net.ProtcBase;
import com.CG.WlanGame.Net.ProtcHeader;
import com.CG.WlanGame.business.base.Business;
import com.CG.WlanGame.common.Common;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class GameHall extends Business
{
	/**
	 * Reused for every enter-room frame. Its Head.stLength (8+4+4+2+1 = 19) is the length each
	 * incoming frame must declare.
	 */
	private MsgEnterRoom myMsgEnterRoom = new MsgEnterRoom();
	/**
	 * Holds the name from the most recent CreateRoom call. It is read only when a create-room
	 * reply reports success.
	 */
	private String createRoomName;

	/**
	 * Polled by SearchPlayerStopTimer, where a value of 1 ends the wait without posting the
	 * timeout. It is volatile so the polling thread sees writes made elsewhere. This class only
	 * reads it.
	 */
	public static volatile int searchPlayerStopTimerFlag = 0;

	/**
	 * Writes the search request and returns the business center's write code. It starts a new
	 * timeout thread whatever that code is, so each call adds a thread running the same Runnable.
	 */
	public int  searchPlayer(int roomlevel)
	{
		MsgSearchPlayer myMsgSearchPlayer = new MsgSearchPlayer();
		myMsgSearchPlayer.roomlevel = roomlevel;
		byte[] writeBuf = myMsgSearchPlayer.getMsg();
		int errCode = Common.getBusinessCenter().write(writeBuf, 0, writeBuf.length);
		new Thread(searchrunable).start();
		return errCode;
	}
	public int cancelSearch()
	{
		MsgCancelSearch myMsgCancelSearch = new MsgCancelSearch();
		byte[] writeBuf = myMsgCancelSearch.getMsg();
		int errCode = Common.getBusinessCenter().write(writeBuf, 0, writeBuf.length);
		return errCode;
	}
	/**
	 * A single instance is shared by every thread searchPlayer starts. It has no fields, so those
	 * threads share no state through it.
	 */
	SearchPlayerStopTimer searchrunable = new SearchPlayerStopTimer();
	private class SearchPlayerStopTimer implements Runnable
	{

		@Override
		public void run() {
			// loop check
			int times = 20*1000;
			// Counts down 20000 one-millisecond sleeps, checking the flag before each one. The
			// wait is therefore at least about 20 seconds, and longer when sleeps overshoot.
			while (times > 0)
			{
				if(searchPlayerStopTimerFlag == 1)
				{
					Log.e("fba", "searchPlayerStopTimerFlag searchPlayerStopTimerFlag");
					return;
				}
				else {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						// An interrupt is only printed. The countdown still decrements, so it does
						// not end the wait.
						e.printStackTrace();
					}
					times --;
				}
			}
			// Reached only when the flag never read 1 during the countdown.
			Log.e("fba","start send timeout message");
			// send msg to show timeout message
			Common.getBusinessCenter().sendMessage(mHandle,3,10,0);
		}

	}

	/**
	 * A 12-byte frame: the 8-byte header, then roomlevel as a 4-byte int at offset 8.
	 */
	private class MsgSearchPlayer extends ProtcBase
	{
		public int roomlevel;
		public MsgSearchPlayer(){
			Head.stType = ConstNetMsg.MSG_SEARCHPLAYER;
			Head.stLength = 12;
		}

		public byte[] getMsg() {
			byte[] Msg = new byte[Head.stLength];
			int Off = 0;
			// The connection ID is read when the frame is built, not in the constructor, so it is
			// whatever ID is current at send time.
			Head.stID = Common.getBusinessCenter().getConnectID();
			Head.get(Msg, Off);
			Off += 8;
			ConstDef.int2byteArray(this.roomlevel, Msg, Off);
			return Msg;
		}

	}

	/**
	 * Header-only frame of 8 bytes.
	 */
	private class MsgCancelSearch extends ProtcBase
	{
		public MsgCancelSearch()
		{
			Head.stType = ConstNetMsg.MSG_CANCELSEARCH;
			Head.stLength = 8;
		}
		public byte[] getMsg() {
			byte[] Msg = new byte[Head.stLength];
			Head.stID = Common.getBusinessCenter().getConnectID();
			Head.get(Msg, 0);
			return Msg;
		}
	}


	/**
	 * A 44-byte frame: the header, a 16-byte zero-padded name, then a 20-byte ticket.
	 */
	private class MsgCreateRoom extends ProtcBase
	{
		public byte[] roomName = new byte[16];
		public byte[] ticket = new byte[20];
		public MsgCreateRoom(String name,String ticket)
		{

			Head.stType = ConstNetMsg.MSG_CREATEROOM;
			Head.stLength = 8 + 16 + 20;
			// Drops trailing characters until the default-charset encoding is at most 15 bytes, so
			// the 16-byte field always ends in a zero byte. Removing one multi-byte character can
			// drop several bytes at once.
			while(name.getBytes().length > 15)
			{
				name = name.substring(0, name.length() - 1);
			}
			System.arraycopy(name.getBytes(), 0, this.roomName, 0, name.getBytes().length);
			// Tickets longer than 20 bytes are cut at 20 bytes. Shorter tickets are
			// zero-padded.
			System.arraycopy(ticket.getBytes(), 0, this.ticket, 0, Math.min(ticket.getBytes().length, this.ticket.length));
		}
		public byte[] getMsg() {
			byte[] Msg = new byte[Head.stLength];
			Head.stID = Common.getBusinessCenter().getConnectID();
			Head.get(Msg, 0);
			int Off = 8;
			System.arraycopy(roomName, 0, Msg, Off, roomName.length);
			Off += roomName.length;
			System.arraycopy(ticket, 0, Msg, Off, ticket.length);
			return Msg;
		}
	}

	/**
	 * A 14-byte reply: the header, a 4-byte room ID, then a 2-byte error code, where 0 means
	 * success.
	 */
	private class MsgCreateRoomAck extends ProtcBase
	{
		public int roomId;
		public short stErrorCode;
		public MsgCreateRoomAck()
		{
			Head.stType = ConstNetMsg.MSG_CREATEROOMACK;
			Head.stLength = 8 + 4 + 2;
		}
		@Override
		public void set(byte[] Buf, int Off) {

			Head.set(Buf, Off);
			Off += 8;
			roomId = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			stErrorCode =  ConstDef.byteArray2short(Buf, Off);
			Off += 2;

		}
	}

	/**
	 * A 12-byte frame: the header plus the game ID as a 4-byte int.
	 */
	private class MsgGetRoomList extends ProtcBase
	{
		int gameId;
		public MsgGetRoomList(int GameId)
		{
			Head.stType = ConstNetMsg.MSG_GETROOMLIST;
			Head.stLength = 8 + 4;
			gameId = GameId;
		}
		public byte[] getMsg() {
			byte[] Msg = new byte[Head.stLength];
			Head.stID = Common.getBusinessCenter().getConnectID();
			Head.get(Msg, 0);
			int Off = 8;
			ConstDef.int2byteArray(gameId, Msg, Off);
			return Msg;
		}
	}

	/**
	 * After the header come a one-byte room count and a one-byte online count, then 40-byte
	 * entries: a 4-byte ID, a 16-byte name, four single bytes and a 16-byte owner.
	 */
	public class MsgGetRoomListAck extends ProtcBase
	{
		public byte roomNum;
		public byte onlineCount;
		public List<RoomItem> rooms = new ArrayList<RoomItem>();

		public MsgGetRoomListAck()
		{
			Head.stType = ConstNetMsg.MSG_GETROOMLISTACK;
			Head.stLength = 8 + 4 + roomNum * (4 + 16 + 4 + 16);

		}
		@Override
		public void set(byte[] Buf, int Off) {
			Head.set(Buf, Off);
			Off += 8;
			roomNum = Buf[Off];
			Off += 1;
			onlineCount = Buf[Off];
			Off += 1;
			for(int i = 0;i < roomNum;i++)
			{
				// Stops when the buffer cannot hold another full 40-byte entry. A short frame then
				// yields fewer rooms than roomNum instead of an exception.
				if(Off + 4 + 16 + 4 + 16 > Buf.length)
				{
					break;
				}
				RoomItem item =new RoomItem();
				item.roomId  = ConstDef.byteArray2int(Buf, Off);
				Off += 4;
				byte[] namebuf = new byte[16];
				System.arraycopy(Buf, Off, namebuf, 0, namebuf.length);
				// Decodes the name as UTF-8 and cuts it at the first NUL. A name that fills all 16
				// bytes has no NUL and is kept whole.
				String name = new String(namebuf, Charset.forName("UTF-8"));
				int nameEnd = name.indexOf('\0');
				item.name = nameEnd >= 0 ? name.substring(0, nameEnd) : name;
				Off += namebuf.length;
				// The byte order on the wire is maxplayers, players, status, then the encrypted
				// flag.
				item.maxplayers = Buf[Off++];
				item.players = Buf[Off++];
				item.roomStatus = Buf[Off++];
				item.encrypted = ConstDef.byte2boolean(Buf[Off++]);

				byte[] ownerbuf = new byte[16];
				System.arraycopy(Buf, Off, ownerbuf, 0, ownerbuf.length);
				String owner = new String(ownerbuf, Charset.forName("UTF-8"));
				int ownerEnd = owner.indexOf('\0');
				item.owner = ownerEnd >= 0 ? owner.substring(0, ownerEnd) : owner;
				Off += ownerbuf.length;
				rooms.add(item);
			}
			// Replaces the business center's room list and online count with this reply's values.
			// Nothing is merged with the earlier list.
			Common.getBusinessCenter().onlineCount = onlineCount;
			Common.getBusinessCenter().roomlist = rooms;
		}

	}
	/**
	 * Holds one room's data. It is filled either from a room-list reply or locally after a
	 * successful create.
	 */
	public class RoomItem
	{
		public int    roomId;
		public String name;
		public byte players;
		public byte maxplayers;
		public byte roomStatus;
		public String owner;
		public boolean encrypted ;
		public RoomItem(){

		}
	}

	/**
	 * A 32-byte frame: the header, the 4-byte room ID, then a 20-byte ticket that is cut to 20
	 * bytes or zero-padded.
	 */
	private class MsgEnterRoomByID extends ProtcBase
	{
		public int iID = 0;
		public byte[] ticket = new byte[20];
		public MsgEnterRoomByID(int iRoomID ,String ticket)
		{
			Head.stType = ConstNetMsg.MSG_ENTERROOMBYID;
			Head.stLength = 8 + 4 + 20;
			System.arraycopy(ticket.getBytes(), 0, this.ticket, 0, Math.min(ticket.getBytes().length, this.ticket.length));
			this.iID = iRoomID;
		}

		public byte[] getMsg() {
			byte[] Msg = new byte[Head.stLength];

			Head.stID = Common.getBusinessCenter().getConnectID();
			int Off = 0;
			Head.get(Msg, Off);
			Off += 8;
			ConstDef.int2byteArray(iID, Msg, Off);
			Off += 4;
			System.arraycopy(ticket, 0, Msg, Off, ticket.length);
			return Msg;
		}
	}

	/**
	 * A 10-byte reply: the header plus a 2-byte error code.
	 */
	private class MsgEnterRoomByIDAck extends ProtcBase
	{
		public short stErrorCode;
		public MsgEnterRoomByIDAck()
		{
			Head.stType = ConstNetMsg.MSG_ENTERROOMBYIDACK;
			Head.stLength = 8 + 2;
		}
		@Override
		public void set(byte[] Buf, int Off) {
			Head.set(Buf, Off);
			Off += 8;
			stErrorCode = ConstDef.byteArray2short(Buf, Off);
		}

	}

	/**
	 * A 19-byte server push: game ID, room ID, a 2-byte seat index and a 1-byte room type.
	 */
	private class MsgEnterRoom extends ProtcBase
	{
		public int GameID;
		public int RoomID;
		public short stSeatIndex;
		public byte  RoomType;
		public MsgEnterRoom()
		{
			Head.stType = ConstNetMsg.MSG_ENTERROOM;
			Head.stLength = 8 + 4 + 4 + 2 + 1;
		}
		@Override
		public void set(byte[] Buf, int Off) {
			Head.set(Buf, Off);
			Off += 8;
			GameID =  ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			RoomID = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			stSeatIndex =  ConstDef.byteArray2short(Buf, Off);
			Off += 2;
			RoomType = Buf[Off];
		}
	}

	/**
	 * Returns 0 for types it does not handle. The enter-by-ID case runs on into default, which
	 * only breaks, so its result is kept.
	 */
	@Override
	public int msgProcess(byte[] buf, int type)
	{
		int errCode = 0;
		switch (type)
		{
			case ConstNetMsg.MSG_ENTERROOM://entergameroom
				errCode = ProcessMsgEnterRoom(buf);
				break;
			case ConstNetMsg.MSG_CREATEROOMACK:
				errCode = ProcessMsgCreateRoomAck(buf);
				break;
			case ConstNetMsg.MSG_GETROOMLISTACK:
				errCode = ProcessMsgGetRoomListAck(buf);
				break;
			case ConstNetMsg.MSG_ENTERROOMBYIDACK:
				errCode = ProcessMsgEnterRoomByIDAck(buf);
			default:
				break;
		}
		return errCode;
	}

	private int ProcessMsgEnterRoom(byte[] buf)
	{
		int errCode = 0;
		ProtcHeader Head = myMsgEnterRoom.Head;
		// The first four bytes are read as the frame length. A frame whose length is not 19 is
		// left undecoded and returns 1011.
		if (ConstDef.byteArray2int(buf, 0) == Head.stLength)
		{
			myMsgEnterRoom.set(buf, 0);
			// Stores the room ID, seat index and room type first, then rebuilds the seat list on
			// service 5 and notifies the handler.
			Common.getBusinessCenter().setRoomID(myMsgEnterRoom.RoomID);
			Common.getBusinessCenter().setSeatIndex(myMsgEnterRoom.stSeatIndex);
			Common.getBusinessCenter().setRoomType(myMsgEnterRoom.RoomType);
			((Room)Common.getBusinessCenter().myServiceArray[5]).createSeatList();
			//game begin  update ui thread
			Common.getBusinessCenter().sendMessage(this.mHandle, 3, 0, 0);

		}
		else{
			errCode = 1011;
		}
		return errCode;

	}

	private int ProcessMsgCreateRoomAck(byte[] buf)
	{
		int errCode = 0;

		MsgCreateRoomAck myMsgCreateRoomAck = new MsgCreateRoomAck();
		ProtcHeader Head = myMsgCreateRoomAck.Head;
		if (ConstDef.byteArray2int(buf, 0) == Head.stLength)
		{
			myMsgCreateRoomAck.set(buf, 0);


			// On success, adds a local entry with fixed values: two seats, no players, encrypted,
			// status 1, empty owner, and the saved name. Otherwise the server's error code goes to
			// the UI as arg1.
			if(myMsgCreateRoomAck.stErrorCode == 0)
			{
				RoomItem roominfo=new RoomItem();
				roominfo.encrypted = true;
				roominfo.maxplayers = 2;
				roominfo.name = createRoomName;
				roominfo.owner="";
				roominfo.players = 0;
				roominfo.roomId = myMsgCreateRoomAck.roomId;
				roominfo.roomStatus = 1;
				Common.getBusinessCenter().AddRoom(roominfo);
				Log.e("fba","add room to roomlist:"+roominfo.roomId);
			}
			else{
				Common.getBusinessCenter().sendMessage(3,ConstActivity.GAME_UIWARNING_CREATEROOMACK,myMsgCreateRoomAck.stErrorCode,0);
			}
		}
		else{
			errCode = 1011;
		}
		return errCode;

	}
	/**
	 * Compares no declared length, unlike the other handlers. The per-entry bound in set limits
	 * the parse instead. It always returns 0, then tells the UI the list is ready.
	 */
	private int ProcessMsgGetRoomListAck(byte[] buf)
	{
		int errCode = 0;
		MsgGetRoomListAck myMsgGetRoomListAck = new MsgGetRoomListAck();
		myMsgGetRoomListAck.set(buf, 0);

		Common.getBusinessCenter().sendMessage(3,ConstActivity.GAME_UIWARNING_GETROOMLISTACK,0,0);

		return errCode;
	}

	private int ProcessMsgEnterRoomByIDAck(byte[] buf)
	{
		int errCode = 0;
		MsgEnterRoomByIDAck myMsgEnterRoomByIDAck = new MsgEnterRoomByIDAck();
		ProtcHeader Head = myMsgEnterRoomByIDAck.Head;
		if (ConstDef.byteArray2int(buf, 0) == Head.stLength)
		{
			myMsgEnterRoomByIDAck.set(buf, 0);
			// Forwards the server's error code as arg1 whether it signals success or failure.
			Common.getBusinessCenter().sendMessage(3,ConstActivity.GAME_UIWARNING_ENTERROOMBYIDACK,myMsgEnterRoomByIDAck.stErrorCode,0);
		}
		else{
			errCode = 1011;
		}
		return errCode;
	}

	/**
	 * Saves the name before sending so the reply handler can label the new room. The write code is
	 * discarded.
	 */
	public void CreateRoom(String name,String ticket){


		createRoomName = name;
		MsgCreateRoom myMsgCreateRoom = new MsgCreateRoom(name,ticket);
		byte[] writeBuf = myMsgCreateRoom.getMsg();

		Common.getBusinessCenter().write(writeBuf, 0, writeBuf.length);
	}

	/**
	 * Sends the request only; the reply is handled by ProcessMsgGetRoomListAck.
	 */
	public void GetRoomList(int gameId){
		MsgGetRoomList myMsgGetRoomList = new MsgGetRoomList(gameId);
		byte[] writeBuf = myMsgGetRoomList.getMsg();
		Common.getBusinessCenter().write(writeBuf, 0, writeBuf.length);
	}

	public void EnterRoomByID(int RoomID,String ticket)
	{
		MsgEnterRoomByID myMsgEnterRoomByID = new MsgEnterRoomByID(RoomID,ticket);
		byte[] writeBuf = myMsgEnterRoomByID.getMsg();
		Common.getBusinessCenter().write(writeBuf, 0, writeBuf.length);
	}


}
