/*
 * Adds paging (pageno, numperpage), ordering (ordertype, sorttype), serialname and serialtype, all
 * strings; page 3 with 10 per page goes out as "3" and "10", and any field left null is not sent.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqVideoFile extends ReqInfoBase
{
    private String numperpage;
    private String ordertype;
    private String pageno;
    private String serialname;
    private String serialtype;
    private String sorttype;

    public void setNumperpage(String v) { this.numperpage = v; }
    public void setOrdertype(String v) { this.ordertype = v; }
    public void setPageno(String v) { this.pageno = v; }
    public void setSerialname(String v) { this.serialname = v; }
    public void setSerialtype(String v) { this.serialtype = v; }
    public void setSorttype(String v) { this.sorttype = v; }
}
