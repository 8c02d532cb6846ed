package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResDeviceInfo extends ResInfoBase
{
    private java.util.List<String> devicepath;
    private java.util.List<String> devicetype;
    private java.util.List<String> diskfreespace;
    private java.util.List<String> disktotalspace;
    private int totalcount;

    public java.util.List<String> getDevicepath() { return devicepath; }
    public java.util.List<String> getDevicetype() { return devicetype; }
    public java.util.List<String> getDiskfreespace() { return diskfreespace; }
    public java.util.List<String> getDisktotalspace() { return disktotalspace; }
    public int getTotalcount() { return totalcount; }
}
