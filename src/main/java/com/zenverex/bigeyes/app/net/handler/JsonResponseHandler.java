/*
 * Bridges AsyncOkhttpClient callbacks, which run on OkHttp threads, to subclass callbacks on the
 * main thread. The body is parsed by a shared Gson into the type captured from the subclass
 * declaration. onSuccess or onFailure is then posted through a main-looper Handler. Start, cancel
 * and finish messages are accepted and ignored.
 */
package com.zenverex.bigeyes.app.net.handler;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zenverex.bigeyes.app.net.AsyncRequestHandler;
import com.zenverex.bigeyes.app.net.ResponseDataNullException;
import com.zenverex.bigeyes.app.net.ResponseHandlerInterface;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Parses the body as JSON into T, the type argument of the subclass, and reports on the main
 * thread.
 */
public abstract class JsonResponseHandler<T> implements ResponseHandlerInterface {
    private static final Gson gson = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Type type;

    public JsonResponseHandler() {
        // The class's direct superclass must carry a type argument. For example, new
        // JsonResponseHandler<Game>(){} captures Game. A subclass declared without a type argument
        // makes this cast throw ClassCastException.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(int statusCode, Exception error);

    @Override
    public void sendSuccessMessage(Response response) {
        final int code = response.code();
        try {
            // The body is read here on the calling thread, before the client closes the response.
            final T result = gson.fromJson(response.body().string(), type);
            if (result == null) {
                // A null parse result, for example from an empty body, becomes a
                // ResponseDataNullException failure that still carries the HTTP code.
                senFailureMessage(code, new ResponseDataNullException());
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(result);
                }
            });
        } catch (Exception e) {
            // Read errors and JSON errors are reported with the response's code, for example 200,
            // not with 0.
            senFailureMessage(code, e);
        }
    }

    @Override
    public void senFailureMessage(final int statusCode, final Exception error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, error);
            }
        });
    }

    @Override
    public void sendStartMessage(AsyncRequestHandler requestHandler) {
    }

    @Override
    public void senCancelMessage() {
    }

    @Override
    public void senFinishMessage() {
    }
}
