/*
 * Adds no fields, so the JSON holds cmd and seq alone.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqQueryProxyState extends ReqInfoBase
{
}
