/*
 * Adds numperpage, ordertype, pageno and type, all strings; each one that is set goes into the
 * JSON under its own name, and unset ones are left out.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqPhotoMonth extends ReqInfoBase
{
    private String numperpage;
    private String ordertype;
    private String pageno;
    private String type;

    public void setNumperpage(String v) { this.numperpage = v; }
    public void setOrdertype(String v) { this.ordertype = v; }
    public void setPageno(String v) { this.pageno = v; }
    public void setType(String v) { this.type = v; }
}
