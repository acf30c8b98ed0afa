/*
 * Collects form fields in insertion order. It renders them either as a URL-encoded query string or
 * as an OkHttp form body.
 */
package com.zenverex.bigeyes.app.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Ordered form parameters of a request. A key put twice keeps its last value.
 */
public class RequestParams {
    /**
     * LinkedHashMap keeps insertion order. Putting an existing key again replaces the value but
     * keeps the key's first position.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public RequestParams add(String key, String value) {
        return put(key, value);
    }

    public RequestParams put(String key, String value) {
        // A null key or value is dropped without error, so the field is simply absent from the
        // request.
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public RequestParams put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    /**
     * The query string with its leading "?", or "" without parameters.
     */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first field is preceded by '?' and every later one by '&'. For example,
            // put("q","a b") then put("n",2) gives "?q=a+b&n=2".
            sb.append(sb.length() == 0 ? '?' : '&');
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=').append(URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by the JVM, so this branch is not reached in practice.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    public RequestBody getRequestBody() {
        // With no fields, this builds an empty form body.
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
