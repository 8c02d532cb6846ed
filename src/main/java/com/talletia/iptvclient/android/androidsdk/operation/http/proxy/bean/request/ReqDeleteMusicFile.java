package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqDeleteMusicFile extends ReqInfoBase
{
    private java.util.List<String> fileidlist;
    private String totalnum;

    public void setFileidlist(java.util.List<String> v) { this.fileidlist = v; }
    public void setTotalnum(String v) { this.totalnum = v; }
}
