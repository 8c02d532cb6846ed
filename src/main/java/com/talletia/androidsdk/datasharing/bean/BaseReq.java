/*
 * Holds a request's sequence id, which can only be read here, and its address, which can be set.
 */
package com.talletia.androidsdk.datasharing.bean;

public class BaseReq
{
    private String seq;
    private String url;

    public String getSeq() { return seq; }
    public String getUrl() { return url; }
    public void setUrl(String v) { this.url = v; }
}
