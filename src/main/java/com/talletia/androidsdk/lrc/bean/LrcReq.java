/*
 * Request bean with a lyric name and a URL, both read-only here.
 */
package com.talletia.androidsdk.lrc.bean;

public class LrcReq
{
    private String lrcname;
    private String url;

    public String getLrcname() { return lrcname; }
    public String getUrl() { return url; }
}
