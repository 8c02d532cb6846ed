package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqPhotoFavorite extends ReqInfoBase
{
    private java.util.List<String> fileidlist;
    private String op;
    private String totalnum;

    public void setFileidlist(java.util.List<String> v) { this.fileidlist = v; }
    public void setOp(String v) { this.op = v; }
    public void setTotalnum(String v) { this.totalnum = v; }
}
