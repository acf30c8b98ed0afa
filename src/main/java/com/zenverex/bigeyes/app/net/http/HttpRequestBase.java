/*
 * Base of the request types. It keeps the url, params and headers, and gives subclasses a builder
 * preset with url and headers plus a form body. Each subclass's buildRequest assembles the OkHttp
 * Request from these.
 */
package com.zenverex.bigeyes.app.net.http;

import com.zenverex.bigeyes.app.net.HttpHeaders;
import com.zenverex.bigeyes.app.net.RequestParams;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class HttpRequestBase {
    private final String url;
    private final RequestParams requestParams;
    private final HttpHeaders httpHeaders;

    public HttpRequestBase(String url, RequestParams requestParams, HttpHeaders httpHeaders) {
        this.url = url;
        // A null parameter set becomes an empty one, so getRequestBody never works on null.
        this.requestParams = requestParams == null ? new RequestParams() : requestParams;
        this.httpHeaders = httpHeaders;
    }

    /**
     * A builder with the url and the headers set.
     */
    public Request.Builder getRequestBuilder() {
        Request.Builder builder = new Request.Builder().url(url);
        if (httpHeaders != null) {
            for (Map.Entry<String, String> header : httpHeaders.entrySet()) {
                // header() replaces any earlier value stored under the same name.
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    public RequestBody getRequestBody() {
        return requestParams.getRequestBody();
    }

    public abstract Request buildRequest();
}
