/*
 * Adds fileidlist and totalnum to the base fields. Both are plain Strings, so totalnum must be
 * parsed before any arithmetic.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResDeleteMusicFile extends ResInfoBase
{
    private String fileidlist;
    private String totalnum;

    public String getFileidlist() { return fileidlist; }
    public String getTotalnum() { return totalnum; }
}
