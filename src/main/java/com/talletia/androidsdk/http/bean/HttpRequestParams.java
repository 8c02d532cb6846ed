/*
 * Bundles what one DataDownload request needs, fixed at construction: the data attribute, the
 * timeouts passed to HttpDownloadHelper.execute, the request whose cancel flag DataDownload
 * checks, and the listener it calls once. The getters return these same objects, so canceling
 * through getRequest() affects this request.
 */
package com.talletia.androidsdk.http.bean;

import com.talletia.androidsdk.download.bean.DataAttribute;
import com.talletia.androidsdk.http.download.IHttpDownloadListener;

/** What DataDownload needs for one request: how to send it, the request, and who hears the answer. */
public class HttpRequestParams
{
    private final DataAttribute attribute;
    private final HttpAttribute httpAttribute;
    private final HttpRequest request;
    private final IHttpDownloadListener listener;

    public HttpRequestParams(DataAttribute attribute, HttpAttribute httpAttribute, HttpRequest request,
            IHttpDownloadListener listener)
    {
        this.attribute = attribute;
        this.httpAttribute = httpAttribute;
        this.request = request;
        this.listener = listener;
    }

    public HttpAttribute getHttpAttribute() { return httpAttribute; }
    public HttpRequest getRequest() { return request; }
    public IHttpDownloadListener getListener() { return listener; }
}
