/*
 * Nine read-only String fields, including Epgip and Epgport, whose getters follow the field casing
 * exactly.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class EPG63RspforTrueE2
{
    private String Authstr;
    private String Emginfo;
    private String Epgip;
    /**
     * Epgport is a String, so convert it before numeric use, e.g. Integer.parseInt("8080"). Empty
     * or non-numeric text throws NumberFormatException there.
     */
    private String Epgport;
    private String Errormsg;
    private String Iemg;
    private String Returncode;
    private String Ssoid;
    private String Usertoken;

    public String getAuthstr() { return Authstr; }
    public String getEmginfo() { return Emginfo; }
    public String getEpgip() { return Epgip; }
    public String getEpgport() { return Epgport; }
    public String getErrormsg() { return Errormsg; }
    public String getIemg() { return Iemg; }
    public String getReturncode() { return Returncode; }
    public String getSsoid() { return Ssoid; }
    public String getUsertoken() { return Usertoken; }
}
