/*
 * Keeps the latest download status for each game and fans status changes out to registered
 * progress listeners. Updates arrive from a download provider row (by URI), from ContentValues,
 * from game-delete events on EventBus, or from completion and delete calls, and each one updates
 * downloadStatusMap before the private notify routes it. Listeners are grouped by game id, then by
 * container object, then by tag. A container marked as paused in cacheMap gets its updates stored
 * instead of posted, and they are replayed when it resumes. The instance registers with EventBus
 * when it is built, and recycle() unregisters and drops it.
 */
package com.zenverex.bigeyes.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenverex.bigeyes.BigEyesApplication;
import com.zenverex.bigeyes.dao.MyGameDao;
import com.zenverex.bigeyes.evnets.GameDeleteEvent;
import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.bigeyes.providers.downloads.Downloads;
import com.zenverex.bigeyes.unity.DownloadStatus;
import com.zenverex.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotifyManager {
    private static final String TAG = "NotifyManager";
    private static NotifyManager notifyManager;

    /**
     * Listener registry nested as game id, then container object, then tag; registering the same
     * tag under the same container replaces the earlier listener.
     */
    private Map<String, Map<Object, Map<Object, DownloadProgressListener>>> notifyMap = new HashMap<>();
    /**
     * Latest known status for each game id, filled by init() and overwritten by every incoming
     * update.
     */
    private Map<String, DownloadStatus> downloadStatusMap = new HashMap<>();
    /**
     * Paused containers, each mapped to its latest cached status per tag. A null value means the
     * container is paused but nothing has been cached yet; notify creates the inner map on the
     * first update.
     */
    private Map<Object, Map<Object, DownloadStatusWrapper>> cacheMap = new HashMap<>();
    private Handler handler;

    /**
     * Pairs a cached status with the listener it was meant for, so resume can replay it without
     * looking the listener up again.
     */
    private final class DownloadStatusWrapper {
        private DownloadStatus downloadStatus;
        private DownloadProgressListener listener;

        public DownloadProgressListener getListener() {
            return listener;
        }

        public DownloadStatus getDownloadStatus() {
            return downloadStatus;
        }

        public DownloadStatusWrapper(DownloadStatus downloadStatus, DownloadProgressListener listener) {
            this.downloadStatus = downloadStatus;
            this.listener = listener;
        }

    }

    public static NotifyManager getInstance() {
        if (notifyManager == null) {
            // The first call builds the instance, which also registers it with EventBus in the
            // constructor.
            notifyManager= new NotifyManager();
        }
        return notifyManager;
    }

    private NotifyManager() {
        // Callbacks are posted to the main looper, so listeners run on the UI thread whatever
        // thread reports the update.
        handler = new Handler(Looper.getMainLooper());
        EventBus.getDefault().register(this);
    }

    public void clean() {
        notifyMap.clear();
        downloadStatusMap.clear();
        cacheMap.clear();
        handler = null;
    }

    public static void recycle() {
        // Unregisters before clearing state so no event reaches the instance while it is being
        // emptied; the next getInstance() builds and registers a fresh one.
        EventBus.getDefault().unregister(notifyManager);

        notifyManager.clean();

        notifyManager = null;
    }

    @Subscribe
    public synchronized void onEvent(GameDeleteEvent event) {
        LogUtil.d(TAG, "receive an delete game event gameId= " + event.getId());
        if (downloadStatusMap.containsKey(event.getId())) {
            downloadStatusMap.remove(event.getId());
        }
        // Status 16 is also what notifyDelete sends when the game is no longer in MyGameDao.
        notify(event.getId(), 0, 0, 0, 16);
    }

    /**
     * Rebuilds the status map from scratch, so any status recorded before the call is discarded.
     */
    public void init() {
        if (downloadStatusMap.size() > 0) {
            downloadStatusMap.clear();
        }
        List<DownloadStatus> downloadStatuses = getAllDownloadStatus();
        List<DownloadStatus> downloadCompletes = getAllDownloadCompletes();
        for (DownloadStatus d : downloadStatuses) {
            downloadStatusMap.put(d.gameId, d);
        }
        // Completed games are added second, so for a game id found in both sources the status 14
        // entry replaces the provider row. For example, if game "42" is still in the downloads
        // table and also in MyGameDao, it ends up as status 14.
        for (DownloadStatus d : downloadCompletes) {
            downloadStatusMap.put(d.gameId, d);
        }
    }

    private List<DownloadStatus> getAllDownloadStatus() {
        List<DownloadStatus> downloadStatuses = new ArrayList<>();
        // Reads every row of the downloads provider. A null cursor yields an empty list.
        Cursor cursor = BigEyesApplication.getInstance().getContentResolver().query(Downloads.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadStatus downloadStatus = new DownloadStatus();
                downloadStatus.gameId = cursor.getString(cursor.getColumnIndexOrThrow("gameid"));
                downloadStatus.totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
                downloadStatus.currentBytes = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
                downloadStatus.speed = cursor.getInt(cursor.getColumnIndexOrThrow("speed"));
                int tempStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                // The raw provider status is mapped through CursorTranslator, the same mapping
                // used by both notify overloads.
                downloadStatus.status = DownloadManager.CursorTranslator.translateStatus(tempStatus);
                downloadStatuses.add(downloadStatus);
            }
            cursor.close();
        }
        return downloadStatuses;
    }

    private List<DownloadStatus> getAllDownloadCompletes() {
        List<DownloadStatus> downloadStatuses = new ArrayList<>();
        MyGameDao mMyGameDao = new MyGameDao(BigEyesApplication.getInstance());
        List<MyGame> myGames = mMyGameDao.getMyGameVR();
        for (MyGame myGame : myGames) {
            // Each game returned by getMyGameVR is recorded with zero bytes and speed and status
            // 14.
            DownloadStatus downloadStatus = new DownloadStatus(myGame.getGameid(), 0, 0 , 0, 14);
            downloadStatuses.add(downloadStatus);
        }
        return downloadStatuses;
    }

    public synchronized void notifyComplete(String gameId) {
        MyGameDao mMyGameDao = new MyGameDao(BigEyesApplication.getInstance());
        MyGame myGame = mMyGameDao.getMyGame(gameId);
        // myGame is dereferenced directly, so the game must already be in MyGameDao when this is
        // called.
        DownloadStatus downloadStatus = new DownloadStatus(myGame.getGameid(), 0, 0, 0, 14);
        downloadStatusMap.put(gameId, downloadStatus);
        notify(gameId, 0, 0, 0, 14);
    }

    @Override
    protected void finalize() throws Throwable {
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    public synchronized void registerDownloadProgressListener(Object containerContext, String gameId, Object tag, DownloadProgressListener downloadProgressListener) {
        // The id must parse as a long, so a non-numeric id throws NumberFormatException. A
        // negative id such as "-1" is silently ignored.
        if (Long.parseLong(gameId) < 0) {
            return;
        }
        // Creates any missing inner maps along the way, so the caller never has to prepare the
        // game or container level first.
        if (notifyMap.containsKey(gameId)) {
            Map<Object, Map<Object, DownloadProgressListener>> containers = notifyMap.get(gameId);
            if (containers.containsKey(containerContext)) {
                Map<Object, DownloadProgressListener> listenerMap = containers.get(containerContext);
                listenerMap.put(tag, downloadProgressListener);
            } else {
                Map<Object, DownloadProgressListener> listenerMap = new HashMap<>();
                listenerMap.put(tag, downloadProgressListener);
                containers.put(containerContext, listenerMap);
            }
        } else {
            Map<Object, Map<Object, DownloadProgressListener>> containers = new HashMap<>();
            Map<Object, DownloadProgressListener> listeners = new HashMap<>();
            listeners.put(tag, downloadProgressListener);
            containers.put(containerContext, listeners);
            notifyMap.put(gameId, containers);
        }
    }

    /**
     * Not synchronized and may return null for a game that has never been seen or has been
     * deleted.
     */
    public DownloadStatus getDownloadStatus(String gameId) {
        return downloadStatusMap.get(gameId);
    }

    public synchronized void notifyDelete(String gameId) {
        // The old entry is removed first. It is put back as status 14 only if the game is still in
        // MyGameDao; otherwise listeners get status 16 and the map has no entry for it.
        downloadStatusMap.remove(gameId);
        MyGameDao mMyGameDao = new MyGameDao(BigEyesApplication.getInstance());
        MyGame myGame = mMyGameDao.getMyGame(gameId);
        if (myGame == null) {
            notify(gameId, 0, 0, 0, 16);
        } else {
            DownloadStatus downloadStatus = new DownloadStatus(gameId, 0, 0, 0, 14);
            downloadStatusMap.put(gameId, downloadStatus);
            notify(gameId, 0, 0, 0, 14);
        }
    }

    public synchronized void notify(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        // The second path segment is taken as the row _id. For example, a URI with path
        // downloads/7 gives the segments downloads and 7, so row 7 is queried.
        if (pathSegments.size() >= 2) {
            String downloadId = pathSegments.get(1);
            if (!TextUtils.isEmpty(downloadId)) {
                Cursor cursor = BigEyesApplication.getInstance().getContentResolver().query(Downloads.CONTENT_URI, null, "_id=?", new String[]{downloadId}, null);
                if (cursor != null) {
                    // Only the first matching row is used. If the id matches nothing, no status is
                    // stored and no listener is called.
                    if (cursor.moveToFirst()) {
                        String gameId = cursor.getString(cursor.getColumnIndexOrThrow("gameid"));
                        long total = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
                        long current = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
                        int speed = cursor.getInt(cursor.getColumnIndexOrThrow("speed"));
                        int tempStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                        int status = DownloadManager.CursorTranslator.translateStatus(tempStatus);

                        DownloadStatus downloadStatus = new DownloadStatus(gameId, total, current, speed, status);

                        downloadStatusMap.put(gameId, downloadStatus);

                        notify(gameId, current, total, speed, status);
                    }
                    cursor.close();
                }
            }
        }
    }

    public synchronized void notify(ContentValues contentValues) {
        if (contentValues != null) {
            // The defaults matter only if reading stops partway. Any failing read, including a
            // missing key whose null result is unboxed, sends control to the catch block.
            String gameId = "";
            long total = 0;
            long current = 0;
            int speed = 0;
            int status = 0;

            try {
                gameId = contentValues.getAsString("gameid");
                status = DownloadManager.CursorTranslator.translateStatus(contentValues.getAsInteger("status"));
                total = contentValues.getAsLong("total_bytes");
                current = contentValues.getAsLong("current_bytes");
                speed = contentValues.getAsInteger("speed");
            } catch (Exception e) {
                // Setting gameId to null makes the finally block skip the update, so a malformed
                // ContentValues is dropped without storing or notifying anything.
                gameId = null;
                return;
            } finally {
                // On success this block runs after the try, storing and broadcasting the values
                // that were read.
                if (gameId != null) {
                    DownloadStatus downloadStatus = new DownloadStatus(gameId, total, current, speed, status);
                    downloadStatusMap.put(gameId, downloadStatus);
                    notify(gameId, current, total, speed, status);
                }
            }
        }
    }

    private void notify(final String gameId, final long current, final long total, final int speed, final int status) {
        LogUtil.d(TAG, "notify dataChange "
                + "gameId= " + gameId
                + "\tcurrent= " + current
                + "\ttotal = " + total
                + "\tspeed= " + speed
                + "\tstatus= " + status
        );

        // Games with no registered listeners end here after logging; the caller has already stored
        // their status.
        Map<Object, Map<Object, DownloadProgressListener>> containers = notifyMap.get(gameId);
        if (containers != null) {
            int size = containers.size();
            if (size > 0) {
                Set<Map.Entry<Object, Map<Object, DownloadProgressListener>>> entries = containers.entrySet();
                for (Map.Entry<Object, Map<Object, DownloadProgressListener>> s : entries) {
                    Object key = s.getKey();
                    Map<Object, DownloadProgressListener> listeners = s.getValue();
                    Set<Map.Entry<Object, DownloadProgressListener>> listenerEntries = listeners.entrySet();
                    for (Map.Entry<Object, DownloadProgressListener> e : listenerEntries) {
                        // Whether to deliver or cache is decided per container, so one paused
                        // screen does not hold back others listening to the same game.
                        if (!cacheMap.containsKey(key)) {
                            LogUtil.d(TAG, "notify to onProgress");
                            final DownloadProgressListener value = e.getValue();
                            if (value != null) {
                                // Delivery is asynchronous, so the listener runs after this
                                // synchronized method has returned.
                                handler.post(() -> value.onProgress(gameId, e.getKey(), current, total, speed, status));
                            }
                        } else {
                            LogUtil.d(TAG, "notify and put it on cache status in background");
                            Map<Object, DownloadStatusWrapper> objectMapMap = cacheMap.get(key);
                            if (objectMapMap == null) {
                                objectMapMap = new HashMap<>();
                                cacheMap.put(key, objectMapMap);
                            }
                            // Each put below overwrites the earlier entry for the same tag, so
                            // only the newest status per tag survives a pause. Three updates at
                            // 10, 50 and 90 bytes leave only the 90-byte one to replay.
                            final DownloadStatus downloadStatus = new DownloadStatus(gameId, e.getKey(), total, current, speed, status);
                            DownloadStatusWrapper wrapper = new DownloadStatusWrapper(downloadStatus, e.getValue());
                            objectMapMap.put(e.getKey(), wrapper);
                        }
                    }
                }
            }
        }
    }

    // A key in cacheMap marks the container as paused; updates are cached until it resumes.
    public synchronized void pauseDownloadProgressListener(Object containerContext) {
        LogUtil.d(TAG, containerContext.toString() + "\t pauseDownloadProgressListener");
        // Overwrites any cache already held, so pausing an already paused container discards the
        // updates cached so far.
        cacheMap.put(containerContext, null);
    }

    public synchronized void resumeDownloadProgressListener(Object containerContext) {
        LogUtil.d(TAG, containerContext.toString() + "\t resumeDownloadProgressListener");
        // With nothing paused anywhere there is nothing to replay or remove.
        if (cacheMap.size() == 0) {
            return;
        } else {
            Map<Object, DownloadStatusWrapper> objectMapMap = cacheMap.get(containerContext);
            if (objectMapMap != null) {
                Set<Map.Entry<Object, DownloadStatusWrapper>> set = objectMapMap.entrySet();
                for (Map.Entry<Object, DownloadStatusWrapper> s : set) {
                    DownloadStatusWrapper value = s.getValue();
                    if (value != null) {
                        DownloadStatus downloadStatus = value.getDownloadStatus();
                        if (downloadStatus != null && value.getListener() != null) {
                            LogUtil.d(TAG, "notify to onProgress by resumeDownloadProgressListener");
                            // Replay calls the listener directly on the calling thread instead of
                            // posting to the handler, and it happens while this method holds the
                            // lock.
                            value.getListener().onProgress(downloadStatus.gameId, downloadStatus.tag, downloadStatus.currentBytes, downloadStatus.totalBytes, downloadStatus.speed, downloadStatus.status);
                        }
                    }
                }
            }
            // Removing the key after replay marks the container as active again, so later updates
            // are posted normally.
            cacheMap.remove(containerContext);
        }
    }

    public Object[] getCacheKeys() {
        // Returns a copy of the paused containers as an array; changes to cacheMap after the call
        // do not affect it.
        return cacheMap.keySet().toArray();
    }

    public synchronized void unRegisterDownloadProgressListener(Object containerContext) {
        LogUtil.d(TAG, containerContext.toString() + "\t unRegisterDownloadProgressListener");
        // Drops any pending cache so that a later pause and resume does not replay updates meant
        // for the removed listeners.
        if (cacheMap.containsKey(containerContext)) {
            cacheMap.remove(containerContext);
        }
        Set<Map.Entry<String, Map<Object, Map<Object, DownloadProgressListener>>>> entries = notifyMap.entrySet();
        for (Map.Entry<String, Map<Object, Map<Object, DownloadProgressListener>>> s : entries) {
            Map<Object, Map<Object, DownloadProgressListener>> values = s.getValue();
            // Only the container level is removed. A game id whose last container is removed stays
            // in notifyMap with an empty map, which notify then skips.
            if (values.containsKey(containerContext)) {
                values.remove(containerContext);
            }
        }
    }


    public interface DownloadProgressListener {
        /**
         * status is the translated value that is also stored in downloadStatusMap, and tag is the
         * key the listener was registered under.
         */
        void onProgress(String gameId, Object tag, long current, long total, int speed, int status);


    }
}
