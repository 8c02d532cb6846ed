/*
 * Adds videopath to cmd and seq; a null path leaves the key out.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqGetAvailableSpace extends ReqInfoBase
{
    private String videopath;

    public void setVideopath(String v) { this.videopath = v; }
}
