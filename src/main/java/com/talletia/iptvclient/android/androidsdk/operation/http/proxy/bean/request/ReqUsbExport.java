/*
 * Adds dstpathname, filesourceid as a JSON array of strings, and totalcount as a string; nothing
 * here ties totalcount to the list's size.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

import java.util.List;

public class ReqUsbExport extends ReqInfoBase
{
    private String dstpathname;
    private List<String> filesourceid;
    private String totalcount;

    public void setDstpathname(String v) { this.dstpathname = v; }
    public void setFilesourceid(List<String> v) { this.filesourceid = v; }
    public void setTotalcount(String v) { this.totalcount = v; }
}
