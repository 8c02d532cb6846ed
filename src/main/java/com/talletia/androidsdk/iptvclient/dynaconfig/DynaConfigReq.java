/*
 * Request bean with private fields and only getters, so its values can arrive only by field-level
 * filling such as JsonObjectParser's Gson-based reflectBean.
 */
package com.talletia.androidsdk.iptvclient.dynaconfig;

import java.util.List;

public class DynaConfigReq
{
    private String appName;
    private String deviceid;
    private List<String> key;
    private String mac;
    private String marketType;
    private String systemtype;
    private String terminaltype;
    private String url;
    private String version;

    public String getAppName() { return appName; }
    public String getDeviceid() { return deviceid; }
    /**
     * Returns the list itself, not a copy, so changes made through it change this bean.
     */
    public List<String> getKey() { return key; }
    public String getMac() { return mac; }
    public String getMarketType() { return marketType; }
    public String getSystemtype() { return systemtype; }
    public String getTerminaltype() { return terminaltype; }
    public String getUrl() { return url; }
    public String getVersion() { return version; }
}
