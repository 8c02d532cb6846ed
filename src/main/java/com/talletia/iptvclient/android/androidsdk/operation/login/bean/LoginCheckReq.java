/*
 * Eight String request fields read through getters, with no setters or constructors declared.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class LoginCheckReq
{
    private String DeviceID;
    private String Devmac;
    private String Domain;
    private String Password;
    private String RealUserID;
    private String TerminalFlag;
    private String UserID;
    /**
     * Stored as str3DESKey but read through get3DESKey. The field cannot share that bare name,
     * because a Java identifier cannot start with a digit.
     */
    private String str3DESKey;

    public String get3DESKey() { return str3DESKey; }
    public String getDeviceID() { return DeviceID; }
    public String getDevmac() { return Devmac; }
    public String getDomain() { return Domain; }
    public String getPassword() { return Password; }
    public String getRealUserID() { return RealUserID; }
    public String getTerminalFlag() { return TerminalFlag; }
    public String getUserID() { return UserID; }
}
