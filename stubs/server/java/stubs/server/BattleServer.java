package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the online battle service of com.CG.WlanGame (the game's own servers, which can't
 * be had): the HTTP clientapi (getgameinfo, the FightOperator actions, the fight result upload,
 * avatars) and the binary TCP login, gate and proxy servers. It speaks the client's frames
 * ([int32 length][int16 type][int16 id] + body, little-endian, every byte XOR 0x49) and keeps real
 * state: sessions, rooms, seats, ready flags, matchmaking, delays, results; the proxy relays the
 * two players' game data to each other. Players and games come from stubs/server/data/battle.json.
 * Everything listens on 127.0.0.1 only.
 */
public class BattleServer {

	static final String HOST = "127.0.0.1";
	static final int XOR = 0x49;
	static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

	// ---- data ----
	static class Game {
		int id;
		String name;
		int seats;
		int preRun;
	}

	public static class Player {
		String uid;
		String ticket;
		String name;
		String sex;
		int level;
		public int win;
		int lost;
		int flat;
		int escape;
		int power;
		int credit;
		int vip;
		transient int accountId;
	}

	static class Data {
		List<Game> games;
		List<Player> players;
	}

	final Data data;
	final int httpPort, loginPort, gatePort, proxyPort;
	private HttpServer http;
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private final List<Socket> sockets = new ArrayList<Socket>();
	private final Random random = new Random();

	// ---- state, guarded by this ----
	private final Map<Long, Player> loginSessions = new HashMap<Long, Player>();
	private final List<GateSession> gateSessions = new ArrayList<GateSession>();
	private final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
	private final List<GateSession> searching = new ArrayList<GateSession>();
	/** Uploaded fight records and other posts, for whoever wants to look. */
	public final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
	private int nextRoomId = 1;
	private short nextPlayerId = 1;
	private long nextFightId = 9000;

	class Room {
		int id;
		int gameId;
		String name;
		String password;
		String owner;
		byte type;
		final GateSession[] seats = new GateSession[2];
		final ProxySession[] proxies = new ProxySession[2];
		final boolean[] loaded = new boolean[2];
		boolean running;
		long fightId;

		int players() {
			int n = 0;
			for (GateSession s : seats) {
				if (s != null)
					n++;
			}
			return n;
		}

		int seatOf(GateSession s) {
			for (int i = 0; i < seats.length; i++) {
				if (seats[i] == s)
					return i;
			}
			return -1;
		}

		byte status() {
			return (byte) (running || proxies[0] != null || proxies[1] != null ? 2 : 1);
		}
	}

	public BattleServer(String dataFile, int httpPort, int loginPort, int gatePort, int proxyPort) throws IOException {
		Reader r = new InputStreamReader(new java.io.FileInputStream(dataFile), StandardCharsets.UTF_8);
		try {
			data = new Gson().fromJson(r, Data.class);
		} finally {
			r.close();
		}
		int account = 50001;
		for (Player p : data.players) {
			p.accountId = account++;
		}
		this.httpPort = httpPort;
		this.loginPort = loginPort;
		this.gatePort = gatePort;
		this.proxyPort = proxyPort;
	}

	/** The server the app's settings name (battle.api.url, battle.login.port), from the data file. */
	public static BattleServer fromSettings() throws IOException {
		String api = System.getProperty("battle.api.url", "http://127.0.0.1:18090/clientapi/");
		int httpPort = java.net.URI.create(api).getPort();
		int login = Integer.getInteger("battle.login.port", 18091);
		return new BattleServer(System.getProperty("battle.data", "stubs/server/data/battle.json"),
				httpPort, login, login + 1, login + 2);
	}

	public static void main(String[] args) throws Exception {
		BattleServer s = fromSettings();
		s.start();
		System.out.println("battle server on " + HOST + ": http " + s.httpPort + ", login " + s.loginPort);
		Thread.currentThread().join();
	}

	public synchronized void start() throws IOException {
		InetAddress lo = InetAddress.getByName(HOST);
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 16);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleHttp(ex);
			}
		});
		http.start();
		listen(lo, loginPort, 1);
		listen(lo, gatePort, 2);
		listen(lo, proxyPort, 3);
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		synchronized (this) {
			for (ServerSocket s : listeners) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			for (Socket s : sockets) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			listeners.clear();
			sockets.clear();
		}
	}

	/** The player of a uid, or of an account id (the room screen asks ranks by account id). */
	public synchronized Player player(String uid) {
		for (Player p : data.players) {
			if (p.uid.equals(uid) || String.valueOf(p.accountId).equals(uid))
				return p;
		}
		return null;
	}

	Game game(int id) {
		for (Game g : data.games) {
			if (g.id == id)
				return g;
		}
		return null;
	}

	// =================================================================== HTTP clientapi

	void handleHttp(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex);
		String key = p.get("model") + "/" + p.get("action");
		String body;
		synchronized (this) {
			posts.add(p);
			body = answer(key, p);
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private String answer(String key, Map<String, String> p) {
		Gson gson = new Gson();
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		if (key.equals("netgame/getgameinfo")) {
			Game g = game(parseInt(p.get("gameid")));
			String sign = md5(p.get("gameid") + p.get("time") + SIGN_SALT);
			if (g == null || !sign.equals(p.get("sign"))) {
				r.put("status", "0");
			} else {
				r.put("status", "1");
				r.put("SIP", HOST);
				r.put("SPort", loginPort);
				r.put("gamename", g.name);
			}
		} else if (key.equals("ucenter/refreshpower")) {
			Player pl = checked(p);
			r.put("status", pl == null ? "0" : "1");
			if (pl != null)
				r.put("miquan", String.valueOf(pl.power));
		} else if (key.equals("netgame/getonline")) {
			r.put("status", "1");
			r.put("online", String.valueOf(online(parseInt(p.get("gameid")))));
		} else if (key.equals("ucenter/getselfrank")) {
			return rank(checked(p));
		} else if (key.equals("ucenter/getuserrank")) {
			return rank(player(p.get("uid")));
		} else if (key.equals("ucenter/fighteligible")) {
			r.put("status", eligible(p));
		} else if (key.equals("ucenter/usepower")) {
			Player pl = checked(p);
			if (pl == null || pl.power <= 0) {
				r.put("status", 100002);
			} else {
				pl.power--;
				r.put("status", 100000);
				r.put("miquan", pl.power);
			}
		} else if (key.equals("netgame/getgamesetting")) {
			Game g = game(parseInt(p.get("gameid")));
			r.put("status", g == null ? "0" : "1");
			if (g != null) {
				r.put("gameid", String.valueOf(g.id));
				r.put("gamename", g.name);
				r.put("seats", String.valueOf(g.seats));
			}
		} else if (key.equals("ucenter/fightinfo")) {
			Player pl = checked(p);
			boolean ok = pl != null && p.get("fightserial") != null && p.get("fightinfo") != null;
			r.put("status", ok ? 100000 : 100003);
		} else if (key.equals("user/getavatar")) {
			Player pl = player(p.get("uid"));
			r.put("status", pl == null ? "0" : "1");
			r.put("avatar", "");
		} else {
			r.put("status", "0");
			r.put("msg", "unknown action " + key);
		}
		return gson.toJson(r);
	}

	private Player checked(Map<String, String> p) {
		Player pl = player(p.get("uid"));
		if (pl == null || !pl.ticket.equals(p.get("ticket")))
			return null;
		return pl;
	}

	private String rank(Player pl) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		if (pl == null) {
			r.put("status", "0");
		} else {
			r.put("status", "1");
			r.put("uid", pl.uid);
			r.put("sex", pl.sex);
			r.put("level", String.valueOf(pl.level));
			r.put("win", String.valueOf(pl.win));
			r.put("lost", String.valueOf(pl.lost));
			r.put("flat", String.valueOf(pl.flat));
			r.put("escape", String.valueOf(pl.escape));
		}
		return new Gson().toJson(r);
	}

	/**
	 * 100000 eligible; 100003 a parameter is missing or the ticket is wrong; 100005 no credit;
	 * 100002 no power left; 100001 grade below the room level; 100004 grade ten or more above it.
	 */
	private int eligible(Map<String, String> p) {
		int roomLevel = parseInt(p.get("roomtype"));
		Player pl = checked(p);
		if (pl == null || game(parseInt(p.get("gameid"))) == null || roomLevel <= 0)
			return 100003;
		if (pl.credit <= 0)
			return 100005;
		if (pl.power <= 0)
			return 100002;
		if (pl.level < roomLevel)
			return 100001;
		if (pl.level >= roomLevel + 10)
			return 100004;
		return 100000;
	}

	private int online(int gameId) {
		int n = 0;
		for (GateSession s : gateSessions) {
			if (s.gameId == gameId)
				n++;
		}
		return n;
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			body = query + "&" + body;
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	// =================================================================== TCP

	private void listen(InetAddress lo, int port, final int kind) throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(lo, port));
		listeners.add(ss);
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						s.setTcpNoDelay(true);
						synchronized (BattleServer.this) {
							sockets.add(s);
						}
						Thread c = new Thread(new Runnable() {
							public void run() {
								try {
									if (kind == 1)
										new LoginSession(s).run();
									else if (kind == 2)
										new GateSession(s).run();
									else
										new ProxySession(s).run();
								} catch (IOException e) {
									// the client went away
								} finally {
									try {
										s.close();
									} catch (IOException e) {
									}
								}
							}
						}, "battle-" + kind);
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "battle-listen-" + kind);
		t.setDaemon(true);
		t.start();
	}

	/** A connection speaking the framed protocol. */
	abstract class Conn {
		final Socket socket;
		final InputStream in;
		final OutputStream out;

		Conn(Socket s) throws IOException {
			socket = s;
			in = s.getInputStream();
			out = s.getOutputStream();
		}

		/** One decoded frame, or null at the end of the stream. */
		byte[] readFrame() throws IOException {
			byte[] head = readFully(4);
			if (head == null)
				return null;
			int len = le32(head, 0);
			if (len < 8 || len >= 1024)
				throw new IOException("bad frame length " + len);
			byte[] rest = readFully(len - 4);
			if (rest == null)
				return null;
			byte[] f = new byte[len];
			System.arraycopy(head, 0, f, 0, 4);
			System.arraycopy(rest, 0, f, 4, len - 4);
			return f;
		}

		byte[] readFully(int n) throws IOException {
			byte[] b = new byte[n];
			int off = 0;
			while (off < n) {
				int r = in.read(b, off, n - off);
				if (r < 0)
					return null;
				off += r;
			}
			for (int i = 0; i < n; i++)
				b[i] ^= XOR;
			return b;
		}

		void send(Msg m) {
			byte[] b = m.bytes();
			for (int i = 0; i < b.length; i++)
				b[i] ^= XOR;
			try {
				synchronized (out) {
					out.write(b);
					out.flush();
				}
			} catch (IOException e) {
				// the reader of this connection notices the loss
			}
		}
	}

	class LoginSession extends Conn {
		LoginSession(Socket s) throws IOException {
			super(s);
		}

		void run() throws IOException {
			byte[] f;
			while ((f = readFrame()) != null) {
				if (type(f) != 101)
					continue;
				String uid = cstr(f, 8, 17, StandardCharsets.UTF_8);
				String ticket = cstr(f, 25, 256, StandardCharsets.UTF_8);
				Player p;
				long key = 0;
				synchronized (BattleServer.this) {
					p = player(uid);
					if (p != null && p.ticket.equals(ticket)) {
						key = random.nextLong() & Long.MAX_VALUE;
						loginSessions.put(key, p);
					}
				}
				Msg m = new Msg(102, 0);
				if (key == 0) {
					m.s16(1).i32(0).u8(0).i64(0).str(HOST, 24, StandardCharsets.UTF_8).s16(0);
				} else {
					m.s16(0).i32(p.accountId).u8(p.vip).i64(key).str(HOST, 24, StandardCharsets.UTF_8).s16(gatePort);
				}
				send(m);
			}
		}
	}

	class GateSession extends Conn {
		Player player;
		long sessionKey;
		short connId;
		short playerId;
		int gameId;
		int delay;
		boolean ready;
		Room room;

		GateSession(Socket s) throws IOException {
			super(s);
		}

		void run() throws IOException {
			try {
				byte[] f;
				while ((f = readFrame()) != null) {
					synchronized (BattleServer.this) {
						handle(f);
					}
				}
			} finally {
				synchronized (BattleServer.this) {
					searching.remove(this);
					if (room != null)
						leave(this);
					gateSessions.remove(this);
				}
			}
		}

		void handle(byte[] f) {
			int t = type(f);
			if (player == null && t != 105)
				return;
			switch (t) {
			case 105: { // ENTERGAMEWORLD accountId, sessionKey
				int account = le32(f, 8);
				long key = le64(f, 12);
				Player p = loginSessions.get(key);
				Msg m;
				if (p == null || p.accountId != account) {
					m = new Msg(106, -1).str("", 17, StandardCharsets.UTF_8).s16(0);
				} else {
					player = p;
					sessionKey = key;
					playerId = nextPlayerId++;
					connId = playerId;
					gateSessions.add(this);
					m = new Msg(106, connId).str(p.name, 17, StandardCharsets.UTF_8).s16(playerId);
				}
				send(m);
				break;
			}
			case 107: { // ENTERGAME gameId, version[4]
				Game g = game(le32(f, 8));
				Msg m = new Msg(108, connId);
				if (g == null) {
					m.s16(1).i32(le32(f, 8)).s16(0).s16(0).str("", 50, Charset.forName("GBK")).u8(0).u8(0);
				} else {
					gameId = g.id;
					m.s16(0).i32(g.id).s16(online(g.id)).s16(g.seats).str(g.name, 50, Charset.forName("GBK")).u8(0).u8(1);
				}
				send(m);
				break;
			}
			case 109: // PING: echoed as it came
				send(new Msg(109, connId).i32(le32(f, 8)));
				break;
			case 110: // UPDATEDELAY
				delay = le32(f, 8);
				if (room != null)
					sendDelays(room);
				break;
			case 111: // SEARCHPLAYER level
				search(this);
				break;
			case 112: // CANCELSEARCH
				searching.remove(this);
				break;
			case 113: { // CREATEROOM name[16], password[20]
				String name = cstr(f, 8, 16, StandardCharsets.UTF_8);
				String pwd = cstr(f, 24, 20, StandardCharsets.UTF_8);
				if (room != null || name.length() == 0) {
					send(new Msg(114, connId).i32(0).s16(1));
					break;
				}
				Room r = newRoom(name, pwd, (byte) 1);
				send(new Msg(114, connId).i32(r.id).s16(0));
				enter(r, this);
				break;
			}
			case 115: { // GETROOMLIST gameId
				List<Room> list = new ArrayList<Room>();
				for (Room r : rooms.values()) {
					if (r.gameId == le32(f, 8) && list.size() < 20)
						list.add(r);
				}
				Msg m = new Msg(116, connId).u8(list.size()).u8(Math.min(127, online(gameId)));
				for (Room r : list) {
					m.i32(r.id).str(r.name, 16, StandardCharsets.UTF_8).u8(r.seats.length).u8(r.players())
							.u8(r.status()).u8(r.password.length() > 0 ? 1 : 0).str(r.owner, 16, StandardCharsets.UTF_8);
				}
				send(m);
				break;
			}
			case 117: { // ENTERROOMBYID roomId (0 = any), password[20]
				int id = le32(f, 8);
				String pwd = cstr(f, 12, 20, StandardCharsets.UTF_8);
				Room r;
				int err = 0;
				if (id == 0) {
					r = null;
					for (Room c : rooms.values()) {
						if (c.gameId == gameId && c.players() == 1 && !c.running && c.password.length() == 0) {
							r = c;
							break;
						}
					}
					if (r == null)
						r = newRoom(player.name, "", (byte) 1);
				} else {
					r = rooms.get(id);
					if (r == null || r.gameId != gameId)
						err = 3;
					else if (r.players() >= r.seats.length || r.running)
						err = 1;
					else if (!r.password.equals(pwd))
						err = 2;
				}
				if (room != null)
					err = 1;
				send(new Msg(118, connId).s16(err));
				if (err == 0)
					enter(r, this);
				break;
			}
			case 121: // LEAVEROOM
				if (room != null)
					leave(this);
				break;
			case 122: // READYPLAY ready
				if (room != null && !room.running) {
					ready = f[8] != 0;
					for (GateSession s : room.seats) {
						if (s != null)
							s.send(new Msg(123, s.connId).i32(gameId).i32(room.id).s16(playerId).u8(ready ? 1 : 0));
					}
					tryStart(room);
				}
				break;
			case 126: // GAMERESULT win, score, level
				if (player != null) {
					if (f[8] > 0)
						player.win++;
					else if (f[8] < 0)
						player.lost++;
					else
						player.flat++;
				}
				break;
			case 136: // LOADSCENSEOK
				if (room != null && room.seatOf(this) >= 0) {
					room.loaded[room.seatOf(this)] = true;
					if (room.loaded[0] && room.loaded[1] && !room.running)
						runGame(room);
				}
				break;
			default:
				break;
			}
		}
	}

	private Room newRoom(String name, String pwd, byte type) {
		Room r = new Room();
		r.id = nextRoomId++;
		r.gameId = 0;
		r.name = name;
		r.password = pwd;
		r.owner = "";
		r.type = type;
		rooms.put(r.id, r);
		return r;
	}

	/** Seats s in r and tells everyone in the room (ENTERROOM to s, ROOMCHANGE both ways). */
	private void enter(Room r, GateSession s) {
		int seat = r.seatOf(null);
		if (seat < 0)
			return;
		if (r.players() == 0) {
			r.gameId = s.gameId;
			r.owner = s.player.name;
		}
		r.seats[seat] = s;
		s.room = r;
		s.ready = false;
		s.send(new Msg(119, s.connId).i32(r.gameId).i32(r.id).s16(seat).u8(r.type));
		for (int i = 0; i < r.seats.length; i++) {
			GateSession o = r.seats[i];
			if (o == null)
				continue;
			s.send(roomChange(r, s, o, i, true));
			if (o != s)
				o.send(roomChange(r, o, s, seat, true));
		}
		sendDelays(r);
	}

	private Msg roomChange(Room r, GateSession to, GateSession who, int seat, boolean enter) {
		return new Msg(120, to.connId).i32(r.gameId).i32(r.id).u8(enter ? 1 : 0).s16(seat).s16(who.playerId)
				.u8(who.ready ? 1 : 0).i32(who.delay).str(who.player.name, 17, StandardCharsets.UTF_8)
				.i32(who.player.accountId).s16(who.player.level);
	}

	private void leave(GateSession s) {
		Room r = s.room;
		int seat = r.seatOf(s);
		r.seats[seat] = null;
		s.room = null;
		s.ready = false;
		if (r.proxies[seat] != null)
			r.proxies[seat].close();
		for (int i = 0; i < r.seats.length; i++) {
			GateSession o = r.seats[i];
			if (o != null) {
				o.ready = false;
				o.send(roomChange(r, o, s, seat, false));
			}
		}
		if (r.players() == 0)
			rooms.remove(r.id);
		else
			r.owner = r.seats[r.seatOf(null) == 0 ? 1 : 0].player.name;
	}

	private void search(GateSession s) {
		if (s.room != null || searching.contains(s))
			return;
		for (GateSession o : searching) {
			if (o.gameId == s.gameId) {
				searching.remove(o);
				Room r = newRoom("match", "", (byte) 2);
				enter(r, o);
				enter(r, s);
				return;
			}
		}
		searching.add(s);
	}

	private void sendDelays(Room r) {
		for (GateSession to : r.seats) {
			if (to == null)
				continue;
			Msg m = new Msg(171, to.connId).i32(r.gameId).i32(r.id).s16(r.players());
			for (GateSession o : r.seats) {
				if (o != null)
					m.s16(o.playerId).i32(o.player.accountId).i32(o.delay);
			}
			to.send(m);
		}
	}

	/** Both seats taken and ready: GAMESTART, then each player gets the proxy to meet on. */
	private void tryStart(Room r) {
		if (r.running || r.players() < r.seats.length)
			return;
		for (GateSession s : r.seats) {
			if (!s.ready)
				return;
		}
		Game g = game(r.gameId);
		r.fightId = nextFightId++;
		r.loaded[0] = r.loaded[1] = false;
		for (GateSession s : r.seats) {
			s.send(new Msg(124, s.connId).i32(r.gameId).i32(r.id).s16(g == null ? 4 : g.preRun));
		}
		for (GateSession s : r.seats) {
			s.send(new Msg(129, s.connId).i32(r.gameId).i32(r.id).i64(s.sessionKey)
					.str(HOST, 24, StandardCharsets.UTF_8).s16(proxyPort).i64(r.fightId));
		}
	}

	/** Both scenes loaded: GAME_RUN on both proxies, which then relay raw data. */
	private void runGame(final Room r) {
		r.running = true;
		for (int i = 0; i < 2; i++) {
			ProxySession p = r.proxies[i];
			if (p != null)
				p.send(new Msg(137, 0).i32(r.gameId).i32(r.id).i32((int) r.fightId).str("T" + r.fightId, 9, StandardCharsets.UTF_8));
		}
		// data sent early goes on a moment later, after each side has switched to game data
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				synchronized (BattleServer.this) {
					for (int i = 0; i < 2; i++) {
						ProxySession from = r.proxies[i], to = r.proxies[1 - i];
						if (from != null && to != null && from.pending.size() > 0) {
							try {
								synchronized (to.out) {
									from.pending.writeTo(to.out);
									to.out.flush();
								}
							} catch (IOException e) {
							}
							from.pending.reset();
						}
					}
				}
			}
		}, "battle-pending");
		t.setDaemon(true);
		t.start();
	}

	class ProxySession extends Conn {
		Room room;
		int seat = -1;
		/** Game data sent before the game runs, passed on once it runs. */
		final ByteArrayOutputStream pending = new ByteArrayOutputStream();

		ProxySession(Socket s) throws IOException {
			super(s);
		}

		void run() throws IOException {
			byte[] f = readFrame();
			if (f == null || type(f) != 130)
				return;
			int gameId = le32(f, 8), roomId = le32(f, 12);
			long key = le64(f, 16);
			short pid = (short) le16(f, 24);
			boolean both;
			synchronized (BattleServer.this) {
				Room r = rooms.get(roomId);
				if (r != null && r.gameId == gameId) {
					for (int i = 0; i < r.seats.length; i++) {
						GateSession s = r.seats[i];
						if (s != null && s.sessionKey == key && s.playerId == pid)
							seat = i;
					}
				}
				if (seat < 0) {
					send(new Msg(131, 0).s16(1).s16(0));
					return;
				}
				room = r;
				r.proxies[seat] = this;
				send(new Msg(131, 0).s16(0).s16(seat));
				both = r.proxies[0] != null && r.proxies[1] != null;
				if (both) {
					for (ProxySession p : r.proxies)
						p.send(new Msg(135, 0));
				}
			}
			// From here on the bytes are game data: passed on unchanged to the other player.
			byte[] buf = new byte[1024];
			try {
				while (true) {
					int n = in.read(buf);
					if (n < 0)
						break;
					ProxySession other;
					synchronized (BattleServer.this) {
						other = room.running ? room.proxies[1 - seat] : null;
						if (other == null)
							pending.write(buf, 0, n);
					}
					if (other != null) {
						synchronized (other.out) {
							other.out.write(buf, 0, n);
							other.out.flush();
						}
					}
				}
			} finally {
				synchronized (BattleServer.this) {
					if (room.proxies[seat] == this) {
						room.proxies[seat] = null;
						room.running = false;
						ProxySession other = room.proxies[1 - seat];
						if (other != null)
							other.close();
						for (GateSession s : room.seats) {
							if (s != null)
								s.ready = false;
						}
					}
				}
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	// =================================================================== frames

	/** An outgoing frame; the length is filled in by bytes(). */
	static class Msg {
		private final ByteArrayOutputStream b = new ByteArrayOutputStream();

		Msg(int type, int id) {
			i32(0).s16(type).s16(id);
		}

		Msg u8(int v) {
			b.write(v);
			return this;
		}

		Msg s16(int v) {
			b.write(v);
			b.write(v >> 8);
			return this;
		}

		Msg i32(int v) {
			for (int i = 0; i < 4; i++)
				b.write(v >> (8 * i));
			return this;
		}

		Msg i64(long v) {
			for (int i = 0; i < 8; i++)
				b.write((int) (v >> (8 * i)));
			return this;
		}

		/** A NUL-padded fixed field (cut to size-1 bytes so it stays terminated). */
		Msg str(String s, int size, Charset cs) {
			byte[] t = s.getBytes(cs);
			byte[] field = new byte[size];
			System.arraycopy(t, 0, field, 0, Math.min(t.length, size - 1));
			b.write(field, 0, size);
			return this;
		}

		byte[] bytes() {
			byte[] out = b.toByteArray();
			int len = out.length;
			for (int i = 0; i < 4; i++)
				out[i] = (byte) (len >> (8 * i));
			return out;
		}
	}

	static int type(byte[] f) {
		return le16(f, 4);
	}

	static int le16(byte[] b, int o) {
		return (short) ((b[o] & 0xff) | ((b[o + 1] & 0xff) << 8));
	}

	static int le32(byte[] b, int o) {
		return (b[o] & 0xff) | ((b[o + 1] & 0xff) << 8) | ((b[o + 2] & 0xff) << 16) | ((b[o + 3] & 0xff) << 24);
	}

	static long le64(byte[] b, int o) {
		long v = 0;
		for (int i = 7; i >= 0; i--)
			v = (v << 8) | (b[o + i] & 0xff);
		return v;
	}

	static String cstr(byte[] b, int o, int size, Charset cs) {
		int n = 0;
		while (n < size && b[o + n] != 0)
			n++;
		return new String(b, o, n, cs);
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d)
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			o.write(buf, 0, n);
		return o.toByteArray();
	}
}
