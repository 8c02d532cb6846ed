/*
 * Holds a speaker's data as plain fields, with identity taken from deviceId alone. equals and
 * hashCode both use deviceId only, so list and set operations match devices by that id even when
 * their names or addresses differ.
 */
package com.talletia.speaker.bean;

import android.text.TextUtils;

/**
 * A speaker of the account. Lists built by IFlyMgr (the cloud) and by LoginMgr (the account server) are
 * intersected with retainAll/removeAll/indexOf, so two objects are the same device when their deviceId is.
 * toString() is the name, which NiceSpinner shows.
 */
public class DeviceInfo {
    private String deviceId, name, iflydeviceId, clientId, redirect_url, marketopt;
    private String ip, macAddress, model, version, ssid, sn;
    private boolean musicenable;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIflydeviceId() { return iflydeviceId; }
    public void setIflydeviceId(String iflydeviceId) { this.iflydeviceId = iflydeviceId; }
    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public String getRedirect_url() { return redirect_url; }
    public void setRedirect_url(String redirect_url) { this.redirect_url = redirect_url; }
    public void setMusicenable(boolean musicenable) { this.musicenable = musicenable; }
    public String getMarketopt() { return marketopt; }
    public void setMarketopt(String marketopt) { this.marketopt = marketopt; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two nulls as equal. Two devices whose deviceId is null therefore
        // compare equal, and devices with the same deviceId but different names are equal too.
        return this == o || (o instanceof DeviceInfo && TextUtils.equals(deviceId, ((DeviceInfo) o).deviceId));
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals treating null ids as equal. Changing
        // deviceId while the object sits in a HashSet or HashMap leaves it under its old hash, so
        // it cannot be found there.
        return deviceId == null ? 0 : deviceId.hashCode();
    }

    @Override
    public String toString() {
        // Never returns null: an unset name shows as an empty string rather than the text "null".
        return name == null ? "" : name;
    }
}
