/*
 * Transport that listens for UDP datagrams on a background thread and passes each payload, trimmed
 * to its received length, to the data callback. The port and bind address come from system
 * properties. startClient starts the thread, and stopClient sets the exit flag, waits for the
 * thread to end and then closes the socket.
 */
package com.cyveto.mojing.input.overnet;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UDPClient extends DataClient {

	private DatagramSocket socket;
	private int port = Integer.parseInt(System.getProperty("mojing.udp.port", "16169"));
	// Address the listener binds to; unset, it listens on every interface.
	private String host = System.getProperty("mojing.udp.host");
	public volatile boolean _exit = false;
	UDPThread _UDPThread = new UDPThread();
	private static final String TAG = UDPClient.class.getSimpleName();
	
	@Override
	boolean startClient(IDataClient dataCallback) {
		super.startClient(dataCallback);
		// A thread can be started only once, so the same client cannot be started twice.
		_UDPThread.start();
		_UDPThread.setPriority(5);
		return true;
	}

	@Override
	boolean stopClient() {
		return this._stopClient();
	}
	
	synchronized boolean _stopClient() {
		try {
			_exit = true;
			while (_UDPThread.isAlive()) {
				_UDPThread.interrupt();
				_UDPThread.join();
			}
			socket.disconnect();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	protected class UDPThread extends Thread {
		public UDPThread() {
		}

		@Override
		public void run() {
			// Up to 240 attempts to open the socket, with a 50 ms pause after each failure, so it
			// retries for at least 12 seconds before giving up.
			int retry = 4 * 60;
			while (retry-- > 0) {
				if (_exit)
					break;
				try {
					socket = new DatagramSocket(null);
					socket.setReuseAddress(true);
					socket.bind(host != null ? new InetSocketAddress(host, port) : new InetSocketAddress(port));
					byte[] receiveData = new byte[2048];
					DatagramPacket receivePacket = new DatagramPacket(
							receiveData, receiveData.length);

					// Will check _exit flag each SOCKET_TIMEOUT milliseconds.
					final int SOCKET_TIMEOUT = 100;

					socket.setSoTimeout(SOCKET_TIMEOUT);

					while (!_exit) {
						try {
							// Datagrams longer than the 2048-byte buffer are cut to its size;
							// receive timeouts land in the empty catch, so the exit flag is
							// checked again every 100 ms.
							socket.receive(receivePacket);
							onData(Arrays.copyOf(receivePacket.getData(), receivePacket.getLength()));
						} catch (InterruptedIOException e) {
						}
					}
					break;
				} catch (SocketException e) {
					Log.i(TAG, "SocketException..." + e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					Log.i(TAG, "IOException..." + e.toString());
					e.printStackTrace();
				}

				if (socket != null)
					socket.close();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
