/*
 * Adds picid and picurl, both single Strings, to the inherited returncode and seq fields.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResDownloadTaskPictureReport extends ResInfoBase
{
    private String picid;
    private String picurl;

    public String getPicid() { return picid; }
    public String getPicurl() { return picurl; }
}
