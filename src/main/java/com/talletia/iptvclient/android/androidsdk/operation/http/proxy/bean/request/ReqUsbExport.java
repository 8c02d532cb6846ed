package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqUsbExport extends ReqInfoBase
{
    private String dstpathname;
    private java.util.List<String> filesourceid;
    private String totalcount;

    public void setDstpathname(String v) { this.dstpathname = v; }
    public void setFilesourceid(java.util.List<String> v) { this.filesourceid = v; }
    public void setTotalcount(String v) { this.totalcount = v; }
}
