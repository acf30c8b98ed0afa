/*
 * Pairs input words from two players into frames and hands complete frames, in order, to a
 * consumer thread. feedKeys fills the missing side of the oldest waiting frame, a negative key
 * meaning that side is absent, and moves the frame to the ready queue once both keys are
 * non-negative. obtainKeys blocks on the ready queue until a frame arrives. reset preloads delay
 * all-zero frames so the consumer can run ahead of incoming input. Frames come from a shared pool
 * and return to it through release.
 */
package com.zenverex.emu.common;

import android.util.Log;

import com.CG.WlanGame.common.Common;
import com.zenverex.emu.afba.AppConfig;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class NetPlayFrameBuffer
{
	public static class Frame
	{
		public int key1, key2;
		public int time1, time2;
		/**
		 * One pool is shared by every buffer and guarded by its own lock. Being a set, a frame
		 * released twice is held only once.
		 */
		static HashSet<Frame> pool= new HashSet<Frame>();
		public static Frame obtain(int key1, int key2, int time)
		{
			synchronized (pool)
			{
				// An empty pool gets a new frame, so obtain always returns one.
				if(pool.isEmpty())
					pool.add(new Frame());
				Iterator<Frame> i = pool.iterator();
				Frame f = i.next();
				i.remove();
				f.key1 = key1;
				f.key2 = key2;
				// The time is stored for side 1 when key1 is non-negative, otherwise for side 2.
				if(key1>=0)
					f.time1=time;
				else f.time2=time;
				return f;
			}
		}
		public Frame release()
		{
			synchronized (pool)
			{
				pool.add(this);
				return this;
			}
		}
	}
	int delay;
	LinkedList<Frame> readyFrames = new LinkedList<Frame>();
	LinkedList<Frame> waitingFrames = new LinkedList<Frame>();
	/**
	 * Wakes one thread blocked in obtainKeys without adding a frame; that thread then receives an
	 * all-zero frame.
	 */
	public void clear()
	{
		synchronized (readyFrames)
		{
			readyFrames.notify();
		}
	}
	public void feedKeys(int k1, int k2, int time)
	{
		synchronized(waitingFrames)
		{
			if(waitingFrames.isEmpty())
			{
				// A frame added to an empty list is not checked for completeness here, so even a
				// full frame stays waiting until the next call.
				waitingFrames.add(Frame.obtain(k1,k2, 0));
			}
			else
			{
				Frame f = waitingFrames.getFirst();
				// Only the oldest frame is filled; if its slot for this side is taken, the keys
				// start a new frame. Feeding (1,-1) twice gives two frames missing key2, and a
				// later (-1,2) completes the first one.
				if(f.key1<0 && k1>=0)
				{
					f.key1=k1;
					f.time1 = time;
				}
				else if(f.key2<0 && k2>=0)
				{
					f.key2=k2;
					f.time2 = time;
				}
				else
					waitingFrames.add(Frame.obtain(k1,k2, time));
				if(f.key1>=0 && f.key2>=0)
				{
					// The locks are taken as waitingFrames then readyFrames, the same order reset
					// uses.
					synchronized(readyFrames)
					{
						readyFrames.add(waitingFrames.removeFirst());
						readyFrames.notify();
					}
				}
			}
		}
	}
	public Frame obtainKeys()
	{
		synchronized(readyFrames)
		{
			// A single wait with no loop: a wake from clear, from reset or from an interrupt can
			// leave the queue empty, and the all-zero fallback below covers that case.
			if(readyFrames.isEmpty())
			{
				AppConfig.log("waiting for keys");
				long time = System.currentTimeMillis();
				try {
					readyFrames.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				time = System.currentTimeMillis()-time;
				AppConfig.log("waited for keys for " + time + " ms");
			}
			if(readyFrames.isEmpty())
				return Frame.obtain(0,0,0);
			else
				return readyFrames.removeFirst();
		}
	}
	public static void main(String[] argv) throws Exception
	{
		
		final NetPlayFrameBuffer fb = new NetPlayFrameBuffer(5);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				while(true)
				{
					Frame f=fb.obtainKeys();
					System.out.println(""+f.key1+","+f.key2);
					System.out.println(fb.waitingFrames.size());
					System.out.println(fb.readyFrames.size());
					System.out.println(Frame.pool.size());
					f.release();
				}
			}	
		}).start();
		final Random r = new Random();
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				while(true)
				{
					if(r.nextBoolean())
						fb.feedKeys(1, -1, 0);
					else
						fb.feedKeys(-1, 2, 0);
					try
					{
						Thread.sleep(5);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			
		}).start();
	}

	public NetPlayFrameBuffer(int delay)
	{
		// A delay below 1 is replaced by the business center's preRun value.
		if (delay < 1)
		{
			this.delay = Common.getBusinessCenter().preRun;
		}
		else
			this.delay = delay;
		Log.e("game", "delay set:" + this.delay);
		reset();
	}
	public void reset()
	{
		synchronized (waitingFrames)
		{
			synchronized(readyFrames)
			{
				readyFrames.clear();
				waitingFrames.clear();
				// The nested feedKeys calls re-enter locks this thread already holds. With delay
				// 5, four frames become ready and the fifth stays waiting until the next feed.
				for (int i = 0; i < delay; i++)
					feedKeys(0, 0, 0);
				readyFrames.notify();
				waitingFrames.notify();
			}
		}
	}
}
