/*
 * Adds spacesize; as a String it reaches the JSON as text, not a number.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqSetSpaceThreashold extends ReqInfoBase
{
    private String spacesize;

    public void setSpacesize(String v) { this.spacesize = v; }
}
