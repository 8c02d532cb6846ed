/*
 * Adds paging and sorting strings; pageno and numperpage go out as JSON strings, so page 2 with 20
 * per page is sent as "2" and "20", not as numbers.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqMusic extends ReqInfoBase
{
    private String numperpage;
    private String ordertype;
    private String pageno;
    private String sorttype;

    public void setNumperpage(String v) { this.numperpage = v; }
    public void setOrdertype(String v) { this.ordertype = v; }
    public void setPageno(String v) { this.pageno = v; }
    public void setSorttype(String v) { this.sorttype = v; }
}
