/*
 * Adds devicenamelist and totalnum, both kept as single Strings, so any splitting or counting
 * falls to the caller.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResDeviceNameList extends ResInfoBase
{
    private String devicenamelist;
    private String totalnum;

    public String getDevicenamelist() { return devicenamelist; }
    public String getTotalnum() { return totalnum; }
}
