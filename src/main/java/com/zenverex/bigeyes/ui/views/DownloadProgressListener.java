/*
 * Progress listener registered with NotifyManager that drives one DownloadProgressButton for one
 * game and tag. It ignores callbacks for other games or tags, turns byte counts into a percentage
 * and passes it with the status to the button. initByDownloadStatus replays a stored
 * DownloadStatus through the same onProgress path, so the button shows the current state before
 * live updates arrive.
 */
package com.zenverex.bigeyes.ui.views;

import android.util.Log;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.bigeyes.ui.adapters.CommonViewAdapter;
import com.zenverex.bigeyes.unity.DownloadStatus;

public class DownloadProgressListener<T extends CommonViewAdapter.ViewHolder> implements NotifyManager.DownloadProgressListener {
    private DownloadStatus downloadStatus;
    private String tag;
    private String gameid;
    private DownloadProgressButton downloadProgressButton;

    public DownloadProgressListener(T viewHolder, DownloadStatus downloadStatus, String tag, String gameid) {
        this.downloadStatus = downloadStatus;
        this.tag = tag;
        this.gameid = gameid;
        // Takes the button from the view holder by its id and casts it, so that view must be a
        // DownloadProgressButton.
        downloadProgressButton = (DownloadProgressButton) viewHolder.getView(R.id.btnDownlaod);
    }

    public DownloadProgressListener(DownloadProgressButton downloadProgressButton, DownloadStatus downloadStatus, String tag, String gameid) {
        this.downloadStatus = downloadStatus;
        this.tag = tag;
        this.gameid = gameid;
        this.downloadProgressButton = downloadProgressButton;
    }

    public void initByDownloadStatus() {
        onProgress(gameid, tag, downloadStatus.currentBytes, downloadStatus.totalBytes, downloadStatus.speed
                , downloadStatus.status);
    }

    @Override
    public void onProgress(String gameid, Object tag, long current, long total, int speed, int status) {
        Log.d("@@@Download ----", "gameid= " + gameid + " tag = " + tag + " current = " + current + " total = "
                + total + "speed = " + speed + "status = " + status + "hashcode = " + this.hashCode());
        // Matching both gameid and tag lets several listeners share one notifier while only the
        // matching one updates its button; since this.tag is a String, only an equal String tag
        // matches.
        if (gameid.equals(this.gameid) && tag.equals(this.tag)) {
            int progress = 0;
            // Integer percentage on longs: 50 of 200 bytes gives 50 * 100 / 200 = 25. No bytes
            // yet, or a total of -1, gives 0.
            if (current != 0) {
                if (total == -1) {
                    progress = 0;
                } else {
                    progress = (int) (current * 100 / total);
                }
            }
            downloadProgressButton.downloadStatusChange(status, progress);
        }

    }


}
