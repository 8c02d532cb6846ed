/*
 * Adds loglevel as a string, left out of the JSON when null.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqSetLogLevel extends ReqInfoBase
{
    private String loglevel;

    public void setLoglevel(String v) { this.loglevel = v; }
}
