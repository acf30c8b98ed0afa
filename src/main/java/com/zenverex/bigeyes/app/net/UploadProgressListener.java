package com.zenverex.bigeyes.app.net;

/**
 * Progress callback; write is measured against count, and done is true when the upload is
 * complete.
 */
public interface UploadProgressListener {
    /**
     * 上传进度
     *
     * @param write
     * @param count
     * @param done
     */
    void onUploadProgress(long write, long count, boolean done);
}
