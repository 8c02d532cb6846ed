/*
 * Holds four String lists and an int totalcount alongside the inherited returncode and seq.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

import java.util.List;

public class ResDeviceInfo extends ResInfoBase
{
    /**
     * The lists are independent fields. Nothing here checks their sizes against each other or
     * against totalcount.
     */
    private List<String> devicepath;
    private List<String> devicetype;
    private List<String> diskfreespace;
    private List<String> disktotalspace;
    /**
     * An int, so it reads 0 when never set.
     */
    private int totalcount;

    public List<String> getDevicepath() { return devicepath; }
    public List<String> getDevicetype() { return devicetype; }
    public List<String> getDiskfreespace() { return diskfreespace; }
    public List<String> getDisktotalspace() { return disktotalspace; }
    public int getTotalcount() { return totalcount; }
}
