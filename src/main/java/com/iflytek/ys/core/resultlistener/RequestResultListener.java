package com.iflytek.ys.core.resultlistener;

/**
 * Answer of one HTTP request: the parsed body, or a failure code and message.
 */
public interface RequestResultListener<Result> {
    void onSuccess(Result result, long requestId);

    void onFailure(String code, String message, long requestId);
}
