/*
 * Holds a reply to a LAN device listing: sequence number, return code and error message as
 * strings, a device count, and one list of strings per device attribute. Nothing here parses
 * devcount or checks that any list's length matches it or that the lists have equal lengths, so
 * readers must check before indexing. The class only stores values through its accessors and
 * prints them in toString.
 */
package com.talletia.androidsdk.datasharing.bean;

import java.util.List;

/**
 * 局域网内HC参数类
 */

public class LANDevListRsp {
    private String seq; //消息序列号
    private String errormsg;
    private String returncode;
    /**
     * Kept as text; a caller needing a number must parse it and handle a non-numeric or null
     * value.
     */
    private String devcount;  //设备数量
    private List<String> devusedstatus;
    private List<String> devicename; // HC设备名称
    private List<String> ipaddr; //lan侧IP地址
    private List<String> hcid; // HC全局唯一编号
    private List<String> hcability;  // 机顶盒服务能力集
    private List<String> downloadability;
    private List<String> hcabilityport;
    private List<String> hcdownloadport;
    private List<String> storageability;

    @Override
    public String toString() {
        // The label and key names are printed exactly as written here, so the label is not this
        // class's name and the download key is spelled downloadablility.
        return "LANSTBDeviceInfo [seq=" + seq + ", devicename=" + devicename + ", ipaddr=" + ipaddr + ", hcid=" + hcid
                + ", hcability=" + hcability + ", storageability=" + storageability + ", downloadablility="
                + downloadability + ", hcabilityport=" + hcabilityport + ", hcdownloadport=" + hcdownloadport
                + ", devusedstatus=" + devusedstatus + ", devcount=" + devcount + ", returncode=" + returncode
                + ", errormsg=" + errormsg + "]";
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    /**
     * Returns the stored list reference, so changes made through it show up in this object; every
     * list getter here does the same.
     */
    public List<String> getDevicename() {
        return devicename;
    }

    /**
     * Stores the caller's list reference without copying; every list setter here does the same.
     */
    public void setDevicename(List<String> devicename) {
        this.devicename = devicename;
    }

    public List<String> getIpaddr() {
        return ipaddr;
    }

    public void setIpaddr(List<String> ipaddr) {
        this.ipaddr = ipaddr;
    }

    public List<String> getHcid() {
        return hcid;
    }

    public void setHcid(List<String> hcid) {
        this.hcid = hcid;
    }

    public List<String> getHcability() {
        return hcability;
    }

    public void setHcability(List<String> hcability) {
        this.hcability = hcability;
    }

    public List<String> getStorageability() {
        return storageability;
    }

    public void setStorageability(List<String> storageability) {
        this.storageability = storageability;
    }

    /**
     * The accessor pair spells the property downloadablility while the field is downloadability,
     * so tools that go by accessors and tools that go by fields see different names.
     */
    public List<String> getDownloadablility() {
        return downloadability;
    }

    public void setDownloadablility(List<String> downloadablility) {
        this.downloadability = downloadablility;
    }

    public List<String> getHcabilityport() {
        return hcabilityport;
    }

    public void setHcabilityport(List<String> hcabilityport) {
        this.hcabilityport = hcabilityport;
    }

    public List<String> getHcdownloadport() {
        return hcdownloadport;
    }

    public void setHcdownloadport(List<String> hcdownloadport) {
        this.hcdownloadport = hcdownloadport;
    }

    public List<String> getDevusedstatus() {
        return devusedstatus;
    }

    public void setDevusedstatus(List<String> devusedstatus) {
        this.devusedstatus = devusedstatus;
    }

    public String getDevcount() {
        return devcount;
    }

    public void setDevcount(String devcount) {
        this.devcount = devcount;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }


}
