package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a second player's phone in the battle hall: a bare protocol client of the battle
 * server (login, gate, proxy), so that one test can play against the app. Frames are the app's
 * ([int32 length][int16 type][int16 id] + body, little-endian, XOR 0x49).
 */
public class BattleBot {

	private final BattleServer server;
	private Socket gate, proxy;
	private final LinkedBlockingQueue<byte[]> gateFrames = new LinkedBlockingQueue<byte[]>();
	private final LinkedBlockingQueue<byte[]> proxyFrames = new LinkedBlockingQueue<byte[]>();
	private final LinkedBlockingQueue<byte[]> gameData = new LinkedBlockingQueue<byte[]>();
	int accountId;
	long sessionKey;
	short connId, playerId;
	public int roomId, gameId;

	public BattleBot(BattleServer server) {
		this.server = server;
	}

	/** Logs in with uid/ticket and enters the game; returns the gate's error code (0 = in). */
	public int login(String uid, String ticket, int game) throws IOException {
		Socket login = new Socket(BattleServer.HOST, server.loginPort);
		BattleServer.Msg m = new BattleServer.Msg(101, 0).str(uid, 17, StandardCharsets.UTF_8)
				.str(ticket, 256, StandardCharsets.UTF_8).s16(2).i32(1).i32(0).i32(0).i32(3).i32(0).i32(0);
		send(login.getOutputStream(), m);
		byte[] ack = readFrame(login.getInputStream());
		login.close();
		if (BattleServer.le16(ack, 8) != 0)
			return BattleServer.le16(ack, 8);
		accountId = BattleServer.le32(ack, 10);
		sessionKey = BattleServer.le64(ack, 15);
		gate = new Socket(BattleServer.HOST, server.gatePort);
		reader(gate.getInputStream(), gateFrames, false);
		send(gate.getOutputStream(), new BattleServer.Msg(105, 0).i32(accountId).i64(sessionKey));
		byte[] world = expect(106);
		connId = (short) BattleServer.le16(world, 6);
		playerId = (short) BattleServer.le16(world, 25);
		gameId = game;
		sendGate(new BattleServer.Msg(107, connId).i32(game).i32(1).i32(0).i32(0).i32(1));
		return BattleServer.le16(expect(108), 8);
	}

	public void createRoom(String name, String password) throws IOException {
		sendGate(new BattleServer.Msg(113, connId).str(name, 16, StandardCharsets.UTF_8)
				.str(password, 20, StandardCharsets.UTF_8));
		expect(114);
		roomId = BattleServer.le32(expect(119), 12);
	}

	/** Enters a room (0 = any open one); returns the error code. */
	public int enterRoom(int id, String password) throws IOException {
		sendGate(new BattleServer.Msg(117, connId).i32(id).str(password, 20, StandardCharsets.UTF_8));
		int err = BattleServer.le16(expect(118), 8);
		if (err == 0)
			roomId = BattleServer.le32(expect(119), 12);
		return err;
	}

	public void search(int level) throws IOException {
		sendGate(new BattleServer.Msg(111, connId).i32(level));
	}

	/** Waits for the room the matchmaking (or anything else) puts this player in. */
	public int awaitRoom() throws IOException {
		roomId = BattleServer.le32(expect(119), 12);
		return roomId;
	}

	public void ready() throws IOException {
		sendGate(new BattleServer.Msg(122, connId).u8(1));
	}

	public void leaveRoom() throws IOException {
		sendGate(new BattleServer.Msg(121, connId).u8(0));
	}

	/** After both are ready: connects to the proxy the server names and waits for the scene load. */
	public void joinGame() throws IOException {
		byte[] pc = expect(129);
		int port = BattleServer.le16(pc, 48) & 0xffff;
		proxy = new Socket(BattleServer.HOST, port);
		reader(proxy.getInputStream(), proxyFrames, true);
		send(proxy.getOutputStream(), new BattleServer.Msg(130, 0).i32(gameId).i32(roomId).i64(sessionKey).s16(playerId));
		take(proxyFrames, 131);
		take(proxyFrames, 135);
	}

	/** Scene loaded; returns once the game runs. */
	public void sceneLoaded() throws IOException {
		sendGate(new BattleServer.Msg(136, connId));
		take(proxyFrames, 137);
	}

	/** One game-data package as the app's Package framing sends it. */
	public void sendData(byte[] data) throws IOException {
		byte[] pkg = new byte[data.length + 4];
		for (int i = 0; i < 4; i++)
			pkg[i] = (byte) (data.length >> (8 * i));
		System.arraycopy(data, 0, pkg, 4, data.length);
		for (int i = 0; i < pkg.length; i++)
			pkg[i] ^= BattleServer.XOR;
		OutputStream o = proxy.getOutputStream();
		synchronized (o) {
			o.write(pkg);
			o.flush();
		}
	}

	/** The next game-data bytes the other player sent, or null after the timeout. */
	public byte[] readData(long ms) throws InterruptedException {
		return gameData.poll(ms, TimeUnit.MILLISECONDS);
	}

	public void sendResult(int win) throws IOException {
		sendGate(new BattleServer.Msg(126, connId).u8(win).i32(0).u8(1));
	}

	public void close() {
		try {
			if (proxy != null)
				proxy.close();
			if (gate != null)
				gate.close();
		} catch (IOException e) {
		}
	}

	/** The next gate frame of the given type (others are skipped). */
	public byte[] expect(int type) throws IOException {
		return take(gateFrames, type);
	}

	private byte[] take(LinkedBlockingQueue<byte[]> q, int type) throws IOException {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				byte[] f = q.poll(100, TimeUnit.MILLISECONDS);
				if (f != null && BattleServer.type(f) == type)
					return f;
			}
		} catch (InterruptedException e) {
		}
		throw new IOException("no frame " + type);
	}

	private void sendGate(BattleServer.Msg m) throws IOException {
		send(gate.getOutputStream(), m);
	}

	private static void send(OutputStream o, BattleServer.Msg m) throws IOException {
		byte[] b = m.bytes();
		for (int i = 0; i < b.length; i++)
			b[i] ^= BattleServer.XOR;
		synchronized (o) {
			o.write(b);
			o.flush();
		}
	}

	private static byte[] readFrame(InputStream in) throws IOException {
		byte[] head = readFully(in, 4);
		int len = BattleServer.le32(head, 0);
		byte[] f = new byte[len];
		System.arraycopy(head, 0, f, 0, 4);
		System.arraycopy(readFully(in, len - 4), 0, f, 4, len - 4);
		return f;
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			int r = in.read(b, off, n - off);
			if (r < 0)
				throw new IOException("closed");
			off += r;
		}
		for (int i = 0; i < n; i++)
			b[i] ^= BattleServer.XOR;
		return b;
	}

	/** Reads frames; on the proxy, after GAME_RUN, the rest is game data in Package framing. */
	private void reader(final InputStream in, final LinkedBlockingQueue<byte[]> q, final boolean isProxy) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						byte[] f = readFrame(in);
						q.add(f);
						if (isProxy && BattleServer.type(f) == 137)
							break;
					}
					while (true) {
						int len = BattleServer.le32(readFully(in, 4), 0);
						gameData.add(readFully(in, len));
					}
				} catch (IOException e) {
					// closed
				}
			}
		}, "battle-bot");
		t.setDaemon(true);
		t.start();
	}
}
