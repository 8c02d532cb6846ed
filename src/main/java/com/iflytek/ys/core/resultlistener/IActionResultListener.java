package com.iflytek.ys.core.resultlistener;

/**
 * Result of one action: the value on success, or an error code with its description.
 */
public interface IActionResultListener<T> {
    void onResult(T result);

    void onError(String errorCode, String errorDesc);
}
