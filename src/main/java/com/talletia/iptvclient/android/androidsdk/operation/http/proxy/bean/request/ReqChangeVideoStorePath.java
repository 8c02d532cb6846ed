/*
 * Adds storepath to cmd and seq; getJsonString leaves it out while it is null.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqChangeVideoStorePath extends ReqInfoBase
{
    private String storepath;

    public void setStorepath(String v) { this.storepath = v; }
}
