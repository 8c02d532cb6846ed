/*
 * Holds six String request fields, among them UserID and UserIP, each read through a getter. The
 * class declares no setters or constructors, so a plain new instance keeps every field null.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class LoadBalanceReq
{
    private String AccountType;
    private String Domain;
    private String TerminalFlag;
    private String TerminalOsType;
    private String UserID;
    private String UserIP;

    public String getAccountType() { return AccountType; }
    public String getDomain() { return Domain; }
    public String getTerminalFlag() { return TerminalFlag; }
    public String getTerminalOsType() { return TerminalOsType; }
    public String getUserID() { return UserID; }
    public String getUserIP() { return UserIP; }
}
