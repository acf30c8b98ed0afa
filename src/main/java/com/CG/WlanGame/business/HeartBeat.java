/*
 * Measures round-trip delay to the server with pings and detects a lost connection. run sends five
 * pings at once and starts a daemon Timer that pings every 2 seconds. msgProcess marks each valid
 * echo as received, derives the delay from the echoed uptime, records it and reports it to the
 * server. The timer task counts ticks that pass with no echo; when the count reaches five it
 * reports a network timeout and cancels itself. Per-player delays broadcast by the server go into
 * the same map that getDelayByClientID reads.
 */
package com.CG.WlanGame.business;

import android.os.SystemClock;
import android.util.Log;

import com.CG.WlanGame.Const.ConstDef;
import com.CG.WlanGame.Const.ConstNetMsg;
import com.CG.WlanGame.Net.ProtcBase;
import com.CG.WlanGame.Net.ProtcHeader;
import com.CG.WlanGame.business.base.Business;
import com.CG.WlanGame.common.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HeartBeat extends Business
{
	/**
	 * Number of pings run sends back to back before the timer starts.
	 */
	int delayTestTimes = 5;
	int delayTestDelay = 0;


	/**
	 * Stays -1 until the first echo with a positive time arrives.
	 */
	private int lastDelay = -1;
	/**
	 * A 12-byte frame carrying the sender's uptime in milliseconds, cut to an int. The server
	 * echoes it back.
	 */
	private class MsgPingMsg extends ProtcBase
	{
		public int dwTime;
		public MsgPingMsg()
		{
			Head.stType = ConstNetMsg.MSG_PING;
			Head.stLength = 8 + 4;
		}
		@Override
		public void set(byte[] Buf, int Off) {
			Head.set(Buf, Off);
			Off += 8;
			dwTime = ConstDef.byteArray2int(Buf, Off);
			Off += 4;

		}
		public byte[] getMsg() {
			byte[] Msg = new byte[Head.stLength];
			int Off = 0;
			Head.stID = Common.getBusinessCenter().getConnectID();
			Head.get(Msg, Off);
			Off += 8;
			ConstDef.int2byteArray(dwTime, Msg, Off);
			Off += 4;
			return Msg;
		}
	}

	private class MsgUpdateDelay extends ProtcBase
	{
		public int dwDelay;
		public MsgUpdateDelay()
		{
			Head.stType = ConstNetMsg.MSG_UPDATEDELAY;
			Head.stLength = 8 + 4;
		}
		public byte[] getMsg() {
			byte[] Msg = new byte[Head.stLength];
			int Off = 0;
			Head.stID = Common.getBusinessCenter().getConnectID();
			Head.get(Msg, Off);
			Off += 8;
			ConstDef.int2byteArray(dwDelay, Msg, Off);
			Off += 4;
			return Msg;
		}
	}

	/**
	 * After the header: game ID, room ID, a 2-byte user count, then 10-byte entries of player ID,
	 * account ID and delay.
	 */
	private class MsgDelayResult extends ProtcBase{

		public int  usGameID;
		public int  usRoomID;
		public short stUserNum;
		public List<DelayInfo> delays = new ArrayList<DelayInfo>();

		public class DelayInfo{
			public short stPlayerID;
			public int accountID;
			public int delay;
		}

		public MsgDelayResult()
		{
			Head.stType = ConstNetMsg.MSG_ROOM_ALL_PING_DELAY;
			Head.stLength = 8 + 4;
		}
		@Override
		public void set(byte[] Buf, int Off) {
			Head.set(Buf, Off);
			Off += 8;

			usGameID = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			usRoomID = ConstDef.byteArray2int(Buf, Off);
			Off += 4;
			stUserNum = ConstDef.byteArray2short(Buf, Off);
			Off += 2;
			if(stUserNum > 0){
				for(int j = 0;j < stUserNum;j++)
				{
					// Stops when a full 10-byte entry no longer fits, so a short frame yields
					// fewer entries than stUserNum.
					if(Off + 2 + 4 + 4 > Buf.length)
					{
						break;
					}
					DelayInfo delay = new DelayInfo();
					short stPlayerID = ConstDef.byteArray2short(Buf, Off);
					delay.stPlayerID = stPlayerID;
					Off += 2;
					int accountID = ConstDef.byteArray2int(Buf, Off);
					delay.accountID = accountID;
					Off += 4;
					int delaynum = ConstDef.byteArray2int(Buf, Off);
					delay.delay = delaynum;
					Off += 4;
					delays.add(delay);
				}

			}

		}
	}

	private Timer myTimer = null;
	/**
	 * Shared between msgProcess and the timer thread: set on each valid echo, then read and
	 * cleared by the timer task.
	 */
	private boolean ReceivePingMsg = false;
	private MsgPingMsg myMsgPingMsg = new MsgPingMsg();
	/**
	 * Maps account ID to delay in milliseconds. The own entry comes from local pings, others from
	 * room broadcasts, and a later value overwrites an earlier one.
	 */
	private Map<Integer,Integer> clientdelaymap = new HashMap<Integer, Integer>();
	@Override
	public int run() {
		for(int i = 0;i < delayTestTimes;i++)
		{
			// Example: a ping sent at uptime 1000 and echoed at 1045 gives a delay of 45.
			myMsgPingMsg.dwTime = (int) SystemClock.uptimeMillis();
			byte[] Msg = myMsgPingMsg.getMsg();
			Common.getBusinessCenter().write(Msg,0,Msg.length);
		}
		myTimer = new Timer(true);
		MyTask myTimerTask = new MyTask();
		// The first tick runs at once, then one every 2000 ms.
		myTimer.schedule(myTimerTask, 0,2000);
		return 0;
	}

	@Override
	public int msgProcess(byte[] buf, int type) {
		if(type == ConstNetMsg.MSG_PING)
		{
			ProtcHeader Head = myMsgPingMsg.Head;
			if (ConstDef.byteArray2int(buf, 0) == Head.stLength)
			{
				MsgPingMsg replyPingMsg = new MsgPingMsg();
				replyPingMsg.set(buf, 0);
				ReceivePingMsg = true;

				// A non-positive echoed time records no delay, but the echo still counts as
				// received.
				if(replyPingMsg.dwTime > 0)
				{
					int iDelay = (int) (SystemClock.uptimeMillis() - replyPingMsg.dwTime);
					lastDelay = iDelay;
					clientdelaymap.put(Common.getBusinessCenter().getAccountID(),iDelay);
					SendUpdateDelay(iDelay);	// update delay time to server
				}

			}
			else
			{
				// A ping frame with the wrong length clears the flag, so it counts like a missed
				// reply.
				ReceivePingMsg = false;
			}
		}
		else if(type == ConstNetMsg.MSG_ROOM_ALL_PING_DELAY)
		{
			MsgDelayResult delayresult = new MsgDelayResult();
			delayresult.set(buf, 0);
			Log.i("netplay","usGameID:"+delayresult.usGameID+" usRoomID:"+delayresult.usRoomID+"stUserNum:"+delayresult.stUserNum);


			Common.LogDebug("stUserNum:" + delayresult.stUserNum);
			if(delayresult.stUserNum > 0)
			{
				if(delayresult.delays.size() > 0)
				{
					for(int i = 0;i < delayresult.delays.size();i++)
					{
						Log.e("netplay", "accountID:" + delayresult.delays.get(i).accountID+" delay:"+delayresult.delays.get(i).delay);
						clientdelaymap.put(delayresult.delays.get(i).accountID,delayresult.delays.get(i).delay);
					}
				}
			}
		}
		return 0;
	}
	@Override
	public void close(){

		if(myTimer != null)
		{
			myTimer.cancel();
			myTimer = null;
		}
	}
	public int getDelay()
	{
		return this.lastDelay;
	}
	/**
	 * Returns 0 when the ID has no entry or its stored delay is not positive.
	 */
	public int getDelayByClientID(int Id)
	{
		int result = 0;
		if(clientdelaymap.get(Id) != null)
		{
			if(clientdelaymap.get(Id) > 0)
			{
				result = clientdelaymap.get(Id);
			}
		}
		return result;
	}
	private void SendUpdateDelay(int Delay)
	{
		MsgUpdateDelay myDelay = new MsgUpdateDelay();
		myDelay.dwDelay = Delay;
		byte[] Msg = myDelay.getMsg();
		Common.getBusinessCenter().write(Msg,0,Msg.length);
	}
	private class MyTask extends TimerTask
	{
		private int myTimes = 0;
		@Override
		public void run()
		{
			// An echo resets the count, and the send below raises it to 1. It then climbs by one
			// per silent tick, and the timeout fires on the tick that finds it at 5.
			if(true == ReceivePingMsg )
			{
				this.myTimes = 0;
				ReceivePingMsg = false;
			}
			else if(this.myTimes >= 5)
			{
				Common.LogDebug("HeartBeat timeout");
				this.myTimes = 0;
				Common.getBusinessCenter().NetworkTimeout(2);
				// Cancels the timer from inside its own task, so no further ticks run.
				close();
				return;
			}
			myMsgPingMsg.dwTime = (int) SystemClock.uptimeMillis();
			byte[] Msg = myMsgPingMsg.getMsg();
			Common.getBusinessCenter().write(Msg,0,Msg.length);
			++this.myTimes;
		}
	}



}
