/*
 * Adds type and videoheadid; getJsonString sends whichever are set and leaves the rest out.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqReportAllDownloadInfo extends ReqInfoBase
{
    private String type;
    private String videoheadid;

    public void setType(String v) { this.type = v; }
    public void setVideoheadid(String v) { this.videoheadid = v; }
}
