/*
 * Adds fileidlist, sent as a JSON array of strings, and totalnum, a string the caller sets apart
 * from the list.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

import java.util.List;

public class ReqPhotoDelete extends ReqInfoBase
{
    private List<String> fileidlist;
    private String totalnum;

    public void setFileidlist(List<String> v) { this.fileidlist = v; }
    public void setTotalnum(String v) { this.totalnum = v; }
}
