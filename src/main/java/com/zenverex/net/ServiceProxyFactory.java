package com.zenverex.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Owns the TCP connection to the RPC server and makes the service proxies (LoginService,
 * PingService) that send their calls over it. The server address is a setting: system properties
 * rpc.server.host and rpc.server.port.
 */
public class ServiceProxyFactory {

	public static final int CONNECT_TIMEOUT = 5000;
	public static final int READ_TIMEOUT = 10000;

	public OutputStream outputStream = null;
	public InputStream inputStream = null;

	private Socket socket = null;

	public static String getServerHost() {
		return System.getProperty("rpc.server.host", "127.0.0.1");
	}

	public static int getServerPort() {
		return Integer.getInteger("rpc.server.port", 9100);
	}

	/** Connects to the server the settings name. */
	public void connect() throws IOException {
		connect(getServerHost(), getServerPort());
	}

	public void connect(String host, int port) throws IOException {
		close();
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		s.setSoTimeout(READ_TIMEOUT);
		socket = s;
		outputStream = s.getOutputStream();
		inputStream = s.getInputStream();
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/** A proxy of api whose calls go to the server's service of that name. */
	@SuppressWarnings("unchecked")
	public <T> T create(String service, Class<T> api) {
		return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] { api },
				new ServiceProxy(service, this, api));
	}

	public void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		socket = null;
		outputStream = null;
		inputStream = null;
	}
}
