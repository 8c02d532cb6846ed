/*
 * Carries only the returncode and seq it inherits.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResPhotoQuery extends ResInfoBase
{
}
