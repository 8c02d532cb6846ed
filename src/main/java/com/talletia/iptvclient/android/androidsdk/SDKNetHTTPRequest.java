/*
 * Sends HTTP requests for a caller and hands each outcome back through IHTTPRequestReturnListener
 * on the main thread. startRequest goes through the SDK's DataDownload, while the two OkHttp
 * methods call OkHttp directly. Every path ends by sending a Message to mhandlerInUIHandler, which
 * calls onDataReturn when what is 0 and onFailReturn otherwise. The response text travels through
 * the shared mContent field, and the listener is one shared field too, so the listener set by the
 * latest start call receives every result delivered after that call. Headers set with setHeader
 * are sent by startRequest and also supply the charset and content type for the OkHttp calls.
 */
package com.talletia.iptvclient.android.androidsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talletia.androidsdk.download.DataDownload;
import com.talletia.androidsdk.http.bean.HttpAttribute;
import com.talletia.androidsdk.http.bean.HttpRequest;
import com.talletia.androidsdk.http.bean.HttpRequestParams;
import com.talletia.androidsdk.http.bean.HttpResponse;
import com.talletia.androidsdk.http.download.HttpDownloadHelper;
import com.talletia.androidsdk.http.download.IHttpDownloadListener;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.iptvclient.android.androidsdk.operation.common.ServerDate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SDKNetHTTPRequest {

    private static final String LOG_TAG = "SDKNetHTTPRequest";
    /**
     * setHeader stores keys lowercased and trimmed. startRequest sends the whole map as request
     * headers, while the OkHttp methods read only its charset and content_type entries.
     */
    private Map<String, String> headerMap = null;

    /**
     * 构造接口
     */
    public SDKNetHTTPRequest() {
        headerMap = new HashMap<String, String>();
    }


    /**
     * Replaced on every start call and cleared by cancelRequest. The handler reads it when a
     * message is delivered, so a result arriving after cancelRequest reaches no one.
     */
    private IHTTPRequestReturnListener mListener = null;
    /**
     * Holds the trimmed body of the last successful response. It is written on a worker thread and
     * read on the main thread by the handler when a what-0 message arrives.
     */
    private String mContent = "";

    /**
     * Bound to the main looper, so listener callbacks always run on the main thread, whichever
     * thread produced the result.
     */
    private Handler mhandlerInUIHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // what 0 means success and its msg.obj is ignored. Any other value is passed through
            // as the error code, with msg.obj as the message text.
            if (msg.what == 0) {
                if (mListener != null) {
                    mListener.onDataReturn(mContent);
                }
            } else {
                if (mListener != null) {
                    String message = (String) msg.obj;
                    mListener.onFailReturn(msg.what, message);
                }
            }
        }

    };

    public interface IHTTPRequestReturnListener {
        public void onDataReturn(String resultcontent);

        public void onFailReturn(int errorcode, String message);

    }

    /**
     * Every outcome is turned into a handler message by the callbacks below. A null request, a
     * null response, a non-200 status or an exception is reported with error code 1720000103.
     */
    public void startRequest(String url, String method, String body,
                             IHTTPRequestReturnListener listener) {

        LogEx.d(LOG_TAG, "start request");

        mListener = listener;

        // getRealMethod maps null or empty to Get and anything containing post or get to Post or
        // Get. The block below applies the same mapping to that result, so "HTTP_POST" ends as
        // "Post" while "put" passes through lowercased as "put".
        String strTmpMothd = getRealMethod(method);

        HttpAttribute attri = new HttpAttribute();

        if (strTmpMothd == null) {
            strTmpMothd = "Get";
        } else {

            strTmpMothd = strTmpMothd.toLowerCase();
            if (-1 != strTmpMothd.indexOf("post"))
                strTmpMothd = "Post";
            else if (-1 != strTmpMothd.indexOf("get"))
                strTmpMothd = "Get";
        }

        LogEx.d(LOG_TAG, "url=" + url);

        LogEx.d(LOG_TAG, "body=" + body);

        HttpRequest req = new HttpRequest(strTmpMothd, url, body);
        // Sends the headers collected by setHeader so far.
        req.setHeaderMap(headerMap);

        HttpRequestParams para = new HttpRequestParams(null, attri, req, new IHttpDownloadListener() {
            @Override
            public void onError(Exception e) {
                LogEx.exception(e);
                Message msg = mhandlerInUIHandler.obtainMessage();
                msg.obj = "exception";
                msg.what = 1720000103;
                mhandlerInUIHandler.sendMessage(msg);
            }

            @Override
            public void onData(HttpRequest datareq, HttpResponse datarsp) {
                if (datareq == null) {
                    LogEx.e(LOG_TAG, "HttpRequest is null");
                    Message msg = mhandlerInUIHandler.obtainMessage();
                    msg.obj = "param is null";
                    msg.what = 1720000103;
                    mhandlerInUIHandler.sendMessage(msg);

                } else {

                    LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                    LogEx.d(LOG_TAG, "start request1");

                    // A canceled request sends no message, so the listener is never called for it.
                    if (datareq.isCanceled()) {
                        LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);

                    } else if (datarsp == null) {
                        LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");

                        Message msg = mhandlerInUIHandler.obtainMessage();
                        msg.obj = "get data failed";
                        msg.what = 1720000103;
                        mhandlerInUIHandler.sendMessage(msg);

                    } else if (200 == datarsp.getStatusCode()) {
                        // This local map holds the response headers and hides the field of the
                        // same name.
                        Map<String, String> headerMap = datarsp.getHeaderMap();
                        if (headerMap != null) {
                            // The server's Date header is handed to ServerDate to set its EPG time
                            // offset.
                            String epgTime = headerMap.get("Date");
                            if (epgTime != null) {
                                ServerDate.setEpgTimeOffset(epgTime);
                            }
                        }

                        String content = datarsp.getBody();
                        // With a null body, mContent is not overwritten.
                        if (content != null) {
                            mContent = content.trim();
                        }

                        LogEx.d(LOG_TAG, "content is: " + mContent);
                        Message msg = mhandlerInUIHandler.obtainMessage();
                        msg.obj = "success";
                        msg.what = 0;
                        mhandlerInUIHandler.sendMessage(msg);
                    } else {
                        LogEx.d(LOG_TAG,
                                "response: status code = "
                                        + datarsp.getStatusCode());
                        Message msg = mhandlerInUIHandler.obtainMessage();
                        msg.obj = "get data failed : response statuscode =" + datarsp.getStatusCode();
                        msg.what = 1720000103;
                        mhandlerInUIHandler.sendMessage(msg);
                    }

                }

            }
            @Override
            public void onCancel(HttpRequest datareq, HttpResponse datarsp) {
            }

        });

        DataDownload.getInstance().sendHttpRequest(para);
    }

    /**
     * Posts the body asynchronously, using a new OkHttpClient for each call. The content type
     * defaults to application/json and the charset to UTF-8, and each is overridden by a non-empty
     * content_type or charset header. For example, setHeader("Charset", "GBK") stores key charset,
     * which gives the media type "application/json; charset=gbk".
     */
    public void startPostRequestByOKHttp(String url, String body,
                                         IHTTPRequestReturnListener listener) {

        LogEx.w(LOG_TAG, "url=" + url + ", body=" + body);

        mListener = listener;

        String encode = "UTF-8";
        String content_type = "application/json";
        if (headerMap != null && !(StringUtil.isEmptyString(headerMap.get("charset"))))
            encode = headerMap.get("charset");
        if (headerMap != null && !(StringUtil.isEmptyString(headerMap.get("content_type"))))
            content_type = headerMap.get("content_type");
        LogEx.w(LOG_TAG, "encoding = " + encode + "; content_type = " + content_type);

        // The URL is encoded with the chosen charset before OkHttp parses it.
        url = HttpDownloadHelper.encodeURL(url, encode);
        LogEx.w(LOG_TAG, "url = " + url);

        MediaType JSON = MediaType.parse(content_type + "; charset=" + encode.toLowerCase());

        OkHttpClient okhttpclient = new OkHttpClient();

        RequestBody reqbody = RequestBody.create(JSON, body);

        Request req = new Request.Builder()
                .url(url)
                .post(reqbody)
                .build();

        // OkHttp runs these callbacks on its own worker threads, so results are relayed through
        // the main-thread handler.
        okhttpclient.newCall(req).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogEx.w(LOG_TAG, "onResponse back");
                // isSuccessful covers any 2xx code. Other codes go through sendFailed with error
                // code -1, and the response is closed because its body is not read.
                if (!response.isSuccessful()) {
                    sendFailed("get data failed : response statuscode =" + response.code());
                    response.close();
                    return;
                }
                // string() reads the whole body and closes it. The trimmed text is left in
                // mContent for the handler.
                mContent = response.body().string().trim();
                LogEx.w(LOG_TAG, "content is: " + mContent);

                Message msg = mhandlerInUIHandler.obtainMessage();
                msg.obj = "success";
                msg.what = 0;
                mhandlerInUIHandler.sendMessage(msg);
                call.cancel();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogEx.w(LOG_TAG, "onFailure back, errmsg: " + e.toString());
                // Network errors, timeouts and canceled calls arrive here and are reported with
                // code -1.
                sendFailed("get data failed");
                call.cancel();
            }
        });
    }

    /**
     * Same flow as the POST method, but it sends a plain GET with no body, so only the charset
     * header matters, for URL encoding.
     */
    public void startGetRequestByOKHttp(String url, IHTTPRequestReturnListener listener) {

        LogEx.w(LOG_TAG, "url=" + url);

        mListener = listener;

        String encode = "UTF-8";
        if (headerMap != null && !(StringUtil.isEmptyString(headerMap.get("charset"))))
            encode = headerMap.get("charset");
        LogEx.w(LOG_TAG, "encoding = " + encode);

        url = HttpDownloadHelper.encodeURL(url, encode);
        LogEx.w(LOG_TAG, "url = " + url);

        MediaType.parse("application/json; charset=" + encode.toLowerCase());

        OkHttpClient okhttpclient = new OkHttpClient();

        Request req = new Request.Builder()
                .url(url)
                .build();

        okhttpclient.newCall(req).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogEx.w(LOG_TAG, "onResponse back");
                if (!response.isSuccessful()) {
                    sendFailed("get data failed : response statuscode =" + response.code());
                    response.close();
                    return;
                }
                mContent = response.body().string().trim();
                LogEx.w(LOG_TAG, "content is: " + mContent);

                Message msg = mhandlerInUIHandler.obtainMessage();
                msg.obj = "success";
                msg.what = 0;
                mhandlerInUIHandler.sendMessage(msg);
                call.cancel();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogEx.w(LOG_TAG, "onFailure back, errmsg: " + e.toString());
                sendFailed("get data failed");
                call.cancel();
            }
        });
    }

    /** Tells the UI handler (what -1) that the request failed, and why. */
    private void sendFailed(String why) {
        Message msg = mhandlerInUIHandler.obtainMessage();
        msg.obj = why;
        msg.what = -1;
        mhandlerInUIHandler.sendMessage(msg);
    }

    /**
     * Null or empty gives "Get". Anything containing "post", in any case, gives "Post"; otherwise
     * anything containing "get" gives "Get". Any other value is returned lowercased.
     */
    private String getRealMethod(String method) {
        String realmethod = null;

        if (StringUtil.isEmptyString(method)) {
            realmethod = "Get";
        } else {
            realmethod = method;
            realmethod = realmethod.toLowerCase();
            if (-1 != realmethod.indexOf("post"))
                realmethod = "Post";
            else if (-1 != realmethod.indexOf("get"))
                realmethod = "Get";
        }
        return realmethod;
    }

    /**
     * Ignores a null or blank key or value. The key is lowercased and both are trimmed, so
     * "Content_Type " and "content_type" overwrite the same entry.
     */
    public void setHeader(String key, String value) {

        if (key != null && !"".equals(key.trim()) && value != null
                && !"".equals(value.trim())) {
            key = key.toLowerCase();
            headerMap.put(key.trim(), value.trim());
            LogEx.d(LOG_TAG, "headerMap put : key = " + key + ",value=" + value);
        }

    }

    /**
     * 取消HTTP设置的回调接口
     *
     */
    public void cancelRequest() {
        // Requests already in flight still complete; only their delivery is dropped, because the
        // handler finds no listener.
        if (mListener != null) {
            mListener = null;
        }
    }

}
