/*
 * Adds an index String to returncode and seq from ResInfoBase.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResPhotoMonthIndex extends ResInfoBase
{
    private String index;

    public String getIndex() { return index; }
}
