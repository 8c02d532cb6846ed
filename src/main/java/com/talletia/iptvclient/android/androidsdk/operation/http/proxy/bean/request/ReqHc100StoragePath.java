/*
 * Adds type, a string sent beside cmd and seq when set.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqHc100StoragePath extends ReqInfoBase
{
    private String type;

    public void setType(String v) { this.type = v; }
}
