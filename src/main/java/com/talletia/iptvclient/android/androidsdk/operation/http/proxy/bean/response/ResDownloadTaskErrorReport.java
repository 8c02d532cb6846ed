/*
 * Pairs a state String with a videoid String on top of returncode and seq from ResInfoBase.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResDownloadTaskErrorReport extends ResInfoBase
{
    private String state;
    private String videoid;

    public String getState() { return state; }
    public String getVideoid() { return videoid; }
}
