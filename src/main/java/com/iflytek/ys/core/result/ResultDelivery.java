/*
 * Delivers a result or an error to a ResultListener, either directly on the calling thread or by
 * posting to a handler chosen by setRunOnMainThread. Until that setter is called the handler is
 * null and callbacks run synchronously inside deliverResult or deliverError. After it is called,
 * each delivery is wrapped in a DeliverResultRunnable or DeliverErrorRunnable and posted. A null
 * listener makes either method log and return without delivering.
 */
package com.iflytek.ys.core.result;

import android.os.Handler;

import com.iflytek.ys.core.resultlistener.ResultListener;
import com.iflytek.ys.core.thread.HandlerProvider;
import com.iflytek.ys.core.util.log.Logging;

/**
 * 结果分发者，根据设置的结果回调运行线程进行结果回调
 */
public class ResultDelivery<Result> {
    /**
     * Null until setRunOnMainThread is called; it decides whether callbacks run inline or are
     * posted.
     */
    private Handler handler = null;

    /**
     * 返回结果给客户端
     *
     * @param listener  - 结果回调接口实例
     * @param result    - 回调的结果值
     * @param requestId - 跟客户端定义的请求id
     */
    public void deliverResult(final ResultListener<Result> listener, final Result result,
                              final long requestId) {
        if (listener == null) {
            Logging.debug("ResultDelivery", "deliveryResult()| listener is null, result= "
                    + result + "requestId= " + requestId);

            return;
        }

        if (handler == null) {
            Logging.debug("ResultDelivery", "deliveryResult()| setRunOnMainThread() not called");

            // Without a handler the callback runs on the caller's thread before deliverResult
            // returns.
            listener.onResult(result, requestId);

        } else {
            // Once posted, the callback runs later on the handler's thread, after deliverResult
            // has returned.
            handler.post(new DeliverResultRunnable(this, listener, result, requestId));
        }

    }

    /**
     * 返回错误结果给客户端
     *
     * @param listener  - 结果回调接口实例
     * @param errorCode - 错误码
     * @param errorMess - 通用的错误描述
     * @param requestId - 跟客户端定义的请求id
     */
    public void deliverError(final ResultListener<Result> listener,
                             final String errorCode, final String errorMess, final long requestId) {
        if (listener == null) {
            Logging.debug("ResultDelivery", "deliveryError()| listener is null, errorCode= "
                    + errorCode + "requestId= " + requestId);
            return;
        }

        if (handler == null) {
            Logging.debug("ResultDelivery", "deliveryError()| setRunOnMainThread() not called");
            // As with results, a missing handler makes the error callback run inline on the
            // caller's thread.
            listener.onError(errorCode, errorMess, requestId);
        } else {
            handler.post(new DeliverErrorRunnable(this, listener, errorCode,
                    errorMess, requestId));
        }

    }

    /**
     * 是否回调到主线程
     *
     * @param main true-主线程，false-工作线程
     */
    public void setRunOnMainThread(boolean main) {
        // true picks the main-thread handler from HandlerProvider and false picks its work
        // handler; a later call replaces the earlier choice.
        handler = main ? HandlerProvider.getMainHandler() : HandlerProvider.getWorkHandler();
    }
}
