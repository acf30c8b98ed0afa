package com.zenverex.bigeyes.app.net;

/**
 * Progress callback; read is measured against count, and done is true when the transfer is
 * complete.
 */
public interface DownloadProgressListener {
    /**
     * 下载进度
     *
     * @param read
     * @param count
     * @param done
     */
    void onDownloadProgress(long read, long count, boolean done);
}
