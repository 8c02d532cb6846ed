/*
 * Adds proxystate, an unparsed String, to the inherited returncode and seq fields.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResQueryProxyState extends ResInfoBase
{
    private String proxystate;

    public String getProxystate() { return proxystate; }
}
