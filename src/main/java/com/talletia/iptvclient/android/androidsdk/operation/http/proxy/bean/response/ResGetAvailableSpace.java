/*
 * Adds availablesize as a String, which callers parse before any numeric use.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResGetAvailableSpace extends ResInfoBase
{
    private String availablesize;

    public String getAvailablesize() { return availablesize; }
}
