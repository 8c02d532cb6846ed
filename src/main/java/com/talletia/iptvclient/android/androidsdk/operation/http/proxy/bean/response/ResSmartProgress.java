/*
 * Adds progress as an unparsed String to the base fields.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResSmartProgress extends ResInfoBase
{
    private String progress;

    public String getProgress() { return progress; }
}
