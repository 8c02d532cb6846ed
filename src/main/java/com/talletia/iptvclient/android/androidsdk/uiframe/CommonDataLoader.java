/*
 * Each load() builds one request, fetches its answer on one of two paths, and posts a MessageData
 * to a Handler bound to the main looper, whose handleMessage calls showView. Subclasses supply
 * getRequest() and override showView. resultFields and rawMode shape the parsing on both paths:
 * they go to the accesser for coded requests and to ResultParser for direct HTTP. A failed HTTP
 * call reaches showView with a null response, while a cancelled one never reaches it.
 */
package com.talletia.iptvclient.android.androidsdk.uiframe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talletia.androidsdk.download.DataDownload;
import com.talletia.androidsdk.http.bean.HttpAttribute;
import com.talletia.androidsdk.http.bean.HttpRequest;
import com.talletia.androidsdk.http.bean.HttpRequestParams;
import com.talletia.androidsdk.http.bean.HttpResponse;
import com.talletia.androidsdk.http.download.IHttpDownloadListener;
import com.talletia.androidsdk.iptvclient.config.bean.ClientRequest;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.operation.common.BaseRequest;
import com.talletia.iptvclient.android.androidsdk.operation.common.BaseResponse;
import com.talletia.iptvclient.android.androidsdk.operation.common.MessageData;
import com.talletia.iptvclient.android.androidsdk.operation.common.ResultParser;
import com.talletia.iptvclient.android.androidsdk.operation.datasource.ICommonDataProcess;
import com.talletia.iptvclient.android.androidsdk.operation.datasource.IPTVDataAccesser;

import java.util.List;

/**
 * Loads the request getRequest() builds and hands the answer to showView on the main thread.
 * A request with an "HttpURL" parameter is fetched from that address as it stands ("Method" get or
 * post); any other goes through IPTVDataAccesser by its request code (else msgCode).
 */
public abstract class CommonDataLoader implements ICommonDataProcess
{
    private static final String LOG_TAG = "CommonDataLoader";

    /**
     * These are the field names the answer is parsed for, passed unchanged to accesser.query and
     * to ResultParser.parseResult.
     */
    private final List<String> resultFields;
    /**
     * This is the fallback request code, used only when the request built by getRequest has a
     * negative code.
     */
    private final int msgCode;
    /**
     * rawMode is read inside load(), so it must be set before load() to affect that call.
     */
    private boolean rawMode;

    /**
     * The main looper is given explicitly, so handleMessage runs on the main thread whatever
     * thread load() or the HTTP listener runs on. Messages whose obj is not a MessageData are
     * ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.obj instanceof MessageData)
            {
                MessageData data = (MessageData) msg.obj;
                showView(data.getRequest(), data.getResponse());
            }
        }
    };

    public CommonDataLoader(List<String> resultFields, int msgCode)
    {
        this.resultFields = resultFields;
        this.msgCode = msgCode;
    }

    public abstract BaseRequest getRequest();

    /**
     * Does nothing by default. On the HTTP error path rsp is null, so an override must handle a
     * null response.
     */
    public void showView(BaseRequest request, BaseResponse rsp)
    {
    }

    public void setRawMode(boolean raw)
    {
        rawMode = raw;
    }

    public void load()
    {
        // getRequest is called once per load(), so each load works on a freshly built request.
        final BaseRequest req = getRequest();
        final String url = req.getRequestParamsMap().get("HttpURL");
        if (url == null)
        {
            // For example, a request carrying code -1 on a loader built with msgCode 7 is sent as
            // 7, while a request carrying 0 keeps 0.
            if (req.getMsgCode() < 0)
            {
                req.setMsgCode(msgCode);
            }
            // A new accesser is made on every load and is given this loader's handler and this
            // loader as its ICommonDataProcess.
            IPTVDataAccesser accesser = new IPTVDataAccesser(handler);
            accesser.setRawMode(rawMode);
            accesser.setICommonDataAccesser(this);
            int ret = accesser.query(req, resultFields);
            // A non-zero return is only logged, and this method posts nothing to showView for it.
            if (ret != 0)
            {
                LogEx.w(LOG_TAG, "query failed: " + ret);
            }
            return;
        }
        // Only "post" (in any case) selects Post. Any other value, or a missing Method, gives Get.
        String method = "post".equalsIgnoreCase(req.getRequestParamsMap().get("Method")) ? "Post" : "Get";
        final ClientRequest config = new ClientRequest();
        config.returnRawData = rawMode;
        DataDownload.getInstance().sendHttpRequest(new HttpRequestParams(null, new HttpAttribute(),
                new HttpRequest(method, url), new IHttpDownloadListener()
                {
                    @Override
                    public void onData(HttpRequest datareq, HttpResponse datarsp)
                    {
                        BaseResponse rsp;
                        // Only status 200 is parsed. For example, a 404 gives an empty
                        // BaseResponse with result code 404, and a null response gives result code
                        // 4.
                        if (datarsp != null && datarsp.getStatusCode() == 200)
                        {
                            rsp = ResultParser.parseResult(datarsp.getBody(), resultFields, config);
                        }
                        else
                        {
                            rsp = new BaseResponse();
                            rsp.setResultCode(datarsp == null ? 4 : datarsp.getStatusCode());
                        }
                        post(req, rsp);
                    }

                    @Override
                    public void onError(Exception e)
                    {
                        post(req, null);
                    }

                    // Nothing is posted here, so a cancelled request never reaches showView.
                    @Override
                    public void onCancel(HttpRequest datareq, HttpResponse datarsp)
                    {
                    }
                }));
    }

    private void post(BaseRequest req, BaseResponse rsp)
    {
        MessageData data = new MessageData();
        data.setRequest(req);
        data.setResponse(rsp);
        // The what value 0 plays no part, because handleMessage looks only at the type of obj.
        handler.obtainMessage(0, data).sendToTarget();
    }

    /** Answers arrive already parsed: nothing more to do off the main thread. */
    @Override
    public Object ProcessRspMsg(Message msg)
    {
        return null;
    }
}
