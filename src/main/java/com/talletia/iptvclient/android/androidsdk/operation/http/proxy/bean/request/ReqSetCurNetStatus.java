/*
 * Adds netstatus, a string, so any status value goes out as text.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqSetCurNetStatus extends ReqInfoBase
{
    private String netstatus;

    public void setNetstatus(String v) { this.netstatus = v; }
}
