/*
 * Four read-only Strings: Description, EPGDomain, Result and UserToken. The status sits in Result
 * rather than ReturnCode.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class LINKAGE63Rsp
{
    private String Description;
    private String EPGDomain;
    private String Result;
    private String UserToken;

    public String getDescription() { return Description; }
    public String getEPGDomain() { return EPGDomain; }
    public String getResult() { return Result; }
    public String getUserToken() { return UserToken; }
}
