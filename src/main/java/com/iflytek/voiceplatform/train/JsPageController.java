/*
 * Turns native events into calls on the training page. Each on* method names an action and lists
 * its key/value pairs. send builds the JSON and posts a ysvp_sdk_native_callback script to the
 * main thread, so callers on the recorder, player or network thread can use it directly. The id
 * echoes the page's request so the page can match each answer.
 */
package com.iflytek.voiceplatform.train;

import android.webkit.WebView;

import com.iflytek.voiceplatform.entities.TrainMode;
import com.iflytek.voiceplatform.util.HexUtils;
import com.iflytek.ys.core.thread.HandlerProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the training page: runs ysvp_sdk_native_callback({"action":..,"id":..,...}) in it on the
 * main thread. Tokens and file paths go as hex, as the page sends them.
 */
class JsPageController {
    private final WebView webView;

    JsPageController(WebView webView) {
        this.webView = webView;
    }

    void sendInitParams(String id, String userId, String token, TrainMode trainMode) {
        // When trainMode is null, put with a null value leaves the "trainMode" key out of the JSON
        // rather than sending null.
        send("getInitParam", id, "userId", HexUtils.toHex(userId), "token", HexUtils.toHex(token),
                "trainMode", trainMode == null ? null : trainMode.getValue());
    }

    void onRecordBegin(String id) {
        send("recordBegin", id);
    }

    void onRecordResult(String id, String filePath) {
        send("recordResult", id, "filePath", HexUtils.toHex(filePath));
    }

    void onRecordReset(String id) {
        send("recordReset", id);
    }

    void onRecordError(String id, String errorCode, String errorDesc) {
        send("recordError", id, "errorCode", errorCode, "errorDesc", errorDesc);
    }

    void onPlayBegin(String id) {
        send("playBegin", id);
    }

    void onPlayEnd(String id, boolean stopped) {
        // stopped is true after stop() and false when playback reached the end.
        send("playEnd", id, "stopped", stopped);
    }

    void onPlayError(String id, String errorCode, String errorDesc) {
        send("playError", id, "errorCode", errorCode, "errorDesc", errorDesc);
    }

    void onUploadSuccess(String id, String audioUrl) {
        // The URL is sent as it is, not hex-encoded like tokens and file paths.
        send("uploadSuccess", id, "audioUrl", audioUrl);
    }

    void onUploadError(String id, String errorCode, String errorDesc) {
        send("uploadError", id, "errorCode", errorCode, "errorDesc", errorDesc);
    }

    /**
     * pairs alternate key and value, and each key must be a String. For example, send("playEnd",
     * "7", "stopped", true) builds {"action":"playEnd","id":"7","stopped":true}.
     */
    private void send(String action, String id, Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action).put("id", id);
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // A pair org.json refuses becomes an unchecked exception on the caller's thread,
            // before anything is posted.
            throw new IllegalArgumentException(e);
        }
        // The JSON text is inlined as a JavaScript object literal argument.
        final String script = "ysvp_sdk_native_callback(" + json + ")";
        // WebView must be called on its UI thread, so evaluation is posted there. The script's
        // result is ignored.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
