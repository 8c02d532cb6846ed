/*
 * Adds a state String, unparsed, to the inherited returncode and seq.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResDiskSleepStatus extends ResInfoBase
{
    private String state;

    public String getState() { return state; }
}
