/*
 * Three read-only Strings: ErrorMsg, ReturnCode and StypeUrl. ReturnCode compares as text.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class EPG75Rsp
{
    private String ErrorMsg;
    private String ReturnCode;
    private String StypeUrl;

    public String getErrorMsg() { return ErrorMsg; }
    public String getReturnCode() { return ReturnCode; }
    public String getStypeUrl() { return StypeUrl; }
}
