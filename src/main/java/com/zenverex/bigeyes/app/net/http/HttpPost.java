/*
 * Builds an HTTP POST. The URL, parameters and headers go to HttpRequestBase, and buildRequest
 * attaches the base class's request body to the builder it supplies.
 */
package com.zenverex.bigeyes.app.net.http;

import com.zenverex.bigeyes.app.net.HttpHeaders;
import com.zenverex.bigeyes.app.net.RequestParams;

import okhttp3.Request;

public class HttpPost extends HttpRequestBase {
    public HttpPost(String url) {
        this(url, null);
    }

    public HttpPost(String url, RequestParams requestParams) {
        this(url, requestParams, null);
    }

    public HttpPost(String url, RequestParams requestParams, HttpHeaders httpHeaders) {
        super(url, requestParams, httpHeaders);
    }

    @Override
    public Request buildRequest() {
        return this.getRequestBuilder().post(this.getRequestBody()).build();
    }
}
