/*
 * Adds type, sent as a string beside cmd and seq.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqSetSamba extends ReqInfoBase
{
    private String type;

    public void setType(String v) { this.type = v; }
}
