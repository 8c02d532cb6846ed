/*
 * Adds diskpath, force, mode and partindex, all strings; getJsonString sends force and partindex
 * as JSON strings such as "1", never as a boolean or number, and leaves out any that are null.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqDiskFormat extends ReqInfoBase
{
    private String diskpath;
    private String force;
    private String mode;
    private String partindex;

    public void setDiskpath(String v) { this.diskpath = v; }
    public void setForce(String v) { this.force = v; }
    public void setMode(String v) { this.mode = v; }
    public void setPartindex(String v) { this.partindex = v; }
}
