/*
 * Holds cmd, errormsg, videoid and videoinfo as Strings, each filled through a public setter, so
 * callers can also build one by hand.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResQueryVideoInfo extends ResInfoBase
{
    private String cmd;
    private String errormsg;
    private String videoid;
    private String videoinfo;

    /**
     * Returns whatever setVideoinfo stored last, or null if it was never set.
     */
    public String getVideoinfo() { return videoinfo; }
    public void setCmd(String v) { this.cmd = v; }
    public void setErrormsg(String v) { this.errormsg = v; }
    public void setVideoid(String v) { this.videoid = v; }
    public void setVideoinfo(String v) { this.videoinfo = v; }
}
