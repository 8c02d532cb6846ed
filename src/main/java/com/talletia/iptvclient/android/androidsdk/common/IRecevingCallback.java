package com.talletia.iptvclient.android.androidsdk.common;

/** Progress of a download through HttpHelper. */
public interface IRecevingCallback
{
    void onReceving(long total, long received);

    void onFinished();

    /** e is null when the transfer ended short without an exception. */
    void onError(Exception e);
}
