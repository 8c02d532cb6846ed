/*
 * Adds foldername; it is sent without HTML escaping, and left out when null.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

public class ReqFolderList extends ReqInfoBase
{
    private String foldername;

    public void setFoldername(String v) { this.foldername = v; }
}
