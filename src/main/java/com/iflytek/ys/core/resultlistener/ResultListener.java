package com.iflytek.ys.core.resultlistener;

/**
 * What ResultDelivery hands a result or an error to, with the caller's request id.
 */
public interface ResultListener<Result> {
    void onResult(Result result, long requestId);

    void onError(String errorCode, String errorMessage, long requestId);
}
