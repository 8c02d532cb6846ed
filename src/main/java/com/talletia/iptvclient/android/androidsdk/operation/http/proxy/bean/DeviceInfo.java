/*
 * Holds one device entry: a path and a type as strings, and free and total disk space as long
 * values, each set by its own setter.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean;

public class DeviceInfo
{
    private String devicepath;
    private String devicetype;
    private long diskfreespace;
    private long disktotalspace;

    public void setDevicepath(String v) { this.devicepath = v; }
    public void setDevicetype(String v) { this.devicetype = v; }
    public void setDiskfreespace(long v) { this.diskfreespace = v; }
    public void setDisktotalspace(long v) { this.disktotalspace = v; }
}
