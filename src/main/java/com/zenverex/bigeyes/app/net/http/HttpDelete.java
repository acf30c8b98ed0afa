/*
 * Builds an HTTP DELETE. The URL, parameters and headers go to HttpRequestBase, and buildRequest
 * passes the base class's request body to the delete method of the builder it supplies.
 */
package com.zenverex.bigeyes.app.net.http;

import com.zenverex.bigeyes.app.net.HttpHeaders;
import com.zenverex.bigeyes.app.net.RequestParams;

import okhttp3.Request;

public class HttpDelete extends HttpRequestBase {
    public HttpDelete(String url) {
        this(url, null);
    }

    public HttpDelete(String url, RequestParams requestParams) {
        this(url, requestParams, null);
    }

    public HttpDelete(String url, RequestParams requestParams, HttpHeaders httpHeaders) {
        super(url, requestParams, httpHeaders);
    }

    @Override
    public Request buildRequest() {
        return this.getRequestBuilder().delete(this.getRequestBody()).build();
    }
}
