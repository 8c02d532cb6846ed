/*
 * Seven String request fields, each read through its own getter, with no setters or constructors
 * declared. AuthString and Authenticator are two separate fields.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class UserTokenReq
{
    private String AuthString;
    private String Authenticator;
    private String Domain;
    private String EmgInfo;
    private String TerminalFlag;
    private String TerminalOsType;
    private String UserID;

    public String getAuthString() { return AuthString; }
    public String getAuthenticator() { return Authenticator; }
    public String getDomain() { return Domain; }
    public String getEmgInfo() { return EmgInfo; }
    public String getTerminalFlag() { return TerminalFlag; }
    public String getTerminalOsType() { return TerminalOsType; }
    public String getUserID() { return UserID; }
}
