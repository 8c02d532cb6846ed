/*
 * Adds currenttime, a String, so getJsonString sends it as a JSON string.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqClearExpiredData extends ReqInfoBase
{
    private String currenttime;

    public void setCurrenttime(String v) { this.currenttime = v; }
}
