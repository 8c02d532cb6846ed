/*
 * Seven String fields with getters. ReturnCode is text, so code checks compare Strings, e.g.
 * "0".equals(getReturnCode()).
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class EPG60Rsp
{
    private String AuthStr;
    private String EmgInfo;
    private String ErrorMsg;
    private String RealPassword;
    private String RealUserID;
    private String ReturnCode;
    private String SerIpAddress;

    public String getAuthStr() { return AuthStr; }
    public String getEmgInfo() { return EmgInfo; }
    public String getErrorMsg() { return ErrorMsg; }
    public String getRealPassword() { return RealPassword; }
    public String getRealUserID() { return RealUserID; }
    public String getReturnCode() { return ReturnCode; }
    public String getSerIpAddress() { return SerIpAddress; }
    /**
     * RealPassword is the only field with a setter, so it alone can be replaced after the object
     * is filled.
     */
    public void setRealPassword(String v) { this.RealPassword = v; }
}
