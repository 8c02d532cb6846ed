/*
 * A process-wide singleton whose cached thread pool runs each request on an idle or new thread,
 * without queueing. Every request ends in exactly one listener call, chosen by checking the
 * request's cancel flag after the blocking send returns or throws.
 */
package com.talletia.androidsdk.download;

import android.content.Context;

import com.talletia.androidsdk.http.bean.HttpRequestParams;
import com.talletia.androidsdk.http.bean.HttpResponse;
import com.talletia.androidsdk.http.download.HttpDownloadHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends HttpRequests in the background; the listener hears the answer on the worker thread
 * (onCancel instead of onData once the request was canceled).
 */
public class DataDownload
{
    private static final DataDownload INSTANCE = new DataDownload();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private Context context;

    public static DataDownload getInstance()
    {
        return INSTANCE;
    }

    public void init(Context ctx)
    {
        // Keeps the application context, so an activity passed here is not held; null is accepted.
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public void sendHttpRequest(final HttpRequestParams params)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                HttpResponse rsp = null;
                try
                {
                    rsp = HttpDownloadHelper.execute(params.getRequest(), params.getHttpAttribute());
                }
                catch (Exception e)
                {
                    // A failure after a cancel is reported as onCancel with no response rather
                    // than as onError.
                    if (params.getRequest().isCanceled())
                    {
                        params.getListener().onCancel(params.getRequest(), null);
                    }
                    else
                    {
                        params.getListener().onError(e);
                    }
                    return;
                }
                if (params.getRequest().isCanceled())
                {
                    params.getListener().onCancel(params.getRequest(), rsp);
                }
                else
                {
                    params.getListener().onData(params.getRequest(), rsp);
                }
            }
        });
    }

    public void cancelHttpRequest(HttpRequestParams params)
    {
        if (params != null)
        {
            // Only sets the flag: an HTTP call already running is not stopped, and a request
            // canceled before its thread starts is still sent, with its answer then going to
            // onCancel.
            params.getRequest().cancel();
        }
    }
}
