/*
 * Adds diskpath and online, both strings; online goes out as text, never as a JSON boolean.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqStartDiskSmart extends ReqInfoBase
{
    private String diskpath;
    private String online;

    public void setDiskpath(String v) { this.diskpath = v; }
    public void setOnline(String v) { this.online = v; }
}
