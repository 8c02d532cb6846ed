/*
 * Adds videoid, sent as a string key beside cmd and seq.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqQueryVideoInfo extends ReqInfoBase
{
    private String videoid;

    public void setVideoid(String v) { this.videoid = v; }
}
