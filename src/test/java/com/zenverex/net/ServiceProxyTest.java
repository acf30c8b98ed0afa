/*
 * Runs a single-connection RPC server on a loopback thread and drives LoginService calls through a
 * java.lang.reflect.Proxy backed by ServiceProxy. ServiceProxy writes to and reads from the client
 * socket streams handed to ServiceProxyFactory. The server reads each packet by its 5-byte head,
 * answers LoginService method 0 with a LoginResponse built from the request uid, and echoes any
 * other call's data. It delays the echo 600 ms when the probe time is 1. The second test uses that
 * delay with a 200 ms socket timeout to check that a late reply is not taken as the next call's
 * answer.
 */
package com.zenverex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.squareup.wire.xiaoji.Wire;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A login and a delay probe go through the proxies to a small RPC server on the loopback. */
public class ServiceProxyTest {

	private ServerSocket server;
	private Thread serverThread;
	private Socket client;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 1 covers the single client.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		serverThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Socket s = server.accept();
					DataInputStream in = new DataInputStream(s.getInputStream());
					OutputStream out = s.getOutputStream();
					while (true) {
						// From byte 1 the head holds the packet's total length, head included, so
						// total minus 5 bytes remain to be read.
						byte[] head = new byte[5];
						in.readFully(head);
						int total = ByteConvertUtil.byteArray2int(head, 1);
						byte[] packet = new byte[total];
						System.arraycopy(head, 0, packet, 0, 5);
						in.readFully(packet, 5, total - 5);
						RpcPackets call = RpcPackets.parser(packet, 0);
						// The service name is length-prefixed: a short length at offset 5, then
						// that many UTF-8 bytes from offset 7.
						String name = new String(packet, 7, ByteConvertUtil.byteArray2short(packet, 5), "UTF-8");
						byte[] reply;
						if ("LoginService".equals(name) && call.getMethod_index() == 0) {
							LoginRequest req = new Wire().parseFrom(call.getData(), LoginRequest.class);
							reply = new LoginResponse.Builder().code(LoginResponse.ResultCode.LOGIN_SUCCESS)
									.ip("127.0.0.1").port(24000).session("s-" + req.uid).build().toByteArray();
						} else {
							// delay: the probe goes back as it came, a probe of time 1 late
							reply = call.getData();
							if (new Wire().parseFrom(reply, LoginDelayMessage.class).time == 1L) {
								// 600 ms is longer than the second test's 200 ms timeout, so this
								// reply arrives after the proxy has given up on the call.
								Thread.sleep(600);
							}
						}
						RpcPackets ret = new RpcPackets();
						ret.setType(RpcPackets.PACKET_PROTOBUF_RET);
						ret.setService_name(name);
						ret.setMethod_index(call.getMethod_index());
						ret.setData(reply);
						byte[] buf = new byte[ret.getPacketSize()];
						ret.toByteArray(buf, 0);
						out.write(buf);
						out.flush();
					}
				} catch (Exception e) {
					// client gone
				}
			}
		});
		serverThread.start();
		client = new Socket("127.0.0.1", server.getLocalPort());
	}

	@After
	public void stop() throws Exception {
		client.close();
		server.close();
		// Closing the client first makes the server's blocking read fail; the bounded join keeps a
		// server still sleeping from holding up teardown.
		serverThread.join(2000);
	}

	@Test
	public void loginAndDelayCallsReachTheServerAndReturnItsReplies() throws Exception {
		ServiceProxyFactory factory = new ServiceProxyFactory();
		factory.outputStream = client.getOutputStream();
		factory.inputStream = client.getInputStream();
		LoginService login = (LoginService) Proxy.newProxyInstance(LoginService.class.getClassLoader(),
				new Class<?>[] { LoginService.class }, new ServiceProxy("LoginService", factory, LoginService.class));

		LoginResponse res = login.login(new LoginRequest.Builder().uid("u7").token("t").build());
		assertEquals(LoginResponse.ResultCode.LOGIN_SUCCESS, res.code);
		assertEquals("127.0.0.1", res.ip);
		assertEquals(Integer.valueOf(24000), res.port);
		assertEquals("s-u7", res.session);

		LoginDelayMessage probe = new LoginDelayMessage.Builder().session(res.session).time(123456789012L).build();
		// The server echoes the bytes, so equality of the decoded message shows the full round
		// trip, including the long time value.
		assertEquals(probe, login.delay(probe));
		// a call without a message sends nothing and gives null
		assertNull(login.logout(null));
	}

	@Test
	public void aReplyLaterThanTheTimeoutIsNotTakenAsTheNextCallsReply() throws Exception {
		ServiceProxyFactory factory = new ServiceProxyFactory();
		factory.outputStream = client.getOutputStream();
		factory.inputStream = client.getInputStream();
		// A 200 ms read timeout, shorter than the 600 ms the server waits before answering a
		// time-1 probe.
		client.setSoTimeout(200);
		LoginService login = (LoginService) Proxy.newProxyInstance(LoginService.class.getClassLoader(),
				new Class<?>[] { LoginService.class }, new ServiceProxy("LoginService", factory, LoginService.class));

		assertNull(login.delay(new LoginDelayMessage.Builder().session("s").time(1L).build()));
		// Waits until the late reply has reached the client stream; the null from the next call
		// shows those stale bytes are not returned as its result.
		Thread.sleep(800);
		assertNull(login.delay(new LoginDelayMessage.Builder().session("s").time(2L).build()));
	}
}
