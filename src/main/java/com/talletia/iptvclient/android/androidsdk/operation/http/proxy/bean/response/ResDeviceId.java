/*
 * Adds a single deviceid String to the inherited returncode and seq.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResDeviceId extends ResInfoBase
{
    private String deviceid;

    public String getDeviceid() { return deviceid; }
}
