/*
 * Six read-only String fields with mixed casing: AuthStr and EmgInfo sit beside Errormsg,
 * Returncode and Seripaddress, and the getter names follow each exactly.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class EPG80Rsp
{
    private String AuthStr;
    private String EmgInfo;
    private String Errormsg;
    private String Iemg;
    private String Returncode;
    private String Seripaddress;

    public String getAuthStr() { return AuthStr; }
    public String getEmgInfo() { return EmgInfo; }
    public String getErrormsg() { return Errormsg; }
    public String getIemg() { return Iemg; }
    public String getReturncode() { return Returncode; }
    public String getSeripaddress() { return Seripaddress; }
}
