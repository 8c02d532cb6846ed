/*
 * Adds devicename, a String, to the base returncode and seq.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResSetDeviceName extends ResInfoBase
{
    private String devicename;

    public String getDevicename() { return devicename; }
}
