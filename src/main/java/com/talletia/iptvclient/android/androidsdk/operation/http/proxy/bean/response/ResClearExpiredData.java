/*
 * Adds one String, expiredtime, to the returncode and seq of ResInfoBase.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResClearExpiredData extends ResInfoBase
{
    private String expiredtime;

    public String getExpiredtime() { return expiredtime; }
}
