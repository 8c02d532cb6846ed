/*
 * Adds monthlist as one String, not a list, to the base fields.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResPhotoMonth extends ResInfoBase
{
    private String monthlist;

    public String getMonthlist() { return monthlist; }
}
