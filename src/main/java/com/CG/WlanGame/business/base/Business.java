/*
 * Abstract base for business modules: run, msgProcess, clear, close and KeepAlive are no-op
 * defaults, with run and msgProcess returning 0, that subclasses override.
 */
package com.CG.WlanGame.business.base;

import android.os.Handler;

/**
 * 业务基类
 *
 */
public abstract class Business {
	//发送消息句柄
	public Handler mHandle = null;
	
	public int run()
	{
		return 0;
	}
	
	public int msgProcess(byte[] buf,int type)
	{
		return 0;
	}
	
	public void clear()
	{
		
	}
	
	public void close()
	{
		
	}
	//保持连接
	public void KeepAlive(){
		
	}
}
