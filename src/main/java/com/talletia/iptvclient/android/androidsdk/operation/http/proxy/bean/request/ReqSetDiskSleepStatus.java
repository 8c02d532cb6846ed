/*
 * Adds devicepath, timeout and type as strings; a timeout of 30 goes out as "30", and unset fields
 * are omitted.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqSetDiskSleepStatus extends ReqInfoBase
{
    private String devicepath;
    private String timeout;
    private String type;

    public void setDevicepath(String v) { this.devicepath = v; }
    public void setTimeout(String v) { this.timeout = v; }
    public void setType(String v) { this.type = v; }
}
