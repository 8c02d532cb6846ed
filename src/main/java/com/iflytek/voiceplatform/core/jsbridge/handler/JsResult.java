package com.iflytek.voiceplatform.core.jsbridge.handler;

import org.json.JSONException;
import org.json.JSONObject;

/** What a bridge call answers the page: a status ("OK", "Error") and a message. */
public class JsResult {
    private final String status;
    private final String message;

    public JsResult(String status, String message) {
        this.status = status;
        this.message = message;
    }

    /** {"status":..,"message":..} */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("status", status).put("message", message).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
