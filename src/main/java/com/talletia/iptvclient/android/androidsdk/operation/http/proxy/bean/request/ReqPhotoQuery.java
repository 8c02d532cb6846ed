/*
 * Adds eight strings for a photo listing: month and monthtype, paging with pageno and numperpage,
 * ordering with ordertype and sorttype, and srcfrom and uploadtime.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqPhotoQuery extends ReqInfoBase
{
    private String month;
    private String monthtype;
    private String numperpage;
    private String ordertype;
    private String pageno;
    private String sorttype;
    private String srcfrom;
    /**
     * Any of these left null is absent from the JSON, so the proxy sees only the ones the caller
     * set.
     */
    private String uploadtime;

    public void setMonth(String v) { this.month = v; }
    public void setMonthtype(String v) { this.monthtype = v; }
    public void setNumperpage(String v) { this.numperpage = v; }
    public void setOrdertype(String v) { this.ordertype = v; }
    public void setPageno(String v) { this.pageno = v; }
    public void setSorttype(String v) { this.sorttype = v; }
    public void setSrcfrom(String v) { this.srcfrom = v; }
    public void setUploadtime(String v) { this.uploadtime = v; }
}
