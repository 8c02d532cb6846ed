/*
 * Adds fileidlist, held as one String rather than a list, to the base fields.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResDeleteVideoFile extends ResInfoBase
{
    private String fileidlist;

    public String getFileidlist() { return fileidlist; }
}
