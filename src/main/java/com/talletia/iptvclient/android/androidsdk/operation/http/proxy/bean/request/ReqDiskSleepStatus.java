/*
 * Adds devicepath; getJsonString sends it as a string under that name.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqDiskSleepStatus extends ReqInfoBase
{
    private String devicepath;

    public void setDevicepath(String v) { this.devicepath = v; }
}
