/*
 * Adds videoheadid and videoid to cmd and seq; getJsonString sends only those set, so either may
 * be absent.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqDeleteFile extends ReqInfoBase
{
    private String videoheadid;
    private String videoid;

    public void setVideoheadid(String v) { this.videoheadid = v; }
    public void setVideoid(String v) { this.videoid = v; }
}
