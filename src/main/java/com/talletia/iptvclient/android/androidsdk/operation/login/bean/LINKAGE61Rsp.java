/*
 * Three read-only Strings: Description, EncryToken and Result. Result is text, not a number.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class LINKAGE61Rsp
{
    private String Description;
    private String EncryToken;
    private String Result;

    public String getDescription() { return Description; }
    public String getEncryToken() { return EncryToken; }
    public String getResult() { return Result; }
}
