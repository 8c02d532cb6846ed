/*
 * Adds fileid to cmd and seq; left null, it is not sent.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqDeleteBookmark extends ReqInfoBase
{
    private String fileid;

    public void setFileid(String v) { this.fileid = v; }
}
