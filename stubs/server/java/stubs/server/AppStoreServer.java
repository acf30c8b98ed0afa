/*
 * Stand-in for the app-store servers the app talks to, which cannot be had:
 *  - the client API at .../clientapi/ (com.zenverex.sdk.appstore.API: POST forms with model/action
 *    homepage, gamelist, gamelist_filter, gamedetail, gameversion, hotkeyword, ad_list and
 *    model user action downfile),
 *  - the update check at .../update/index.php (API.checkUpdate, GET),
 *  - the game files downfile points at (small zip files made at run time, with the MD5 it reports),
 *  - the Baidu-pan and Weiyun share-link endpoints that com.zenverex.sdk.utils.PanUtil resolves,
 *  - the emulator update file .../emulators/update-<zh|en>.xml (com.zenverex.cheat.UpdataInfoService1) and
 *    the cheat packages it names (built from stubs/server/data/cheats.json, with their MD5),
 *  - the gamepad statistics endpoint .../api/ (com.zenverex.emu.utils.UploadHandleUserMessage, POST
 *    model=appstore action=collect_joystick_active): it keeps each report and answers with the count.
 * Every answer is computed from the request and the data files stubs/server/data/appstore.json
 * (a dozen games) and cheats.json. It listens on 127.0.0.1 only, on the port of the appstore.url setting (18080); start() is
 * idempotent.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class AppStoreServer {

    /** The port of the address the app is pointed at (appstore.url), 18080 by default. */
    public static final int PORT = portOf(System.getProperty("appstore.url", "http://127.0.0.1:18080/clientapi/"));
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static HttpServer server;
    private static JsonObject data;
    private static JsonObject cheats;
    /** The gamepad reports the statistics endpoint got, in order. */
    private static final List<Map<String, String>> JOYSTICK_REPORTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Generated files by URL path. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** How many GET requests each file path got (tests read it to see whether a file was fetched). */
    private static final Map<String, AtomicInteger> FILE_REQUESTS = new ConcurrentHashMap<>();
    /** Pause between 8 KB chunks of a file answer, so a download can be seen running. */
    private static volatile int chunkDelayMs = 0;

    private AppStoreServer() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            data = loadData();
            cheats = loadCheats();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
            s.createContext("/", new Router());
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "appstore-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("app-store stand-in cannot listen on 127.0.0.1:" + PORT, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("app-store stand-in on " + BASE);
        Thread.currentThread().join();
    }

    private static int portOf(String url) {
        int port = java.net.URI.create(url).getPort();
        return port > 0 ? port : 18080;
    }

    public static void setChunkDelayMs(int ms) {
        chunkDelayMs = ms;
    }

    public static int fileRequests(String path) {
        AtomicInteger n = FILE_REQUESTS.get(path);
        return n == null ? 0 : n.get();
    }

    /** The file bytes that downfile points at for a game (same bytes the server sends). */
    public static byte[] gameFile(String gameid) {
        start();
        JsonObject g = game(gameid);
        return g == null ? null : fileFor(filePath(g, null));
    }

    /** The gamepad reports (the posted form fields) the statistics endpoint got so far. */
    public static List<Map<String, String>> joystickReports() {
        synchronized (JOYSTICK_REPORTS) {
            return new ArrayList<>(JOYSTICK_REPORTS);
        }
    }

    /** The update package the update check offers for a version. */
    public static byte[] updateFile(String version) {
        start();
        return fileFor("/files/update/" + version + ".apk");
    }

    public static String md5Of(byte[] bytes) {
        return md5(bytes);
    }

    /** The captcha token the Baidu stand-in handed out last (what its picture would show). */
    public static String lastCaptchaToken() {
        return lastCaptcha;
    }

    private static volatile String lastCaptcha;

    /** Captcha text the Baidu stand-in expects for a vcode token it handed out. */
    public static String captchaFor(String vcode) {
        return md5(("captcha" + vcode).getBytes(StandardCharsets.UTF_8)).substring(0, 4);
    }

    /** Share-page address of a game on the Baidu-pan stand-in. */
    public static String baiduShareUrl(String gameid) {
        return BASE + "/s/1" + gameid;
    }

    /** Share address of a game on the Weiyun stand-in (the key is 32 characters). */
    public static String weiyunShareUrl(String gameid) {
        return BASE + "/wy/" + weiyunKey(gameid);
    }

    // ------------------------------------------------------------------------------------------

    private static JsonObject loadData() throws IOException {
        String name = System.getProperty("appstore.data", "stubs/server/data/appstore.json");
        File f = new File(name);
        if (!f.isAbsolute() && !f.exists()) {
            f = new File(System.getProperty("user.dir"), name);
        }
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static JsonObject loadCheats() throws IOException {
        File f = new File(System.getProperty("appstore.data", "stubs/server/data/appstore.json"));
        if (!f.isAbsolute() && !f.exists()) {
            f = new File(System.getProperty("user.dir"), f.getPath());
        }
        try (Reader r = Files.newBufferedReader(new File(f.getParentFile(), "cheats.json").toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static final class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getPath();
                Map<String, String> p = params(ex);
                if (path.startsWith("/clientapi")) {
                    json(ex, 200, clientApi(p));
                } else if (path.startsWith("/emulators/update-")) {
                    emulatorUpdate(ex, path.substring("/emulators/update-".length()));
                } else if (path.equals("/api/") || path.equals("/api")) {
                    json(ex, 200, collect(ex.getRequestMethod(), p));
                } else if (path.startsWith("/update/index.php")) {
                    json(ex, 200, update(p));
                } else if (path.startsWith("/files/")) {
                    file(ex, path);
                } else if (path.startsWith("/img/")) {
                    send(ex, 200, "image/png", png(path.hashCode()), null);
                } else if (path.startsWith("/s/")) {
                    baiduSharePage(ex, path.substring(3));
                } else if (path.equals("/share/download")) {
                    json(ex, 200, baiduDownload(p));
                } else if (path.equals("/genimage")) {
                    // The captcha picture is a plain 16-by-16 square coloured from the query's
                    // hash and shows no characters, unlike a Baidu captcha image; the expected
                    // answer is captchaFor(lastCaptchaToken()), the first four hex characters of
                    // the MD5 of "captcha" plus the token.
                    send(ex, 200, "image/png", png(ex.getRequestURI().getRawQuery().hashCode()), null);
                } else if (path.startsWith("/pcsdl/")) {
                    String target = pcsTarget(path.substring(7));
                    if (target == null) {
                        send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8), null);
                    } else {
                        ex.getResponseHeaders().add("Location", target);
                        send(ex, 302, "text/plain", new byte[0], null);
                    }
                } else if (path.startsWith("/rest/2.0/pcs/file")) {
                    ex.getResponseHeaders().add("Set-Cookie", "pcsett=" + md5(p.toString().getBytes(StandardCharsets.UTF_8)) + "; path=/");
                    json(ex, 200, new JsonObject());
                } else if (path.equals("/outlink.fcg")) {
                    json(ex, 200, weiyun(p));
                } else if (path.startsWith("/video/")) {
                    send(ex, 200, "video/mp4", entryBytes("video", path, 4096), null);
                } else if (path.startsWith("/page/") || path.startsWith("/wy/")) {
                    send(ex, 200, "text/html", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8), null);
                } else {
                    send(ex, 404, "text/plain", ("no handler for " + path).getBytes(StandardCharsets.UTF_8), null);
                }
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
            } finally {
                ex.close();
            }
        }
    }

    // ---------------------------------------------------------------- client API

    private static JsonObject clientApi(Map<String, String> p) {
        String model = p.get("model");
        String action = p.get("action");
        if ("user".equals(model) && "downfile".equals(action)) {
            return downfile(p);
        }
        if (!"appstore".equals(model)) {
            return wrap(0, "unknown model " + model, null);
        }
        if (action == null) {
            return wrap(0, "no action", null);
        }
        switch (action) {
            case "homepage":
                return wrap(1, "ok", homepage());
            case "gamelist":
                return wrap(1, "ok", gamelist(p));
            case "gamelist_filter":
                return wrap(1, "ok", filters(intParam(p, "gametype", 0)));
            case "gamedetail": {
                JsonObject g = game(p.get("gameid"));
                return g == null ? wrap(0, "no such game", null) : wrap(1, "ok", detail(g));
            }
            case "gameversion": {
                JsonObject g = game(p.get("gameid"));
                if (g == null) {
                    return wrap(0, "no such game", null);
                }
                JsonArray list = new JsonArray();
                if (g.has("versions")) {
                    for (JsonElement v : g.getAsJsonArray("versions")) {
                        list.add(v.deepCopy());
                    }
                }
                return wrap(1, "ok", list);
            }
            case "hotkeyword": {
                List<JsonObject> words = objects(data.getAsJsonArray("hotkeywords"));
                words.sort(Comparator.comparingInt((JsonObject o) -> o.get("heat").getAsInt()).reversed());
                JsonArray list = new JsonArray();
                for (JsonObject w : words) {
                    list.add(w.deepCopy());
                }
                return wrap(1, "ok", list);
            }
            case "ad_list": {
                String type = p.get("ad_type");
                JsonArray list = new JsonArray();
                for (JsonObject b : objects(data.getAsJsonArray("banners"))) {
                    if (b.get("ad_type").getAsString().equals(type)) {
                        list.add(banner(b));
                    }
                }
                return wrap(1, "ok", list);
            }
            default:
                return wrap(0, "unknown action " + action, null);
        }
    }

    private static JsonObject wrap(int status, String msg, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (payload != null) {
            o.add("data", payload);
        }
        return o;
    }

    private static JsonObject homepage() {
        JsonObject o = new JsonObject();
        JsonArray banners = new JsonArray();
        for (JsonObject b : objects(data.getAsJsonArray("banners"))) {
            if ("homepage".equals(b.get("ad_type").getAsString())) {
                banners.add(banner(b));
            }
        }
        o.add("banner", banners);
        List<JsonObject> games = objects(data.getAsJsonArray("games"));
        JsonArray fine = new JsonArray();
        for (JsonObject g : games) {
            if (intOf(g, "is_recommend") == 1) {
                fine.add(listGame(g));
            }
        }
        o.add("finegames", fine);
        o.add("newuploads", listOf(sorted(games, "new"), 8));
        o.add("mostdownloads", listOf(sorted(games, "hot"), 8));
        JsonArray platforms = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("platforms")) {
            platforms.add(e.deepCopy());
        }
        o.add("platformlist", platforms);
        JsonArray classes = new JsonArray();
        for (JsonObject c : objects(data.getAsJsonArray("classifications"))) {
            String tag = c.get("tag_id").getAsString();
            JsonObject k = new JsonObject();
            k.addProperty("title", c.get("title").getAsString());
            k.addProperty("subtitle", c.get("subtitle").getAsString());
            k.addProperty("params", tag);
            JsonArray apps = new JsonArray();
            for (JsonObject g : games) {
                if (contains(g.getAsJsonArray("tag_ids"), tag)) {
                    apps.add(listGame(g));
                }
            }
            k.add("applist", apps);
            classes.add(k);
        }
        o.add("classification", classes);
        return o;
    }

    private static JsonObject gamelist(Map<String, String> p) {
        int gametype = intParam(p, "gametype", 0);
        int page = Math.max(1, intParam(p, "page", 1));
        int pagesize = intParam(p, "pagesize", 24);
        if (pagesize <= 0) {
            pagesize = 24;
        }
        String keyword = p.get("keyword");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject g : objects(data.getAsJsonArray("games"))) {
            if (gametype > 0 && intOf(g, "type") != gametype) continue;
            if (p.containsKey("is_recommend") && intOf(g, "is_recommend") != 1) continue;
            if (p.containsKey("emulatorid") && intOf(g, "emulatorid") != intParam(p, "emulatorid", -1)) continue;
            if (p.containsKey("platform_id") && !String.valueOf(intOf(g, "platform_id")).equals(p.get("platform_id"))) continue;
            if (p.containsKey("categoryid") && !p.get("categoryid").equals(strOf(g, "category_id"))) continue;
            if (p.containsKey("mode_id") && !contains(g.getAsJsonArray("mode_ids"), p.get("mode_id"))) continue;
            if (p.containsKey("tag_id") && !contains(g.getAsJsonArray("tag_ids"), p.get("tag_id"))) continue;
            if (keyword != null && !matches(g, keyword)) continue;
            hits.add(g);
        }
        hits = sorted(hits, p.get("orderby"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pagesize; i < hits.size() && i < page * pagesize; i++) {
            list.add(listGame(hits.get(i)));
        }
        JsonObject o = new JsonObject();
        o.add("gamelist", list);
        o.addProperty("type", gametype);
        o.addProperty("page", page);
        o.addProperty("pagesize", pagesize);
        o.addProperty("total", hits.size());
        return o;
    }

    /** A keyword matches the game name, its emulator, category or one of its tags. */
    private static boolean matches(JsonObject g, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT).trim();
        if (strOf(g, "gamename").toLowerCase(Locale.ROOT).contains(k)) return true;
        if (strOf(g, "emulatorshortname").toLowerCase(Locale.ROOT).equals(k)) return true;
        if (categoryName(strOf(g, "category_id")).toLowerCase(Locale.ROOT).contains(k)) return true;
        for (JsonElement t : g.getAsJsonArray("tag_ids")) {
            JsonObject tag = byKey(data.getAsJsonArray("tags"), "tag_id", t.getAsString());
            if (tag != null && tag.get("tag_name").getAsString().toLowerCase(Locale.ROOT).contains(k)) return true;
        }
        return false;
    }

    private static List<JsonObject> sorted(List<JsonObject> games, String orderby) {
        List<JsonObject> list = new ArrayList<>(games);
        if ("hot".equals(orderby)) {
            list.sort(Comparator.comparingInt((JsonObject g) -> intOf(g, "downloadcount")).reversed());
        } else if ("new".equals(orderby)) {
            list.sort(Comparator.comparing((JsonObject g) -> strOf(g, "uploaded")).reversed());
        }
        return list;
    }

    private static JsonArray listOf(List<JsonObject> games, int max) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < games.size() && i < max; i++) {
            a.add(listGame(games.get(i)));
        }
        return a;
    }

    /** Filter groups built from the games of one gametype (0 = all). */
    private static JsonObject filters(int gametype) {
        List<String> emus = new ArrayList<>(), cats = new ArrayList<>(), plts = new ArrayList<>(), modes = new ArrayList<>();
        for (JsonObject g : objects(data.getAsJsonArray("games"))) {
            if (gametype > 0 && intOf(g, "type") != gametype) continue;
            addOnce(emus, String.valueOf(intOf(g, "emulatorid")));
            addOnce(cats, strOf(g, "category_id"));
            addOnce(plts, String.valueOf(intOf(g, "platform_id")));
            for (JsonElement m : g.getAsJsonArray("mode_ids")) addOnce(modes, m.getAsString());
        }
        JsonObject o = new JsonObject();
        o.add("emulatorgroup", group(emus, "emulators", "id", "name"));
        o.add("categorygroup", group(cats, "categories", "id", "name"));
        o.add("platformgroup", group(plts, "platforms", "plt_id", "plt_name"));
        o.add("modegroup", group(modes, "modes", "id", "name"));
        return o;
    }

    private static JsonArray group(List<String> ids, String table, String idKey, String nameKey) {
        Collections.sort(ids, Comparator.comparingInt(Integer::parseInt));
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject row = byKey(data.getAsJsonArray(table), idKey, id);
            if (row == null) continue;
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty("name", row.get(nameKey).getAsString());
            a.add(f);
        }
        return a;
    }

    private static JsonObject listGame(JsonObject g) {
        JsonObject o = new JsonObject();
        String id = strOf(g, "gameid");
        o.addProperty("gameid", id);
        o.addProperty("gamename", strOf(g, "gamename"));
        o.addProperty("icon", BASE + "/img/icon_" + id + ".png");
        o.addProperty("size", sizeMb(g));
        o.addProperty("package_name", strOf(g, "package_name"));
        o.addProperty("version", strOf(g, "version"));
        o.addProperty("version_code", intOf(g, "version_code"));
        o.addProperty("emulatorid", intOf(g, "emulatorid"));
        o.addProperty("emulatorshortname", strOf(g, "emulatorshortname"));
        o.addProperty("language", strOf(g, "language"));
        o.addProperty("type", intOf(g, "type"));
        o.addProperty("download_type", g.has("download_type") ? intOf(g, "download_type") : 1);
        o.addProperty("storeurl", strOf(g, "storeurl"));
        o.addProperty("gamecategory", categoryName(strOf(g, "category_id")));
        return o;
    }

    private static JsonObject detail(JsonObject g) {
        JsonObject o = listGame(g);
        String id = strOf(g, "gameid");
        o.remove("gamecategory");
        o.addProperty("category", categoryName(strOf(g, "category_id")));
        o.addProperty("downloadcount", intOf(g, "downloadcount"));
        o.addProperty("gamedesc", strOf(g, "gamedesc"));
        JsonArray screens = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            screens.add(BASE + "/img/screen_" + id + "_" + i + ".png");
        }
        o.add("screens", screens);
        JsonObject plt = byKey(data.getAsJsonArray("platforms"), "plt_id", String.valueOf(intOf(g, "platform_id")));
        o.addProperty("plt_name", plt == null ? "" : plt.get("plt_name").getAsString());
        o.addProperty("opt_name", strOf(g, "opt_name"));
        o.addProperty("dev_name", strOf(g, "dev_name"));
        o.addProperty("review", strOf(g, "review"));
        o.addProperty("evaluate_url", strOf(g, "evaluate_url"));
        o.addProperty("video_url", strOf(g, "video_url"));
        o.addProperty("updatetime", strOf(g, "uploaded"));
        o.addProperty("version_desc", "Version " + strOf(g, "version") + " of " + strOf(g, "gamename"));
        o.addProperty("share_url", BASE + "/page/share_" + id + ".html");
        o.addProperty("share_content", strOf(g, "gamename") + ": " + strOf(g, "gamedesc"));
        JsonArray modes = new JsonArray();
        for (JsonElement m : g.getAsJsonArray("mode_ids")) {
            JsonObject mode = byKey(data.getAsJsonArray("modes"), "id", m.getAsString());
            if (mode == null) continue;
            JsonObject n = new JsonObject();
            n.addProperty("mode_id", m.getAsString());
            n.addProperty("mode_name", mode.get("name").getAsString());
            n.addProperty("mode_desc", mode.get("mode_desc").getAsString());
            n.addProperty("mode_icon_url", mode.get("mode_icon_url").getAsString());
            modes.add(n);
        }
        o.add("mode_node", modes);
        JsonArray tags = new JsonArray();
        for (JsonElement t : g.getAsJsonArray("tag_ids")) {
            JsonObject tag = byKey(data.getAsJsonArray("tags"), "tag_id", t.getAsString());
            if (tag != null) tags.add(tag.deepCopy());
        }
        o.add("tag_node", tags);
        return o;
    }

    private static JsonObject banner(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("actiontype", b.get("actiontype").getAsString());
        o.addProperty("url", b.get("url").getAsString());
        o.addProperty("information", b.get("information").getAsString());
        o.addProperty("ad_img", b.get("ad_img").getAsString());
        o.addProperty("ad_type", b.get("ad_type").getAsString());
        return o;
    }

    // ---------------------------------------------------------------- downfile and files

    private static JsonObject downfile(Map<String, String> p) {
        JsonObject o = new JsonObject();
        JsonObject g = game(p.get("gameid"));
        if (g == null) {
            o.addProperty("status", -2);
            o.addProperty("msg", "no such game");
            return o;
        }
        String versionId = p.get("version_id");
        if (versionId != null && version(g, versionId) == null) {
            o.addProperty("status", -2);
            o.addProperty("msg", "no such version");
            return o;
        }
        String path = filePath(g, versionId);
        byte[] bytes = fileFor(path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        o.addProperty("status", 1);
        o.addProperty("msg", "ok");
        o.addProperty("fileurl", BASE + path);
        o.addProperty("fileurl2", BASE + path + "?mirror=2");
        o.addProperty("filename", name);
        o.addProperty("filemd5", md5(bytes));
        o.addProperty("filesize", String.valueOf(unpackedSize(g)));
        JsonObject cloud = new JsonObject();
        JsonArray baidu = new JsonArray();
        baidu.add(baiduShareUrl(strOf(g, "gameid")));
        JsonArray weiyun = new JsonArray();
        weiyun.add(weiyunShareUrl(strOf(g, "gameid")));
        cloud.add("baidu", baidu);
        cloud.add("weiyun", weiyun);
        o.add("cloudurl", cloud);
        o.add("filelist", new JsonArray());
        JsonArray list2 = new JsonArray();
        o.add("filelist2", list2);
        o.addProperty("copyright", 0);
        JsonArray verify = new JsonArray();
        for (JsonObject f : objects(g.getAsJsonArray("files"))) {
            JsonObject v = new JsonObject();
            v.addProperty("path", f.get("path").getAsString());
            v.addProperty("size", f.get("bytes").getAsLong());
            v.addProperty("verify", md5(entryBytes(strOf(g, "gameid"), f.get("path").getAsString(), f.get("bytes").getAsInt())));
            verify.add(v);
        }
        o.add("verify", verify);
        return o;
    }

    private static String filePath(JsonObject g, String versionId) {
        String id = strOf(g, "gameid");
        if (versionId != null) {
            return "/files/" + id + "/" + id + "_" + versionId + ".apk";
        }
        return "/files/" + id + "/" + strOf(g, "filename");
    }

    /** Makes (once) the bytes of a file path the server hands out. */
    private static byte[] fileFor(String path) {
        return FILES.computeIfAbsent(path, AppStoreServer::makeFile);
    }

    private static byte[] makeFile(String path) {
        String[] parts = path.split("/");
        if (parts.length != 4) {
            return null;
        }
        if ("cheat".equals(parts[2])) {
            return cheatZip(parts[3]);
        }
        if ("update".equals(parts[2])) {
            return zip(new String[]{"AndroidManifest.xml", "classes.dex"}, new int[]{600, 20000}, "update" + parts[3]);
        }
        JsonObject g = game(parts[2]);
        if (g == null) {
            return null;
        }
        String name = parts[3];
        if (name.endsWith(".apk") && !name.equals(strOf(g, "filename"))) {
            // an older version's package
            return zip(new String[]{"AndroidManifest.xml", "classes.dex"}, new int[]{600, 15000}, name);
        }
        if (!name.equals(strOf(g, "filename"))) {
            return null;
        }
        List<JsonObject> files = objects(g.getAsJsonArray("files"));
        String[] names = new String[files.size()];
        int[] sizes = new int[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).get("path").getAsString();
            sizes[i] = files.get(i).get("bytes").getAsInt();
        }
        return zip(names, sizes, strOf(g, "gameid"));
    }

    private static byte[] zip(String[] names, int[] sizes, String seed) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (int i = 0; i < names.length; i++) {
                    ZipEntry e = new ZipEntry(names[i]);
                    e.setTime(1764547200000L);
                    zip.putNextEntry(e);
                    zip.write(entryBytes(seed, names[i], sizes[i]));
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Content of one file inside a game archive: a fixed pseudo-random sequence. */
    public static byte[] entryBytes(String seed, String name, int size) {
        byte[] b = new byte[size];
        long x = (seed + "/" + name).hashCode() & 0xffffffffL;
        for (int i = 0; i < size; i++) {
            x = (x * 1103515245L + 12345L) & 0x7fffffffL;
            // every 4th byte repeats, so the archive compresses a little and the sizes differ
            b[i] = (byte) ((i % 4 == 0) ? 'R' : (x >> 16));
        }
        return b;
    }

    private static long unpackedSize(JsonObject g) {
        long n = 0;
        for (JsonObject f : objects(g.getAsJsonArray("files"))) {
            n += f.get("bytes").getAsLong();
        }
        return n;
    }

    private static String sizeMb(JsonObject g) {
        byte[] f = fileFor(filePath(g, null));
        return String.format(Locale.US, "%.2f", (f == null ? 0 : f.length) / 1048576.0);
    }

    private static void file(HttpExchange ex, String path) throws IOException {
        FILE_REQUESTS.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        byte[] bytes = fileFor(path);
        if (bytes == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        // Only the first number of "bytes=from-to" is read: the end is ignored and the body always
        // runs from that byte to the last one. "bytes=0-" gets 200 with a Content-Range header,
        // and a suffix range such as "bytes=-500" makes parseInt throw, which Router answers with
        // 500. A standard HTTP server sends just the asked span with 206, or the last 500 bytes
        // for the suffix form.
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6);
            from = Integer.parseInt(spec.substring(0, spec.indexOf('-')));
            if (from >= bytes.length) {
                ex.getResponseHeaders().add("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, "text/plain", new byte[0], null);
                return;
            }
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        ex.getResponseHeaders().add("ETag", "\"" + md5(bytes) + "\"");
        String type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip";
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        if ("HEAD".equals(ex.getRequestMethod())) {
            return;
        }
        OutputStream os = ex.getResponseBody();
        for (int i = from; i < bytes.length; i += 8192) {
            os.write(bytes, i, Math.min(8192, bytes.length - i));
            os.flush();
            if (chunkDelayMs > 0) {
                try {
                    Thread.sleep(chunkDelayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------- update check

    private static JsonObject update(Map<String, String> p) {
        JsonObject u = data.getAsJsonObject("update");
        String current = p.get("ver");
        String newest = u.get("new_version").getAsString();
        JsonObject o = new JsonObject();
        if (current == null || compareVersions(newest, current) <= 0) {
            o.addProperty("status", "0");
            o.addProperty("new_version", current == null ? "" : current);
            o.addProperty("upgrade_msg", "");
            return o;
        }
        String path = "/files/update/" + newest + ".apk";
        byte[] apk = fileFor(path);
        o.addProperty("status", "1");
        o.addProperty("new_version", newest);
        o.addProperty("force", u.get("force").getAsInt());
        o.addProperty("upgrade_type", u.get("upgrade_type").getAsInt());
        o.addProperty("path", BASE + path);
        o.addProperty("upgrade_msg", u.get("upgrade_msg").getAsString());
        o.addProperty("upgrade_time", u.get("upgrade_time").getAsString());
        o.addProperty("md5file", md5(apk));
        o.addProperty("filelist", BASE + path);
        o.addProperty("size", apk.length);
        return o;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? num(x[i]) : 0, n = i < y.length ? num(y[i]) : 0;
            if (m != n) return Integer.compare(m, n);
        }
        return 0;
    }

    private static int num(String s) {
        String d = s.replaceAll("[^0-9].*$", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    // ---------------------------------------------------------------- emulator update file and cheats

    /** update-zh.xml / update-en.xml: one <emulator> per package of cheats.json, pointing at its file. */
    private static void emulatorUpdate(HttpExchange ex, String name) throws IOException {
        if (!name.equals("zh.xml") && !name.equals("en.xml")) {
            send(ex, 404, "text/plain", ("no update file " + name).getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<emulators>\n");
        for (JsonObject c : objects(cheats.getAsJsonArray("packages"))) {
            String path = "/files/cheat/" + strOf(c, "file");
            xml.append("  <emulator>\n")
                    .append("    <type>").append(strOf(c, "type")).append("</type>\n")
                    .append("    <version>").append(strOf(c, "version")).append("</version>\n")
                    .append("    <apkurl>").append(BASE).append(path).append("</apkurl>\n")
                    .append("    <md5>").append(md5(fileFor(path))).append("</md5>\n")
                    .append("  </emulator>\n");
        }
        xml.append("</emulators>\n");
        send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    /** A cheat package: each entry is a text file; cheat.dat holds MAME cheat lines ":game:0:addr:value:FF:title". */
    private static byte[] cheatZip(String file) {
        JsonObject c = byKey(cheats.getAsJsonArray("packages"), "file", file);
        if (c == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (JsonObject e : objects(c.getAsJsonArray("entries"))) {
                    StringBuilder text = new StringBuilder();
                    if (e.has("text")) {
                        text.append(strOf(e, "text")).append('\n');
                    }
                    if (e.has("cheats")) {
                        for (JsonObject k : objects(e.getAsJsonArray("cheats"))) {
                            text.append(':').append(strOf(k, "game")).append(":00000000:").append(strOf(k, "address"))
                                    .append(':').append(strOf(k, "value")).append(":000000FF:").append(strOf(k, "title")).append('\n');
                        }
                    }
                    ZipEntry z = new ZipEntry(strOf(e, "name"));
                    z.setTime(1764547200000L);
                    zip.putNextEntry(z);
                    zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- gamepad statistics

    /** collect_joystick_active: keeps the report and answers how many reports that gamepad model has. */
    private static JsonObject collect(String method, Map<String, String> p) {
        if (!"POST".equals(method) || !"appstore".equals(p.get("model")) || !"collect_joystick_active".equals(p.get("action"))) {
            return wrap(0, "unknown request", null);
        }
        String model = p.get("joystick_model");
        if (model == null || model.isEmpty() || p.get("connect_model") == null) {
            return wrap(0, "no gamepad", null);
        }
        int count = 1;
        synchronized (JOYSTICK_REPORTS) {
            for (Map<String, String> r : JOYSTICK_REPORTS) {
                if (model.equals(r.get("joystick_model"))) {
                    count++;
                }
            }
            JOYSTICK_REPORTS.add(new LinkedHashMap<>(p));
        }
        JsonObject o = new JsonObject();
        o.addProperty("joystick_model", model);
        o.addProperty("connect_model", p.get("connect_model"));
        o.addProperty("actives", count);
        return wrap(1, "ok", o);
    }

    // ---------------------------------------------------------------- Baidu pan

    /** Share page: carries the fields PanUtil scrapes (uk, shareid, timestamp, sign and fs_id). */
    private static void baiduSharePage(HttpExchange ex, String code) throws IOException {
        JsonObject g = code.startsWith("1") ? game(code.substring(1)) : null;
        if (g == null) {
            send(ex, 404, "text/html", "<html>share gone</html>".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        String id = strOf(g, "gameid");
        String ts = "1764547200";
        String html = "<html><head><script>"
                + "FileUtils.uk=\"" + uk(id) + "\";FileUtils.shareid=\"" + shareId(id) + "\";"
                + "FileUtils.timestamp=\"" + ts + "\";FileUtils.downloadsign=\"" + sign(id, ts) + "\";"
                + "var list=\"[{\\\"fs_id\\\":\\\"" + fsId(id) + "\\\",\\\"server_filename\\\":\\\"" + strOf(g, "filename") + "\\\"}]\";"
                + "</script></head><body>" + strOf(g, "gamename") + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    /** Download request: asks for a captcha first, then answers errno 0 with a dlink. */
    private static JsonObject baiduDownload(Map<String, String> p) {
        JsonObject o = new JsonObject();
        String fid = p.getOrDefault("fid_list", "").replace("[", "").replace("]", "");
        JsonObject g = null;
        for (JsonObject c : objects(data.getAsJsonArray("games"))) {
            if (fsId(strOf(c, "gameid")).equals(fid)) g = c;
        }
        if (g == null) {
            o.addProperty("errno", 2);
            return o;
        }
        String id = strOf(g, "gameid");
        if (!uk(id).equals(p.get("uk")) || !shareId(id).equals(p.get("shareid"))
                || !sign(id, p.getOrDefault("timestamp", "")).equals(p.get("sign"))) {
            o.addProperty("errno", 2);
            return o;
        }
        String vcode = p.get("vcode");
        String input = p.get("input");
        if (vcode == null || input == null || !captchaFor(vcode).equalsIgnoreCase(input)) {
            String token = md5((id + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
            lastCaptcha = token;
            o.addProperty("errno", -19);
            o.addProperty("vcode", token);
            o.addProperty("img", BASE + "/genimage?" + token);
            return o;
        }
        o.addProperty("errno", 0);
        o.addProperty("dlink", BASE + "/pcsdl/" + fid);
        return o;
    }

    private static String pcsTarget(String fid) {
        for (JsonObject g : objects(data.getAsJsonArray("games"))) {
            if (fsId(strOf(g, "gameid")).equals(fid)) {
                return BASE + filePath(g, null);
            }
        }
        return null;
    }

    /**
     * The uk, share id, fs_id and sign are computed from the game id, where Baidu issues them
     * itself. For game 12: uk 1000000 + 7 × 12 = 1000084, share id 50012 and fs_id 900000000 + 13
     * × 12 = 900000156. The sign is the MD5 of "sign", the id and the timestamp.
     */
    private static String uk(String id) {
        return String.valueOf(1000000 + Integer.parseInt(id) * 7);
    }

    private static String shareId(String id) {
        return String.valueOf(50000 + Integer.parseInt(id));
    }

    private static String fsId(String id) {
        return String.valueOf(900000000L + Long.parseLong(id) * 13);
    }

    private static String sign(String id, String ts) {
        return md5(("sign" + id + ts).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- Weiyun

    private static String weiyunKey(String id) {
        // The 32-character share key is the MD5 hex of "weiyun" plus the game id, where Weiyun
        // issues its own keys; weiyun() finds the game by recomputing this key for every game.
        return md5(("weiyun" + id).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject weiyun(Map<String, String> p) {
        JsonObject req = JsonParser.parseString(p.getOrDefault("data", "{}")).getAsJsonObject();
        int cmd = intParam(p, "cmd", 0);
        JsonObject body = req.getAsJsonObject("req_body").getAsJsonObject("ReqMsg_body");
        JsonObject rsp = new JsonObject();
        JsonObject msg = new JsonObject();
        JsonObject out = new JsonObject();
        String key;
        if (cmd == 12002) {
            key = body.getAsJsonObject("weiyun.WeiyunShareViewMsgReq_body").get("share_key").getAsString();
        } else {
            key = body.getAsJsonObject("weiyun.WeiyunShareDownloadMsgReq_body").get("share_key").getAsString();
        }
        JsonObject g = null;
        for (JsonObject c : objects(data.getAsJsonArray("games"))) {
            if (weiyunKey(strOf(c, "gameid")).equals(key)) g = c;
        }
        if (g == null) {
            JsonObject err = new JsonObject();
            err.addProperty("retcode", 114200);
            out.add("rsp_header", err);
            return out;
        }
        byte[] file = fileFor(filePath(g, null));
        JsonObject r = new JsonObject();
        if (cmd == 12002) {
            r.addProperty("share_name", strOf(g, "filename"));
            r.addProperty("file_size", file.length);
            msg.add("weiyun.WeiyunShareViewMsgRsp_body", r);
        } else {
            r.addProperty("download_url", BASE + filePath(g, null) + "?wy=" + key);
            msg.add("weiyun.WeiyunShareDownloadMsgRsp_body", r);
        }
        rsp.add("RspMsg_body", msg);
        out.add("rsp_body", rsp);
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject game(String gameid) {
        if (gameid == null) return null;
        return byKey(data.getAsJsonArray("games"), "gameid", gameid);
    }

    private static JsonObject version(JsonObject g, String versionId) {
        return g.has("versions") ? byKey(g.getAsJsonArray("versions"), "version_id", versionId) : null;
    }

    private static String categoryName(String id) {
        JsonObject c = byKey(data.getAsJsonArray("categories"), "id", id);
        return c == null ? "" : c.get("name").getAsString();
    }

    private static JsonObject byKey(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    private static void addOnce(List<String> l, String v) {
        if (!l.contains(v)) l.add(v);
    }

    private static int intOf(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsInt() : 0;
    }

    private static String strOf(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    private static int intParam(Map<String, String> p, String k, int def) {
        try {
            return p.containsKey(k) ? Integer.parseInt(p.get(k).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Query string plus the form body (url-encoded or multipart). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String text = new String(body, StandardCharsets.UTF_8);
            if (type != null && type.startsWith("multipart/form-data")) {
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
                for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                    int nameAt = part.indexOf("name=\"");
                    int split = part.indexOf("\r\n\r\n");
                    if (nameAt < 0 || split < 0) continue;
                    String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                    String value = part.substring(split + 4);
                    if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                    p.put(name, value);
                }
            } else {
                parseUrlEncoded(text, p);
            }
        }
        return p;
    }

    private static void parseUrlEncoded(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, Map<String, String> headers) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        if (code == 302 || code == 416) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static final Map<Integer, byte[]> PNGS = new HashMap<>();

    /** A small one-colour PNG (the colour follows the seed, so images tell apart). */
    private static synchronized byte[] png(int seed) {
        return PNGS.computeIfAbsent(seed & 0xff, s -> {
            try {
                BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                int rgb = 0x204080 + (s << 8) + s;
                for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static String md5(byte[] b) {
        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte x : d.digest(b)) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
