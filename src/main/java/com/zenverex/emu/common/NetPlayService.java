/*
 * Opens one peer link by TCP listen or connect, Bluetooth RFCOMM listen or connect, or streams
 * from the caller, then runs each of them through startSession. Listening and connecting happen on
 * their own threads and report a failure as message 2 with arg1 1. A session exchanges a magic
 * number and a version, then a receive thread loops over one-byte packet types. Writes from the
 * caller's thread and the receive thread share the output stream under the object's lock.
 */
package com.zenverex.emu.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.Semaphore;

/**
 * Two-player lockstep link of the arcade emulator, over TCP, Bluetooth or streams given by the
 * caller (the battle hall's WlanGameStream). Each side sends its keys every synced frame; the
 * frame buffer pairs them as key1 = own keys, key2 = the other side's.
 *
 * Messages to the handler: 1 connected, 2 disconnected (arg1 1 = connect failed, 2 = the other
 * side speaks another protocol), 3 nothing to do, 5 saved state received (obj is
 * the state). The link waits after each message until the handler calls sendMessageReply().
 */
public class NetPlayService
{
	private static final int MAGIC = 0x5A4E5031; // "ZNP1"
	private static final int PROTOCOL_VERSION = 1;
	private static final byte PKT_KEYS = 1;
	private static final byte PKT_STATE = 3;
	/**
	 * Frame delay given to NetPlayFrameBuffer on TCP and Bluetooth links; streams from the caller
	 * use 0.
	 */
	private static final int LAN_DELAY = 2;
	private static final UUID BT_UUID = UUID.fromString("6b3a6e2c-4d8b-4b3e-9a55-2f0e4f5a6c11");

	public NetPlayFrameBuffer frameBuffer;

	private final Handler handler;
	/**
	 * Starts with no permits, so postAndWait blocks the receive thread until sendMessageReply or
	 * disconnect releases one.
	 */
	private final Semaphore reply = new Semaphore(0);
	private volatile boolean closed = false;
	private boolean server = false;
	private DataOutputStream out;
	private InputStream in;
	private ServerSocket serverSocket;
	private Socket socket;
	private BluetoothServerSocket btServerSocket;
	private BluetoothSocket btSocket;
	/**
	 * Millisecond base for the times passed to feedKeys; it is reset when the handshake succeeds,
	 * so times count from then.
	 */
	private long startTime = System.currentTimeMillis();

	public NetPlayService(Handler handler)
	{
		this.handler = handler;
	}

	public boolean isServer()
	{
		return server;
	}

	/** Runs the link over streams someone else opened; the delay is the server's pre-run. */
	public void iostreamConnect(InputStream is, OutputStream os, boolean isServer)
	{
		server = isServer;
		frameBuffer = new NetPlayFrameBuffer(0);
		startSession(is, os);
	}

	/** Listens on addr from port on (the next free port when it is taken); returns the port. */
	public int tcpListen(InetAddress addr, int port) throws IOException
	{
		server = true;
		frameBuffer = new NetPlayFrameBuffer(LAN_DELAY);
		ServerSocket ss = null;
		IOException last = null;
		// Tries at most ten ports, port to port+9, and stops at the first one that binds; with
		// 7000 asked for and already taken, it binds and returns 7001.
		for (int p = port; p < port + 10 && ss == null; p++) {
			try {
				ss = new ServerSocket();
				ss.setReuseAddress(true);
				ss.bind(new InetSocketAddress(addr, p));
			} catch (IOException e) {
				last = e;
				ss.close();
				ss = null;
			}
		}
		if (ss == null)
			throw last;
		serverSocket = ss;
		final ServerSocket listening = ss;
		new Thread(new Runnable() {
			public void run() {
				try {
					socket = listening.accept();
					socket.setTcpNoDelay(true);
					listening.close();
					startSession(socket.getInputStream(), socket.getOutputStream());
				} catch (IOException e) {
					// After disconnect() the accept fails because closeAll closed the socket;
					// closed keeps that from being reported.
					if (!closed)
						post(2, 1, null);
				}
			}
		}, "netplay-listen").start();
		return ss.getLocalPort();
	}

	public void tcpConnect(final InetAddress addr, final int port)
	{
		server = false;
		frameBuffer = new NetPlayFrameBuffer(LAN_DELAY);
		new Thread(new Runnable() {
			public void run() {
				Socket s = new Socket();
				socket = s;
				try {
					s.connect(new InetSocketAddress(addr, port), 10000);
					s.setTcpNoDelay(true);
					startSession(s.getInputStream(), s.getOutputStream());
				} catch (IOException e) {
					try {
						s.close();
					} catch (IOException ignored) {
					}
					if (!closed)
						post(2, 1, null);
				}
			}
		}, "netplay-connect").start();
	}

	public void bluetoothListen() throws IOException
	{
		server = true;
		frameBuffer = new NetPlayFrameBuffer(LAN_DELAY);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			throw new IOException("no bluetooth");
		btServerSocket = adapter.listenUsingRfcommWithServiceRecord("NetPlay", BT_UUID);
		new Thread(new Runnable() {
			public void run() {
				try {
					btSocket = btServerSocket.accept();
					btServerSocket.close();
					startSession(btSocket.getInputStream(), btSocket.getOutputStream());
				} catch (IOException e) {
					if (!closed)
						post(2, 1, null);
				}
			}
		}, "netplay-bt-listen").start();
	}

	public void bluetoothConnect(String address) throws IOException
	{
		server = false;
		frameBuffer = new NetPlayFrameBuffer(LAN_DELAY);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			throw new IOException("no bluetooth");
		btSocket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(BT_UUID);
		new Thread(new Runnable() {
			public void run() {
				try {
					btSocket.connect();
					startSession(btSocket.getInputStream(), btSocket.getOutputStream());
				} catch (IOException e) {
					if (!closed)
						post(2, 1, null);
				}
			}
		}, "netplay-bt-connect").start();
	}

	public void sendMessageReply()
	{
		reply.release();
	}

	/** Sends this side's keys of the frame and queues them as key1. */
	public void sendFrameUpdate(int keys)
	{
		int time = (int) (System.currentTimeMillis() - startTime);
		// Own keys go in with -1 in the remote slot; the receive loop feeds -1 in the local slot.
		frameBuffer.feedKeys(keys, -1, time);
		try {
			// Locked because the handshake and closeAll also use out; a null out means no session
			// or a closed one, so nothing is sent.
			synchronized (this) {
				if (out == null)
					return;
				out.writeByte(PKT_KEYS);
				out.writeInt(keys);
				out.flush();
			}
		} catch (IOException e) {
			lost();
		}
	}

	/** Sends a saved state; the other side loads it and resets. */
	public void sendSavedState(byte[] state)
	{
		try {
			synchronized (this) {
				if (out == null)
					return;
				out.writeByte(PKT_STATE);
				// Packet layout is a type byte, a 4-byte big-endian length, then the bytes, and
				// the receive loop reads them back in that order.
				out.writeInt(state.length);
				out.write(state);
				out.flush();
			}
		} catch (IOException e) {
			lost();
		}
	}

	public void disconnect()
	{
		// closed is set before the sockets close, so the reads and accepts that fail because of it
		// are not reported as a lost link.
		closed = true;
		closeAll();
		// Frees a receive thread blocked in postAndWait so it can run on and see closed.
		reply.release();
		if (frameBuffer != null)
			frameBuffer.clear();
	}

	private void startSession(InputStream is, OutputStream os)
	{
		in = is;
		final DataInputStream din = new DataInputStream(is);
		synchronized (this) {
			out = new DataOutputStream(os);
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					synchronized (NetPlayService.this) {
						out.writeInt(MAGIC);
						out.writeInt(PROTOCOL_VERSION);
						out.flush();
					}
					// Both values must match in this order; otherwise the handler gets message 2
					// with arg1 2 and the streams are closed.
					if (din.readInt() != MAGIC || din.readInt() != PROTOCOL_VERSION) {
						post(2, 2, null);
						closeAll();
						return;
					}
					startTime = System.currentTimeMillis();
					postAndWait(1, 0, null);
					while (!closed) {
						byte type = din.readByte();
						if (type == PKT_KEYS) {
							int keys = din.readInt();
							frameBuffer.feedKeys(-1, keys, (int) (System.currentTimeMillis() - startTime));
						} else if (type == PKT_STATE) {
							byte[] state = new byte[din.readInt()];
							din.readFully(state);
							postAndWait(5, 0, state);
						} else {
							// For an unknown type no payload is skipped, so the bytes that follow
							// are read as new packet types.
							postAndWait(3, 0, null);
						}
					}
				} catch (IOException e) {
					lost();
				}
			}
		}, "netplay-recv").start();
	}

	private void lost()
	{
		if (!closed) {
			closed = true;
			closeAll();
			if (frameBuffer != null)
				frameBuffer.clear();
			post(2, 0, null);
		}
	}

	private void post(int what, int arg1, Object obj)
	{
		Message m = handler.obtainMessage(what, arg1, 0, obj);
		handler.sendMessage(m);
	}

	private void postAndWait(int what, int arg1, Object obj)
	{
		post(what, arg1, obj);
		try {
			// An interrupt is only logged, and the receive loop goes on without a reply.
			reply.acquire();
		} catch (InterruptedException e) {
			Log.e("netplay", "interrupted waiting for reply");
		}
	}

	/**
	 * Synchronized with the writers, so out is not closed in the middle of a packet; setting it to
	 * null makes later sends return at once.
	 */
	private synchronized void closeAll()
	{
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
		}
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
		}
		out = null;
		try {
			if (socket != null)
				socket.close();
			if (serverSocket != null)
				serverSocket.close();
			if (btSocket != null)
				btSocket.close();
			if (btServerSocket != null)
				btServerSocket.close();
		} catch (IOException e) {
		}
	}
}
