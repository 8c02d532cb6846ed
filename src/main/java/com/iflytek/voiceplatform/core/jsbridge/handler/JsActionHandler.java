package com.iflytek.voiceplatform.core.jsbridge.handler;

import android.content.Context;

import com.iflytek.voiceplatform.core.jsbridge.JsBridge;

/** Serves the actions the page sends to one handler name of a JsBridge. */
public interface JsActionHandler {
    JsResult handleAction(String action, String json);

    void attach(Context context, JsBridge jsBridge);

    void release();
}
