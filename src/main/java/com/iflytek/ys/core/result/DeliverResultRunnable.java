/*
 * Carries one result and its request id to a ResultListener, capturing both at construction so the
 * runnable can run later on another thread.
 */
package com.iflytek.ys.core.result;

import com.iflytek.ys.core.resultlistener.ResultListener;

/** Hands one result to its listener on the delivery's thread. */
class DeliverResultRunnable<Result> implements Runnable {
    private final ResultListener<Result> listener;
    private final Result result;
    private final long requestId;

    DeliverResultRunnable(ResultDelivery<Result> delivery, ResultListener<Result> listener, Result result, long requestId) {
        this.listener = listener;
        this.result = result;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // The result is passed on unchanged, null included, as HttpRequest2 delivers for a body
        // that is not JSON.
        listener.onResult(result, requestId);
    }
}
