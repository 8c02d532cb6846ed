/*
 * Describes one disk with eight String fields: device and mount paths, free and total space, and
 * the four space values.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResDiskInfo extends ResInfoBase
{
    /**
     * Every size here is a String with no unit or parsing. Callers must convert before comparing
     * or summing, e.g. videospace plus musicspace.
     */
    private String devicepath;
    private String diskfreespace;
    private String disktotalspace;
    private String mountpath;
    private String musicspace;
    private String otherspace;
    private String picspace;
    private String videospace;

    public String getDevicepath() { return devicepath; }
    public String getDiskfreespace() { return diskfreespace; }
    public String getDisktotalspace() { return disktotalspace; }
    public String getMountpath() { return mountpath; }
    public String getMusicspace() { return musicspace; }
    public String getOtherspace() { return otherspace; }
    public String getPicspace() { return picspace; }
    public String getVideospace() { return videospace; }
}
