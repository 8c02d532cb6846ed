/*
 * Adapts a delete request's Object listener to the caller's Boolean listener. An error is passed
 * on as it came, and the caller's listener may be null.
 */
package com.iflytek.voiceplatform.manager;

import com.iflytek.voiceplatform.util.ResultNotifier;
import com.iflytek.ys.core.resultlistener.IActionResultListener;

/** A delete answers no body: success is reported as true. */
class DeleteVoiceListener implements IActionResultListener<Object> {
    private final IActionResultListener<Boolean> listener;

    DeleteVoiceListener(IActionResultListener<Boolean> listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object result) {
        // Whatever the result is, null included, it is ignored and reported as true.
        ResultNotifier.notifySuccess(listener, Boolean.TRUE);
    }

    @Override
    public void onError(String errorCode, String errorDesc) {
        ResultNotifier.notifyError(listener, errorCode, errorDesc);
    }
}
