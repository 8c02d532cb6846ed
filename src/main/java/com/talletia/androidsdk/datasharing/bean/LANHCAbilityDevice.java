/*
 * Describes one HC device seen on the LAN with ten string fields, and lets it cross Android
 * process or component boundaries as a Parcelable. writeToParcel and the Parcel constructor write
 * and read the same ten strings in the same order, and CREATOR calls that constructor when the
 * system rebuilds the object. equals and hashCode rest on hcid alone, so collections treat two
 * entries with the same hcid as one device whatever their other fields hold.
 */
package com.talletia.androidsdk.datasharing.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LANHCAbilityDevice implements Parcelable {
    private String seq; //消息序列号
    private String devicename; // HC设备名称
    private String ipaddr; //lan侧IP地址
    private String hcid; // HC全局唯一编号
    private String hcability; // 机顶盒服务能力集
    private String storageability;
    private String downloadablility;
    private String hcabilityport; // 直连传输控制端口
    private String hcdownloadport;   // 直连传输数据端口
    private String devusedstatus;

    /**
     * Leaves every field null until setters fill it; such an instance equals only itself.
     */
    public LANHCAbilityDevice() {

    }

    /**
     * Required by Parcelable; the framework looks up this static field to recreate single
     * instances and arrays.
     */
    public static final Creator<LANHCAbilityDevice> CREATOR = new Creator<LANHCAbilityDevice>() {
        @Override
        public LANHCAbilityDevice createFromParcel(Parcel in) {
            return new LANHCAbilityDevice(in);
        }

        @Override
        public LANHCAbilityDevice[] newArray(int size) {
            return new LANHCAbilityDevice[size];
        }
    };

    @Override
    public int hashCode() {
        // A null hcid hashes to 0, which stays consistent with equals because equals never pairs
        // objects with a null hcid.
        return hcid == null ? 0 : hcid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        LANHCAbilityDevice other = (LANHCAbilityDevice) obj;
        // Two distinct objects with a null hcid are unequal, so each stays a separate entry in a
        // set.
        if (hcid == null || other.hcid == null) {
            return false;
        }

        // For example, two devices both with hcid A but different ipaddr compare equal here and
        // share one hash, so a HashSet keeps only the first one added.
        return hcid.equals(other.hcid);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; a field added, removed or
        // moved in one place but not the other shifts every later value read back.
        dest.writeString(seq);
        dest.writeString(devicename);
        dest.writeString(ipaddr);
        dest.writeString(hcid);
        dest.writeString(hcability);
        dest.writeString(storageability);
        dest.writeString(downloadablility);
        dest.writeString(hcabilityport);
        dest.writeString(hcdownloadport);
        dest.writeString(devusedstatus);
    }

    @Override
    public String toString() {
        return "LANSTBDeviceInfo [seq=" + seq + ", devicename=" + devicename + ", ipaddr=" + ipaddr + ", hcid=" + hcid
                + ", hcability=" + hcability + ", storageability=" + storageability + ", downloadablility="
                + downloadablility + ", hcabilityport=" + hcabilityport + ", hcdownloadport=" + hcdownloadport
                + ", devusedstatus=" + devusedstatus + "]";
    }


    /**
     * Reads the strings in the order writeToParcel wrote them; writeString and readString carry
     * null values through as null.
     */
    public LANHCAbilityDevice(Parcel in) {
        seq = in.readString();
        devicename = in.readString();
        ipaddr = in.readString();
        hcid = in.readString();
        hcability = in.readString();
        storageability = in.readString();
        downloadablility = in.readString();
        hcabilityport = in.readString();
        hcdownloadport = in.readString();
        devusedstatus = in.readString();
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    public String getHcid() {
        return hcid;
    }

    public void setHcid(String hcid) {
        this.hcid = hcid;
    }

    public String getHcability() {
        return hcability;
    }

    public void setHcability(String hcability) {
        this.hcability = hcability;
    }

    public String getStorageability() {
        return storageability;
    }

    public void setStorageability(String storageability) {
        this.storageability = storageability;
    }

    public String getDownloadablility() {
        return downloadablility;
    }

    public void setDownloadablility(String downloadablility) {
        this.downloadablility = downloadablility;
    }

    public String getHcabilityport() {
        return hcabilityport;
    }

    public void setHcabilityport(String hcabilityport) {
        this.hcabilityport = hcabilityport;
    }

    public String getHcdownloadport() {
        return hcdownloadport;
    }

    public void setHcdownloadport(String hcdownloadport) {
        this.hcdownloadport = hcdownloadport;
    }

    public String getDevusedstatus() {
        return devusedstatus;
    }

    public void setDevusedstatus(String devusedstatus) {
        this.devusedstatus = devusedstatus;
    }
}
