/*
 * Holds a protocol header; its set does nothing and get returns null.
 */
package com.CG.WlanGame.Net;

/**
 * <p>
 * Title: 网络协议结构基类
 * </p>
 */

public class ProtcBase
{

	public ProtcHeader Head = new ProtcHeader();

	public ProtcBase()
	{
	}

	public void set(byte[] Buf, int offset)
	{
		
	}

	public byte[] get()
	{
		return null;
	}
}
