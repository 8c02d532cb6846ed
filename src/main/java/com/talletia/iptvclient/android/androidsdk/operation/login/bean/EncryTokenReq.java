/*
 * Holds Action, Domain, TerminalFlag, TerminalOsType and UserID as Strings, each read through a
 * getter. The class declares no setters or constructors.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class EncryTokenReq
{
    private String Action;
    private String Domain;
    private String TerminalFlag;
    private String TerminalOsType;
    private String UserID;

    public String getAction() { return Action; }
    public String getDomain() { return Domain; }
    public String getTerminalFlag() { return TerminalFlag; }
    public String getTerminalOsType() { return TerminalOsType; }
    public String getUserID() { return UserID; }
}
