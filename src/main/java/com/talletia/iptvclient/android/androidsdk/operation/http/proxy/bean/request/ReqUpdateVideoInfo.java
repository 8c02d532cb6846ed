/*
 * Adds videoid and videoinfo; videoinfo is a plain string, so any JSON text in it is sent quoted,
 * not nested.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqUpdateVideoInfo extends ReqInfoBase
{
    private String videoid;
    private String videoinfo;

    public void setVideoid(String v) { this.videoid = v; }
    public void setVideoinfo(String v) { this.videoinfo = v; }
}
