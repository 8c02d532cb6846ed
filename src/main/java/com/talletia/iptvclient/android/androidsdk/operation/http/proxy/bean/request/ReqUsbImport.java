/*
 * Adds srcpathname, a list sent as a JSON array of paths, and totalcount, a string set on its own.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

import java.util.List;

public class ReqUsbImport extends ReqInfoBase
{
    private List<String> srcpathname;
    private String totalcount;

    public void setSrcpathname(List<String> v) { this.srcpathname = v; }
    public void setTotalcount(String v) { this.totalcount = v; }
}
