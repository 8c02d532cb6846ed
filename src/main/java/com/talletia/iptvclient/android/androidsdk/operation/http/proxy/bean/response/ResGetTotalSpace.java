/*
 * Adds totalsize, a String, to the returncode and seq of ResInfoBase.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResGetTotalSpace extends ResInfoBase
{
    private String totalsize;

    public String getTotalsize() { return totalsize; }
}
