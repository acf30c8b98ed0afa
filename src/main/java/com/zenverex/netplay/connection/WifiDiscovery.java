/*
 * Finds and advertises netplay games on the local network over UDP. A host runs host on a thread
 * from startHost: it listens on HOST_PORT for a length-prefixed signature and, when it matches,
 * replies to the sender's FIND_PORT with its IPv4 address, game port and name; stopHost clears the
 * flag and closes the socket to end that loop. A discoverer runs discover on a thread from
 * startDiscover: it binds FIND_PORT, sends probes from a helper thread to a broadcast address and
 * to every host of the local /24, and collects replies until 2 s pass with none. The handler then
 * gets one ConnectItem per replying address plus the latest status text. discoverKryo is a
 * separate path using KryoNet's own host discovery.
 */
package com.zenverex.netplay.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.esotericsoftware.kryonet.Client;
import com.zenverex.netplay.dialog.IEmuNetplayLauncher;
import com.zenverex.netplay.kryo.Network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiDiscovery {
	/**
	 * Shared instance; the hosting flag, host socket and status text live on it, so stopHost only
	 * ends a host started through the same object.
	 */
	public static WifiDiscovery instance = new WifiDiscovery();
	
	/**
	 * Hosts listen for probes on HOST_PORT; discoverers bind FIND_PORT, and hosts send replies
	 * there rather than to the probe's source port.
	 */
	public static int HOST_PORT = 18457;
	public static int FIND_PORT = 18458;

	boolean hosting = false;
	/**
	 * Last status text written by host or discover; startDiscover hands it to the result handler.
	 */
	private String msg = "";
	DatagramSocket discoverSocket = null;

	InetAddress getBroadcastAddress(Context mContext) throws IOException {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;

		return fromInt(broadcast);
	}

	InetAddress getLocalWifiAddress(Context mContext) throws IOException {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		int intip = wifi.getConnectionInfo().getIpAddress();

		return fromInt(intip);
	}

	@SuppressLint("NewApi")
	private InetAddress getAddress() {
		if (com.zenverex.netplay.lan.WifiDiscovery.LOCAL_IP != null) {
			try {
				return InetAddress.getByName(com.zenverex.netplay.lan.WifiDiscovery.LOCAL_IP);
			} catch (java.net.UnknownHostException e) {
			}
		}
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				if (intf.isUp()) {
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress ip = enumIpAddr.nextElement();
						if (!ip.isLoopbackAddress() && !ip.isLinkLocalAddress()
								&& ip.isSiteLocalAddress()) {
							if(ip instanceof Inet4Address){
								return ip;
							}
						}
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	InetAddress fromInt(int addr) throws UnknownHostException {
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((addr >> k * 8) & 0xFF);

		return InetAddress.getByAddress(quads);
	}

	private DatagramSocket hostSocket;

	void host(Context mContext, int gameport, String signature,String name) throws IOException {
		// Created unbound so address reuse can be switched on before binding HOST_PORT.
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(HOST_PORT));
		hostSocket = socket;

		// Probes are read into 128 bytes, so signatures up to 127 bytes fit after the length byte.
		byte[] recvBuf = new byte[128];
		DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
		hosting = true;
		// The name goes into a zero-filled 64-byte field, cut to its first 64 UTF-8 bytes if
		// longer.
		byte[] sendData = new byte[64];
		byte[] nameData = name.getBytes("UTF-8");
		int sendLen = Math.min(sendData.length, nameData.length);
		for(int i = 0 ;i < sendLen; i++){
			sendData[i] = nameData[i];
		}
		Log.i("wifi_discovery", "host start listening for " + signature + "gameIp:"+GetLocalIp()+" gameport:"+gameport);
		msg = "host start listening for " + signature;
		while (hosting) {
			try {
				// The 100 ms timeout lets the loop recheck hosting; a socket closed by stopHost
				// throws an IOException instead, which ends the method.
				socket.setSoTimeout(100);
				socket.receive(packet);
			} catch (SocketTimeoutException e1) {
				continue;
			} catch (IOException e1) {
				if (socket.isClosed()) {
					Log.i("wifi_discovery", "host stopped listening...");
					msg = "host stopped listening...";
				}
				return;
			}
			Log.i("wifi_discovery", "host got packet...");
			msg = "host got packet...";
			InetAddress sender = packet.getAddress();

			// request layout: one length byte followed by the signature
			int strLen = recvBuf[0] & 0xFF;
			// Drops empty packets and ones whose length byte claims more than arrived, e.g. a
			// 5-byte packet can carry at most a 4-byte signature.
			if (packet.getLength() < 1 || strLen > packet.getLength() - 1) {
				continue;
			}
			byte[] strdata = new byte[strLen];
			System.arraycopy(recvBuf, 1, strdata, 0, strLen);
			String str = new String(strdata);
			Log.i("wifi_discovery", "sender is " + sender + " looking for "
					+ str);
			msg = "sender is " + sender + " looking for " + str;
			// Probes for any other signature get no reply.
			if (str.equals(signature)) {
				try {
					// reply layout: 4 address bytes, 4 port bytes, 64 name bytes
					byte[] addr = getAddress().getAddress();
					int bufferLen = 4 + 4 + 64;
					ByteBuffer buffer = ByteBuffer.allocate(bufferLen);
					buffer.put(addr);
					buffer.putInt(gameport);
					buffer.put(sendData);
					DatagramPacket p = new DatagramPacket(buffer.array(),buffer.arrayOffset(),
							bufferLen, sender, FIND_PORT);
					socket.send(p);
				} catch (RuntimeException | IOException e) {
					hosting = false;
					socket.close();
					throw e;
				}
			}
		}
		// Reached when the loop sees hosting cleared after a timeout or reply, rather than through
		// a closed-socket exception.
		socket.disconnect();
		socket.close();
		Log.i("wifi_discovery", "host stoped");
		msg = "host stoped";
	}

	/**
	 * Blocks for at least 2 s and returns one item per replying host address, or an empty array
	 * when no local IPv4 address is found.
	 */
	ConnectItem[] discover(final Context mContext, final IEmuNetplayLauncher launcher) throws IOException {
		Map<String, ConnectItem> itemMap = new HashMap<String, ConnectItem>();
		discoverSocket = new DatagramSocket(null);
		discoverSocket.setReuseAddress(true);
		discoverSocket.bind(new InetSocketAddress(FIND_PORT));

		discoverSocket.setBroadcast(true);

		Log.i("wifi_discovery", "discover sending broadcast...");
		msg = "discover sending broadcast...";
		localIP = GetLocalIp();
		if(localIP.length() < 7){
			discoverSocket.close();
			discoverSocket = null;
			return itemMap.values().toArray(
					new ConnectItem[itemMap.size()]);
		}
		Log.e("wifi_discovery", "netplayco host:" + localIP );
		
		Thread sendThread = new Thread(new Runnable(){
			@Override
			public void run() {
				byte[] data = launcher.signature().getBytes();
				byte[] send = new byte[1 + data.length];
				// One length byte, then the signature bytes; host reads the byte as unsigned.
				send[0] = (byte) data.length;
				System.arraycopy(data, 0, send, 1, data.length);
				
				//send to global broadcast address
				try {
					InetAddress ia = InetAddress.getByName(com.zenverex.netplay.lan.WifiDiscovery.BROADCAST_ADDR); 
					DatagramPacket p = new DatagramPacket(send, send.length, ia,
							WifiDiscovery.HOST_PORT);
					discoverSocket.send(p);
				} catch (Exception e) {
				}
				
				//send to each host of the local /24 subnet
				byte[] ip = new byte[4];
				String[] ipStr = WifiDiscovery.this.localIP.split("\\.");
				for (int j = 0; j < 4; j++) {
					ip[j] = (byte) (Integer.parseInt(ipStr[j]) & 0xff);
				}
				for(int i=1;i<255;i++){
					byte j = (byte)i;
					try{
						ip[3] = j;
						// getByAddress attaches the name without a lookup; a failed send is logged
						// and the loop moves on to the next address.
						InetAddress ia = InetAddress.getByAddress("netplaycoclient.example", ip); 
						DatagramPacket p = new DatagramPacket(send, send.length, ia,
								WifiDiscovery.HOST_PORT);
						discoverSocket.send(p);
						Log.i("wifi_discovery", "send to " + i );
					}catch(Exception e){
						e.printStackTrace();
						Log.i("wifi_discovery", e.toString());
					}
				}
				
				Log.i("wifi_discovery", "send find packet over");
			}
			
		});

		Log.i("wifi_discovery", "discover waiting for reply...");
		msg = "discover waiting for reply...";
		// Each receive waits up to 2 s, and the loop ends only at the first such timeout, so
		// steady replies keep it running.
		discoverSocket.setSoTimeout(2000);

		byte[] recvData = new byte[4 + 4 + 64];
		ByteBuffer wrapped = ByteBuffer.wrap(recvData); // big-endian by default
		DatagramPacket p = new DatagramPacket(recvData, recvData.length);

		sendThread.start();
		while (true) {
			try {
				Log.i("wifi_discovery", "discover t recv for reply...");
				discoverSocket.receive(p);
				Log.i("wifi_discovery", "discover got reply...");
				msg = "discover got reply...";

				wrapped.rewind();
				byte[] server = new byte[4];
				wrapped.get(server, 0, 4);
				int port = wrapped.getInt();
				byte[] nameData = new byte[64];
				wrapped.get(nameData);
				// All 64 bytes are decoded, so the zero padding after a short name stays in the
				// string.
				String strName = new String(nameData, "UTF-8");
				// Key is the dotted address, used only to drop duplicates. The first reply from
				// a host wins, since broadcast and unicast probes can both reach it.
				String ipstr = InetAddress.getByAddress(server).getHostAddress();
				ConnectItem ci;
				if (itemMap.containsKey(ipstr)) {
					continue;
				}
				ci = ConnectItem.Client(InetAddress.getByAddress(server),
						port, launcher.signature(), strName);
				itemMap.put(ipstr, ci);

			} catch (SocketTimeoutException e) {
				break;
			}
		}

		Log.i("wifi_discovery", "discover timed out...");
		msg = "discover timed out...";
		discoverSocket.close();
		discoverSocket = null;
		return itemMap.values().toArray(
				new ConnectItem[itemMap.size()]);
	}

	public interface IResultHandler {
		void handle(ConnectItem[] items, String msg);
	}

	/**
	 * Uses KryoNet's own discovery on Network.PORT, waiting up to 5 s, and disposes the client
	 * even if discovery throws; items get that port with a null signature and name.
	 */
	ConnectItem[] discoverKryo() throws IOException {
		Client c = new Client();
		List<InetAddress> addrs;
		try {
			addrs = c.discoverHosts(Network.PORT, 5000);
		} finally {
			c.dispose();
		}

		ConnectItem[] cis = new ConnectItem[addrs.size()];
		for (int i = 0; i < cis.length; i++) {
			cis[i] = ConnectItem.Client(addrs.get(i), Network.PORT, null,
					null);
		}

		return cis;
	}

	/**
	 * Returns at once; an IOException from host is only printed.
	 */
	public void startHost(final Context mContext, final int gameport, final String signature, final String name) {
		new Thread() {
			public void run() {
				try {
					Log.i("wifi_discovery", "start host in a thread ");
					host(mContext,gameport,signature,name);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Clearing the flag and closing the socket makes the blocked receive in host throw, ending it;
	 * errors while closing are ignored.
	 */
	public void stopHost() {
		Log.i("wifi_discovery", "stopHost ");
		try {
			hosting = false;
			if (hostSocket != null) {
				hostSocket.close();
				hostSocket = null;
			}
		} catch (Exception e) {
			
		}
	}

	public boolean hosting() {
		return hosting;
	}

	/**
	 * handler.handle runs on the new background thread; on IOException it gets an empty array and
	 * the status text at that moment.
	 */
	public void startDiscover(final Context mContext,
			final IResultHandler handler, final IEmuNetplayLauncher launcher) {
		new Thread() {
			public void run() {
				try {
					handler.handle(discover(mContext, launcher), msg);
				} catch (IOException e) {
					e.printStackTrace();
					handler.handle(new ConnectItem[0], msg);
				}
			}
		}.start();
	}

	/**
	 * Set by discover and read by its send thread to build the /24 probe addresses.
	 */
	public String localIP;
	@SuppressLint("NewApi")
	private String GetLocalIp(){   
		if (com.zenverex.netplay.lan.WifiDiscovery.LOCAL_IP != null)
			return com.zenverex.netplay.lan.WifiDiscovery.LOCAL_IP;
		try {   
			for (Enumeration<NetworkInterface> en = NetworkInterface   
				.getNetworkInterfaces(); en.hasMoreElements();) {   
				NetworkInterface intf = en.nextElement();   
				if (intf.isUp()) {   
					for (Enumeration<InetAddress> enumIpAddr = intf   
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {   
						InetAddress inetAddress = enumIpAddr.nextElement();   
						if (!inetAddress.isLoopbackAddress()   
							&& !inetAddress.isLinkLocalAddress()  
							&& inetAddress.isSiteLocalAddress()) {   
							if(inetAddress instanceof Inet4Address ){
								return inetAddress.getHostAddress().toString(); 
							}
						}   
					}   
				}   
			}   
		}   
		catch (SocketException ex) {	   
		}
		return "";   
	}
}
