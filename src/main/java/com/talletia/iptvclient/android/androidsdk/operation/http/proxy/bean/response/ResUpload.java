/*
 * Adds a status String to the base returncode and seq.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResUpload extends ResInfoBase
{
    private String status;

    public String getStatus() { return status; }
}
