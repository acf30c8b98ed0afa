/*
 * Searches for and joins a Wi-Fi hotspot whose SSID starts with a fixed prefix. connectWifi turns
 * Wi-Fi on if needed and starts a background thread that asks for a scan every two seconds. A
 * broadcast receiver turns system Wi-Fi intents into handler messages. The handler runs on the
 * thread that built this object: it passes each event to the listener and then acts, adding a
 * network for the first match on scan results, stopping the search once the hotspot is joined, and
 * giving up after about 30 seconds. registerReceiver has to be called for scan results to reach
 * the handler.
 */
package com.zenverex.netplay.wifihot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ConnectWifiUtils {
	private Context mContext;
	private WifiAdmin m_wiFiAdmin;
	/**
	 * Matches from the latest pass, with index 0 being the one joined; connectAfterScan only
	 * appends, so each caller clears the list first.
	 */
	private ArrayList<ScanResult> m_listWifi=new ArrayList<ScanResult>();
	/**
	 * Set once a connection to the hotspot is reported and never set back here, so from then on
	 * scans stop adding networks and connectLastWifi acts.
	 */
	private Boolean isConnectHot=false;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so this object has
	 * to be built on a thread with a Looper; messages from the receiver and the search thread are
	 * handled there in posting order.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case WifiApInfo.wifiConnectChange:// wifi连接成功通知
				// Each case calls the listener before changing any state, so inside this callback
				// isConnectHot is still false.
				mWifiEventListener.wifiConnectChange();
				isConnectHot=true;
				m_wtSearchProcess.stop();
				break;

			case WifiApInfo.scanResultsAvailable:// wifi搜索结果通知
				mWifiEventListener.scanResultsAvailable();	
				// connectAfterScan appends without clearing, so without this, matches from earlier
				// scans would pile up.
				m_listWifi.clear();//需要先于连接操作
				connectAfterScan();
				break;

			case WifiApInfo.wifiStatusNotification:// wifi开启状态通知
				mWifiEventListener.wifiStatusNotification();
				break;
				
			case WifiApInfo.m_nWTSearchTimeOut:// wifi搜索超时
				mWifiEventListener.WTSearchTimeOut();
				m_wtSearchProcess.stop();
				m_listWifi.clear();
				break;
			}
		}
	};
	/**
	 * 定时搜索WT的过程
	 */
	private WTSearchProcess m_wtSearchProcess = new WTSearchProcess();
	private HotWifiBroadcast mHotWifiBroadcast = new HotWifiBroadcast();
	private WifiEventListener mWifiEventListener;
	
	public ConnectWifiUtils(Context context,WifiEventListener mWifiEventListener){
		this.mWifiEventListener=mWifiEventListener;
		mContext=context;
		m_wiFiAdmin=new WifiAdmin(context);
	}
	/**
	 * 启动连接过程
	 */
	public void connectWifi() {
		// The running flag keeps a second call from starting another search while one is active.
		if (!m_wtSearchProcess.running) {
			// Wi-Fi is switched on only when it is neither connected nor acting as a hotspot; if
			// the hotspot is on and Wi-Fi is not connected, nothing starts.
			if (!isWifiConnect() && !getWifiApState()) 
			{//判断wifi状态
				m_wiFiAdmin.OpenWifi();
				m_wtSearchProcess.start();
			}
			// When already connected, the search still starts and the list is primed from the scan
			// results the system already holds.
			if (isWifiConnect())
			{	
				m_wtSearchProcess.start();
				m_listWifi.clear();
				/**
				 * 遍历查找热点wifi
				 */
				if (m_wiFiAdmin.mWifiManager.getScanResults() != null)
				{
					int result = m_wiFiAdmin.mWifiManager.getScanResults().size();
					for (int i = 0; i < result; i++) 
					{
						// Prefix match, so any SSID beginning with the hotspot name qualifies.
						if (m_wiFiAdmin.mWifiManager.getScanResults().get(i).SSID.startsWith(WifiApInfo.WIFI_AP_NAME))
						{
							m_listWifi.add(m_wiFiAdmin.mWifiManager.getScanResults().get(i));
						}
					}
				}
			}
		}
	}
	/**
	 * 扫描wt后连接wt热点
	 */
	public void connectAfterScan() {
		// Appends every scan result whose SSID starts with the hotspot name, then, unless the
		// hotspot was already joined, builds a configuration for the first match with the shared
		// password and adds it through WifiAdmin.
		if (m_wiFiAdmin != null)
		{
			int size;
			List<ScanResult> res = m_wiFiAdmin.mWifiManager.getScanResults();
			size = res.size();
			if (size > 0)
			{
		        for (int i = 0; i < size; ++i) 
		        {
		        	ScanResult scanResult=res.get(i);
		            if (scanResult.SSID.startsWith(WifiApInfo.WIFI_AP_NAME)){
		            	m_listWifi.add(scanResult);
		            }
		        }
		        if (m_listWifi.size() > 0&&isConnectHot==false)
		        {
		        	WifiConfiguration wifiCfg = m_wiFiAdmin.createWifiInfo(m_listWifi.get(0).SSID, WifiApInfo.WIFI_AP_PASSWORD,3, "wt");
		        	WifiInfo wifiInfo=m_wiFiAdmin.getWifiInfo();//这两句目的是为了获得局域网IP
		        	int ip=wifiInfo.getIpAddress();
		        	String IpAddress = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
		        			+ ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
			        m_wiFiAdmin.addNetwork ( wifiCfg );
		        }
			}
		}
	}
	public void registerReceiver(){
		mHotWifiBroadcast.registerReceiver(mContext);
	}
	public void cleanReceiver(){
		mHotWifiBroadcast.cleanReceiver(mContext);
	}
	 class HotWifiBroadcast extends BroadcastReceiver
	    {

	        @Override
			public void onReceive(Context context, Intent intent)
	        {	
	            // Scan results and Wi-Fi on/off changes become messages at once; network changes
	            // are filtered first.
	            if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
	            {
	            	handler.sendEmptyMessage(WifiApInfo.scanResultsAvailable);
	            }else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
	            {
	            	handler.sendEmptyMessage(WifiApInfo.wifiStatusNotification);       	
	            }else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
	            {
	                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	                if(null != parcelableExtra)
	                {
	                	NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;  
	                    NetworkInfo.State state = networkInfo.getState ();
	                    // The connect message is posted only for a CONNECTED state whose SSID
	                    // equals the hotspot name in double quotes, the form getSSID gives for a
	                    // UTF-8 name; unlike the scan filter, this is an exact match and not a
	                    // prefix match.
	                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
	                    if(isConnected)
	                    {
	                    	WifiInfo info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
	                    	if (info!=null) {
		                    	String connectnetname=info.getSSID();
		                    	if (connectnetname.equals("\"" + WifiApInfo.WIFI_AP_NAME + "\""))
		                    	{	
		                    		handler.sendEmptyMessage(WifiApInfo.wifiConnectChange);
		                    	}		
	                    	}

	                    }
	                }
	            }
	        }

			public void registerReceiver(Context mContext) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				// Registration is what delivers scan results to connectAfterScan, so it has to
				// happen before connectWifi for a hotspot to be joined.
				mContext.registerReceiver(this, intentFilter);
			}

			public void cleanReceiver(Context mContext) {
				try {
					// unregisterReceiver throws if this receiver is not registered; the exception
					// is swallowed so cleanup can run more than once.
					mContext.unregisterReceiver(this);
				} catch (Exception e) {
				}
			}
	    }
	 /**
	  * Polling loop on its own thread: each pass asks for a scan, then sleeps two seconds and
	  * counts a tick.
	  */
	 class WTSearchProcess implements Runnable{
		    public volatile boolean running = false;
		    private volatile int tickCount;
		    /**
		     * The thread this loop belongs to. stop clears it and start replaces it, so an older
		     * thread sees thread != self and leaves after its current sleep without bumping the
		     * new tick count.
		     */
		    private volatile Thread thread = null;
		    @Override
			public void run() {
		        Thread self = Thread.currentThread();
		        while(running && thread == self)
		        {
		            // Ticks count two-second sleeps, so the timeout is posted on the pass after 15
		            // of them, about 30 seconds after start.
		            if (tickCount >= 15)
		            {
		                Message msg = handler.obtainMessage(WifiApInfo.m_nWTSearchTimeOut);
		                handler.sendMessage(msg);
		                
		            }
		            
		            if (m_wiFiAdmin!=null)
		            {
		            	m_wiFiAdmin.startScan();
		            }
		            	
		            
		            try {
		                Thread.sleep(2*1000);  
		                if (thread == self) {
		                    tickCount ++;  
		                }
		            } catch (InterruptedException e) {
		                e.printStackTrace();
		            }
		        }
		    }
		    
		    public void start(){
		    	// thread is assigned before the new thread starts, so the new thread passes its
		    	// identity check as soon as it runs.
		    	thread = new Thread(this);
		        this.running = true;  
		        tickCount = 0; 
		        thread.start();
		    }
		    
		    public void stop(){
		    	// The thread is not interrupted; it ends after its current sleep of up to two
		    	// seconds.
		    	this.running = false;
		    	this.thread = null;
		        tickCount = 0;  
		    }
	 }
	
	 /**
		 * wifi是否已连接
		 */
	    public boolean isWifiConnect() 
	    {
	    		ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		        // Reads the Wi-Fi network entry from ConnectivityManager rather than the active
		        // network.
		        return manager.getNetworkInfo (ConnectivityManager.TYPE_WIFI).isConnected ();
	    }
	    
	    /**
	     * 通过反射判断热点是否开启
	     * @return
	     */
	    public boolean getWifiApState()
	    {
	        try {
	            WifiManager wifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	            Method method = wifi.getClass().getMethod("getWifiApState");
	            // The getWifiApState method is reached by reflection; the result is true when it
	            // returns 13 or 3, and false if the method is missing or any call fails.
	            int i =(Integer) method.invoke(wifi);
	            return i == 13||i==3;
	        } catch (Exception localException){
	        }
	        return false;
	    }
	    /**
	     * 停止seek定时
	     */
	    public void stopProress() {
			// Leaves the receiver registered and isConnectHot unchanged.
			m_wtSearchProcess.stop();
			m_listWifi.clear();
		}
	    /**
	     * 连接上次wifi
	     */
	    public void connectLastWifi() {
			// Does nothing unless a hotspot connection has been reported.
			if(isConnectHot){
				m_wiFiAdmin.disconnectWifi(3);// 连接上次的网络
			}
		}
	    /**
	     * Callbacks run on the handler's thread, one for each message code.
	     */
	    public interface WifiEventListener{
	    	void WTSearchTimeOut();
	    	void scanResultsAvailable();
	    	void wifiConnectChange();
	    	void wifiStatusNotification();
	    }

}
