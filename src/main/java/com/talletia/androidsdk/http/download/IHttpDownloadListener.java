package com.talletia.androidsdk.http.download;

import com.talletia.androidsdk.http.bean.HttpRequest;
import com.talletia.androidsdk.http.bean.HttpResponse;

/** Hears how one asynchronous request ends: an answer, a failure, or a cancel. */
public interface IHttpDownloadListener
{
    void onData(HttpRequest req, HttpResponse rsp);

    void onError(Exception e);

    void onCancel(HttpRequest req, HttpResponse rsp);
}
