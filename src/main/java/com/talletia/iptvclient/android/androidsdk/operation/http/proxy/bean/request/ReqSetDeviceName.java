/*
 * Adds newname; any HTML characters in it are sent unescaped.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqSetDeviceName extends ReqInfoBase
{
    private String newname;

    public void setNewname(String v) { this.newname = v; }
}
