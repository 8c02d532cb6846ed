/*
 * Adds fileid and bookmark to the cmd and seq of ReqInfoBase; getJsonString sends each set field
 * under its own name.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqAddBookmark extends ReqInfoBase
{
    private String bookmark;
    private String fileid;

    public void setBookmark(String v) { this.bookmark = v; }
    public void setFileid(String v) { this.fileid = v; }
}
