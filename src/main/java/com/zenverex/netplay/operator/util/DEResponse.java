/*
 * Callback pair: onSuccessful receives data, onFailed receives the exception.
 */
package com.zenverex.netplay.operator.util;

public interface DEResponse<D, E extends Exception> {
    void onSuccessful(D data);

    void onFailed(E e);
}
