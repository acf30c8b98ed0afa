/*
 * Builds an HTTP GET with no body. Unlike the other request classes, the constructor appends
 * requestParams.getParamString() straight onto the URL and adds no separator itself; with null
 * parameters the URL stays as given.
 */
package com.zenverex.bigeyes.app.net.http;

import com.zenverex.bigeyes.app.net.HttpHeaders;
import com.zenverex.bigeyes.app.net.RequestParams;

import okhttp3.Request;

public class HttpGet extends HttpRequestBase {
    public HttpGet(String url) {
        this(url, null);
    }

    public HttpGet(String url, RequestParams requestParams) {
        this(url, requestParams, null);
    }

    public HttpGet(String url, RequestParams requestParams, HttpHeaders httpHeaders) {
        super(url + (requestParams == null ? "" : requestParams.getParamString()), requestParams, httpHeaders);
    }

    @Override
    public Request buildRequest() {
        return this.getRequestBuilder().get().build();
    }
}
