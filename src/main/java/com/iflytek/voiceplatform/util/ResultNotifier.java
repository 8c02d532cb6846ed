package com.iflytek.voiceplatform.util;

import com.iflytek.ys.core.resultlistener.IActionResultListener;

/** Calls a listener that may be null. */
public final class ResultNotifier {
    private ResultNotifier() {
    }

    public static <T> void notifySuccess(IActionResultListener<T> listener, T result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public static void notifyError(IActionResultListener<?> listener, String code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    /** A request that failed: reported as an error. */
    public static void notifyFailure(IActionResultListener<?> listener, String code, String message) {
        notifyError(listener, code, message);
    }
}
