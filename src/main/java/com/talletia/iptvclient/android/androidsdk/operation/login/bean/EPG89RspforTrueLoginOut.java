/*
 * Holds a single Returncode String, read through its getter.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class EPG89RspforTrueLoginOut
{
    private String Returncode;

    public String getReturncode() { return Returncode; }
}
