package com.talletia.androidsdk.iptvclient.dynaconfig;

public class DynaConfigRsp
{
    private java.util.List<DynaConfig> data;
    private String errormsg;
    private String returncode;

    public java.util.List<DynaConfig> getData() { return data; }
    public String getErrormsg() { return errormsg; }
    public String getReturncode() { return returncode; }
}
