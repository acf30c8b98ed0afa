package com.zenverex.bigeyes.app.net;

import okhttp3.Call;

/**
 * A running request; cancel() stops it.
 */
public class AsyncRequestHandler {
    private final Call call;

    public AsyncRequestHandler(Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }

    public boolean isCancelled() {
        return call.isCanceled();
    }
}
