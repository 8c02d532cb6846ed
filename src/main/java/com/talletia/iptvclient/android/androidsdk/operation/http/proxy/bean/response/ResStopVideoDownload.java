/*
 * Adds a videoid String to the inherited returncode and seq.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResStopVideoDownload extends ResInfoBase
{
    private String videoid;

    public String getVideoid() { return videoid; }
}
