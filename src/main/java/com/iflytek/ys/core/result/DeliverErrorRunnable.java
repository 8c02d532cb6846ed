/*
 * Carries one error's code, message and request id to a ResultListener. The runnable is built with
 * all the values it needs, so it can run later on another thread without touching shared state.
 * run passes the three values to onError unchanged.
 */
package com.iflytek.ys.core.result;

import com.iflytek.ys.core.resultlistener.ResultListener;

/** Hands one error to its listener on the delivery's thread. */
class DeliverErrorRunnable<Result> implements Runnable {
    private final ResultListener<Result> listener;
    private final String errorCode;
    private final String errorMessage;
    private final long requestId;

    DeliverErrorRunnable(ResultDelivery<Result> delivery, ResultListener<Result> listener, String errorCode,
                         String errorMessage, long requestId) {
        this.listener = listener;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // Calls the listener without a null check, so it must be non-null by the time this runs.
        listener.onError(errorCode, errorMessage, requestId);
    }
}
