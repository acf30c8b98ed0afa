/*
 * Builds an HTTP PUT the same way as the POST and DELETE classes, passing the base class's request
 * body to the put method of its builder.
 */
package com.zenverex.bigeyes.app.net.http;

import com.zenverex.bigeyes.app.net.HttpHeaders;
import com.zenverex.bigeyes.app.net.RequestParams;

import okhttp3.Request;

public class HttpPut extends HttpRequestBase {
    public HttpPut(String url) {
        this(url, null);
    }

    public HttpPut(String url, RequestParams requestParams) {
        this(url, requestParams, null);
    }

    public HttpPut(String url, RequestParams requestParams, HttpHeaders httpHeaders) {
        super(url, requestParams, httpHeaders);
    }

    @Override
    public Request buildRequest() {
        return this.getRequestBuilder().put(getRequestBody()).build();
    }
}
