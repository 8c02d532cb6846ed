/*
 * Adds diskpath to cmd and seq; it is left out of the JSON while null.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqDiskFormatProgress extends ReqInfoBase
{
    private String diskpath;

    public void setDiskpath(String v) { this.diskpath = v; }
}
