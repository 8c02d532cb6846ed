package com.iflytek.ys.core.resultlistener;

/**
 * Passes every call on to the wrapped listener; subclasses change what they need.
 */
public class ActionResultListenerWrapper<T> implements IActionResultListener<T> {
    private final IActionResultListener<T> listener;

    public ActionResultListenerWrapper(IActionResultListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(T result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    public void onError(String errorCode, String errorDesc) {
        if (listener != null) {
            listener.onError(errorCode, errorDesc);
        }
    }
}
