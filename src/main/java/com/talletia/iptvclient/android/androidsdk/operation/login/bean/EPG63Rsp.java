/*
 * Five read-only String fields. ReturnCode is text, so checks compare Strings, and EPGDomain,
 * SerIpAddress and UserToken stay null unless filled.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class EPG63Rsp
{
    private String EPGDomain;
    private String ErrorMsg;
    private String ReturnCode;
    private String SerIpAddress;
    private String UserToken;

    public String getEPGDomain() { return EPGDomain; }
    public String getErrorMsg() { return ErrorMsg; }
    public String getReturnCode() { return ReturnCode; }
    public String getSerIpAddress() { return SerIpAddress; }
    public String getUserToken() { return UserToken; }
}
