/*
 * Shared OkHttp client that turns a url, its RequestParams and a ResponseHandlerInterface into an
 * enqueued call. getAsync and postAsync choose the request type. execute builds the OkHttp request
 * and sends the start message. When the call completes, it sends either a success or a failure
 * message, always followed by a finish message.
 */
package com.zenverex.bigeyes.app.net;

import android.content.Context;

import com.zenverex.bigeyes.app.net.http.HttpGet;
import com.zenverex.bigeyes.app.net.http.HttpPost;
import com.zenverex.bigeyes.app.net.http.HttpRequestBase;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * One OkHttp client for the app. Results go to the handler from OkHttp's threads; the handler
 * moves them to the main thread.
 */
public class AsyncOkhttpClient {
    private static AsyncOkhttpClient instance;
    private final OkHttpClient client;

    private AsyncOkhttpClient(Context context) {
        // Connects time out after 15 seconds and reads after 30 seconds. The context argument is
        // not stored.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Only the first call builds the client. The Context passed on any later call is not used.
     */
    public static synchronized AsyncOkhttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncOkhttpClient(context);
        }
        return instance;
    }

    public AsyncRequestHandler postAsync(String url, RequestParams params, ResponseHandlerInterface handler) {
        return execute(new HttpPost(url, params), handler);
    }

    public AsyncRequestHandler getAsync(String url, RequestParams params, ResponseHandlerInterface handler) {
        return execute(new HttpGet(url, params), handler);
    }

    private AsyncRequestHandler execute(HttpRequestBase request, final ResponseHandlerInterface handler) {
        Call call = client.newCall(request.buildRequest());
        AsyncRequestHandler requestHandler = new AsyncRequestHandler();
        // The start message is sent on the calling thread before enqueue, so it comes before any
        // result.
        handler.sendStartMessage(requestHandler);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Status 0 marks a failure that has no HTTP response, such as a refused connection
                // or a timeout.
                handler.senFailureMessage(0, e);
                handler.senFinishMessage();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A 2xx code counts as success. Any other code, for example 404, is reported
                    // as a failure with that code and an IOException carrying the response
                    // message.
                    if (response.isSuccessful()) {
                        handler.sendSuccessMessage(response);
                    } else {
                        handler.senFailureMessage(response.code(), new IOException(response.message()));
                    }
                } finally {
                    // The response is closed only after the handler returns, so sendSuccessMessage
                    // must read the body synchronously. The finish message is still sent if the
                    // handler throws.
                    response.close();
                    handler.senFinishMessage();
                }
            }
        });
        return requestHandler;
    }
}
