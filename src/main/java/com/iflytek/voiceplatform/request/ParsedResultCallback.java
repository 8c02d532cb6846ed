/*
 * Adapts a ResponseParser to JsonResponseListener, so JsonRequest can apply any parser to replies
 * that passed the header check.
 */
package com.iflytek.voiceplatform.request;

import com.iflytek.ys.core.resultlistener.IActionResultListener;

import org.json.JSONObject;

class ParsedResultCallback<Response> extends JsonResponseListener<Response> {
    private final long startTime;
    private ResponseParser<Response> parser;

    ParsedResultCallback(long startTime, ResponseParser<Response> parser, IActionResultListener<Response> listener) {
        super(listener);

        this.startTime = startTime;
        this.parser = parser;
    }

    @Override
    protected Response parseResult(JSONObject response) {
        // A null parser, as in the delete request, yields null, so the listener gets a success
        // with no value.
        return parser != null ? parser.parse(response) : null;
    }
}
