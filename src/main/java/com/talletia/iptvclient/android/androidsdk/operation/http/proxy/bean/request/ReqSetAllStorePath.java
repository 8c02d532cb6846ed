/*
 * Adds storepath, here a list sent as a JSON array, unlike the single string in
 * ReqChangeVideoStorePath, and totalnum as a string.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

import java.util.List;

public class ReqSetAllStorePath extends ReqInfoBase
{
    private List<String> storepath;
    private String totalnum;

    public void setStorepath(List<String> v) { this.storepath = v; }
    public void setTotalnum(String v) { this.totalnum = v; }
}
