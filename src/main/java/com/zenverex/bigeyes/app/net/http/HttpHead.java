/*
 * Builds an HTTP HEAD request from the base class's builder. The parameters still go to
 * HttpRequestBase, but no body is attached and the URL is left unchanged.
 */
package com.zenverex.bigeyes.app.net.http;

import com.zenverex.bigeyes.app.net.HttpHeaders;
import com.zenverex.bigeyes.app.net.RequestParams;

import okhttp3.Request;

public class HttpHead extends HttpRequestBase {
    public HttpHead(String url) {
        this(url, null);
    }

    public HttpHead(String url, RequestParams requestParams) {
        this(url, requestParams, null);
    }

    public HttpHead(String url, RequestParams requestParams, HttpHeaders httpHeaders) {
        super(url, requestParams, httpHeaders);
    }

    @Override
    public Request buildRequest() {
        return this.getRequestBuilder().head().build();
    }
}
