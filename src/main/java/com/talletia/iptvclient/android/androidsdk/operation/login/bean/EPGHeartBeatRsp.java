/*
 * Two read-only Strings, Errormsg and Returncode. Returncode is compared as text.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class EPGHeartBeatRsp
{
    private String Errormsg;
    private String Returncode;

    public String getErrormsg() { return Errormsg; }
    public String getReturncode() { return Returncode; }
}
