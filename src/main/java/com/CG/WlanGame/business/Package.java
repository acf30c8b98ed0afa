/*
 * Splits a byte stream into length-prefixed packets and queues them for reader threads. pkgProcess
 * accepts raw chunks of any size. It builds each frame in readBuf from a 4-byte little-endian
 * length and that many payload bytes, keeping partial state across calls. Each complete payload is
 * copied into a 100-slot ring buffer under lock. BlockReadMsg polls that ring until a packet
 * arrives or the connection drops, and sendData writes a length prefix plus payload to the proxy
 * socket.
 */
package com.CG.WlanGame.business;

import android.util.Log;

import com.CG.WlanGame.Const.ConstDef;
import com.CG.WlanGame.business.base.Business;
import com.CG.WlanGame.common.Common;

public class Package extends Business{

	// 实现数据成帧，获取消息使用使用接口BlockReadMsg(buf,off,len)
	
	private int listHead;
	private int listTail;
	/**
	 * Readers poll this outside the lock, so it is volatile; every change happens under lock.
	 */
	private volatile int listPackageNum;
	
	private int[] mPackageLenList;
	private byte[][] mPackageList;

	private final int DEFAULT_PACKAGE_SIZE= 100;
	private final int MAX_PACKAGE_SIZE = 4000;
	private final int MAX_PACKAGE_NUM=100; // 默认最多能存100个包
	

	private int mPackageSize;
	
	/**
	 * The three cur fields survive between pkgProcess calls: decoded length, payload bytes copied
	 * so far, and header bytes consumed (0 to 4).
	 */
	private int curPackageSize;
	private int curPackageOff;
	private int curPackageHead;
	private byte[] readBuf;
	private byte[] writeBuf;
	private byte[] lock= new byte[0]; // thread lock
	
	public Package() {
		clear();
	}

	@Override
	public int msgProcess(byte[] buf, int len) {
		pkgProcess(buf, len);
		return 0;
	}

	/**
	 * The size is capped at 4000, and buffers are reallocated only when it grows, so shrinking
	 * keeps the larger arrays. The 4 extra bytes hold the length prefix.
	 */
	public void setSizePackage(int size) {
		
		if(size>MAX_PACKAGE_SIZE) {
			size=MAX_PACKAGE_SIZE;
		}
		
		if(size>mPackageSize) {
			readBuf= new byte[size+4];
			writeBuf= new byte[size+4];
		}
		mPackageSize=size;
	}
	
	
	/**
	 * Returns true only when len fits mPackageSize, the connection is up and the socket write
	 * returns 0; an exception also yields false.
	 */
	public boolean sendData(byte[] buf, int off, int len) {
		
		boolean ret=false;
		if(len>mPackageSize)
		{
			// 消息太长
		}
		else
		{
			ret=true;
			
			try {
				ConstDef.int2byteArray(len, writeBuf, 0);
				System.arraycopy(buf, off, writeBuf, 4, len);
				byte[] curData=writeBuf;
				if(Common.getBusinessCenter().getConnectState())
				{
					int wlen=Common.getBusinessCenter().myProxySocket.write(curData, 0, len+4);
					if (wlen != 0)
						ret = false;
				}
				else
					ret = false;
			}catch(Exception e) {
				e.printStackTrace();
				ret = false;
			}
		}
		
		return ret;
		
	}
	
	public int checkMsgCount() {
		synchronized (lock) {
			return listPackageNum;
		}
	}
	
	//阻塞读取
	public int BlockReadMsg(byte[] data, int offset,int len) {
		int curLen = -1;
		// Sleeps 1 ms per pass while the queue is empty, and returns -1 as soon as the connection
		// is reported down.
		while(listPackageNum <= 0) {
			if(Common.getBusinessCenter().getConnectState())
			{
				try {
					Thread.sleep(1);
				}catch(InterruptedException e) {
					e.printStackTrace();
				}
			}else {
				Common.LogDebug("Read len=-1");
				return -1;
			}
		}
		synchronized (lock) {
			curLen  = mPackageLenList[listHead];
			// A packet longer than len is cut to len and its tail is lost, because the slot is
			// released either way.
			if (curLen > len) {
				Common.LogDebug("BlockRead len="+ len+" curLen="+ curLen);
				curLen = len;
			}
			System.arraycopy(mPackageList[listHead], 0, data, offset, curLen);
			listHead ++;
			if(listHead >= MAX_PACKAGE_NUM)
				listHead = 0;
			listPackageNum--;
		}
		return curLen;
	}
	
	/**
	 * timeOut counts 1 ms sleeps, and an interrupt skips the decrement. Returns 0 when the wait
	 * ends with the queue still empty.
	 */
	public int BlockReadMsg(byte[] data, int offset,int len,int timeOut) {
		int curLen = 0;
		while(listPackageNum <= 0 && timeOut > 0) {
			if(Common.getBusinessCenter().getConnectState())
			{
				try {
					Thread.sleep(1);
					timeOut--;
				}catch(InterruptedException e) {
					e.printStackTrace();
				}
			}else {
				Log.e("fba","Read len=-1");
				return -1;
			}
		}
		if(timeOut > 0 || listPackageNum > 0) {
			synchronized (lock) {
				curLen  = mPackageLenList[listHead];
				if (curLen > len) {
					Log.e("fba","BlockRead len="+ len +" curLen="+ curLen);
					curLen = len;
				}
				System.arraycopy(mPackageList[listHead], 0, data, offset, curLen);
				listHead ++;
				if(listHead >= MAX_PACKAGE_NUM)
					listHead = 0;
				listPackageNum--;
			}	
		}
		return curLen;
	}
	
	public void clear() {

		listHead = 0;
		listTail = 0;
		listPackageNum = 0;
		
		curPackageSize=0;
		curPackageOff=0;
		curPackageHead=0;
		
		mPackageLenList = new int[MAX_PACKAGE_NUM];
		mPackageList = new byte[MAX_PACKAGE_NUM][];
		
		for (int i = 0; i < MAX_PACKAGE_NUM; i++) {
			mPackageLenList[i] = 0;
			mPackageList[i] = null;
		}
		
		mPackageSize=DEFAULT_PACKAGE_SIZE;
		readBuf= new byte[mPackageSize+4];
		writeBuf= new byte[mPackageSize+4];
	}
	
	public void close() {
		clear();
	}
	
	private void clearReadBuf()
	{
		curPackageSize=0;
		curPackageOff=0;
		curPackageHead=0;
	}

	private void pkgProcess(byte[] buf, int len) {
		
		int offset=0;
		int tmp;
		
		while(offset<len) {
			// 获取长度
			int j=0;
			// Header bytes accumulate little-endian one at a time, so a header split across calls
			// still decodes, e.g. 05 00 00 00 gives 5.
			for(j=offset; (curPackageHead<4)&&(j<len); j++) {
				curPackageSize += (buf[j] & 0xff)<<((8*curPackageHead));
				curPackageHead++;
			}
			offset+=j-offset;
			
			if(curPackageHead<4)
				return;
			
			// A zero, negative or oversized length resets the frame state, reports onPackFail and
			// drops the rest of this buffer.
			if((curPackageSize<=0)||(curPackageSize>mPackageSize)) {
				// 长度不对
				clearReadBuf();
				Common.LogDebug("Error in Package Check");
				sendPackageException();
				break;
			}
			
			// copy 数据
			tmp=len-offset;
			
			// Copies only up to the end of the current frame, so the next frame's bytes stay in
			// buf for the next loop pass.
			int mMax=curPackageSize-curPackageOff;
			if(tmp>mMax)
				tmp=mMax;
	
			// 拷贝后面的部分
			System.arraycopy(buf, offset, readBuf, curPackageOff, tmp);
			curPackageOff+=tmp;
			offset+=tmp;
			if(curPackageOff>=curPackageSize)
			{
				// 把完整的包放入消息队列
				synchronized (lock) {
					// With 100 packets already queued, the finished frame and the rest of the
					// buffer are discarded.
					if(listPackageNum >=MAX_PACKAGE_NUM) {
						clearReadBuf();
						Log.e("fba","Error in Game List Full!");
						sendListFullException();
						return ;
					}
					// Slot arrays are allocated on first use with the package size at that time
					// and reused afterwards while they are large enough.
					if( mPackageList[listTail] ==null || mPackageList[listTail].length < curPackageSize) {
						mPackageList[listTail] = new byte[mPackageSize];
					}
					if( mPackageList[listTail] ==null) {
						// 新包分配内存时出错
						clearReadBuf();
						Log.e("fba","error in new memory");
						sendListFullException();
						return ;
					}
					// 复制包的数据
					System.arraycopy(readBuf, 0, mPackageList[listTail], 0, curPackageSize);
					mPackageLenList[listTail]=curPackageSize;
					listPackageNum++;
					listTail++;
					if(listTail>=MAX_PACKAGE_NUM)
						listTail=0;
				}
				clearReadBuf();
			}
		}
	
	}
	
	private void sendPackageException() {
		if(Common.getBusinessCenter().getCallBack()!=null) {
			Common.getBusinessCenter().getCallBack().onPackFail();
		}
	}
	private void sendListFullException() {
		if(Common.getBusinessCenter().getCallBack()!=null) {
			Common.getBusinessCenter().getCallBack().onRecvListFull();
		}
	}
}
