/*
 * Callbacks for a request's start, success with an OkHttp Response, failure with a status code and
 * error, cancel and finish.
 */
package com.zenverex.bigeyes.app.net;

import okhttp3.Response;

public interface ResponseHandlerInterface {
    void sendSuccessMessage(Response response);

    void senFailureMessage(int statusCode, Exception error);

    void sendStartMessage(AsyncRequestHandler requestHandler);

    void senCancelMessage();

    void senFinishMessage();
}
