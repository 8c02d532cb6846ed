/*
 * Adds freesize, kept as a String, to the inherited base fields.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResGetFreeSpace extends ResInfoBase
{
    private String freesize;

    public String getFreesize() { return freesize; }
}
