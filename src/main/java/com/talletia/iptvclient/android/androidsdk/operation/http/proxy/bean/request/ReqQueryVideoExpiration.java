/*
 * Adds videoid to cmd and seq; it is sent only once set.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqQueryVideoExpiration extends ReqInfoBase
{
    private String videoid;

    public void setVideoid(String v) { this.videoid = v; }
}
