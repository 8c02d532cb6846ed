/*
 * Eight String fields with getters, and one setter that lets SerIpAddress be replaced after
 * filling.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class EPG61Rsp
{
    private String AuthStr;
    private String EmgInfo;
    private String EncryToken;
    private String ErrorMsg;
    private String ReturnCode;
    private String SerIpAddress;
    /**
     * Serport and serport are two distinct fields. getSerport reads the first and getserport the
     * second, so pick by exact case.
     */
    private String Serport;
    private String serport;

    public String getAuthStr() { return AuthStr; }
    public String getEmgInfo() { return EmgInfo; }
    public String getEncryToken() { return EncryToken; }
    public String getErrorMsg() { return ErrorMsg; }
    public String getReturnCode() { return ReturnCode; }
    public String getSerIpAddress() { return SerIpAddress; }
    public String getSerport() { return Serport; }
    public String getserport() { return serport; }
    public void setSerIpAddress(String v) { this.SerIpAddress = v; }
}
