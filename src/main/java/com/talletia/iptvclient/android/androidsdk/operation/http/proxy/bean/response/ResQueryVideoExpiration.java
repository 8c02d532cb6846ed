/*
 * Adds a time String, unparsed, to returncode and seq from ResInfoBase.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResQueryVideoExpiration extends ResInfoBase
{
    private String time;

    public String getTime() { return time; }
}
