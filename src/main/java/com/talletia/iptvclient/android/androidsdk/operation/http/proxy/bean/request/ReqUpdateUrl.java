/*
 * Holds a request to the home-cloud proxy naming a video and its new download address;
 * getJsonString sends each field name as a JSON key.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqUpdateUrl extends ReqInfoBase
{
    private String downloadurl;
    private String videoheadid;
    private String videoid;

    public void setDownloadurl(String v) { this.downloadurl = v; }
    public void setVideoheadid(String v) { this.videoheadid = v; }
    public void setVideoid(String v) { this.videoid = v; }
}
