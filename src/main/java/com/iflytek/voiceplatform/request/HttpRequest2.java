/*
 * Sends one POST per post() call on a new thread and hands the outcome to a listener through a
 * main-thread ResultDelivery. The constructor fixes the credentials and request id. The setters
 * choose the tag, Accept header, content type and listener, and the worker thread reads these
 * fields later, so they must be set before send or post. Each attempt runs execute, which signs
 * and writes the body, reads the status and JSON answer, and delivers. Only IOExceptions lead to
 * another attempt.
 */
package com.iflytek.voiceplatform.request;

import com.iflytek.voiceplatform.util.SignatureUtils;
import com.iflytek.ys.core.result.ResultDelivery;
import com.iflytek.ys.core.resultlistener.RequestResultListener;
import com.iflytek.ys.core.resultlistener.ResultListener;
import com.iflytek.ys.core.util.log.Logging;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One signed POST to the voice platform on its own thread; the answer (a JSONObject, null when the
 * body is not JSON) or the error is delivered on the main thread. Headers: X-Appid, X-Token,
 * X-Timestamp (ms) and X-Signature = SignatureUtils.sign(secret, timestamp, body). Errors: "-2"
 * timeout, "-1" no connection, else the HTTP status.
 */
public class HttpRequest2 {
    private final String appId;
    private final String secret;
    private final String token;
    private final long requestId;
    /**
     * Built once per request. The constructor switches it to the main thread, so both results and
     * errors reach the listener there, never on the worker thread.
     */
    private final ResultDelivery<JSONObject> delivery = new ResultDelivery<JSONObject>();
    /**
     * Used both as the worker thread's name and as the log tag.
     */
    private String tag = "HttpRequest2";
    private boolean json;
    /**
     * Kept unless a subclass or caller sets another type. FileUploader uses audio/wav.
     */
    private String contentType = "application/octet-stream";
    private ResultListener<JSONObject> listener;

    public HttpRequest2(String appId, String secret, String token, long requestId) {
        this.appId = appId;
        this.secret = secret;
        this.token = token;
        this.requestId = requestId;
        delivery.setRunOnMainThread(true);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** Asks the server for a JSON answer (Accept header). */
    public void setJson(boolean json) {
        this.json = json;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Adapts a RequestResultListener: onResult becomes onSuccess and onError becomes onFailure,
     * each with the request id. It replaces any listener set before, since only one is kept.
     */
    public void setCallback(final RequestResultListener<JSONObject> callback) {
        setResultListener(new ResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, long id) {
                callback.onSuccess(result, id);
            }

            @Override
            public void onError(String code, String message, long id) {
                callback.onFailure(code, message, id);
            }
        });
    }

    /**
     * Subclasses pass their own ResultListener here, as FileUploader does.
     */
    protected void setResultListener(ResultListener<JSONObject> listener) {
        this.listener = listener;
    }

    /** Posts the JSON body (none: empty), trying again up to retries times on a failed connection. */
    public void send(int retries, String url, JSONObject body) {
        // The JSON text is sent as UTF-8 bytes. A null body sends zero bytes, but it is still
        // signed and posted.
        post(retries, url, body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected void post(final int retries, final String url, final byte[] body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // attempt counts from zero. With retries = 2, attempts 0, 1 and 2 run, three in
                // all, and after the third failure the error is delivered. With retries = 0 there
                // is one attempt.
                for (int attempt = 0; ; attempt++) {
                    try {
                        execute(url, body);
                        return;
                    } catch (IOException e) {
                        Logging.d(tag, "post()| " + url + " failed", e);
                        if (attempt >= retries) {
                            // Only the last attempt's exception decides the code. A timeout on
                            // connect (15 s) or read (30 s) gives "-2". Any other IOException,
                            // such as a refused connection, gives "-1".
                            String code = e instanceof SocketTimeoutException ? "-2" : "-1";
                            delivery.deliverError(listener, code, e.toString(), requestId);
                            return;
                        }
                    }
                }
            }
        }, tag).start();
    }

    private void execute(String url, byte[] body) throws IOException {
        // Taken per attempt, so a retry carries a new timestamp and a new signature. The same
        // value goes into X-Timestamp and the signature, so the two agree.
        long timestamp = System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            if (json) {
                conn.setRequestProperty("Accept", "application/json");
            }
            conn.setRequestProperty("X-Appid", appId);
            // A null token is sent as an empty header value.
            conn.setRequestProperty("X-Token", token == null ? "" : token);
            conn.setRequestProperty("X-Timestamp", String.valueOf(timestamp));
            // Signed over the exact bytes written below, so the body must not change after this
            // line.
            conn.setRequestProperty("X-Signature", SignatureUtils.sign(secret, timestamp, body));
            // Closing the stream here finishes the request body before getResponseCode waits for
            // the answer.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an error whose code is
            // the status number, such as "404", with the reason phrase as message.
            if (status != HttpURLConnection.HTTP_OK) {
                delivery.deliverError(listener, String.valueOf(status), conn.getResponseMessage(), requestId);
                return;
            }
            JSONObject answer;
            // An IOException while reading still propagates and is retried. Only a parse failure
            // is absorbed.
            try (InputStream in = conn.getInputStream()) {
                answer = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                // A body that is not JSON, an empty one included, is delivered as a successful
                // null result.
                answer = null;
            }
            delivery.deliverResult(listener, answer, requestId);
        } finally {
            // Runs on every path, so the connection is dropped after success, an error status or
            // an exception.
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read() returns -1 at end of stream, which ends the loop. Data is copied in 4096-byte
        // chunks.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
