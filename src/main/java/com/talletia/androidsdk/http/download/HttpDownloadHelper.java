/*
 * Turns an HttpRequest into an OkHttp call on one shared client and copies the reply into an
 * HttpResponse; send wraps execute, logging any exception and returning null instead. The static
 * shut-down flag, shared by every call, makes toOkHttp ask for Connection: close and makes execute
 * empty the connection pool after each call.
 */
package com.talletia.androidsdk.http.download;

import com.talletia.androidsdk.http.bean.HttpAttribute;
import com.talletia.androidsdk.http.bean.HttpRequest;
import com.talletia.androidsdk.http.bean.HttpResponse;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sends HttpRequests with OkHttp: send() answers on the calling thread. */
public class HttpDownloadHelper
{
    private static final String LOG_TAG = "HttpDownloadHelper";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** On: no connection is kept alive after a call. */
    private static volatile boolean sShutDown;

    public static void setShutDownConfig(boolean on)
    {
        sShutDown = on;
    }

    /** Sends the request and waits for the answer; null when it could not be sent or read. */
    public static HttpResponse send(HttpRequest req)
    {
        return send(req, null);
    }

    public static HttpResponse send(HttpRequest req, HttpAttribute attr)
    {
        try
        {
            return execute(req, attr);
        }
        catch (Exception e)
        {
            LogEx.w(LOG_TAG, "send " + req + " failed: " + e);
            return null;
        }
    }

    /** Like send, but a failure is thrown to the caller. */
    public static HttpResponse execute(HttpRequest req, HttpAttribute attr) throws IOException
    {
        OkHttpClient client = CLIENT;
        if (attr != null)
        {
            // newBuilder shares CLIENT's connection pool and dispatcher, so only the timeouts
            // differ per request.
            client = CLIENT.newBuilder().connectTimeout(attr.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(attr.getSocketTimeout(), TimeUnit.MILLISECONDS).build();
        }
        // Blocks the calling thread; network errors throw, while any HTTP status, 404 and 500
        // included, comes back as a response.
        Response rsp = client.newCall(toOkHttp(req)).execute();
        try
        {
            Map<String, String> headers = new HashMap<String, String>();
            // A header sent several times keeps only its last value.
            for (String name : rsp.headers().names())
            {
                headers.put(name, rsp.header(name));
            }
            // The whole body is read into memory before the response is closed.
            return new HttpResponse(rsp.code(), headers, rsp.body() == null ? null : rsp.body().bytes());
        }
        finally
        {
            // Closing in finally frees the connection even when reading the body fails; evicting
            // through the derived client also empties CLIENT's shared pool.
            rsp.close();
            if (sShutDown)
            {
                client.connectionPool().evictAll();
            }
        }
    }

    private static Request toOkHttp(HttpRequest req)
    {
        // A null header map counts as empty, and headers with null values are skipped.
        Map<String, String> headers = req.getHeaderMap() == null ? new HashMap<String, String>() : req.getHeaderMap();
        Request.Builder b = new Request.Builder();
        for (Map.Entry<String, String> h : headers.entrySet())
        {
            if (h.getValue() != null)
            {
                b.header(h.getKey(), h.getValue());
            }
        }
        if (sShutDown)
        {
            // Set after the caller's headers, so it replaces any Connection header the caller
            // gave.
            b.header("Connection", "close");
        }
        // Compared case-insensitively; any method other than post, e.g. Put, is sent as a Get.
        boolean post = "post".equalsIgnoreCase(req.getMethod());
        // A malformed or non-HTTP address throws IllegalArgumentException here: send turns it into
        // null, while execute passes it on.
        HttpUrl url = HttpUrl.get(req.getUrl());
        if (post && req.getBody() != null)
        {
            // The Content-Type lookup is case-sensitive; without that header the body goes as
            // UTF-8 plain text, and the parameters move to the query.
            String type = headers.get("Content-Type");
            b.post(RequestBody.create(MediaType.parse(type == null ? "text/plain; charset=utf-8" : type), req.getBody()));
            if (req.getParams() != null)
            {
                url = withQuery(url, req);
            }
        }
        else if (post)
        {
            FormBody.Builder form = new FormBody.Builder();
            if (req.getParams() != null)
            {
                for (NameValuePair p : req.getParams())
                {
                    // Null values go as empty fields, and no parameters give an empty form.
                    form.add(p.getName(), p.getValue() == null ? "" : p.getValue());
                }
            }
            b.post(form.build());
        }
        else
        {
            // Get parameters are added to any query the address already has.
            url = withQuery(url, req);
        }
        return b.url(url).build();
    }

    private static HttpUrl withQuery(HttpUrl url, HttpRequest req)
    {
        if (req.getParams() == null)
        {
            return url;
        }
        HttpUrl.Builder u = url.newBuilder();
        for (NameValuePair p : req.getParams())
        {
            u.addQueryParameter(p.getName(), p.getValue());
        }
        return u.build();
    }

    /**
     * Percent-encodes, in the given charset, what may not stand in an address (spaces, non-ASCII
     * text ...), leaving its separators and existing %XX escapes alone. Null when the charset is unknown.
     */
    public static String encodeURL(String url, String charset)
    {
        if (url == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try
        {
            for (int i = 0; i < url.length(); )
            {
                int cp = url.codePointAt(i);
                String ch = new String(Character.toChars(cp));
                // Printable ASCII other than the listed unsafe characters passes through,
                // including % and /, so existing escapes and separators survive; e.g. "a b/é" in
                // UTF-8 becomes "a%20b/%C3%A9".
                if (cp < 128 && cp > 32 && "\"<>\\^`{|}".indexOf(cp) < 0)
                {
                    sb.append(ch);
                }
                else
                {
                    // URLEncoder writes a space as +, and a literal + never reaches this branch,
                    // so replacing + only rewrites spaces.
                    sb.append(URLEncoder.encode(ch, charset).replace("+", "%20"));
                }
                // Advancing by the char count steps over both halves of a surrogate pair.
                i += ch.length();
            }
        }
        catch (UnsupportedEncodingException e)
        {
            LogEx.w(LOG_TAG, "encodeURL: " + e);
            return null;
        }
        return sb.toString();
    }
}
