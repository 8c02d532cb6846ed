/*
 * Configures and starts one JSON HTTP request through a fluent builder. create fixes the response
 * parser, and the setters fill in tag, token, base URL, path, body and listener. start must come
 * last because it reads all of them. It checks the network, uses the current time as the request
 * id and builds an HttpRequest2 with the app id and secret from SdkConfig. It then attaches a
 * ParsedResultCallback, which checks and parses the reply and hands the result to the listener.
 */
package com.iflytek.voiceplatform.request;

import com.iflytek.voiceplatform.SdkConfig;
import com.iflytek.ys.core.resultlistener.IActionResultListener;

public class JsonRequest<Response> {
    private String tag= "JsonRequestHelper";

    /**
     * Same default base URL that VoiceManagerImpl sets itself; it applies when setBaseUrl is never
     * called.
     */
    private String baseUrl = System.getProperty("voice-platform.example", "https://voice-platform.example") + "/api";
    private String path;
    private String token;
    private ResponseParser<Response> parser;

    private JsonParams customParams;
    private long startTime = -1;
    private IActionResultListener<Response> listener;

    private JsonRequest() {
    }

    /**
     * The parser may be null, in which case a successful reply gives a null result.
     */
    public static <T> JsonRequest<T> create(ResponseParser<T> parser) {
        JsonRequest<T> r = new JsonRequest<T>();
        r.parser = parser;

        return r;
    }

    /** start request
     * @return the request id (its start time), or -1 when there is no network
     */
    public long start() {
        // Without a network the listener gets "600103" directly, without going through
        // ParsedResultCallback, and the caller gets -1.
        if (!com.iflytek.ys.core.util.system.NetworkState.isConnected()) {
            com.iflytek.ys.core.util.log.Logging.log(tag,"startTrain()| no network");
            if (listener != null) {
                listener.onError("600103", "no network");
            }
            return -1L;
        }

        // The start time in milliseconds also serves as the request id, which goes to both
        // HttpRequest2 and the callback.
        startTime = System.currentTimeMillis();
        long requestId = startTime;

        HttpRequest2 request = new HttpRequest2(SdkConfig.getAppId(), SdkConfig.getAppSecret(), token, requestId);
        request.setTag(tag);
        request.setJson(true);
        request.setContentType("application/json");

        request.setCallback(new ParsedResultCallback<Response>(requestId, parser, listener));

        // The URL is baseUrl and path joined as they stand, so the path must begin with "/", as
        // the callers' "/uservoice/..." paths do. Without custom params the body argument is null.
        request.send(0, baseUrl + path, customParams!= null ? customParams.build() : null);

        return requestId;
    }

    public JsonRequest<Response> setCustomParams(JsonParams customParams) {
        this.customParams = customParams;
        return this;
    }

    public JsonRequest<Response> setListener(IActionResultListener<Response> listener) {
        this.listener = listener;
        return this;
    }

    public JsonRequest<Response> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public JsonRequest<Response> setPath(String path) {
        this.path = path;
        return this;
    }

    public JsonRequest<Response> setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public JsonRequest<Response> setToken(String token) {
        this.token = token;
        return this;
    }
}
