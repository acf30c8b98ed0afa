/*
 * Shared constants: the message codes that ConnectWifiUtils posts and switches on, which only need
 * to differ from each other, and the SSID prefix and password it uses to find and join the
 * hotspot.
 */
package com.zenverex.netplay.wifihot;

public class WifiApInfo {
	//==========WT相关常量定义==============
	//数字是不起作用的，只是用来匹配消息
	public static final int m_nWTSearchTimeOut              = 20;                             //查找WiFi-WT超时

	//WIFI消息定义
	public static final int wifiConnectChange        = 26;     //wifi连接改变
	public static final int scanResultsAvailable= 27;    //搜索到wifi结果
	public static final int wifiStatusNotification = 28;     //wifi状态改变
	
	
	//==========热点常量定义==============
	public static final String WIFI_AP_NAME 	      		= "ZenveRexWifi";                          //热点手机wifi名称
	public static final String WIFI_AP_PASSWORD    		= "zenverex2013";                         //手机热点密码
				

}
