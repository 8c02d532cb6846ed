/*
 * Adds browsetype, month and ordertype as strings; month is sent exactly as given, with no date
 * parsing or format check here.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqPhotoMonthIndex extends ReqInfoBase
{
    private String browsetype;
    private String month;
    private String ordertype;

    public void setBrowsetype(String v) { this.browsetype = v; }
    public void setMonth(String v) { this.month = v; }
    public void setOrdertype(String v) { this.ordertype = v; }
}
