package com.zenverex.sdk.appstore;

/**
 * The server's answer: status 1 is success, msg says why not, data is the payload.
 */
public class ResponseWrapper<T> {
    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
