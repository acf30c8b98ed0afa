package com.zenverex.bigeyes.app.net;

/**
 * Callback that receives the response converted to T, or the error with its status code.
 */
public interface HttpResponseCallback<T> {
    /**
     * 成功时返回的对象{T}
     *
     * @param response 返回的对象{T}
     */
    void onSuccessful(T response);

    /**
     * 失败时返回的错误信息和状态码
     *
     * @param error      错误
     * @param statusCode 状态码
     */
    void onFailed(Exception error, int statusCode);
}
