/*
 * Adds musicnum, picnum and videonum. Each is held as a String, so callers parse them before any
 * arithmetic.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResMediaInfo extends ResInfoBase
{
    private String musicnum;
    private String picnum;
    private String videonum;

    public String getMusicnum() { return musicnum; }
    public String getPicnum() { return picnum; }
    public String getVideonum() { return videonum; }
}
