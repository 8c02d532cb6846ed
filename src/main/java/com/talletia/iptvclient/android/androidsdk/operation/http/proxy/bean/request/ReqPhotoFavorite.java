/*
 * Adds fileidlist, op and totalnum; the list goes as a JSON array, [] when empty and absent when
 * null, while op and totalnum go as strings.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

import java.util.List;

public class ReqPhotoFavorite extends ReqInfoBase
{
    private List<String> fileidlist;
    private String op;
    private String totalnum;

    public void setFileidlist(List<String> v) { this.fileidlist = v; }
    public void setOp(String v) { this.op = v; }
    public void setTotalnum(String v) { this.totalnum = v; }
}
