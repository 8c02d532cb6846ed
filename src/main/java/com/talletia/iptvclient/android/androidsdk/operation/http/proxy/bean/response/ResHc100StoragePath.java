/*
 * Adds a single foldername String to the inherited returncode and seq fields.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResHc100StoragePath extends ResInfoBase
{
    private String foldername;

    public String getFoldername() { return foldername; }
}
