/*
 * Holds one disk entry with every value kept as a String, the space figures included, unlike
 * DeviceInfo whose space fields are long; each setter stores its value as given, null included.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean;

public class DiskInfo
{
    private String devicepath;
    private String diskfreespace;
    private String disktotalspace;
    private String mountpath;
    /**
     * musicspace, otherspace, picspace and videospace are separate strings; nothing here checks
     * their sum against disktotalspace.
     */
    private String musicspace;
    private String otherspace;
    private String picspace;
    private String videospace;

    public void setDevicepath(String v) { this.devicepath = v; }
    public void setDiskfreespace(String v) { this.diskfreespace = v; }
    public void setDisktotalspace(String v) { this.disktotalspace = v; }
    public void setMountpath(String v) { this.mountpath = v; }
    public void setMusicspace(String v) { this.musicspace = v; }
    public void setOtherspace(String v) { this.otherspace = v; }
    public void setPicspace(String v) { this.picspace = v; }
    public void setVideospace(String v) { this.videospace = v; }
}
