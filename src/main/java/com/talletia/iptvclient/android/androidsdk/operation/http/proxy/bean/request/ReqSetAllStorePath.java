package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqSetAllStorePath extends ReqInfoBase
{
    private java.util.List<String> storepath;
    private String totalnum;

    public void setStorepath(java.util.List<String> v) { this.storepath = v; }
    public void setTotalnum(String v) { this.totalnum = v; }
}
