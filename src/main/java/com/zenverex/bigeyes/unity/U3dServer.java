/*
 * Runs a TCP server on the loopback address, port 12306, for a Unity client that exchanges text
 * messages wrapped in SOAP-ENV envelope tags. run() accepts connections in a loop and retries the
 * bind every five seconds after a failure; it gives each connection its own RequestReceiver
 * thread. stop() clears the shared running flag and closes the listening socket to end that loop.
 * Each receiver buffers incoming text, cuts out complete envelopes, parses each one as
 * "action?key=value&..." with UrlPage and UrlRequest, and dispatches it to game-list, game-detail,
 * download-listener, delete and download actions. Replies use the same framing and are written by
 * a lazily created thread pool, often from HTTP or download-progress callbacks that fire after the
 * request has been handled.
 */
package com.zenverex.bigeyes.unity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.zenverex.bigeyes.app.emulator.Utils;
import com.zenverex.bigeyes.app.net.HttpResponseCallback;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.evnets.GameDeleteEvent;
import com.zenverex.bigeyes.models.GameListModel;
import com.zenverex.bigeyes.models.entitys.GameDetail;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.sdk.appstore.API;
import com.zenverex.sdk.appstore.IAppOperator;
import com.zenverex.sdk.appstore.impl.AppOperator;
import com.zenverex.sdk.utils.FileUtil;
import com.zenverex.util.DownloadOperationUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class U3dServer implements Runnable {
    private static final String TAG = "U3dServer";

    /**
     * Literal start and end markers that frame every request read and every reply written; the
     * text between them is not parsed as XML, only located with indexOf.
     */
    private static String SOAP_BEGIN = "<SOAP-ENV:Envelope>";
    private static String SOAP_END = "</SOAP-ENV:Envelope>";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool sizing scales with the CPU count: with 4 processors the pool keeps 5 core threads and
     * grows to 9, and extra idle threads end after KEEP_ALIVE seconds.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;

    /**
     * Names threads "U3dServer #1", "#2" and so on; it is used both by the pool and directly for
     * each connection's reader thread, so both share one counter.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "U3dServer #" + mCount.getAndIncrement());
        }
    };

    /**
     * Bounded to 128 waiting tasks; once it is full and the maximum number of threads is busy,
     * ThreadPoolExecutor's default policy rejects further writes with RejectedExecutionException.
     * Being static, it is shared by every pool that any instance creates.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    private Executor executorService;

    private Context context;
    /**
     * Both fields are volatile because stop() runs on a different thread from run() and must see
     * the current listening socket to close it.
     */
    private volatile boolean running = true;
    private volatile ServerSocket serverSocket;

    public U3dServer(Context context) {
        this.context = context;
    }

    /**
     * Created on first use under the instance lock so that concurrent reply paths share one pool;
     * only responesRequest uses it, never the accept or read loops.
     */
    public synchronized Executor executorService() {
        if (executorService == null) {
            executorService = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE,
                    TimeUnit.SECONDS,
                    sPoolWorkQueue,
                    sThreadFactory);
        }

        return executorService;
    }

    public void run() {
        ServerSocket u3dServerSocket = null;
        while (running) {
            try {
                // Binds to the loopback address only, so only processes on the device can connect;
                // up to 50 pending connections are queued.
                u3dServerSocket = new ServerSocket(12306, 50, InetAddress.getLoopbackAddress());
                serverSocket = u3dServerSocket;
                // Covers a stop() that ran between the bind and the field write: that call could
                // not see this socket, so it is closed here and both loops then exit.
                if (!running) {
                    u3dServerSocket.close();
                }
                Log.e(TAG, "u3d服务已经启动,监听12306端口");
                while (running) {
                    // Blocks until a client connects; when stop() closes the socket this call
                    // throws, which lands in the catch below with running already false.
                    Socket client = u3dServerSocket.accept();
                    Log.e(TAG, "客户端接入");
                    // Each connection gets its own dedicated thread rather than a pool thread, and
                    // holds it until its reader loop ends.
                    sThreadFactory.newThread(new RequestReceiver(client, context)).start();
                }
            } catch (IOException e) {
                Log.e(TAG, "服务器接入失败 \t" + e.getLocalizedMessage());
                // Drops the failed socket so that the next pass binds a new one; after a failure
                // such as the port being in use, the loop waits 5 seconds and tries again until
                // stopped.
                if (u3dServerSocket != null) {
                    try {
                        u3dServerSocket.close();
                    } catch (IOException e1) {
                    }
                    u3dServerSocket = null;
                }
                if (!running) {
                    break;
                }
                try {
                    // An interrupt only cuts the wait short; the loop keeps retrying while running
                    // stays true.
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    Log.e(TAG, "服务器重启异常" + e1.getLocalizedMessage());
                }
            }
        }
    }

    /** Stops listening: run() returns and port 12306 is free again. */
    public void stop() {
        running = false;
        // Reads the volatile field once so the null check and the close act on the same socket;
        // closing it unblocks the pending accept() in run().
        ServerSocket socket = serverSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "stop " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns the action part before the first '?': "gamedetail?gameId=7" gives "gamedetail", and
     * a string with no '?' is returned whole after trimming; a blank string gives null.
     */
    public static String UrlPage(String strURL) {
        String strPage = null;
        String[] arrSplit = null;

        strURL = strURL.trim();

        arrSplit = strURL.split("[?]");
        if (strURL.length() > 0) {
            if (arrSplit.length >= 1) {
                if (arrSplit[0] != null) {
                    strPage = arrSplit[0];
                }
            }
        }

        return strPage;
    }

    /**
     * Returns everything after the first '?' and keeps any later '?' because the split limit is 2,
     * so "a?b?c" gives "b?c"; with no '?' it returns null, and with a trailing '?' it returns an
     * empty string.
     */
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;

        strURL = strURL.trim();

        arrSplit = strURL.split("[?]", 2);
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }

        return strAllParam;
    }

    /**
     * Builds the parameter map from the query part: "x?gameId=7&flag&a=b=c" gives {gameId=7,
     * flag="", a="b=c"}. Values are not percent-decoded, a repeated key keeps its last value, and
     * empty pieces from "&&" or a trailing '&' are skipped.
     */
    public static Map<String, String> UrlRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();

        String[] arrSplit = null;

        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }

        arrSplit = splitParams(strUrlParam);
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            // Limit 2 keeps everything after the first '=' in the value, so a value may itself
            // contain '='.
            arrSplitEqual = strSplit.split("[=]", 2);

            if (arrSplitEqual.length > 1) {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                if (!arrSplitEqual[0].isEmpty()) {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;

    }

    /** Splits at each '&' outside JSON braces, brackets and strings. */
    private static String[] splitParams(String str) {
        // Tracks nesting depth and whether the scan is inside a double-quoted string so that a
        // JSON value stays whole: "params={"n":"a&b"}&k=v" splits into two parts, not three.
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        boolean inString = false;
        int start = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (inString) {
                // Skips the character after a backslash so that an escaped quote does not end the
                // string.
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                // Depth is not clamped; after an unmatched closing brace or bracket it goes
                // negative, and later '&' characters no longer split.
                depth--;
            } else if (c == '&' && depth == 0) {
                parts.add(str.substring(start, i));
                start = i + 1;
            }
        }
        // Adds the tail after the last split; with no top-level '&' the whole input is the single
        // part, and a trailing '&' adds an empty part.
        parts.add(str.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Serves one client connection: run() reads and dispatches requests on the connection thread,
     * while replies are queued to the server's pool and may come from HTTP or download callbacks
     * on other threads.
     */
    class RequestReceiver implements Runnable {
        private int messageLengthBytes = 1024 * 4;
        /**
         * Holds received text that is not yet part of a complete envelope, kept across reads so
         * that a message split over several reads is reassembled.
         */
        private String temp = "";
        private BufferedInputStream bis = null;
        OutputStream out = null;
        boolean isRun = true;
        private Socket socket;
        private Context context;
        DownloadOperationUtils downloadOperationUtils;
        IAppOperator appOperator;
        private MyGameDao myGameDao;

        public RequestReceiver(Socket socket, Context context) {
            this.socket = socket;
            this.context = context;
            downloadOperationUtils = new DownloadOperationUtils(context);
            appOperator = new AppOperator(context);
            myGameDao = new MyGameDao(context);
            gson = new Gson();
        }

        public void run() {
            try {
                bis = new BufferedInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                // Reads at most 4096 bytes per call; read returns -1 once the client closes its
                // side, which ends the loop.
                byte[] buf = new byte[messageLengthBytes];
                while (isRun) {
                    int len = bis.read(buf);
                    if (-1 != len) {
                        temp += new String(buf, 0, len, "utf-8");
                        // Each whole envelope is one request, however many one read brings.
                        int begin = temp.indexOf(SOAP_BEGIN);
                        // The end tag is searched only after the start tag, so a stray end tag
                        // before it does not produce a wrong slice.
                        int end = begin < 0 ? -1 : temp.indexOf(SOAP_END, begin);
                        // Example: with temp
                        // "<SOAP-ENV:Envelope>localgame</SOAP-ENV:Envelope><SOAP-ENV:Env",
                        // "localgame" is processed and temp keeps the partial tail for the next
                        // read.
                        while (begin >= 0 && end >= 0) {
                            processRequest(temp.substring(begin + SOAP_BEGIN.length(), end));
                            temp = temp.substring(end + SOAP_END.length());
                            begin = temp.indexOf(SOAP_BEGIN);
                            end = begin < 0 ? -1 : temp.indexOf(SOAP_END, begin);
                        }
                        // Drops any text before a pending start tag; text with no start tag at all
                        // stays in temp and only counts toward the size limit below.
                        if (temp.contains(SOAP_BEGIN)) {
                            temp = temp.substring(temp.indexOf(SOAP_BEGIN));
                        }
                        // 缓存的数据超过16K时断开连接
                        if (temp.length() > 1024 * 16) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "读取报文出错 被动断开");
                isRun = false;
            } finally {
                // Nulling socket and out lets reply tasks still queued in the pool see that the
                // connection is gone and skip writing.
                if (socket != null) {
                    try {
                        socket.close();
                        bis.close();
                        out.close();
                        bis = null;
                        out = null;
                        socket = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * An action outside these cases is ignored without a reply; each action reads its own keys
         * from params, and a missing key reaches the handler as null.
         */
        private void processRequest(String url) {
            String action = UrlPage(url);
            Map<String, String> params = UrlRequest(url);
            switch (action) {
                case "worldgame":
                    getWorldGame(params);
                    break;
                case "emugame":
                    getEmuGame(params);
                    break;
                case "localgame":
                    getLocalGame();
                    break;
                case "gamedetail":
                    getGameDetail(params);
                    break;
                case "resume":
                    resumeDownloadProgressListener();
                    break;
                case "pause":
                    pauseDownloadProgressListener();
                    break;
                case "destory":
                    unRegisterDownloadProgressListener();
                    break;
                case "delete":
                    String gameId = params.get("gameId");
                    deleteGame(gameId);
                    break;
                case "redownload":
                    reDownload(params.get("gameId"));
                    break;
                case "operation":
                    onGameOperation(params.get("params"));
                    break;
                default:
                    break;
            }
        }

        /**
         * Does nothing when no stored game matches gameId; any exception from the download restart
         * is printed and swallowed so that the reader loop continues.
         */
        public void reDownload(String gameId) {
            MyGame myGame = myGameDao.getMyGame(gameId);
            if (myGame != null) {
                try {
                    Utils.reDownload(context, myGame, new View(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The payload arrives as the "params" value, which splitParams keeps whole even if its
         * JSON contains '&'; when doAction returns -1, a showtoast reply with a fixed message is
         * sent.
         */
        public void onGameOperation(String json) {
            GameDetail gameDetail = gson.fromJson(json, GameDetail.class);
            int flag = downloadOperationUtils.doAction(gameDetail, new View(context));
            if (-1 == flag) {
                responesRequest("showtoast?" + "请退出全景模式进行安装");
            }
        }

        /**
         * All three listener calls use the key "unity", the same key under which getGameDetail
         * registers, so they act on that registration.
         */
        public void pauseDownloadProgressListener() {
            NotifyManager.getInstance().pauseDownloadProgressListener("unity");
        }

        public void resumeDownloadProgressListener() {
            NotifyManager.getInstance().resumeDownloadProgressListener("unity");
        }

        public void unRegisterDownloadProgressListener() {
            NotifyManager.getInstance().unRegisterDownloadProgressListener("unity");
        }

        /**
         * Files are removed only when the database delete reports at least one row, and the
         * GameDeleteEvent is posted before the files go. A gameid of "-1" hands the joined path to
         * FileUtil.delAllFile; any other id deletes the single file if it exists.
         */
        public void deleteGame(String gameId) {
            MyGame myGame = myGameDao.getMyGame(gameId);
            if (myGame == null) {
                return;
            }
            int count = myGameDao.deleteMyGameByPath(myGame.getFilePath(), myGame.getFileName());
            if (count > 0) {
                EventBus.getDefault().post(new GameDeleteEvent(myGame.getGameid()));
                if (myGame.getGameid().equals("-1")) {
                    FileUtil.delAllFile(myGame.getFilePath() + File.separator + myGame.getFileName());
                } else {
                    File file = new File(myGame.getFilePath() + File.separator + myGame.getFileName());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        /**
         * Writes run on the pool so that callers on HTTP or progress threads never block on the
         * socket. The socket and stream are copied into locals first because run()'s finally may
         * null them at any time. Locking on the stream keeps two pool threads from interleaving
         * the bytes of different replies, and getBytes() uses the platform default charset.
         */
        final void responesRequest(String request) {
            U3dServer.this.executorService().execute(() -> {
                try {
                    Socket currentSocket = socket;
                    OutputStream currentOut = out;
                    if (currentSocket != null && currentOut != null && !currentSocket.isClosed()) {
                        String temp1 = SOAP_BEGIN + request + SOAP_END;
                        synchronized (currentOut) {
                            currentOut.write(temp1.getBytes());
                            currentOut.flush();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }

        /**
         * Replies with "gamedetail?" plus the game's JSON carrying a computed downloadStatus, and
         * registers a progress listener that keeps sending "downloadcall?" updates; on HTTP
         * failure a bare "gamedetail" with no '?' is sent.
         */
        private void getGameDetail(Map<String, String> params) {
            String gameId = params.get("gameId");
            API.getGameDetail(context, gameId, new HttpResponseCallback<GameDetail>() {
                @Override
                public void onSuccessful(GameDetail data) {
                    //判断有没有状态
                    DownloadStatus downloadStatus = NotifyManager.getInstance().getDownloadStatus(gameId);
                    //先判断安装状态
                    PackageInfo appInstalled = appOperator.isAppInstalled(data.getPackage_name());
                    // Status starts at 16 and is replaced by the stored download status when one
                    // exists. For android games with a package name it then becomes 666 when the
                    // installed versionCode is below the server's version_code (installed 3,
                    // server 5), or 17 when the app is not installed and the stored status is 14.
                    int st = 16;

                    if (downloadStatus != null) {
                        st = downloadStatus.status;
                    }
                    if ("android".equalsIgnoreCase(data.getEmulatorshortname()) && !TextUtils.isEmpty(data.getPackage_name())) {
                        if (appInstalled != null) {
                            // 已安装但有新版本
                            if (data.getVersion_code() > appInstalled.versionCode) {
                                st = 666;
                            }
                        } else {
                            // 已下载但未安装
                            if (downloadStatus != null && downloadStatus.status == 14) {
                                st = 17;
                            }
                        }
                    }
                    // When a stored status exists, st is written into that same object instead of
                    // a new one being built.
                    if (downloadStatus == null) {
                        downloadStatus = new DownloadStatus(data.getGameid(), 0, 0, 0, st);
                    } else {
                        downloadStatus.status = st;
                    }
                    // 准备注册
                    NotifyManager.getInstance().registerDownloadProgressListener("unity", gameId, "UnityGameDetail", (progressId, tag, current, total, speed, status) -> {
                        if(status == 14 && "android".equalsIgnoreCase(data.getEmulatorshortname())){
                            status = 17;
                        }
                        DownloadStatus downloadStatus1 = new DownloadStatus(gameId, tag, total, current, speed, status);
                        responesRequest("downloadcall?" + gson.toJson(downloadStatus1));
                    });

                    data.setDownloadStatus(downloadStatus);
                    String str = gson.toJson(data);
                    if (!TextUtils.isEmpty(str)) {
                        responesRequest("gamedetail?" + str);
                    }
                }

                @Override
                public void onFailed(Exception exception, int code) {
                    responesRequest("gamedetail");
                }
            });
        }

        /**
         * Assigned in the constructor and shared by the reader thread and by the HTTP and progress
         * callbacks.
         */
        Gson gson;

        /**
         * Sends the stored VR game list as "localgame?" plus its JSON, and sends a bare
         * "localgame" only when serialization yields an empty string.
         */
        private void getLocalGame() {
            //获取所有游戏
            String str = gson.toJson(myGameDao.getMyGameVR());
            if (!TextUtils.isEmpty(str)) {

                responesRequest("localgame?" + str);
            } else {
                responesRequest("localgame");
            }
        }

        private void getEmuGame(Map<String, String> params) {
            // pageIndex, pageCount and type must be present and numeric; otherwise Integer.valueOf
            // throws NumberFormatException, which neither processRequest nor run() catches, so the
            // connection's finally block closes the socket.
            int pageIndex = Integer.valueOf(params.get("pageIndex"));
            int pageCount = Integer.valueOf(params.get("pageCount"));
            int type = Integer.valueOf(params.get("type"));
            API.getGameListByType(context, pageIndex, pageCount, type, new HttpResponseCallback<GameListModel>() {
                @Override
                public void onSuccessful(GameListModel data) {
                    // Copies the requested type into the model before it is serialized into the
                    // "emugame?" reply.
                    data.setType(type);
                    String str = gson.toJson(data);
                    if (!TextUtils.isEmpty(str)) {
                        responesRequest("emugame?" + str);
                    }
                }

                @Override
                public void onFailed(Exception exception, int code) {
                    responesRequest("emugame");
                }
            });
        }


        /**
         * Same reply pattern as getEmuGame: "worldgame?" plus JSON on success and a bare
         * "worldgame" on failure, with pageIndex and pageCount required to be numeric; the lock is
         * held on this receiver.
         */
        private synchronized void getWorldGame(Map<String, String> params) {
            int pageIndex = Integer.valueOf(params.get("pageIndex"));
            int pageCount = Integer.valueOf(params.get("pageCount"));
            API.getWorldGameList(context, pageIndex, pageCount, new HttpResponseCallback<GameListModel>() {
                @Override
                public void onSuccessful(GameListModel data) {
                    String str = gson.toJson(data);
                    if (!TextUtils.isEmpty(str)) {
                        responesRequest("worldgame?" + str);
                    }
                }

                @Override
                public void onFailed(Exception exception, int code) {
                    responesRequest("worldgame");
                }
            });
        }


    }
}
