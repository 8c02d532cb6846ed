/*
 * Holds a video download request for the home-cloud proxy; getJsonString serializes these fields
 * with cmd and seq, using the field names as JSON keys.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqDownloadVideo extends ReqInfoBase
{
    /**
     * Only Gson reads these fields, so renaming one changes the key sent; any left unset are left
     * out of the JSON.
     */
    private String downloadurl;
    private String expiredtime;
    private String type;
    private String videoheadid;
    private String videoid;
    private String videoinfo;

    public void setDownloadurl(String v) { this.downloadurl = v; }
    public void setExpiredtime(String v) { this.expiredtime = v; }
    public void setType(String v) { this.type = v; }
    public void setVideoheadid(String v) { this.videoheadid = v; }
    public void setVideoid(String v) { this.videoid = v; }
    public void setVideoinfo(String v) { this.videoinfo = v; }
}
