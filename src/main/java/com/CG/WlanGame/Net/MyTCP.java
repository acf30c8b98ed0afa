/*
 * Runs one TCP client connection. The connection is opened on a background thread, outgoing bytes
 * are encrypted, and incoming bytes are split into length-prefixed packets that are handed to the
 * business center. connect() starts the receive thread, which creates the socket, starts a
 * NetworkMonitor and sends the login for this socket number; until the streams exist, write()
 * returns 1001. NetworkMonitor counts seconds against a per-message-type timeout. On socket 3 in
 * raw data mode, CheckProxyTask reports a timeout after 60 seconds with no received data. close()
 * clears the loop flag, closes the socket and streams, and cancels both timers.
 */
package com.CG.WlanGame.Net;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseIntArray;

import com.CG.WlanGame.Const.ConstDef;
import com.CG.WlanGame.Const.ConstNetMsg;
import com.CG.WlanGame.common.Common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

public class MyTCP
{
	private NetworkMonitor mNetworkMonitor = null;
	/**
	 * Chooses the thread name and the login step, and turns on the socket-3-only behaviour:
	 * no-delay, flush after each write, raw data mode and the idle check.
	 */
	private int mySocketNo = 0;
	private Socket mySocket = null;
	private InputStream myInputStream = null;
	private OutputStream myOutputStream = null;
	private ReceiveMsgRunnable myRunnable = null;
	/**
	 * When false on socket 3, received bytes skip packet framing and go to ProcessData, and writes
	 * skip the timeout update.
	 */
	private boolean isProtocolMsg = true;
	private Timer mProxyTimer = null;
	private long lastTime = 0;
	
	/**
	 * Reused scratch buffer, so encryption never changes the caller's array; it grows to fit a
	 * larger write and never shrinks.
	 */
	private byte[] mbufsend = null;
	private int ibuflen = 500;

	
	public MyTCP(int socketNo)
	{
		mySocketNo = socketNo;
		ibuflen = 1024;
		mbufsend = new byte[1024];
	}

	public void KeepAlive()
	{
	}
	
	/**
	 * Always returns 0 at once; success or failure is reported later through the business center,
	 * by a login call or by NetworkTimeout.
	 */
	public int connect(String InetAddr, int Port)
	{
		myRunnable = new ReceiveMsgRunnable(InetAddr, Port);
		String ThreadName = "";
		switch (mySocketNo)
		{
		case 1:
			ThreadName = "net1";
			break;
		case 2:
			ThreadName = "net2";
			break;
		case 3:
			ThreadName = "net3";
			// Setting lastTime here makes the first idle check count from connection start; the
			// timer fires at once and then every 10 s.
			lastTime = SystemClock.uptimeMillis();
			mProxyTimer = new Timer();
			mProxyTimer.schedule(new CheckProxyTask(), 0, 10 * 1000);
			break;
		}
		new Thread(myRunnable, ThreadName).start();
		return 0;
	}
	
	/**
	 * Synchronized because every caller shares mbufsend. Returns 0 on success, 1001 when not
	 * connected and 1009 when the write throws.
	 */
	public synchronized int write(byte[] writeBuf, int off, int len)
	{
		int ReturnValue = 0;
		OutputStream out = myOutputStream;
		if (mySocket != null && myInputStream != null && out != null)
		{
			if(mySocketNo != 3||isProtocolMsg)
			{
				// The message type is the short at offset 4, right after the 4-byte length, the
				// same layout as ProtcHeader.
				short MsgType=ConstDef.byteArray2short(writeBuf, off+4);
				setTimeout(MsgType);
			}
			if(ibuflen < len)
			{
				// For example, a 1500-byte write with ibuflen 1024 reallocates to 1500.
				mbufsend = new byte[len];
				ibuflen = len;
			}	
			System.arraycopy(writeBuf, off, mbufsend, 0, len);
			// run() applies the same call to each block of received bytes.
			ConstNetMsg.DataEncrypt(mbufsend, 0, len);
			try
			{
				out.write(mbufsend, 0, len);
				if(mySocketNo == 3)
				{
					out.flush();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				ReturnValue = 1009;
			}
		}
		else
		{
			ReturnValue = 1001;
		}
		return ReturnValue;
	}
	
	/**
	 * isRun is cleared before the socket closes, so when the blocked read then fails the receive
	 * loop skips socketDisconnect. Returns 1010 if a close throws; the monitor and the proxy timer
	 * are still cancelled.
	 */
	public int close()
	{
		int ReturnValue = 0;
		
		if (null != myRunnable && null != mySocket && true == mySocket.isConnected())
		{
			myRunnable.isRun = false;
		}
		
		try
		{
			if (mySocket != null)
			{
				if (true == mySocket.isConnected() && !mySocket.isClosed())
				{
					mySocket.shutdownInput();
					mySocket.shutdownOutput();
				}
				
				mySocket.close();
				mySocket = null;
			}
			
			if (myInputStream != null)
			{
				myInputStream.close();
				myInputStream = null;
			}
			
			if (myOutputStream != null)
			{
				myOutputStream.close();
				myOutputStream = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ReturnValue = 1010;
		}
		
		if (mNetworkMonitor != null)
		{
			mNetworkMonitor.close();
			mNetworkMonitor = null;
		}
		if (mProxyTimer != null)
		{
			mProxyTimer.cancel();
			mProxyTimer = null;
		}
		return ReturnValue;
	}
	
	
	public void setDataType(boolean b)
	{
		isProtocolMsg = b;
	}
	
	/**
	 * Forwards only in protocol mode and only once the receive thread has created the monitor.
	 */
	private void setTimeout(int msg)
	{
		if(isProtocolMsg&&mNetworkMonitor != null)
		{
			mNetworkMonitor.setTimeout(msg);
		}
	}
	
	private void Login2TCPSocket()
	{
		switch(mySocketNo)
		{
		case 1:
			Common.getBusinessCenter().Login2Login();
			break;
		case 2:
			Common.getBusinessCenter().Login2Gate();
			break;
		case 3:
			Common.getBusinessCenter().Login2Proxy();
			break;
		}
	}

	class ReceiveMsgRunnable implements Runnable
	{
		private String myInetAddr = new String();
		private int myPort;
		public boolean isRun = true;
		
		public ReceiveMsgRunnable(String InetAddr, int Port)
		{
			myInetAddr = InetAddr;
			myPort = Port;
		}

		/**
		 * Returns 0, or 1004 on any failure. It connects to the fields rather than the parameters,
		 * with a 10 s timeout, and the streams are set only after the connect succeeds.
		 */
		private int CreateSocket(String InetAddr, int Port)
		{
			int errCode = 1004;
			try
			{
				mySocket = new Socket();
				InetSocketAddress isa = new InetSocketAddress(myInetAddr, myPort);
				mySocket.connect(isa, 10000);
				if(mySocketNo == 3)
					mySocket.setTcpNoDelay(true);
				myInputStream = mySocket.getInputStream();
				myOutputStream = mySocket.getOutputStream();
				
				errCode = 0;
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (SocketException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return errCode;
		}

		public void run()
		{
			int ReadLen = 0;
			int PackageLen = 0;
			byte[] readBuf = new byte[1024];
			int readMaxLen;
			int bufindex;
			bufindex = 0;
			
			if (CreateSocket(myInetAddr, myPort) == 0)
			{
				// run() is called directly and only starts the monitor's one-second timer.
				mNetworkMonitor = new NetworkMonitor();
				mNetworkMonitor.run();
				Login2TCPSocket();
				
				while (isRun)
				{
					// Space left after any partial packet still buffered.
					readMaxLen = readBuf.length - bufindex;
					try
					{
						ReadLen = myInputStream.read(readBuf, bufindex, readMaxLen);
						
						if (ReadLen == 0)
							continue;
						
						if (-1 != ReadLen)
						{
							ConstNetMsg.DataEncrypt(readBuf, bufindex, ReadLen);
							bufindex += ReadLen;
							// Raw mode: whatever is buffered goes out after each read, and the
							// buffer starts again from empty.
							if(!isProtocolMsg&&mySocketNo==3)
							{
								lastTime = SystemClock.uptimeMillis();
								Common.getBusinessCenter().ProcessData(readBuf, bufindex);
								bufindex = 0;
								continue;
							}
							// Each packet starts with its total length, header included. Example:
							// 30 bytes buffered with a first length of 20 processes one packet and
							// moves 10 bytes to the front; if the next length is 16, the loop
							// waits for more data.
							while (bufindex > 4)
							{
								PackageLen = ConstDef.byteArray2int(readBuf, 0);
								// Shorter than the 8-byte header, or too long to fit the 1024-byte
								// buffer, so it can never complete.
								if (PackageLen < 8 || PackageLen >= 1024)
								{
									// invalid package length, drop buffered data
									bufindex = 0;
									break;
								}
								else
								{
									if (bufindex < PackageLen)
									{
										break;
									}
								}
								
								short	MsgType = ConstDef.byteArray2short(readBuf, 4);	
								setTimeout(MsgType);
								//packet recv!!!
								Common.getBusinessCenter().ProcessMsg(readBuf, MsgType);
								
								ConstDef.ArrayMove(readBuf, PackageLen, 0, bufindex - PackageLen);
								bufindex -= PackageLen;
							}
						}
						else
						{
							Common.LogDebug("socket read -1, index-" + mySocketNo);
							break;
						}
					}
					catch (IndexOutOfBoundsException e)
					{
						e.printStackTrace();
						break;
					}
					catch (IOException e)
					{
						e.printStackTrace();
						break;
					}
				}	
				
				// isRun still being true means the loop ended on end of stream or an error, not
				// through close().
				if (true == isRun)
				{
					Common.LogDebug("socket disconnect, Index-" + mySocketNo);
					Common.getBusinessCenter().socketDisconnect(mySocketNo);
				}

				try
				{
					if (mySocket != null)
					{
						Log.e("tcpnet", "tcpnet close in recv loop");
						mySocket.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
			else
			{
				// A failed connect is reported as a network timeout.
				mySocket = null;
				Common.getBusinessCenter().NetworkTimeout(mySocketNo);
			}
		}
	}
	
	public class NetworkMonitor
	{
		private Timer mTimer = null;
		private int maxTimeout = 0;
		private int secCounter = 0;
		/**
		 * maxTimeout 0 means no countdown until a tracked type is seen.
		 */
		private int curMsg = 172;
		private SparseIntArray mTimeoutList = new SparseIntArray();
		/**
		 * Zero-length array used only as the monitor shared by setTimeout and the timer thread.
		 */
		private byte[] lock = new byte[0];

		public void run()
		{
			init();
			mTimer = new Timer();
			mTimer.schedule(new TimeCounter(), 0, 1000);
		}

		/**
		 * Only the listed types change state, and each one resets the count. Example: 101 starts a
		 * 20 s countdown, and 102 sets 0, which stops it.
		 */
		public void setTimeout(int msg)
		{
			synchronized (lock)
			{
				if ((101 == msg || 102 == msg 
						|| 105 == msg || 106 == msg || 107 == msg
						|| 108 == msg || 130 == msg
						|| 131 == msg))
				{
					curMsg = msg;
					maxTimeout = mTimeoutList.get(curMsg);
					secCounter = 0;
				}
			}
		}

		public void close()
		{
			if (mTimer != null)
			{
				mTimer.cancel();
				mTimer = null;
			}
		}
		
		// timeout in seconds per message type, 0 disables the timeout
		private void init()
		{
			mTimeoutList.put(101, 20);
			mTimeoutList.put(102, 0);
				
			mTimeoutList.put(105, 20);
			mTimeoutList.put(106, 0);

			mTimeoutList.put(107, 20);
			mTimeoutList.put(108, 0);
			
			mTimeoutList.put(130, 20);
			mTimeoutList.put(131, 0);
		}


		private class TimeCounter extends TimerTask
		{
			@Override
			public void run()
			{
				synchronized (lock)
				{
					if (0 != maxTimeout)
					{
						secCounter += 1;
						// The count keeps rising, so once reached NetworkTimeout is called again
						// every second until setTimeout changes the limit or close cancels the
						// timer.
						if (secCounter >= maxTimeout)
						{
							Common.getBusinessCenter().NetworkTimeout(mySocketNo);
						}
					}
				}
			}
		}
	}
	//wait 60 seconds
	private class CheckProxyTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Only in raw data mode. Each 10 s tick that finds 60 s or more since lastTime reports
			// both a disconnect and a timeout.
			if(true != isProtocolMsg)
			{
				long curTime = SystemClock.uptimeMillis();
				if(curTime-lastTime>=60*1000)
				{
					Log.e("tcpnet","check proxy task timeout disconnect lastTime:"+lastTime+" curTime:"+curTime);
					Common.getBusinessCenter().socketDisconnect(mySocketNo);
					Common.getBusinessCenter().NetworkTimeout(mySocketNo);
				}
			}
		}
	}
}
