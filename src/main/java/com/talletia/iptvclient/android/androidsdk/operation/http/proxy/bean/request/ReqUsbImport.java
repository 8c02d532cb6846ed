package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqUsbImport extends ReqInfoBase
{
    private java.util.List<String> srcpathname;
    private String totalcount;

    public void setSrcpathname(java.util.List<String> v) { this.srcpathname = v; }
    public void setTotalcount(String v) { this.totalcount = v; }
}
