/*
 * A HashMap of header names to values whose add method puts an entry and returns the same map, so
 * headers can be chained.
 */
package com.zenverex.bigeyes.app.net;

import java.util.HashMap;

public class HttpHeaders extends HashMap<String, String> {
    private static final long serialVersionUID = 7607334825513780104L;

    public HttpHeaders() {
        super();
    }

    public HttpHeaders(String key, String value) {
        super();
        super.put(key, value);
    }

    public HttpHeaders add(String key, String value) {
        super.put(key, value);
        return this;
    }
}
