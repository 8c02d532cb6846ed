/*
 * Three String fields, Accesstoken, Errormsg and Returncode, each read-only through its getter.
 * Returncode is text, not a number.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class EPG61RspforTrueE1
{
    private String Accesstoken;
    private String Errormsg;
    private String Returncode;

    public String getAccesstoken() { return Accesstoken; }
    public String getErrormsg() { return Errormsg; }
    public String getReturncode() { return Returncode; }
}
